/*
 * Drives the app's first launch under Robolectric. The first test resolves the launcher activity
 * from the manifest and accepts the privacy notice, which must store the "privacy" flag and start
 * Start_Main next. It then switches between the home and "我的" tabs, and checks that the home
 * fragment's repeating runnable is dropped once another tab replaces it. It ends by checking that
 * a logged-out user who taps a Me entry is sent to LoginActivity even with no network. The second
 * test refuses the notice and still expects Start_Main. Each test begins from Host.start(), so the
 * stored flag starts fresh.
 */
package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import launcher.Host;
import launcher.Screen;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void firstStartAsksForPrivacyThenOpensHomeAndMeTabs() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the entry through the package manager, rather than naming a class, also checks
        // that the manifest marks the privacy screen as the launcher activity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Activity start = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
                .asSubclass(Activity.class), launch).setup().get();
        assertTrue(Screen.of(start).contains("隐私声明"));

        assertTrue(Screen.tap(start, "同意"));
        assertTrue(App.sql.getBoolean("privacy", false));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Start_Main.class.getName(), next.getComponent().getClassName());

        Start_Main main = Robolectric.buildActivity(Start_Main.class, next).setup().get();
        // Fragment transactions and posted work run only when the main looper idles, so the
        // fragment check has to come after settle().
        Screen.settle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(shown instanceof HomePageFragment);
        assertTrue(Screen.of(main).contains("登录/注册"));

        HomePageFragment home = (HomePageFragment) shown;
        // The home fragment's poll is scheduled while the fragment is shown; the same check must
        // turn false once the Me tab replaces it.
        assertTrue(home.handler.hasCallbacks(home.runnable));
        assertTrue(Screen.tap(main, "我的"));
        Screen.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof SetFragment);
        assertTrue(Screen.of(main).contains("修改密码"));
        assertFalse("the home tab's network poll ends with its view", home.handler.hasCallbacks(home.runnable));

        assertTrue(Screen.tap(main, "首页"));
        Screen.settle();
        assertTrue(Screen.of(main).contains("登录/注册"));
        assertTrue(Screen.tap(main, "我的"));
        Screen.settle();
        assertTrue(Screen.of(main).contains("修改密码"));

        // Logged out, the Me tab's entries ask for a login first, offline too.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. Clearing the started activities
        // first means the next assertion reads only what this tap starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(main).clearNextStartedActivities();
        assertTrue(Screen.tap(main, "修改密码"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingPrivacyStillOpensTheMainScreen() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(Screen.tap(start, "不同意"));
        // The read defaults to true, so the assertion fails if the refusal never wrote the flag at
        // all.
        assertEquals(false, App.sql.getBoolean("privacy", true));
        assertEquals(Start_Main.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
