/*
 * Keeps one shared camera object through a lazily created singleton. doOpenCamera opens a camera
 * by id and notifies the caller, doStartPreview configures and starts the preview, and
 * doStopCamera stops and releases it. Calls must come in that order, since the preview and the
 * getters act only while mCamera is non-null. The parameters last read from the camera are cached
 * in mParams and refreshed by doStartPreview and getCameraParams. Both the preview size and the
 * picture size are chosen by bestSize.
 */
package com.zenvivo.convenient.utils.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.zenvivo.convenient.utils.LogUtils;

import java.io.IOException;
import java.util.List;

/**
 * The one open android.hardware.Camera and its preview.
 */
public class CameraInterface {

    private static final String TAG = "CameraInterface";
    private static CameraInterface instance;
    private Camera mCamera;
    private Camera.Parameters mParams;
    private boolean isPreviewing = false;
    /**
     * Stays -1 until a camera opens, and keeps the last opened id after doStopCamera.
     */
    private int mCameraId = -1;

    public interface CamOpenOverCallback {
        void cameraHasOpened();
    }

    private CameraInterface() {
    }

    /**
     * Synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized CameraInterface getInstance() {
        if (instance == null) {
            instance = new CameraInterface();
        }
        return instance;
    }

    /**
     * Opens the camera with the id; the callback, if given, is told once it is open.
     */
    public void doOpenCamera(CamOpenOverCallback callback, int cameraId) {
        try {
            // Camera.open throws a RuntimeException when the camera is busy or absent; mCamera
            // then keeps its earlier value and the callback is not called.
            mCamera = Camera.open(cameraId);
            mCameraId = cameraId;
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "doOpenCamera: " + e);
            return;
        }
        if (callback != null) {
            callback.cameraHasOpened();
        }
    }

    /**
     * Starts the preview on the holder in portrait, with preview and picture sizes of the ratio
     * nearest to previewRate (width / height) and JPEG pictures.
     */
    public void doStartPreview(SurfaceHolder holder, float previewRate) {
        if (mCamera == null) {
            return;
        }
        // A running preview is stopped first, so the new sizes are applied to a stopped camera.
        if (isPreviewing) {
            mCamera.stopPreview();
            isPreviewing = false;
        }
        mParams = mCamera.getParameters();
        mParams.setPictureFormat(ImageFormat.JPEG);
        Camera.Size pictureSize = bestSize(mParams.getSupportedPictureSizes(), previewRate);
        if (pictureSize != null) {
            mParams.setPictureSize(pictureSize.width, pictureSize.height);
        }
        Camera.Size previewSize = bestSize(mParams.getSupportedPreviewSizes(), previewRate);
        if (previewSize != null) {
            mParams.setPreviewSize(previewSize.width, previewSize.height);
        }
        List<String> focusModes = mParams.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        mCamera.setParameters(mParams);
        mCamera.setDisplayOrientation(90);
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            isPreviewing = true;
        } catch (IOException e) {
            LogUtils.e(TAG, "doStartPreview: " + e);
        }
        // Re-reads the parameters so the cache holds what the camera actually accepted.
        mParams = mCamera.getParameters();
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void doStopCamera() {
        if (mCamera != null) {
            // Clearing the preview callback first keeps frames from being delivered during and
            // after release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            isPreviewing = false;
            mCamera.release();
            mCamera = null;
        }
    }

    public Camera getCameraDevice() {
        return mCamera;
    }

    public Camera.Parameters getCameraParams() {
        if (mCamera != null) {
            mParams = mCamera.getParameters();
            return mParams;
        }
        return null;
    }

    public int getCameraId() {
        return mCameraId;
    }

    /**
     * The largest of the sizes whose width / height is nearest to rate (within 0.01).
     */
    private Camera.Size bestSize(List<Camera.Size> sizes, float rate) {
        if (sizes == null) {
            return null;
        }
        // Works in two passes: the first finds the smallest ratio difference, and the second keeps
        // the largest-area size within 0.01 of it. For rate 1.778 with sizes 1920x1080, 1280x720
        // and 1440x1080, the minimum difference is near 0, both 16:9 sizes qualify and 1920x1080
        // wins. An empty list returns null.
        float minDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            minDiff = Math.min(minDiff, Math.abs((float) size.width / size.height - rate));
        }
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (Math.abs((float) size.width / size.height - rate) <= minDiff + 0.01f
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }
}
