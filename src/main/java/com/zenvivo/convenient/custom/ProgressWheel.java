/*
 * Draws a faint full ring and, while spinning, a quarter arc that goes round it once per second.
 * Each spinning frame schedules the next one about 16 ms later. The arc keeps moving until
 * stopSpinning clears the flag; after that, the next draw shows only the ring.
 */
package com.zenvivo.convenient.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: an arc turning round a faint circle until stopSpinning is called.
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning = true;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 4 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0x3339ADE6);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.rgb(0x39, 0xAD, 0xE6));
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = barPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The circle fills the largest square centred in the view, pulled in by one stroke width
        // on each side so the stroke is not clipped.
        bounds.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        canvas.drawOval(bounds, rimPaint);
        if (spinning) {
            // The start angle comes from the clock: for example, an uptime of 12,250 ms is 250 ms
            // into the second, so 250 * 360 / 1000 = 90 degrees.
            float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
            canvas.drawArc(bounds, start, 90, false, barPaint);
            postInvalidateDelayed(16);
        }
    }
}
