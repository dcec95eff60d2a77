/*
 * Exercises FaceRegisteredActivity in both modes: a phone photo taken with the shadowed camera,
 * and activating an online door lock. Tests open the screen either straight after login (open) or,
 * where services and door status matter, through the Me tab of Start_Main (openFromMeTab), which
 * also runs startServices. Before any camera use a test answers the screen's permission request 7
 * with answerPermissions; takePhoto then opens the camera, waits for the face to be found and
 * presses the shutter. The main looper is driven by idle for fixed spans and by await for
 * conditions, and PHONE, startServices and await are shared with the other face tests in this
 * package.
 */
package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.Session;
import com.zenvivo.convenient.service.MainService;
import com.zenvivo.convenient.yzy.YZYService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import Studio.Braretro.XLinkService.CDK;
import Studio.Braretro.XLinkService.ShadowCDK;
import launcher.Host;
import launcher.HostCamera;
import launcher.Screen;

/** Face registration from the Me tab: the phone camera and a door device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class FaceRegistrationTest {
    /**
     * A resident of 阳光花园 (community 170, locks 1036 and 1037, phone registration open) who
     * uses only these tests; 13800138072 lives in 翠湖苑, where it is not open.
     */
    static final String PHONE = "13800138071";
    /**
     * The order matters: results passed to onRequestPermissionsResult follow it, so the second
     * entry is the camera.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        Host.start();
        HostCamera.install();
    }

    @Test
    public void phonePhotoIsTakenShownAndRegistered() {
        FaceRegisteredActivity face = openFromMeTab();
        // answerPermissions also fails the test unless the screen asked with request code 7 on
        // creation.
        answerPermissions(face, PackageManager.PERMISSION_GRANTED);

        takePhoto(face);
        ImageView shown = face.findViewById(R.id.face);
        Bitmap photo = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // Width and height are swapped: the 640x480 capture is shown as 480 wide by 640 high.
        assertEquals("the 640x480 picture is turned upright", 480, photo.getWidth());
        assertEquals(640, photo.getHeight());
        assertEquals(View.VISIBLE, face.findViewById(R.id.del).getVisibility());

        // Offline the wait ends and the modes stay usable.
        ConnectivityManager cm = (ConnectivityManager) face.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the screen see no connection; the saved info is put back
        // after the offline check.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(Screen.tap(face, "提交"));
        assertEquals(face.getString(R.string.unavailable), ShadowToast.getTextOfLatestToast());
        // The wait dialog opened by the submit must be dismissed again when the network check
        // fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(face.findViewById(R.id.equipment_registration).isClickable());
        shadowOf(cm).setActiveNetworkInfo(network);

        assertTrue(Screen.tap(face, "提交"));
        await(() -> ShadowToast.showedToast("人脸注册成功"));
        assertEquals(View.VISIBLE, face.findViewById(R.id.open_photograph).getVisibility());
        assertEquals(View.GONE, shown.getVisibility());
        // After success the image folder in the cache directory must hold no file.
        assertEquals("the sent photo is deleted", 0, new File(face.getCacheDir(), "image").list().length);
        // Entry 0 of the grid adapter is a map whose itemImage key holds the placeholder picture
        // again once the photo is sent.
        Map<?, ?> placeholder = (Map<?, ?>) ((GridView) face.findViewById(R.id.photograph_grid)).getAdapter().getItem(0);
        assertNotNull("the camera icon is back in the list", placeholder.get("itemImage"));
    }

    @Test
    public void deletedPhotoIsNotSentAndTheModesStayUsable() {
        FaceRegisteredActivity face = open();
        answerPermissions(face, PackageManager.PERMISSION_GRANTED);
        assertTrue(Screen.tap(face, "手机注册"));
        GridView grid = face.findViewById(R.id.photograph_grid);
        // Builds the first cell through the adapter to check that it shows the placeholder picture
        // before any photo is taken.
        View item = grid.getAdapter().getView(0, null, grid);
        assertNotNull(((ImageView) item.findViewById(R.id.imageView1)).getDrawable());

        takePhoto(face);
        face.findViewById(R.id.del).performClick();
        // Deleting asks for confirmation; 确定 removes the photo and brings back the open-photograph
        // button.
        assertTrue(Screen.tap(face, "确定"));
        assertEquals(View.VISIBLE, face.findViewById(R.id.open_photograph).getVisibility());

        assertTrue(Screen.tap(face, "提交"));
        // Runs the main-looper work already due without moving the clock, so the submit's toast is
        // shown.
        idle(Duration.ZERO);
        assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
        assertTrue(face.findViewById(R.id.equipment_registration).isClickable());
        assertTrue(face.findViewById(R.id.mobile_phone_registered).isClickable());
    }

    @Test
    public void phoneModeIsClosedWhereTheCommunityHasNotOpenedIt() {
        // Replaces any earlier login with the resident whose community has phone registration
        // closed.
        Session.login("13800138072", Session.PASSWORD);
        FaceRegisteredActivity face = Robolectric.buildActivity(FaceRegisteredActivity.class).setup().get();
        assertTrue(Screen.of(face).contains("手机人脸注册暂未开放"));
        assertEquals(View.GONE, face.findViewById(R.id.face_image).getVisibility());
        // Submitting in this state must leave both the device-mode switch and the submit button
        // clickable.
        assertTrue(Screen.tap(face, "提交"));
        assertTrue(face.findViewById(R.id.equipment_registration).isClickable());
        assertTrue(face.findViewById(R.id.tv_sumbut).isClickable());
    }

    @Test
    public void withoutCameraPermissionTheCameraStaysClosed() {
        FaceRegisteredActivity face = open();
        // Denies all three permissions, so the camera must stay closed.
        answerPermissions(face, PackageManager.PERMISSION_DENIED);

        face.findViewById(R.id.open_photograph).performClick();
        assertEquals("因您禁用了摄像头权限\n文件读写权限\n此功能已禁用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, face.findViewById(R.id.photograph).getVisibility());

        // Storage granted, the camera refused.
        face.onRequestPermissionsResult(7, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        face.findViewById(R.id.open_photograph).performClick();
        assertEquals("因您禁用了摄像头权限\n此功能已禁用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, face.findViewById(R.id.photograph).getVisibility());
    }

    @Test
    public void deviceModeActivatesTheChosenOnlineLock() {
        FaceRegisteredActivity face = openFromMeTab();
        ShadowCDK link = Shadow.extract(CDK.getInstance());
        // Powered off before the lock list loads, door1037 (1栋1单元门) must be left out while
        // door1036 (阳光花园东门) is offered.
        link.power("door1037", false);
        try {
            // Lets the power change reach the app before device mode is chosen.
            Screen.settle();
            assertTrue(Screen.tap(face, "设备注册"));
            idle(Duration.ZERO);
            String screen = Screen.of(face);
            assertTrue(screen, screen.contains("阳光花园东门"));
            assertTrue("an offline lock is not offered", !screen.contains("1栋1单元门"));

            assertTrue(Screen.tap(face, "提交"));
            assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());
            assertTrue(face.findViewById(R.id.mobile_phone_registered).isClickable());

            assertTrue(Screen.tap(face, "阳光花园东门"));
            idle(Duration.ZERO);
            // Choosing a lock shows the device illustration, seen in the Screen text as its image
            // name.
            assertTrue(Screen.of(face).contains("[image face_equipment_image]"));
            assertTrue(Screen.tap(face, "提交"));
            // The submit opens a ProgressDialog with 请稍后… while the lock is being activated; await
            // runs the looper until it appears.
            await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                    && "请稍后…".equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            idle(Duration.ZERO);
            // While the lock is being activated the phone-mode switch stays clickable.
            assertTrue(face.findViewById(R.id.mobile_phone_registered).isClickable());
        } finally {
            // Restores door1037 so later tests see both locks online.
            link.power("door1037", true);
        }
    }

    /** Logs in and opens the screen with the intent the Me tab fires. */
    private static FaceRegisteredActivity open() {
        Session.login(PHONE, Session.PASSWORD);
        return Robolectric.buildActivity(FaceRegisteredActivity.class).setup().get();
    }

    /** Logs in, starts the services as the login does, and opens 人脸注册 from the Me tab. */
    private static FaceRegisteredActivity openFromMeTab() {
        // Session.login returns the intent that opens Start_Main, which the test launches with it.
        Intent mainIntent = Session.login(PHONE, Session.PASSWORD);
        startServices();
        Start_Main main = Robolectric.buildActivity(Start_Main.class, mainIntent).setup().get();
        Screen.settle();
        assertTrue(Screen.tap(main, "我的"));
        idle(Duration.ZERO);
        assertTrue(Screen.tap(main, "人脸注册"));
        // Tapping 人脸注册 only records the started intent; the screen is built from that same intent
        // so its extras are the ones the Me tab sends.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FaceRegisteredActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FaceRegisteredActivity.class, next).setup().get();
    }

    /** Runs the services the login started; the community's door stations then report online. */
    static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains every service start recorded by the application; only MainService and YZYService
        // are created and started, and any other recorded start is taken off the queue without
        // running.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (MainService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
            } else if (YZYService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(YZYService.class, started).create().startCommand(0, 1);
            }
        }
        // Powers both community doors on after the services run, then settles so their online
        // status reaches the app.
        ShadowCDK link = Shadow.extract(CDK.getInstance());
        link.power("door1036", true);
        link.power("door1037", true);
        Screen.settle();
    }

    /** The screen asked for its three permissions (request 7); the user answers. */
    private static void answerPermissions(FaceRegisteredActivity face, int answer) {
        assertEquals(7, shadowOf(face).getLastRequestedPermission().requestCode);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // A granted answer is also recorded with the application so later permission checks
            // agree with the callback; a denial leaves the application's permissions as they were.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        // The same answer is given for all three permissions.
        face.onRequestPermissionsResult(7, PERMISSIONS, new int[]{answer, answer, answer});
    }

    /** Opens the camera, waits for the face to be found (drawn on the FaceView) and takes the picture. */
    private static void takePhoto(FaceRegisteredActivity face) {
        face.findViewById(R.id.open_photograph).performClick();
        HostCamera.showSurface(face.findViewById(R.id.surfaceview));
        // Gives the camera preview 1.5 seconds of looper time to find the face before the checks
        // below.
        idle(Duration.ofMillis(1500));
        View faces = face.findViewById(R.id.faceview);
        assertEquals(View.VISIBLE, faces.getVisibility());
        assertEquals("the found face brings the shutter", View.VISIBLE, face.findViewById(R.id.btn_shutter).getVisibility());
        List<Rect> frames = new ArrayList<>();
        // Lays the face view out at 480 by 640, the upright preview size, before capturing what it
        // draws.
        faces.layout(0, 0, 480, 640);
        // This Canvas records each drawRect(RectF, Paint) call as a rounded Rect instead of
        // drawing, so the frame the view draws can be compared.
        faces.draw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                Rect frame = new Rect();
                rect.round(frame);
                frames.add(frame);
            }
        });
        // One frame 192 pixels square, from 144 to 336 across and 224 to 416 down, centred at
        // (240, 320), the middle of the 480x640 view.
        assertEquals("the face is framed upright on the preview",
                Collections.singletonList(new Rect(144, 224, 336, 416)), frames);

        face.findViewById(R.id.btn_shutter).performClick();
        idle(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, face.findViewById(R.id.face).getVisibility());
    }

    private static void idle(Duration time) {
        // idleFor advances the paused main looper's clock by the given time and runs the tasks due
        // within it; Duration.ZERO runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Runs the main looper until done holds, for up to 15 seconds. */
    static void await(BooleanSupplier done) {
        // Screen.until reports whether done held in time; false fails the test.
        assertTrue(Screen.until(done));
    }
}
