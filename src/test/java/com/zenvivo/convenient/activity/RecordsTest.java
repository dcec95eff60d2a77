/*
 * Tests the door-open and call record screens under Robolectric, starting from a logged-in
 * Start_Main. Each screen is reached through open, which taps a home-grid cell by its label and
 * builds the activity from the intent that click recorded. loadMore scrolls to the last row,
 * reports an idle scroll and advances the main looper a second, and row reads text from a bound
 * row. The door test pages by twenty until a short page and then refreshes. The call test reopens
 * the screen with the active network set to null, then restores it.
 */
package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import launcher.Host;
import launcher.Screen;

/** The door-open and call records, opened from the home grid: pages, refresh, the offline cache. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * Home screen built in setUp; open and tapGrid read its grid and the queue of activities it
     * started, so every screen in a test is launched from this instance.
     */
    private Start_Main main;

    @Before
    public void setUp() {
        Host.start();
        // Session.login() supplies the launch intent, and setup() takes Start_Main through create,
        // start and resume before the grid is searched.
        main = Robolectric.buildActivity(Start_Main.class, Session.login()).setup().get();
        Screen.settle();
    }

    private <T extends Activity> T open(String item, Class<T> screen) {
        assertTrue(tapGrid(item));
        // The next started intent on main's shadow is the one the grid click just recorded, so
        // open only works right after a successful tap.
        T activity = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
        Screen.settle();
        return activity;
    }

    private boolean tapGrid(String item) {
        GridView grid = main.findViewById(R.id.grid_button);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only laid-out children are searched, and the label must match tv_name exactly; the
            // click passes i as both position and id.
            if (((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(item)) {
                return grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        // Returned when no visible cell carries the label, which makes open's assertTrue fail.
        return false;
    }

    /** The user scrolls to the last row and lets go; the list asks for the next page 1 s later. */
    private static void loadMore(XRecyclerView list) {
        // With twenty rows this scrolls to position 19, the last one the adapter reports.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Reporting SCROLL_STATE_IDLE directly is what prompts the list to check for its last row
        // and ask for the next page.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // A full second on the main looper covers the delay before the page request is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screen.settle();
    }

    private static String row(XRecyclerView list, int position, int view) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // findViewHolderForAdapterPosition gives null for a row that is not bound, so the scroll
        // and the 100 ms idle must come first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(view)).getText().toString();
    }

    @Test
    public void doorRecordsPageByTwentyUntilAShortPageThenRefreshStartsOver() {
        OpenTheDoorToRecordActivity records = open("开门记录", OpenTheDoorToRecordActivity.class);
        XRecyclerView list = records.findViewById(R.id.record_list);
        assertEquals(20, list.getAdapter().getItemCount());
        // Rows are in descending order of their content text: row 0 compares greater than row 19.
        assertTrue(row(list, 0, R.id.content).compareTo(row(list, 19, R.id.content)) > 0);

        int shown = 20;
        // Loads continue while the count is a multiple of twenty, e.g. 20, then 40, then 53 stops
        // because 53 % 20 is 13; each round must add rows.
        while (shown % 20 == 0) {
            // Cleared each round, so the toast checked after the loop can only come from the load
            // that returned the short page.
            ShadowToast.reset();
            loadMore(list);
            assertTrue(list.getAdapter().getItemCount() > shown);
            shown = list.getAdapter().getItemCount();
        }
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // One more load after the short page must add nothing.
        loadMore(list);
        assertEquals(shown, list.getAdapter().getItemCount());

        // refresh discards the loaded pages, and after a second on the looper only the first
        // twenty rows are shown.
        list.refresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screen.settle();
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void callRecordsShowAnsweredAndMissedCallsAndTheCachedPageOffline() {
        LandingPhoneCallRecordActivity calls = open("通话记录", LandingPhoneCallRecordActivity.class);
        XRecyclerView list = calls.findViewById(R.id.landing_telephone_list);
        // The first page of calls holds ten rows.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("1栋1单元门", row(list, 0, R.id.title));
        assertEquals("00:35", row(list, 0, R.id.open_the_category));
        assertEquals("未接", row(list, 2, R.id.opening_position_missed));

        ConnectivityManager cm = (ConnectivityManager) calls.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after the offline part.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the reopened screen must still show the same ten rows and the
        // first row's 00:35.
        shadowOf(cm).setActiveNetworkInfo(null);
        calls.finish();
        calls = open("通话记录", LandingPhoneCallRecordActivity.class);
        list = calls.findViewById(R.id.landing_telephone_list);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("00:35", row(list, 0, R.id.open_the_category));
        loadMore(list);
        // Offline, load-more shows the network toast and adds no rows.
        assertEquals("网络不给力，请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals(10, list.getAdapter().getItemCount());

        // Back online, the next load-more brings the second page.
        shadowOf(cm).setActiveNetworkInfo(network);
        loadMore(list);
        // Ten rows plus a second page of five gives fifteen.
        assertEquals(15, list.getAdapter().getItemCount());
    }
}
