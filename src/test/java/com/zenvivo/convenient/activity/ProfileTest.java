/*
 * Tests the profile page opened from Start_Main's Me tab. It covers the user fields shown, avatar
 * upload from the gallery and from the camera, the messages shown when permissions are refused,
 * and editing the name and certificate type behind an SMS code. HostCamera is registered as a
 * shadow so the camera path can run under Robolectric, and RegisterTest's register gives each test
 * its own account. The avatar tests check the stored PHOTO pref and the drawables on both the
 * profile and the Me tab, so an upload must reach the host and come back to both screens.
 */
package com.zenvivo.convenient.activity;

import static com.zenvivo.convenient.activity.RegisterTest.next;
import static com.zenvivo.convenient.activity.RegisterTest.register;
import static com.zenvivo.convenient.activity.RegisterTest.requestCode;
import static com.zenvivo.convenient.activity.RegisterTest.type;
import static launcher.Screen.until;
import static com.zenvivo.convenient.activity.RegisterTest.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.Session;
import com.zenvivo.convenient.utils.PrefrenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import launcher.Host;
import launcher.HostCamera;
import launcher.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class ProfileTest {
    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True only when the view's drawable was built from that resource id. A bitmap loaded later
     * fails the check, which is how the tests tell a default icon from an uploaded avatar.
     */
    private static boolean shows(ImageView view, int drawable) {
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == drawable;
    }

    /** Opens the profile from the Me tab of Start_Main. */
    private static ActivityController<BasicInformationActivity> openProfile(Start_Main main) {
        assertTrue(Screen.tap(main, "我的"));
        Screen.settle();
        assertTrue(Screen.tap(main, "个人信息"));
        // Returns the controller rather than the activity, so a test can pause and resume the
        // profile later.
        return next(main, BasicInformationActivity.class);
    }

    @Test
    public void profileShowsUserAndSendsAnAlbumAvatarTheMeTabShows() {
        String phone = register("first11");
        ActivityController<Start_Main> mainScreen = Robolectric.buildActivity(Start_Main.class,
                Session.login(phone, "first11")).setup();
        Start_Main main = mainScreen.get();
        // Storage and camera permissions are granted before the profile opens, so the album choice
        // goes through.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        BasicInformationActivity profile = openProfile(main).get();
        ImageView meAvatar = main.findViewById(R.id.set_information_pattern);
        // Before any upload, the Me tab shows icon_use3 and the profile shows icon_use4.
        assertTrue(shows(meAvatar, R.drawable.icon_use3));
        assertEquals(phone, text(profile, R.id.phone_number));
        assertEquals("李娜", text(profile, R.id.name));
        assertEquals("居民身份证", text(profile, R.id.certificate_type));
        assertEquals("110105199003071239", text(profile, R.id.identity_card));
        assertTrue(shows(profile.findViewById(R.id.image_circle), R.drawable.icon_use4));

        assertTrue(Screen.tap(profile, "头像"));
        assertTrue(Screen.tap(profile, "相册"));
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // the gallery hands back a picture
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 140, 200));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        untilToast("头像上传成功");
        String photo = PrefrenceUtils.getStringUser("PHOTO", app);
        // The stored avatar path is relative and starts with files/.
        assertTrue(photo.startsWith("files/"));
        assertTrue(((ImageView) profile.findViewById(R.id.image_circle)).getDrawable() instanceof BitmapDrawable);

        // Pausing and resuming Start_Main makes the Me tab load the avatar again. The wait ends
        // once it shows a drawable other than icon_use3.
        mainScreen.pause().resume();
        until(() -> meAvatar.getDrawable() != null && !shows(meAvatar, R.drawable.icon_use3));
        assertNotNull(meAvatar.getDrawable());
        assertFalse(shows(meAvatar, R.drawable.icon_use3));
    }

    @Test
    public void cameraAvatarIsSent() {
        // Installs HostCamera before any screen opens the camera.
        HostCamera.install();
        String phone = register("first11");
        Start_Main main = Robolectric.buildActivity(Start_Main.class, Session.login(phone, "first11")).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        BasicInformationActivity profile = openProfile(main).get();
        assertTrue(Screen.tap(profile, "头像"));
        assertTrue(Screen.tap(profile, "拍照"));
        View panel = profile.findViewById(R.id.photograph);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Hands the surface view to HostCamera before the shutter is pressed.
        HostCamera.showSurface(profile.findViewById(R.id.surfaceview));

        profile.findViewById(R.id.btn_shutter).performClick();
        untilToast("头像上传成功");
        assertTrue(PrefrenceUtils.getStringUser("PHOTO", app).startsWith("files/"));
        assertTrue(((ImageView) profile.findViewById(R.id.image_circle)).getDrawable() instanceof BitmapDrawable);
        // The camera panel is hidden only after the looper has run on for a second past the
        // upload.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void avatarChoicesWithoutPermissionsSayWhy() {
        // No permissions are granted in this test, so each avatar choice is refused with a toast
        // that names every missing permission.
        Start_Main main = Robolectric.buildActivity(Start_Main.class, Session.login()).setup().get();
        BasicInformationActivity profile = openProfile(main).get();
        assertTrue(Screen.tap(profile, "头像"));
        assertTrue(Screen.tap(profile, "拍照"));
        assertEquals("因您禁用了摄像头权限\n文件读写权限\n此功能已禁用", ShadowToast.getTextOfLatestToast());
        assertTrue(Screen.tap(profile, "头像"));
        assertTrue(Screen.tap(profile, "相册"));
        assertEquals("因您禁用了文件读写权限\n此功能已禁用", ShadowToast.getTextOfLatestToast());

        // The request dialog grants storage and refuses the camera.
        profile.onRequestPermissionsResult(7, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Now only the camera is named, and the camera panel stays hidden.
        assertTrue(Screen.tap(profile, "头像"));
        assertTrue(Screen.tap(profile, "拍照"));
        assertEquals("因您禁用了摄像头权限\n此功能已禁用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, profile.findViewById(R.id.photograph).getVisibility());
    }

    @Test
    public void editPersonalInformationWithSmsCode() {
        String phone = register("first11");
        Start_Main main = Robolectric.buildActivity(Start_Main.class, Session.login(phone, "first11")).setup().get();
        ActivityController<BasicInformationActivity> profileScreen = openProfile(main);
        BasicInformationActivity profile = profileScreen.get();
        assertTrue(Screen.tap(profile, "修改个人信息"));
        ChangeInformationActivity edit = next(profile, ChangeInformationActivity.class).get();
        assertEquals(phone, text(edit, R.id.phone_number));
        assertEquals("李娜", text(edit, R.id.id_name));

        type(edit, R.id.id_name, "王芳");
        ((Spinner) edit.findViewById(R.id.certificate_spinner)).setSelection(5);
        assertTrue(Screen.tap(edit, "保存"));
        // Saving with an empty code field is refused on the screen itself.
        assertEquals(edit.getString(R.string.verification_code_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        String code = requestCode(edit, R.id.captcha_button, phone);
        // Uses the same wrong-code choice as the password tests: 111111 when the real code is
        // 000000, otherwise 000000.
        type(edit, R.id.id_captcha, code.equals("000000") ? "111111" : "000000");
        assertTrue(Screen.tap(edit, "保存"));
        untilToast("验证码错误");
        assertFalse(edit.isFinishing());

        type(edit, R.id.id_captcha, code);
        assertTrue(Screen.tap(edit, "保存"));
        untilToast("资料修改成功");
        assertTrue(edit.isFinishing());
        // Resuming the profile reloads its fields, so the new name appears.
        profileScreen.pause().resume();
        assertEquals("王芳", text(profile, R.id.name));

        // Reopened, the stored 外国护照 is shown and kept when only the name changes.
        assertTrue(Screen.tap(profile, "修改个人信息"));
        ChangeInformationActivity again = next(profile, ChangeInformationActivity.class).get();
        // The stored type appears only once the screen has loaded it, hence the wait.
        assertTrue(until(() -> Screen.of(again).contains("外国护照")));
        type(again, R.id.id_name, "王芳芳");
        type(again, R.id.id_captcha, requestCode(again, R.id.captcha_button, phone));
        assertTrue(Screen.tap(again, "保存"));
        untilToast("资料修改成功");

        // A new login refreshes the prefs, so these checks read back what the host saved.
        Session.login(phone, "first11");
        assertEquals("王芳芳", PrefrenceUtils.getStringUser("REALNAME", app));
        assertEquals("外国护照", PrefrenceUtils.getStringUser("CARDTYPE", app));
    }
}
