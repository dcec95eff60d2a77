/*
 * Opens the door-station monitor list directly and checks that an offline station refuses with a
 * toast and an online one streams live video. The live screen must stay open while another
 * station's presence changes. Its unlock button must show the success toast, and its hang-up must
 * post hangupByPhone to door1036 and finish the screen.
 */
package com.zenvivo.convenient.yzy.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.yzy.Intercom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import Studio.Braretro.XLinkService.CDK;
import launcher.Screen;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    @Before
    public void setUp() {
        Intercom.start();
    }

    @After
    public void tearDown() {
        Intercom.stop();
    }

    /**
     * Asks the adapter for a new item view instead of using the one on screen. performClick on
     * that view runs only a click listener set on the view itself; the GridView's item-click
     * listener is not reached this way.
     */
    private static void tap(MonitorActivity monitor, int position) {
        GridView grid = monitor.findViewById(R.id.monitor_lv);
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    @Test
    public void anOnlineDoorStationShowsLiveUntilHangUpAndItsDoorOpens() throws Exception {
        Intercom.login();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Screen.settle();
        // With door1037 reported offline, the item at position 1 is expected to be the offline
        // station and position 0 the online door1036.
        Intercom.deliver(CDK.XCLOUDMSG_MANOFFLINE, 0, "door1037");
        // Nothing in the app opens the monitor list; it is started directly.
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class).setup().get();
        assertTrue(Screen.of(monitor).contains("阳光花园东门\n1栋1单元门"));

        tap(monitor, 1);
        assertEquals("该设备不在线", ShadowToast.getTextOfLatestToast());
        // Tapping the online station must post a "monitoring" request to door1036 and start
        // MonitorVideoActivity, which is built from that intent.
        tap(monitor, 0);
        assertTrue(Intercom.link().posted().contains("door1036 {\"sign\":0000000000,\"action\":\"monitoring\"}"));
        ActivityController<MonitorVideoActivity> live = Robolectric.buildActivity(MonitorVideoActivity.class,
                shadowOf(monitor).getNextStartedActivity()).setup();
        MonitorVideoActivity screen = live.get();
        // Settles at most five times until the video view is visible. The assertions after the
        // loop fail if it never appears within that bound.
        for (int i = 0; i < 5 && screen.findViewById(R.id.monitor_avm_video).getVisibility() != View.VISIBLE; i++) {
            Screen.settle();
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.monitor_avm_video).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.video_loading_page).getVisibility());
        assertTrue(Screen.of(screen).contains("正在监控阳光花园东门主机"));

        // Another door station's presence changes while watching: the live view stays.
        Intercom.deliver(CDK.XCLOUDMSG_MANONLINE, 0, "door1037");
        // door1037 going online and then offline again must not close the live view of door1036.
        Intercom.deliver(CDK.XCLOUDMSG_MANOFFLINE, 0, "door1037");
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.monitor_unlocking).performClick();
        Screen.settle();
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast());

        // Hang-up must post hangupByPhone to door1036 and finish the screen. The lifecycle is then
        // driven to destroy so the screen's teardown runs.
        screen.findViewById(R.id.monitor_hang_up).performClick();
        assertTrue(Intercom.link().posted().contains("door1036 {\"sign\":00000000000,\"action\":\"hangupByPhone\"}"));
        assertTrue(screen.isFinishing());
        live.pause().stop().destroy();
    }
}
