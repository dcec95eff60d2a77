/*
 * Checks login end to end against the host started in setUp: what a successful login writes to the
 * three database helpers, the user prefs and App.sql; how the login and start screens reuse those
 * stored values; the input checks on the login form; and what logout clears. Session.login
 * performs the login and returns the intent for Start_Main. reply() parses the login JSON the app
 * kept, so the expected row counts come from the same data the app saved rather than from fixed
 * numbers. The helpers read the next started activity or service from the shadows, which hands out
 * each intent once.
 */
package com.zenvivo.convenient.activity;

import static com.zenvivo.convenient.activity.RegisterTest.next;
import static com.zenvivo.convenient.activity.RegisterTest.type;
import static launcher.Screen.until;
import static com.zenvivo.convenient.activity.RegisterTest.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.Session;
import com.zenvivo.convenient.activity.base.Login;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.service.MainService;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import launcher.Host;
import launcher.Screen;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Application used for prefs and for the shadow's record of started services.
     */
    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    private String pref(String key) {
        return PrefrenceUtils.getStringUser(key, app);
    }

    /** The login reply the app kept, as the app reads it. */
    private Login.DataBean reply() {
        // The raw login reply is kept in user prefs under the key StartActivity.
        return DataPaser.json2Bean(pref("StartActivity"), Login.class).getData();
    }

    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, so tests can assert that no navigation happened.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static int rows(Cursor cursor) {
        // Closes the cursor even when getCount throws, so counting several times in one test does
        // not leave cursors open.
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private String startedService() {
        Intent service = shadowOf(app).getNextStartedService();
        return service == null ? null : service.getComponent().getClassName();
    }

    @Test
    public void loginFillsTablesAndPrefsAndHomeShowsTheHouse() {
        Intent next = Session.login();

        Login.DataBean data = reply();
        assertEquals(data.getUNIT().getUNITLIST().size(), rows(App.getHouseHelper().findAll()));
        assertEquals(data.getUNIT().getLOCKLIST().size(), rows(App.getKeyCaseHelper().findAll()));
        // Rules out both sides being zero, since the equality above would then pass with no keys
        // stored.
        assertTrue(rows(App.getKeyCaseHelper().findAll()) > 0);
        assertEquals(data.getNODISTURBLIST().size(), rows(App.getAaronLiHelper().findAll()));
        // These are the logged-in values. The logout test expects 0 for state and for USERID.
        assertEquals("2", pref("state"));
        assertEquals("1", pref("USERID"));
        assertEquals(String.valueOf(data.getUNIT().getUNITID()), pref("UNITID"));
        assertEquals(Session.PHONE, App.sql.getString("phoneNumber", ""));
        // App.sql keeps only the MD5 hash of the password. The next-start tests log in again from
        // that hash.
        assertEquals(MD5Util.md5(Session.PASSWORD), App.sql.getString("loginPwdMD5", ""));
        assertEquals(MainService.class.getName(), startedService());

        Start_Main main = Robolectric.buildActivity(Start_Main.class, next).setup().get();
        Screen.settle();
        String house = ((TextView) main.findViewById(R.id.my_house)).getText().toString();
        // The house label is the HOUSING pref followed by the toggle_cursors string.
        assertEquals(pref("HOUSING") + main.getString(R.string.toggle_cursors), house);
        assertTrue(house.startsWith(pref("COMMUNITYNAME")));
    }

    @Test
    public void loginScreenLogsInAgainWithTheStoredPhoneAndPassword() {
        Session.login();
        // Emptying the key table lets the wait below see the login screen's own login fill it
        // again.
        App.getKeyCaseHelper().deleteAll();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // until runs the looper until the condition holds. The count is then compared with the
        // kept reply.
        until(() -> rows(App.getKeyCaseHelper().findAll()) > 0);
        assertEquals(Start_Main.class.getName(), nextStarted(login));
        assertEquals(reply().getUNIT().getLOCKLIST().size(), rows(App.getKeyCaseHelper().findAll()));
    }

    @Test
    public void nextStartLogsInWithTheSavedPhoneAndPasswordHash() {
        Session.login();
        // Drops the service started by the first login, so startedService sees only the one the
        // start screen launches.
        shadowOf(app).clearStartedServices();
        // Setting privacy to true and clearing USERID send the start screen into its
        // stored-credential login.
        App.sql.edit().putBoolean("privacy", true).commit();
        PrefrenceUtils.saveUser("USERID", null, app);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        until(() -> !"0".equals(pref("USERID")));
        assertEquals("1", pref("USERID"));
        assertEquals(Start_Main.class.getName(), nextStarted(start));
        assertEquals(MainService.class.getName(), startedService());
        // the tables were emptied before the reply filled them again
        assertEquals(reply().getUNIT().getLOCKLIST().size(), rows(App.getKeyCaseHelper().findAll()));
    }

    @Test
    public void nextStartWithAStalePasswordHashLogsOut() {
        Session.login();
        // The saved hash no longer matches the account's password, so the automatic login fails.
        // The user ends up logged out but is still sent to Start_Main.
        App.sql.edit().putBoolean("privacy", true).putString("loginPwdMD5", MD5Util.md5("stale1")).commit();

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        until(() -> "0".equals(pref("USERID")));
        assertEquals("0", pref("state"));
        assertEquals("0", pref("USERID"));
        assertEquals(Start_Main.class.getName(), nextStarted(start));
    }

    @Test
    public void loginChecksPhonePasswordAgreementAndAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login).performClick();
        untilToast(login.getString(R.string.user_name_cannot_empty));
        // An 11-digit number starting with 2 fails the phone format check.
        type(login, R.id.phone_number, "23800138000");
        login.findViewById(R.id.login).performClick();
        untilToast(login.getString(R.string.please_enter_correct_telephone_number));
        type(login, R.id.phone_number, Session.PHONE);
        login.findViewById(R.id.login).performClick();
        untilToast(login.getString(R.string.password_cant_empty));
        // This is not the session password, so once the agreement box is checked the host refuses
        // it.
        type(login, R.id.login_pwd, "654321");
        login.findViewById(R.id.login).performClick();
        untilToast(login.getString(R.string.user_agreement));

        // Permissions and the agreement box are both in place before the last click, so the only
        // refusal left is the host's wrong-password reply.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        ((CheckBox) login.findViewById(R.id.check_box)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        untilToast("密码错误");
        assertNull(nextStarted(login));
        assertEquals("0", pref("USERID"));
    }

    @Test
    public void logoutClearsTablesAndPrefsAndShowsLogin() {
        Start_Main main = Robolectric.buildActivity(Start_Main.class, Session.login()).setup().get();
        assertTrue(Screen.tap(main, "我的"));
        Screen.settle();
        assertTrue(Screen.tap(main, "退出登录"));

        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        assertEquals("", App.sql.getString("phoneNumber", ""));
        assertFalse(App.sql.getBoolean("privacy", false));
        assertEquals(0, rows(App.getHouseHelper().findAll()));
        assertEquals(0, rows(App.getKeyCaseHelper().findAll()));
        assertEquals(0, rows(App.getAaronLiHelper().findAll()));
        assertEquals("0", pref("state"));
        assertEquals("0", pref("USERID"));
        assertEquals("0", pref("PWD"));
        // A new login screen after logout fills in the last phone number and does not log in on
        // its own.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screen.settle();
        assertEquals(Session.PHONE, ((TextView) login.findViewById(R.id.phone_number)).getText().toString());
        assertNull(nextStarted(login));
    }

    @Test
    public void aboutAndPushPagesOpenFromMeTab() {
        Start_Main main = Robolectric.buildActivity(Start_Main.class, Session.login()).setup().get();
        assertTrue(Screen.tap(main, "我的"));
        Screen.settle();
        assertTrue(Screen.tap(main, "关于我们"));
        Activity page = next(main, AboutUsActivity.class).get();
        // The version on the About page must match Start_Main.getVersion.
        assertTrue(Screen.of(page).contains("版本号：" + Start_Main.getVersion(app)));

        assertTrue(Screen.tap(main, "推送消息"));
        page = next(main, PushActivity.class).get();
        // The expected text pairs the page title with the push image entry, as Screen.of renders
        // it.
        assertTrue(Screen.of(page).contains("推送消息\n[image image_push]"));
        assertTrue(Screen.tap(page, "返回"));
        assertTrue(page.isFinishing());
    }
}
