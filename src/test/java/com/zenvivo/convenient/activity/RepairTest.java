/*
 * Tests repair reports from the home grid's fourth cell: listing, adding with photos, the detail
 * and photo viewer, swipe-delete and confirming a repair. openRepairs returns the list's
 * controller so a test can pause and resume it to reload the list. rowOf finds a report's adapter
 * position by MessageItem title, row waits for that title and maps it to a laid-out child, and
 * state reads its status label. report drives AddPropertyManagementServiceActivity, answering each
 * image pick with a freshly written PNG file, and swipe sends a leftward drag so the row's delete
 * holder is revealed.
 */
package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.Session;
import com.zenvivo.convenient.activity.base.MessageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import launcher.Host;

/** Repair reports: the list, adding one with photos, its detail, swipe-delete, confirming a repair. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /** Logs in and taps 物业报修 on the home grid. */
    private static ActivityController<PropertyManagementServiceActivity> openRepairs() {
        // Each call logs in again and builds a new home screen.
        Start_Main home = Robolectric.buildActivity(Start_Main.class, Session.login()).setup().get();
        GridView grid = home.findViewById(R.id.grid_button);
        // Position 3 is passed as both position and id; the intent this click records is the one
        // built below.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        // setup() has already resumed the list, but the controller is returned so tests can pause
        // and resume it.
        return Robolectric.buildActivity(PropertyManagementServiceActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** List position of the report with this title, or -1. */
    private static int rowOf(PropertyManagementServiceActivity repairs, String title) {
        ListAdapter adapter = ((ListView) repairs.findViewById(R.id.property_list)).getAdapter();
        // A null adapter counts as not found, so the search returns -1 before the list has data.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Matches on the item's title field, not on the row's text.
            if (title.equals(((MessageItem) adapter.getItem(i)).title)) {
                return i;
            }
        }
        return -1;
    }

    /** The laid-out row of the report with this title. */
    private static View row(PropertyManagementServiceActivity repairs, String title) {
        ListScreenSteps.await(() -> rowOf(repairs, title) >= 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = repairs.findViewById(R.id.property_list);
        // getChildAt counts from the first visible row: position 7 with row 5 first visible is
        // child 2.
        return list.getChildAt(rowOf(repairs, title) - list.getFirstVisiblePosition());
    }

    private static String state(View row) {
        // The status label, e.g. 新报修, 已派工 or 已处理 in these tests.
        return ((TextView) row.findViewById(R.id.open_the_category)).getText().toString();
    }

    /** Adds a report through 新增报修 with this many photos picked; the list reloads on return. */
    private static void report(ActivityController<PropertyManagementServiceActivity> repairs, String title, int photos)
            throws IOException {
        repairs.get().findViewById(R.id.add_repairs).performClick();
        AddPropertyManagementServiceActivity add = Robolectric.buildActivity(AddPropertyManagementServiceActivity.class,
                shadowOf(repairs.get()).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.trouble_title)).setText(title);
        ((EditText) add.findViewById(R.id.trouble_remark)).setText(title + "，请尽快处理");
        for (int i = 0; i < photos; i++) {
            add.findViewById(R.id.trouble_add_image).performClick();
            // The pick must be ACTION_GET_CONTENT; this same intent is handed back to
            // receiveResult so the result reaches that request.
            Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // Short names, as a phone's own pictures may have.
            File photo = new File(add.getCacheDir(), "p" + i + ".png");
            // A 64 by 48 ARGB bitmap is enough for a real image file.
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // Each photo gets its own colour: for i = 1, 0xff3366cc plus 0x2000 is 0xff3386cc.
            picture.eraseColor(0xff3366cc + i * 0x2000);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The result carries a file Uri to the PNG in the cache directory.
            shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        if (photos == 3) {
            // Once three photos are picked the add-image button is hidden.
            assertEquals(View.GONE, add.findViewById(R.id.trouble_add_image).getVisibility());
        }
        add.findViewById(R.id.trouble_submit).performClick();
        // The add screen closes when the report is accepted, and only then is the success toast
        // checked.
        ListScreenSteps.await(add::isFinishing);
        assertEquals("报修提交成功", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the list screen makes it load the new report.
        repairs.pause().resume();
    }

    /** Slides the row to the left, as a finger would, and returns it. */
    private static View swipe(PropertyManagementServiceActivity repairs, String title) {
        View row = row(repairs, title);
        ListView list = repairs.findViewById(R.id.property_list);
        // The drag runs along the row's vertical middle.
        int y = row.getTop() + row.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // The finger moves left from x 250 to 20 in steps of 70, 80 and 80 pixels.
        int[] xs = {250, 180, 100, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // All events share down time t and are 20 ms apart, the first being the press.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0));
        }
        // The finger lifts at t + 100 ms where the last move ended.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, y, 0));
        View holder = row.findViewById(R.id.holder);
        // The row must be scrolled by exactly the holder's width, so the holder is fully shown.
        assertEquals(holder.getLayoutParams().width, row.getScrollX());
        // The holder is returned so the test can click it to delete.
        return holder;
    }

    @Test
    public void reportWithPhotosFromHomeIsListedAsNewAndShowsItsPhotos() throws IOException {
        ActivityController<PropertyManagementServiceActivity> controller = openRepairs();
        PropertyManagementServiceActivity repairs = controller.get();
        report(controller, "门铃没有声音", 3);
        // A report just added has the 新报修 status.
        assertEquals("新报修", state(row(repairs, "门铃没有声音")));

        ListView list = repairs.findViewById(R.id.property_list);
        int position = rowOf(repairs, "门铃没有声音");
        // Clicking the row with its position records the detail screen's intent on the list
        // activity.
        list.performItemClick(row(repairs, "门铃没有声音"), position, position);
        PropertyManagementServiceDisplayActivity detail = Robolectric.buildActivity(
                PropertyManagementServiceDisplayActivity.class, shadowOf(repairs).getNextStartedActivity()).setup().get();
        assertEquals("门铃没有声音", ((TextView) detail.findViewById(R.id.display_title)).getText().toString());
        assertEquals("门铃没有声音，请尽快处理", ((TextView) detail.findViewById(R.id.display_content)).getText().toString());
        // A new report shows no confirm-repair button.
        assertEquals(View.GONE, detail.findViewById(R.id.repair_status).getVisibility());
        int[] pictures = {R.id.the_repair_pictures, R.id.the_repair_pictures1, R.id.the_repair_pictures2};
        for (int id : pictures) {
            ImageView picture = detail.findViewById(id);
            assertEquals(View.VISIBLE, picture.getVisibility());
            // Waits until each of the three picture views has a drawable.
            ListScreenSteps.await(() -> picture.getDrawable() != null);
        }

        // tapping a photo opens the viewer with all three, each served by the repair desk
        detail.findViewById(R.id.the_repair_pictures1).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        // The photo2 extra must hold a URL under the server's files path.
        assertTrue(opened.getStringExtra("photo2").startsWith("https://api.repairdesk.example/files/"));
        PhotosViewActivity viewer = Robolectric.buildActivity(PhotosViewActivity.class, opened).setup().get();
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // The viewer's pager holds all three photos.
        assertEquals(3, pager.getAdapter().getCount());
        ListScreenSteps.await(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.zoom_image_view)).getDrawable() != null);
    }

    @Test
    public void swipeDeleteRemovesANewReportAndRefusesOthers() throws IOException {
        ActivityController<PropertyManagementServiceActivity> controller = openRepairs();
        PropertyManagementServiceActivity repairs = controller.get();
        report(controller, "楼道窗户破损", 0);

        swipe(repairs, "楼道窗户破损").performClick();
        // The row disappears from the list before the success toast is checked.
        ListScreenSteps.await(() -> rowOf(repairs, "楼道窗户破损") < 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // the seed's 楼道灯不亮 is processed already, so it stays
        assertEquals("已处理", state(row(repairs, "楼道灯不亮")));
        // Deleting a processed report is refused with a toast.
        swipe(repairs, "楼道灯不亮").performClick();
        assertEquals("只能删除新报修的记录", ShadowToast.getTextOfLatestToast());
        // The refused report is still listed.
        assertTrue(rowOf(repairs, "楼道灯不亮") >= 0);
    }

    @Test
    public void confirmingARepairWithWorkersSentMarksItProcessed() {
        ActivityController<PropertyManagementServiceActivity> controller = openRepairs();
        PropertyManagementServiceActivity repairs = controller.get();
        // This report from the initial data starts in the 已派工 status.
        assertEquals("已派工", state(row(repairs, "厨房水龙头漏水")));

        int position = rowOf(repairs, "厨房水龙头漏水");
        ((ListView) repairs.findViewById(R.id.property_list)).performItemClick(row(repairs, "厨房水龙头漏水"), position, position);
        PropertyManagementServiceDisplayActivity detail = Robolectric.buildActivity(
                PropertyManagementServiceDisplayActivity.class, shadowOf(repairs).getNextStartedActivity()).setup().get();
        View done = detail.findViewById(R.id.repair_status);
        // A dispatched report shows the confirm button in its detail.
        assertEquals(View.VISIBLE, done.getVisibility());
        // Offline nothing is sent and the button stays for another try.
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the connection can be restored after the offline click.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, clicking leaves the button visible.
        done.performClick();
        assertEquals(View.VISIBLE, done.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        done.performClick();
        // Online, the button is hidden right after the click, before the toast arrives.
        assertEquals(View.GONE, done.getVisibility());
        ListScreenSteps.await(() -> "已确认维修完成".equals(ShadowToast.getTextOfLatestToast()));

        controller.pause().resume();
        // After the list reloads, the confirmed report shows 已处理.
        ListScreenSteps.await(() -> "已处理".equals(state(row(repairs, "厨房水龙头漏水"))));
    }
}
