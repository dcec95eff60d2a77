/*
 * Tests sign-up, its checks and the service agreement page, starting each time from LoginActivity.
 * Static package-visible helpers build the flow: openRegister taps the register button and builds
 * the started screen through next, fill types every form field, requestCode taps a code button,
 * waits for the sent toast and reads the code Backend holds for the number, and register chains
 * these into a full sign-up that returns the new number. untilToast is the common wait, and the
 * success test then logs in with Session and checks the stored user fields.
 */
package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static launcher.Screen.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import launcher.Host;
import launcher.Screen;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Added to the clock so two numbers made in the same millisecond still differ; it is static,
     * so it keeps counting across tests.
     */
    private static int count;

    @Before
    public void setUp() {
        Host.start();
    }

    /** A mobile number no one has registered yet. */
    static String newPhone() {
        // Eight zero-padded digits after 137 give eleven digits: a sum ending in 00012345 becomes
        // 13700012345. The modulo makes the numbers repeat every 100,000,000 ms.
        return String.format("137%08d", (System.currentTimeMillis() + count++) % 100000000);
    }

    /** Opens RegisterActivity as LoginActivity's register button does. */
    static RegisterActivity openRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        return next(login, RegisterActivity.class).get();
    }

    /** Builds the screen the activity started last, which must be the given one. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing start compares null with the class name, so it fails as an assertion rather
        // than a NullPointerException.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lets web replies come back until the given toast shows. */
    static void untilToast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Asserted again so a wait that ended without the toast reports the text that was shown.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Asks for an SMS code on the screen and returns the code the phone received. */
    static String requestCode(Activity activity, int button, String phone) {
        // Cleared first so an earlier sent-code toast cannot end the wait.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        untilToast("验证码已发送");
        // Asked only after the toast, once the request for this number has been made.
        return Backend.start().sms(phone);
    }

    /** Registers a new user through RegisterActivity and returns the mobile number. */
    static String register(String password) {
        String phone = newPhone();
        RegisterActivity register = openRegister();
        fill(register, phone, password, password);
        // The code is requested after the form is filled and typed into the captcha field before
        // submitting.
        type(register, R.id.register_captcha, requestCode(register, R.id.register_captcha_button, phone));
        register.findViewById(R.id.register_submit_button).performClick();
        untilToast("注册成功");
        // On success the register screen closes itself.
        assertTrue(register.isFinishing());
        return phone;
    }

    private static void fill(RegisterActivity register, String phone, String password, String again) {
        type(register, R.id.register_name, "李娜");
        // Fixed name and ID number; the name is later checked in the stored user data.
        type(register, R.id.identity_card, "110105199003071239");
        type(register, R.id.register_mobile, phone);
        type(register, R.id.register_pwd, password);
        type(register, R.id.register_again_pwd, again);
        ((CheckBox) register.findViewById(R.id.check_box)).setChecked(true);
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        String phone = register("abc12345");

        // A non-null main intent means the new number and password log in.
        Intent main = Session.login(phone, "abc12345");
        assertNotNull(main);
        // a new account has no certified house yet
        assertEquals("1", PrefrenceUtils.getStringUser("state", RuntimeEnvironment.getApplication()));
        // REALNAME stored at login matches the name fill typed.
        assertEquals("李娜", PrefrenceUtils.getStringUser("REALNAME", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void registerChecksPhonePasswordsAndSmsCode() {
        RegisterActivity register = openRegister();
        // With the mobile field empty the toast appears at once, without waiting for a reply.
        register.findViewById(R.id.register_captcha_button).performClick();
        assertEquals(register.getString(R.string.phone_number_required), ShadowToast.getTextOfLatestToast());
        // Five digits fail the number format check, giving a different toast.
        type(register, R.id.register_mobile, "12345");
        register.findViewById(R.id.register_captcha_button).performClick();
        assertEquals(register.getString(R.string.please_enter_correct_telephone_number), ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        // The passwords differ by one digit and the captcha is a placeholder, so the mismatch is
        // the check that must fail.
        fill(register, phone, "abc12345", "abc12346");
        type(register, R.id.register_captcha, "123456");
        register.findViewById(R.id.register_submit_button).performClick();
        untilToast(register.getString(R.string.entered_passwords_differ));

        type(register, R.id.register_again_pwd, "abc12345");
        String code = requestCode(register, R.id.register_captcha_button, phone);
        // Chooses a code sure to differ from the real one: if the real code is 000000, 111111 is
        // typed.
        type(register, R.id.register_captcha, code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.register_submit_button).performClick();
        untilToast("验证码错误");
        // A wrong code leaves the register screen open.
        assertFalse(register.isFinishing());
    }

    @Test
    public void serviceAgreementOpensFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Screen.tap finds the view by its text and taps it; true means it was found.
        assertTrue(Screen.tap(login, "《用户服务协议》"));
        AgreementActivity agreement = next(login, AgreementActivity.class).get();
        // The WebView shadow records the asset URL the agreement screen loaded.
        assertEquals("file:///android_asset/agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());
        try (InputStream page = agreement.getAssets().open("agreement.html")) {
            // The asset is read directly to check that the page's title is the agreement's.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<title>用户服务协议</title>"));
        }
        // The back button closes the agreement screen.
        assertTrue(Screen.tap(agreement, "返回"));
        assertTrue(agreement.isFinishing());
    }
}
