/*
 * Drives the real login screen under Robolectric and returns the intent it started for Start_Main.
 * Tests pass that intent to buildActivity to open the main screen already logged in, and any test
 * that needs a session goes through login.
 */
package com.zenvivo.convenient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenvivo.convenient.activity.LoginActivity;
import com.zenvivo.convenient.activity.Start_Main;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import launcher.Screen;

/** Test helper: logs in through LoginActivity as a resident would, against the backend stand-in. */
public final class Session {
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    private Session() {
    }

    /** Logs the seed user in and returns the intent that opens Start_Main. */
    public static Intent login() {
        return login(PHONE, PASSWORD);
    }

    public static Intent login(String phone, String password) {
        // Granted up front so the activity finds these permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        ((CheckBox) login.findViewById(R.id.check_box)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        Intent next = null;
        // Runs up to 50 rounds of Screen.settle while the login request completes. Each round
        // drains the started intents, skipping those for other activities, and stops at the first
        // one for Start_Main.
        for (int i = 0; i < 50 && next == null; i++) {
            Screen.settle();
            next = shadowOf(login).getNextStartedActivity();
            while (next != null && !Start_Main.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(login).getNextStartedActivity();
            }
        }
        // Fails with null when no Start_Main intent came within those rounds.
        assertEquals("login reached Start_Main", Start_Main.class.getName(),
                next == null ? null : next.getComponent().getClassName());
        return next;
    }
}
