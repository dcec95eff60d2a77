/*
 * Draws a green outline over the camera preview for each face the camera reports. Callers pass the
 * latest faces to setFaces, or call clearFaces to remove them, and either call redraws. onDraw
 * maps each face rectangle from camera coordinates to view pixels, mirroring when CameraInterface
 * reports the front camera.
 */
package com.zenvivo.convenient.activity.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import com.zenvivo.convenient.utils.camera.CameraInterface;

/**
 * 盖在相机预览上，画出人脸检测得到的人脸框。
 */
public class FaceView extends View {
    private Camera.Face[] mFaces;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5f);
        mPaint.setColor(Color.GREEN);
    }

    public void setFaces(Camera.Face[] faces) {
        mFaces = faces;
        invalidate();
    }

    public void clearFaces() {
        mFaces = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFaces == null || mFaces.length == 0) {
            return;
        }
        // Face.rect 的坐标范围是 -1000..1000：前置摄像头左右镜像，竖屏预览旋转 90 度，再缩放到本视图
        boolean mirror = CameraInterface.getInstance().getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT;
        mMatrix.setScale(mirror ? -1 : 1, 1);
        mMatrix.postRotate(90);
        // For example, with a rear camera in a 1080 x 1920 view, the point (-1000,0) rotates to
        // (0,-1000), scales to (0,-960), then shifts to (540,0), the middle of the top edge.
        mMatrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        for (Camera.Face face : mFaces) {
            mRect.set(face.rect);
            mMatrix.mapRect(mRect);
            canvas.drawRect(mRect, mPaint);
        }
    }
}
