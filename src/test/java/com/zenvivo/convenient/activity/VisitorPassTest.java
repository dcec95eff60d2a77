/*
 * Exercises the visitor-pass screens against the test host. openRecords goes from the home grid to
 * the pass screen and then to the records list. addPass submits hours and, when the pass screen
 * closes, resumes the records so they reload. passOf finds a pass that is still valid and whose
 * span matches the requested hours. row scrolls the list so a position's view is bound before it
 * is read. The tests cover hour validation, the default span, paging, cancelling with
 * confirmation, sharing by SMS, and the offline list, which is empty until a successful online
 * load has cached the passes.
 */
package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.Session;
import com.zenvivo.convenient.activity.base.RsVisitorsToTraffic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;

import launcher.Host;
import launcher.Screen;

/** Visitor passes: create, list (valid, expired, paged), cancel, share by SMS, offline. */
@RunWith(RobolectricTestRunner.class)
public class VisitorPassTest {
    /**
     * The active network is captured at setUp so that online(true) can restore the same
     * NetworkInfo after going offline.
     */
    private NetworkInfo network;

    @Before
    public void setUp() {
        Host.start();
        network = connectivity().getActiveNetworkInfo();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void online(boolean on) {
        // A null active network is how the app is made to see no connection.
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }

    /** Logs in, taps 访客通行 on the home grid, then 密码记录 on the pass screen. */
    private ActivityController<VisitorsToTrafficActivity> openRecords(Intent main) {
        Start_Main home = Robolectric.buildActivity(Start_Main.class, main).setup().get();
        GridView grid = home.findViewById(R.id.grid_button);
        // performItemClick needs the child view and the position. Index 5 is the grid cell the
        // helper's comment calls 访客通行.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        AddVisitorsToTrafficActivity add = Robolectric.buildActivity(AddVisitorsToTrafficActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.record).performClick();
        // Returns the controller rather than the activity, so that addPass can pause and resume it
        // to force a reload.
        return Robolectric.buildActivity(VisitorsToTrafficActivity.class, shadowOf(add).getNextStartedActivity()).setup();
    }

    /**
     * From the records, 生成密码 with the hours typed; when the pass screen closes the records
     * reload, until they list the pass made for the hours expected.
     */
    private AddVisitorsToTrafficActivity addPass(ActivityController<VisitorsToTrafficActivity> records, String typed, int hours) {
        records.get().findViewById(R.id.add_maintain).performClick();
        AddVisitorsToTrafficActivity add = Robolectric.buildActivity(AddVisitorsToTrafficActivity.class,
                shadowOf(records.get()).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.available_time)).setText(typed);
        // Counts toasts before submitting. Waiting for the count to rise waits for the server's
        // answer, whether that answer is a success or a refusal.
        int toasts = ShadowToast.shownToastCount();
        add.findViewById(R.id.tv_sumbut).performClick();
        ListScreenSteps.await(() -> ShadowToast.shownToastCount() > toasts);
        // The pass screen finishes only when the pass is accepted. Refused input leaves it open,
        // and the reload and list wait are skipped.
        if (add.isFinishing()) {
            // Pausing and then resuming stands in for returning to the records screen, which makes
            // it reload the list.
            records.pause().resume();
            ListScreenSteps.await(() -> passOf(records.get(), hours) >= 0);
        }
        return add;
    }

    /** Index of the listed pass still valid and made for exactly these hours, or -1. */
    private static int passOf(VisitorsToTrafficActivity records, int hours) {
        // Dates are parsed to the minute. A pass matches when its end minus its creation equals
        // hours × 3,600,000 ms; for 2 hours that is 7,200,000, so a pass created at 10:00 with end
        // 12:00 matches.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = 0; i < records.list.size(); i++) {
            RsVisitorsToTraffic.DataEntity pass = records.list.get(i);
            try {
                long end = format.parse(pass.getENDDATE()).getTime();
                // The end must also be in the future, so a seeded expired pass with the same span
                // is never matched.
                if (end > System.currentTimeMillis() && end - format.parse(pass.getCREDATE()).getTime() == hours * 3600_000L) {
                    return i;
                }
            } catch (ParseException e) {
                // An unparseable date fails the test instead of silently skipping the row.
                throw new AssertionError(e);
            }
        }
        return -1;
    }

    /** The bound row view of this list position. */
    private static View row(VisitorsToTrafficActivity records, int position) {
        XRecyclerView list = records.findViewById(R.id.keys_list);
        // The recycler binds only rows near the visible range, so the row is scrolled to first.
        // Idling 100 ms lets layout run before its holder is looked up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void passMadeFromHomeIsListedValidAndOlderExpiredOnesLoadOnScroll() {
        ActivityController<VisitorsToTrafficActivity> controller = openRecords(Session.login());
        VisitorsToTrafficActivity records = controller.get();
        ListScreenSteps.await(() -> records.list.size() > 0);

        // the pass screen lists the unit's door locks and refuses hours outside 1..12
        AddVisitorsToTrafficActivity refused = addPass(controller, "13", 13);
        assertTrue(Screen.of(refused).contains("阳光花园东门\n1栋1单元门\n"));
        assertEquals("有效时长须为1到12小时", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
        ((EditText) refused.findViewById(R.id.available_time)).setText("0");
        refused.findViewById(R.id.tv_sumbut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refused.isFinishing());

        // empty hours make a pass valid for 2 hours, listed as valid with its share button
        assertTrue(addPass(controller, "", 2).isFinishing());
        assertEquals("访客密码已生成", ShadowToast.getTextOfLatestToast());
        int made = passOf(records, 2);
        assertTrue(made >= 0);
        View valid = row(records, made);
        assertEquals("限用一次", ((TextView) valid.findViewById(R.id.state)).getText().toString());
        assertEquals(View.VISIBLE, valid.findViewById(R.id.share).getVisibility());
        assertEquals("开门密码：" + records.list.get(made).getPASSWORD(),
                ((TextView) valid.findViewById(R.id.title)).getText().toString());

        // a pull-to-refresh shows the first page again; scrolling to its end appends the next one
        XRecyclerView list = records.findViewById(R.id.keys_list);
        list.refresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a refresh the list holds exactly the first page, which this assertion shows to be
        // 10 passes.
        ListScreenSteps.await(() -> records.list.size() == 10);
        String first = records.list.get(0).getPASSWORD();
        ListScreenSteps.scrollToEnd(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListScreenSteps.await(() -> records.list.size() > 10);
        // An unchanged first password shows that the next page was appended rather than replacing
        // the list.
        assertEquals(first, records.list.get(0).getPASSWORD());

        // the oldest pass (seeded, long past its end) shows as expired without a share button
        int last = records.list.size() - 1;
        assertEquals("2025-06-02 14:00", records.list.get(last).getENDDATE());
        View expired = row(records, last);
        assertEquals("已失效", ((TextView) expired.findViewById(R.id.state)).getText().toString());
        assertEquals(View.GONE, expired.findViewById(R.id.share).getVisibility());
    }

    @Test
    public void cancellingAPassAfterConfirmingRemovesItFromTheList() {
        ActivityController<VisitorsToTrafficActivity> controller = openRecords(Session.login());
        VisitorsToTrafficActivity records = controller.get();
        addPass(controller, "7", 7);
        int made = passOf(records, 7);
        String password = records.list.get(made).getPASSWORD();

        // The cancel button opens a confirmation dialog first; nothing is removed until "确定" is
        // tapped.
        row(records, made).findViewById(R.id.cancel).performClick();
        assertTrue(Screen.of(records).contains("确定要取消这个访客通行密码吗？"));
        assertTrue(Screen.tap(records, "确定"));
        // Waits until no valid 7-hour pass is listed. The loop below then checks that the
        // cancelled password is gone from every row.
        ListScreenSteps.await(() -> passOf(records, 7) < 0);
        assertEquals("访客密码已作废", ShadowToast.getTextOfLatestToast());
        for (RsVisitorsToTraffic.DataEntity pass : records.list) {
            assertFalse(password.equals(pass.getPASSWORD()));
        }
    }

    @Test
    public void sharingAValidPassHandsItsPasswordAndEndToTheSmsApp() {
        ActivityController<VisitorsToTrafficActivity> controller = openRecords(Session.login());
        VisitorsToTrafficActivity records = controller.get();
        addPass(controller, "3", 3);
        RsVisitorsToTraffic.DataEntity pass = records.list.get(passOf(records, 3));

        row(records, passOf(records, 3)).findViewById(R.id.share).performClick();
        // The share board is the latest dialog and must offer a single entry, whose tap starts the
        // SMS app.
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, board.getListView().getCount());
        shadowOf(board).clickOnItem(0);
        Intent sms = shadowOf(records).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // substring(5) drops the year and its dash from the "yyyy-MM-dd HH:mm" end date, leaving
        // month, day and time in the message body.
        assertEquals("您的访客开门密码是" + pass.getPASSWORD() + "，有效期至" + pass.getENDDATE().substring(5)
                + "，请在门口主机上输入密码开门。", sms.getStringExtra("sms_body"));
    }

    @Test
    public void offlineTheListShowsNothingUntilCachedThenTheCachedPasses() {
        // The login intent is built while online; only the records screens are opened offline.
        Intent main = Session.login();
        online(false);
        ActivityController<VisitorsToTrafficActivity> empty = openRecords(main);
        // Nothing has been cached yet, so the offline list stays empty.
        assertEquals(0, empty.get().list.size());

        online(true);
        // Built without an intent, this screen loads online, which also fills the cache read next.
        VisitorsToTrafficActivity loaded = Robolectric.buildActivity(VisitorsToTrafficActivity.class).setup().get();
        ListScreenSteps.await(() -> loaded.list.size() > 0);

        online(false);
        // Offline again, this screen must show the cached passes: the same count and first
        // password, and rows bound from them.
        VisitorsToTrafficActivity cached = Robolectric.buildActivity(VisitorsToTrafficActivity.class).setup().get();
        assertEquals(loaded.list.size(), cached.list.size());
        assertEquals(loaded.list.get(0).getPASSWORD(), cached.list.get(0).getPASSWORD());
        assertEquals("开门密码：" + cached.list.get(0).getPASSWORD(),
                ((TextView) row(cached, 0).findViewById(R.id.title)).getText().toString());
    }
}
