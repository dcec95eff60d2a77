/*
 * Drives Start_Main's home tab, with Host.start called before each test, and checks the house
 * label, the banner pager, the feature grid and the offline banner. started takes the next
 * activity the screen launched off Robolectric's queue and reduces its class name to a bare name.
 * tapGrid clicks one grid cell and returns that name, or null when the tap launched nothing.
 * Because each read removes an intent from the queue, every tap's result is read before the next
 * tap, so a result never lands on the wrong assertion.
 */
package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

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

import java.time.Duration;

import launcher.Host;
import launcher.Screen;

/** The home tab of Start_Main: network banner, house label, banner carousel and feature grid. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * getShortClassName is relative to the app package, e.g. .activity.LoginActivity, and removing
     * ".activity." leaves LoginActivity. Null means nothing has started since the last read.
     */
    private static String started(Start_Main main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName().replace(".activity.", "");
    }

    private static String tapGrid(Start_Main main, int position) {
        GridView grid = main.findViewById(R.id.grid_button);
        // The position is passed as the id too; getChildAt returns only laid-out cells, so the
        // position must be a cell that is on screen.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return started(main);
    }

    @Test
    public void loggedInTheHomeShowsTheHouseTheBannersAndOpensEveryFeature() {
        Start_Main main = Robolectric.buildActivity(Start_Main.class, Session.login()).setup().get();
        Screen.settle();
        assertTrue(Screen.of(main).contains("[button] 阳光花园1栋1单元101室（切换）"));

        // The login named three banners; those shown are the stand-in's 640x300 pictures.
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.carousel_advertising)).getChildAt(0);
        // The adapter holds three banners, but the loop below checks only the pages the pager has
        // laid out as children, which may be fewer.
        assertEquals(3, banners.getAdapter().getCount());
        for (int i = 0; i < banners.getChildCount(); i++) {
            // The casts fail if a page holds anything but an ImageView with a bitmap drawable, and
            // the size must be 640x300.
            Bitmap shown = ((BitmapDrawable) ((ImageView) banners.getChildAt(i)).getDrawable()).getBitmap();
            assertEquals(640, shown.getWidth());
            assertEquals(300, shown.getHeight());
        }

        // Grid positions 0 to 5 map in order to these screens, and each tap's intent is read
        // before the next tap.
        String[] screens = {"SmartHomeActivity", "LandingPhoneCallRecordActivity", "OpenTheDoorToRecordActivity",
                "PropertyManagementServiceActivity", "MessageActivity", "AddVisitorsToTrafficActivity"};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], tapGrid(main, i));
        }
        // The house label is a button that opens KanBeitiActivity.
        Screen.tap(main, "阳光花园1栋1单元101室（切换）");
        assertEquals("KanBeitiActivity", started(main));
    }

    @Test
    public void theHouseLabelAndTheGridFollowTheLoginState() {
        Context app = RuntimeEnvironment.getApplication();
        // The controller is kept so that pause and resume can be run on the same activity after
        // prefs change; the label then reflects the prefs written in between.
        ActivityController<Start_Main> controller = Robolectric.buildActivity(Start_Main.class).setup();
        Start_Main main = controller.get();
        // Logged out, the label offers login, and a grid tap both starts LoginActivity and shows a
        // toast.
        assertTrue(Screen.of(main).contains("[button] 登录/注册"));
        Screen.tap(main, "登录/注册");
        assertEquals("LoginActivity", started(main));
        assertEquals("LoginActivity", tapGrid(main, 2));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // With state 1 the label asks for certification, and grid position 2 starts nothing and
        // only shows a toast.
        PrefrenceUtils.saveUser("state", "1", app);
        controller.pause().resume();
        Screen.tap(main, "未认证房屋，点击认证");
        assertEquals("AddBuildingActivity", started(main));
        assertNull(tapGrid(main, 2));
        assertEquals("您的房屋尚未认证，请先认证房屋", ShadowToast.getTextOfLatestToast());

        // Offline the grid is not gated.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same tap opens its screen although the house is still
        // uncertified.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("OpenTheDoorToRecordActivity", tapGrid(main, 2));

        // Certified (state 2) but with no current house saved: UNITID reads "0".
        PrefrenceUtils.saveUser("state", "2", app);
        PrefrenceUtils.saveUser("HOUSING", "阳光花园1栋1单元101室", app);
        controller.pause().resume();
        // Even with a house name saved, state 2 shows the review text on the label.
        assertTrue(Screen.of(main).contains("[button] 房屋认证审核中"));
        // STATE is saved without a pause and resume, yet the next tap already sees it, so it is
        // read at tap time. The network is still off from above, so this block does not depend on
        // being online.
        PrefrenceUtils.saveUser("STATE", "H", app);
        assertNull(tapGrid(main, 5));
        assertEquals("您的开门权限已被禁用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNetworkBannerShowsOfflineAndHidesOnceOnline() {
        // The login intent is built and the current network info kept before going offline, so the
        // network can be restored later.
        Intent start = Session.login();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Built while offline, so the banner must be visible from the first layout.
        Start_Main main = Robolectric.buildActivity(Start_Main.class, start).setup().get();
        View banner = main.findViewById(R.id.network_conditions);
        assertEquals(View.VISIBLE, banner.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // No connectivity broadcast is sent. The test only advances the main looper's clock, ten
        // seconds here and five on the way back, and expects work delayed on the main thread to
        // update the banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, banner.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
