/*
 * Checks that the key screen reflects the intercom link's presence messages. After login, the test
 * lets the home page's delayed link login run, opens the key screen and reads each lock's name and
 * state from its grid adapter. It then delivers offline and online messages as the native link
 * would. An offline lock shows F and moves after the online one. A freshly opened key screen shows
 * both locks online again after the online message. Intercom.start and Intercom.stop reset process
 * flags and the shadow link around each test.
 */
package com.zenvivo.convenient.yzy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.OpenDoorFragment;
import com.zenvivo.convenient.activity.Start_Main;
import com.zenvivo.convenient.activity.base.KeyCaseOpen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import Studio.Braretro.XLinkService.CDK;
import launcher.Screen;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    @Before
    public void setUp() {
        Intercom.start();
    }

    @After
    public void tearDown() {
        Intercom.stop();
    }

    @Test
    public void afterLoginTheKeyListShowsTheDoorStationsOnlineAndFollowsTheirPresence() throws Exception {
        Start_Main main = Intercom.login();
        // The home page logs the link in (its first check comes after 10 s); the link subscribes
        // every lock of the Key table.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Screen.settle();
        main.findViewById(R.id.lin_lock).performClick();
        ActivityController<OpenDoorFragment> keys = Robolectric.buildActivity(OpenDoorFragment.class,
                shadowOf(main).getNextStartedActivity()).setup();
        assertEquals("阳光花园东门 T, 1栋1单元门 T", shown(keys.get()));

        // An offline message for door1036 turns the east-gate lock to F, and that lock is listed
        // after the lock that is still online.
        Intercom.deliver(CDK.XCLOUDMSG_MANOFFLINE, 0, "door1036");
        assertEquals("1栋1单元门 T, 阳光花园东门 F", shown(keys.get()));

        Intercom.deliver(CDK.XCLOUDMSG_MANONLINE, 0, "door1036");
        // Destroying the screen and opening a new one checks that the online state is kept outside
        // the screen, not just in the old adapter.
        keys.pause().stop().destroy();
        main.findViewById(R.id.lin_lock).performClick();
        OpenDoorFragment again = Robolectric.buildActivity(OpenDoorFragment.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("阳光花园东门 T, 1栋1单元门 T", shown(again));
    }

    /**
     * Joins each lock as "name state" with ", " in adapter order, so the assertions also check the
     * order of the locks.
     */
    private static String shown(OpenDoorFragment keys) {
        ListAdapter adapter = ((GridView) keys.findViewById(R.id.unlock_gridview)).getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            KeyCaseOpen key = (KeyCaseOpen) adapter.getItem(i);
            out.append(i == 0 ? "" : ", ").append(key.getLOCKNAME()).append(' ').append(key.getSTATE());
        }
        return out.toString();
    }
}
