package com.zenvivo.convenient.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The turning wheel shown while devices are being searched for.
 */
public class Refresh extends ProgressWheel {

    public Refresh(Context context) {
        super(context);
    }

    public Refresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
