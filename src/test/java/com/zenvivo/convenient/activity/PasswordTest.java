/*
 * Tests password recovery from the login screen and password change from the Me tab. It uses
 * RegisterTest's helpers to register a new phone, type into fields, request an SMS code and wait
 * for toasts. Each test ends with Session.login using the password that should now work, so the
 * outcome is confirmed by the host and not only by a toast.
 */
package com.zenvivo.convenient.activity;

import static com.zenvivo.convenient.activity.RegisterTest.next;
import static com.zenvivo.convenient.activity.RegisterTest.register;
import static com.zenvivo.convenient.activity.RegisterTest.requestCode;
import static com.zenvivo.convenient.activity.RegisterTest.type;
import static com.zenvivo.convenient.activity.RegisterTest.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import launcher.Host;
import launcher.Screen;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Opens a new login screen and follows its forgotten-password link. next builds the activity
     * from the intent that login started.
     */
    private static RetrievePasswordActivity openRetrieve() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(Screen.tap(login, "忘记密码？"));
        return next(login, RetrievePasswordActivity.class).get();
    }

    /**
     * Fills all four reset fields and leaves the submit click to the caller, so each check can
     * vary a single field.
     */
    private static void fillReset(RetrievePasswordActivity reset, String phone, String code, String pwd, String again) {
        type(reset, R.id.register_mobile, phone);
        type(reset, R.id.register_captcha, code);
        type(reset, R.id.register_pwd, pwd);
        type(reset, R.id.register_again_pwd, again);
    }

    @Test
    public void resetForgottenPasswordWithSmsCode() {
        String phone = register("first11");
        RetrievePasswordActivity reset = openRetrieve();
        type(reset, R.id.register_mobile, phone);
        // requestCode taps the code button and returns the code issued for that phone.
        String code = requestCode(reset, R.id.register_captcha_button, phone);
        // The code request is also logged as an analytics event under the MobclickAgent tag.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(log -> log.msg.equals("onEvent: GetSMSCode")));
        fillReset(reset, phone, code, "second22", "second22");
        reset.findViewById(R.id.register_submit_button).performClick();
        untilToast("密码重置成功");
        assertTrue(reset.isFinishing());

        Session.login(phone, "second22");
    }

    @Test
    public void resetChecksPhonePasswordsAndSmsCode() {
        String phone = register("first11");
        RetrievePasswordActivity reset = openRetrieve();
        // With the phone field still empty, tapping the code button is refused at once.
        reset.findViewById(R.id.register_captcha_button).performClick();
        assertEquals(reset.getString(R.string.phone_number_required), ShadowToast.getTextOfLatestToast());
        // Ten digits fail the phone check before the code is looked at.
        fillReset(reset, "1380013800", "123456", "second22", "second22");
        reset.findViewById(R.id.register_submit_button).performClick();
        untilToast(reset.getString(R.string.please_enter_correct_telephone_number));
        // The two new passwords differ only in their last character.
        fillReset(reset, phone, "123456", "second22", "second23");
        reset.findViewById(R.id.register_submit_button).performClick();
        untilToast(reset.getString(R.string.entered_passwords_differ));

        String code = requestCode(reset, R.id.register_captcha_button, phone);
        // Picks a six-digit code that cannot be the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        fillReset(reset, phone, code.equals("000000") ? "111111" : "000000", "second22", "second22");
        reset.findViewById(R.id.register_submit_button).performClick();
        untilToast("验证码错误");
        assertFalse(reset.isFinishing());
        // the password stays as it was
        Session.login(phone, "first11");
    }

    /**
     * Logs in with the given account and follows the change-password entry on the Me tab.
     */
    private static ChangePasswordActivity openChange(String phone, String password) {
        Start_Main main = Robolectric.buildActivity(Start_Main.class, Session.login(phone, password)).setup().get();
        assertTrue(Screen.tap(main, "我的"));
        Screen.settle();
        assertTrue(Screen.tap(main, "修改密码"));
        return next(main, ChangePasswordActivity.class).get();
    }

    /**
     * Unlike fillReset, this also presses confirm.
     */
    private static void fillChange(ChangePasswordActivity change, String old, String pwd, String again) {
        type(change, R.id.old_password, old);
        type(change, R.id.new_password, pwd);
        type(change, R.id.confirm_password, again);
        change.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void changePasswordFromMeTab() {
        String phone = register("first11");
        ChangePasswordActivity change = openChange(phone, "first11");
        fillChange(change, "first11", "third333", "third333");
        untilToast("密码修改成功");
        assertTrue(change.isFinishing());

        Session.login(phone, "third333");
    }

    @Test
    public void changePasswordChecksInputAndOldPassword() {
        String phone = register("first11");
        ChangePasswordActivity change = openChange(phone, "first11");
        // A new password equal to the old one is refused before the other checks.
        fillChange(change, "first11", "first11", "first11");
        untilToast(change.getString(R.string.new_pwd_and_lod_pwd_identical));
        fillChange(change, "first11", "third333", "third334");
        untilToast(change.getString(R.string.entered_passwords_differ));
        // Only the old password is wrong here, so the refusal must come from the host.
        fillChange(change, "wrong11", "third333", "third333");
        untilToast("原密码错误");
        assertFalse(change.isFinishing());
    }
}
