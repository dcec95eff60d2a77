/*
 * Tests the do-not-disturb periods end to end. Each test logs in, opens AaronLiActivity from the
 * Me tab and drives the add, modify and list screens by tapping labels, then checks the toasts and
 * the AaronLi table read through App.getAaronLiHelper(). restart replays the next app start to
 * show that changes reached the server. New periods go into a free hour and are deleted at the
 * end, and the intercom test switches periods back in a finally block, so the seed user's periods
 * remain as found.
 */
package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.Session;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.yzy.YZYService;
import com.zenvivo.convenient.yzy.video.AnswerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import Studio.Braretro.XLinkService.CDK;
import launcher.Host;
import launcher.Screen;

/** Do-not-disturb hours: the list from the Me tab, add, edit, switch on and off, delete. */
@RunWith(RobolectricTestRunner.class)
public class DoNotDisturbTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void meTabOpensTheListOfTheStoredPeriods() {
        ActivityController<AaronLiActivity> list = openList();
        List<String[]> rows = table();
        // The later loop would pass on an empty table, so a stored period is required first.
        assertFalse("the seed user has a period", rows.isEmpty());
        ListView view = list.get().findViewById(R.id.aaron_li_list);
        // Every stored row must have an adapter item and a visible row labelled start--end.
        assertEquals(rows.size(), view.getAdapter().getCount());
        for (String[] row : rows) {
            View shown = row(list.get(), row[1] + "--" + row[2]);
            assertNotNull(row[1] + "--" + row[2] + " listed", shown);
        }
    }

    @Test
    public void addPicksTheHoursStoresThePeriodAndTheListReloads() {
        ActivityController<AaronLiActivity> list = openList();
        // A free hour keeps the new period from overlapping a stored one, so the save must
        // succeed.
        String hour = freeHour();
        int before = table().size();

        AddAaronLiActivity add = openAdd(list);
        pick(add, "开始时间", hour + ":10");
        pick(add, "结束时间", hour + ":40");
        assertEquals(hour + ":10", ((TextView) add.findViewById(R.id.start_time)).getText().toString());
        assertEquals(hour + ":40", ((TextView) add.findViewById(R.id.end_time)).getText().toString());
        Screen.tap(add, "保存");
        Screen.settle();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        assertEquals(before + 1, table().size());
        String[] stored = find(hour + ":10");
        // Rows are laid out as STATUS, STARTTIME, ENDTIME, RID; a new period is stored switched on
        // ("T").
        assertEquals("T", stored[0]);
        assertEquals(hour + ":40", stored[2]);

        // Resuming the paused list makes it load the table again; the new row is then deleted to
        // leave the table as it was found.
        list.resume();
        idle();
        assertNotNull(row(list.get(), hour + ":10--" + hour + ":40"));
        delete(list, hour + ":10--" + hour + ":40");
    }

    @Test
    public void addRefusesAMissingStartAStartAfterTheEndAndAnOverlap() {
        ActivityController<AaronLiActivity> list = openList();
        String[] existing = table().get(0);
        int before = table().size();
        AddAaronLiActivity add = openAdd(list);

        // Nothing has been picked yet, so the start check fires first.
        Screen.tap(add, "保存");
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());

        pick(add, "开始时间", "10:30");
        // Equal start and end times are refused: the start must be strictly earlier.
        pick(add, "结束时间", "10:30");
        Screen.tap(add, "保存");
        assertEquals("开始时间须早于结束时间", ShadowToast.getTextOfLatestToast());

        // The first stored period's exact hours always overlap it; the screen stays open and
        // nothing is stored.
        pick(add, "开始时间", existing[1]);
        pick(add, "结束时间", existing[2]);
        Screen.tap(add, "保存");
        Screen.settle();
        assertEquals("该时间段与已有时段重叠", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(before, table().size());
    }

    @Test
    public void editFromTheRowReplacesThePeriodAfterTheChecks() {
        ActivityController<AaronLiActivity> list = openList();
        String[] other = table().get(0);
        String hour = freeHour();
        addPeriod(list, hour + ":10", hour + ":40");
        String rid = find(hour + ":10")[3];

        View row = row(list.get(), hour + ":10--" + hour + ":40");
        // Paused as the list would be while the edit screen covers it, so the later resume reloads
        // it.
        list.pause();
        // The row's edit control starts ModificationActivity with the period's rid and status as
        // extras.
        row.findViewById(R.id.compile).performClick();
        Intent edit = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(ModificationActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(rid, edit.getStringExtra("rid"));
        assertEquals("T", edit.getStringExtra("status"));
        ModificationActivity modify = Robolectric.buildActivity(ModificationActivity.class, edit).setup().get();
        assertEquals(hour + ":10", ((TextView) modify.findViewById(R.id.start_time)).getText().toString());

        // HH:05 is earlier than the unchanged HH:10 start.
        pick(modify, "结束时间", hour + ":05");
        Screen.tap(modify, "保存");
        assertEquals("开始时间须早于结束时间", ShadowToast.getTextOfLatestToast());

        pick(modify, "开始时间", other[1]);
        pick(modify, "结束时间", other[2]);
        Screen.tap(modify, "保存");
        // The modify screen words its overlap toast differently from the add screen.
        assertEquals("该时间段与已有时段重叠，请重新选择", ShadowToast.getTextOfLatestToast());

        // The period's own old hours do not count as an overlap.
        pick(modify, "开始时间", hour + ":10");
        pick(modify, "结束时间", hour + ":50");
        Screen.tap(modify, "保存");
        Screen.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(modify.isFinishing());
        String[] stored = find(hour + ":10");
        assertEquals(hour + ":50", stored[2]);
        // The rid is unchanged, so the edit updated the stored row in place rather than adding a
        // new one.
        assertEquals(rid, stored[3]);

        list.resume();
        idle();
        assertNotNull(row(list.get(), hour + ":10--" + hour + ":50"));
        assertNull(row(list.get(), hour + ":10--" + hour + ":40"));
        // After the next start reloads from the server, the new end time is still there; the list
        // is then opened from the new main intent to delete the period.
        Intent next = restart();
        assertEquals(hour + ":50", find(hour + ":10")[2]);
        delete(openList(next), hour + ":10--" + hour + ":50");
    }

    @Test
    public void switchAndDeleteReachTheServerSoTheNextStartKeepsThem() {
        ActivityController<AaronLiActivity> list = openList();
        String hour = freeHour();
        String text = hour + ":10--" + hour + ":40";
        addPeriod(list, hour + ":10", hour + ":40");

        // Switched off, then checked again after a restart, so the status must have come back from
        // the server.
        toggle(list, text);
        assertEquals("F", find(hour + ":10")[0]);
        Intent next = restart();
        assertEquals("F", find(hour + ":10")[0]);

        list = openList(next);
        toggle(list, text);
        assertEquals("T", find(hour + ":10")[0]);
        // The delete must also survive a restart: the row stays absent after the reload.
        delete(list, text);
        assertNull(find(hour + ":10"));
        restart();
        assertNull(find(hour + ":10"));
    }

    @Test
    public void anActivePeriodMakesTheIntercomRejectACall() {
        ActivityController<AaronLiActivity> list = openList();
        Robolectric.setupService(YZYService.class);
        Calendar clock = Calendar.getInstance();
        // Minutes since midnight, capped at 23:58 so that now+1 is still a valid time. At 23:59,
        // now becomes 1438 and the period written runs from 23:58 to 23:59.
        int now = Math.min(clock.get(Calendar.HOUR_OF_DAY) * 60 + clock.get(Calendar.MINUTE), 23 * 60 + 58);
        // No period may cover this minute or the next, so the call rings.
        List<String> switchedOff = new ArrayList<>();
        String covering = null;
        for (String[] row : table()) {
            int start = minutes(row[1]);
            int end = minutes(row[2]);
            // Any switched-on period touching now or now+1 is turned off and remembered, so the
            // first call must ring.
            if (start <= now + 1 && end >= now && row[0].equals("T")) {
                toggle(list, row[1] + "--" + row[2]);
                switchedOff.add(row[1] + "--" + row[2]);
            }
            // A period spanning both minutes, whether on or off, can be reused instead of adding
            // one.
            if (start <= now && end >= now + 1) {
                covering = row[1] + "--" + row[2];
            }
        }
        String added = null;
        String switchedOn = null;
        try {
            assertTrue("no active period: the call rings", callRings());
            // With no covering period, one running exactly from now to now+1 is added, and it is
            // deleted in finally.
            if (covering == null) {
                addPeriod(list, time(now), time(now + 1));
                covering = added = time(now) + "--" + time(now + 1);
            } else {
                // If the covering period was switched off above, switching it on restores its
                // original state, so it leaves the restore list. Otherwise it was off from the
                // start and is switched off again in finally.
                toggle(list, covering);
                if (!switchedOff.remove(covering)) {
                    switchedOn = covering;
                }
            }
            assertFalse("an active period: the call is rejected", callRings());
        } finally {
            // Restores the table whether or not the assertions passed.
            if (added != null) {
                delete(list, added);
            }
            if (switchedOn != null) {
                toggle(list, switchedOn);
            }
            for (String text : switchedOff) {
                toggle(list, text);
            }
        }
    }

    // Helpers

    /** A door station calls through the link; true if the call screen opens. */
    private static boolean callRings() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier intents so that only one started by this call is examined.
        shadowOf(app).clearNextStartedActivities();
        // The sign is taken from System.nanoTime, so each simulated call carries a different
        // value.
        byte[] call = ("{\"action\":\"calling\",\"sign\":\"" + System.nanoTime() + "\",\"communityName\":\"阳光花园\","
                + "\"lockName\":\"1号门\",\"unitId\":5001,\"lockId\":\"1036\"}").getBytes();
        CDK.getInstance().xcloudMsgCallBack(CDK.XCLOUDMSG_TRANSALT, 7, 0, call, call.length);
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        Variable.isCall = true;
        // Only an AnswerActivity intent counts as ringing; no intent, or one for another activity,
        // means the call was rejected.
        return next != null && AnswerActivity.class.getName().equals(next.getComponent().getClassName());
    }

    /** Taps the row's on/off switch. */
    private static void toggle(ActivityController<AaronLiActivity> list, String text) {
        // Rows are found by their first five characters, the HH:MM start, and the status must flip
        // after settle.
        String before = find(text.substring(0, 5))[0];
        row(list.get(), text).findViewById(R.id.on_off_rl).performClick();
        Screen.settle();
        assertEquals(before.equals("T") ? "F" : "T", find(text.substring(0, 5))[0]);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int minutes(String time) {
        // For "07:45" this gives 7 * 60 + 45 = 465, and time(465) turns it back into "07:45".
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    private static String time(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /** Logs in, opens the Me tab and its do-not-disturb row; returns the list, resumed. */
    private static ActivityController<AaronLiActivity> openList() {
        return openList(Session.login());
    }

    private static ActivityController<AaronLiActivity> openList(Intent main) {
        Start_Main start = Robolectric.buildActivity(Start_Main.class, main).setup().get();
        idle();
        assertTrue(Screen.tap(start, "我的"));
        idle();
        // Clears intents from the main screen's own start so that the next one is the list's.
        shadowOf(start).clearNextStartedActivities();
        assertTrue(Screen.tap(start, "免打扰"));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(AaronLiActivity.class.getName(), next.getComponent().getClassName());
        // The controller is returned rather than the activity, so tests can pause and resume the
        // list.
        ActivityController<AaronLiActivity> list = Robolectric.buildActivity(AaronLiActivity.class, next).setup();
        idle();
        return list;
    }

    private static AddAaronLiActivity openAdd(ActivityController<AaronLiActivity> list) {
        assertTrue(Screen.tap(list.get(), "添加"));
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(AddAaronLiActivity.class.getName(), next.getComponent().getClassName());
        // The list stays paused while the add screen is open, matching the resume in addPeriod and
        // in the tests.
        list.pause();
        return Robolectric.buildActivity(AddAaronLiActivity.class, next).setup().get();
    }

    private static void addPeriod(ActivityController<AaronLiActivity> list, String start, String end) {
        AddAaronLiActivity add = openAdd(list);
        pick(add, "开始时间", start);
        pick(add, "结束时间", end);
        Screen.tap(add, "保存");
        Screen.settle();
        // A save that fails validation leaves the screen open, so this assertion catches a refused
        // period.
        assertTrue(add.isFinishing());
        list.resume();
        idle();
    }

    /** Taps the row with the given label and turns the picker's hour and minute wheels. */
    private static void pick(Activity screen, String label, String time) {
        assertTrue(Screen.tap(screen, label));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(dialog.getWindow().getDecorView(), wheels);
        // The first NumberPicker found in depth-first order is taken as the hour wheel, and the
        // second as the minute wheel.
        wheels.get(0).setValue(Integer.parseInt(time.substring(0, 2)));
        wheels.get(1).setValue(Integer.parseInt(time.substring(3)));
        assertTrue(Screen.tap(screen, "确定"));
        // The dialog must close once the time is confirmed.
        assertFalse(dialog.isShowing());
    }

    /**
     * Collects NumberPickers into out, depth-first in child order.
     */
    private static void wheels(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The list row showing the given text, or null. */
    private static View row(Activity list, String text) {
        ListView view = list.findViewById(R.id.aaron_li_list);
        // Only rows currently attached to the ListView are searched, so a row scrolled out of view
        // gives null.
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView label = view.getChildAt(i).findViewById(R.id.night_text);
            if (text.equals(label.getText().toString())) {
                return view.getChildAt(i);
            }
        }
        return null;
    }

    /** Slides the row open and taps its delete button. */
    private static void delete(ActivityController<AaronLiActivity> list, String text) {
        View row = row(list.get(), text);
        ListView view = list.get().findViewById(R.id.aaron_li_list);
        // The swipe runs along the row's vertical centre.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Presses 5 px inside the right edge, makes five moves of a tenth of the width each,
        // ending at half the width, then lifts at half the width, over 60 ms of event time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() - 5, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    view.getWidth() - 5 - view.getWidth() / 10f * i, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
        // A positive scrollX shows that the row slid open to reveal its delete button.
        assertTrue("the row slides open", row.getScrollX() > 0);
        row.findViewById(R.id.delete).performClick();
        Screen.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(row(list.get(), text));
    }

    /** The next start of the app: automatic login, which reloads the periods from the server. */
    private static Intent restart() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Taps 同意 on the start screen, then waits up to 20 settle rounds for the next started
        // activity.
        Screen.tap(start, "同意");
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) {
            Screen.settle();
            next = shadowOf(start).getNextStartedActivity();
        }
        // Unlike Session.login, this does not skip other started intents: the first one must be
        // Start_Main.
        assertEquals(Start_Main.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The AaronLi table's rows: STATUS, STARTTIME, ENDTIME, RID. */
    private static List<String[]> table() {
        List<String[]> rows = new ArrayList<>();
        Cursor c = App.getAaronLiHelper().findAll();
        while (c.moveToNext()) {
            // RID is an integer column, turned into text so all four values fit in one String
            // array.
            rows.add(new String[] {c.getString(c.getColumnIndex("STATUS")), c.getString(c.getColumnIndex("STARTTIME")),
                    c.getString(c.getColumnIndex("ENDTIME")), c.getInt(c.getColumnIndex("RID")) + ""});
        }
        c.close();
        return rows;
    }

    /**
     * Returns the first row whose start equals the argument, or null; tests rely on their HH:10
     * starts in a free hour being unique.
     */
    private static String[] find(String start) {
        for (String[] row : table()) {
            if (row[1].equals(start)) {
                return row;
            }
        }
        return null;
    }

    /** An hour ("HH") none of whose minutes a stored period covers, away from the current hour. */
    private static String freeHour() {
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Checks hours 2 to 21, skipping the current hour and the hours on either side of it.
        for (int h = 2; h < 22; h++) {
            if (Math.abs(h - now) <= 1) {
                continue;
            }
            boolean free = true;
            for (String[] row : table()) {
                int s = Integer.parseInt(row[1].replace(":", ""));
                int e = Integer.parseInt(row[2].replace(":", ""));
                // Times compare as HHMM numbers, so "07:45" becomes 745. For h = 9, a period
                // ending at 09:00 (900 <= 900) leaves the hour free, while one starting at 09:59
                // (959 is not above 959) does not.
                free &= e <= h * 100 || s > h * 100 + 59;
            }
            if (free) {
                return String.format("%02d", h);
            }
        }
        // Fails the test when every candidate hour is taken.
        throw new AssertionError("no free hour");
    }
}
