package launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stands for the phone's two cameras (0 back, 1 front) with a face in front of them: face
 * detection reports that face, and a picture is a 640x480 JPEG. Robolectric's own camera detects
 * nothing and takes empty pictures. Used with @Config(shadows = HostCamera.class) after install();
 * showSurface does what the system does once a preview SurfaceView is shown.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {

    @RealObject
    private Camera realCamera;
    private Camera.FaceDetectionListener faceListener;

    /** The phone has a back and a front camera. */
    public static void install() {
        clearCameraInfo();
        addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK));
        addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT));
    }

    /** The shown SurfaceView gets its surface (portrait, 480x640), as the system would create it. */
    public static void showSurface(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.TRANSPARENT, 480, 640);
        }
    }

    private static Camera.CameraInfo info(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        return info;
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        parameters.set("max-num-detected-faces-hw", 5);
        return parameters;
    }

    @Implementation
    protected void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
        faceListener = listener;
    }

    /** The face is found a moment later, on the thread the camera reports to. */
    @Implementation
    protected void startFaceDetection() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (faceListener != null) {
                Camera.Face face = new Camera.Face();
                face.rect = new Rect(-300, -400, 300, 400);
                face.score = 100;
                faceListener.onFaceDetection(new Camera.Face[]{face}, realCamera);
            }
        }, 200);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture(), realCamera);
        }
    }

    /** A face-coloured oval on a grey wall, as a JPEG. */
    private static byte[] picture() {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GRAY);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 190, 160));
        canvas.drawOval(220, 100, 420, 380, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }
}
