package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.Session;
import com.zenvivo.convenient.service.MainService;
import com.zenvivo.convenient.yzy.YZYService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import Studio.Braretro.XLinkService.CDK;
import launcher.Host;
import launcher.Screen;

/** Smart home: the gateway alarm records, opened from the home grid or from an alarm notice. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeTest {

    /** The seed's smart-home resident: unit 5003, gateways 客厅网关 (two sensors, 21 alarms) and 书房网关. */
    static final String PHONE = "13800138091";

    @Before
    public void setUp() {
        Host.start();
    }

    /** Logs the resident in, runs the services the login starts (MainService, which starts YZYService) and shows Start_Main. */
    static Start_Main home() {
        Intent main = Session.login(PHONE, Session.PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MainService.class, started(app, MainService.class)).create().startCommand(0, 1);
        Robolectric.buildService(YZYService.class, started(app, YZYService.class)).create();
        return Robolectric.buildActivity(Start_Main.class, main).setup().get();
    }

    private static Intent started(Application app, Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
        assertEquals(service.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity the given one started last, as the system would. */
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    /** The alarm records, from the home grid's first item (智能家居), once the first page is shown. */
    static SmartHomeActivity alarms(Start_Main start) {
        GridView grid = start.findViewById(R.id.grid_button);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        SmartHomeActivity screen = next(start, SmartHomeActivity.class);
        until(() -> rows(screen) > 0);
        return screen;
    }

    static int rows(SmartHomeActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.alarm_record)).getAdapter().getItemCount();
    }

    /** Runs the main looper, where web replies and link messages post back, until the condition holds (ten seconds at most). */
    static void until(BooleanSupplier condition) {
        assertTrue("timed out", Screen.until(condition));
    }

    /** Waits for the toast, then clears it so the next one can be told apart. */
    static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Real time for other threads (Robolectric's SystemClock.sleep only moves the app's clock). */
    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void later(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void alarmRecordsPageWithTypeIconsLoadMoreAndRefresh() {
        SmartHomeActivity screen = alarms(home());
        RecyclerView list = screen.findViewById(R.id.alarm_record);
        assertEquals(20, rows(screen));
        String shown = Screen.of(screen);
        assertTrue(shown, shown.contains("客厅网关\n紧急按钮报警\n2025-05-31 07:00:00"));
        assertEquals(R.drawable.alert, icon(list, 0));
        assertEquals(R.drawable.gas, icon(list, 1));
        assertEquals(R.drawable.warning, icon(list, 2));

        // Scrolled to the end, the next page holds the last record and says there is no more.
        list.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 300, 200);
        later(Duration.ofSeconds(1));
        toast("没有更多数据了");
        assertEquals(21, rows(screen));

        // A last page that was not full asks for nothing more.
        list.scrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 300, 200);
        later(Duration.ofSeconds(1));
        Screen.settle();
        assertEquals(21, rows(screen));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // Pulled down at the top, the list starts over from the first page.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 20, 250);
        later(Duration.ofSeconds(1));
        until(() -> rows(screen) == 20);
    }

    @Test
    public void gatewayAlarmNoticeOpensTheAlarmRecords() {
        Start_Main start = home();
        byte[] notice = "{\"action\":\"gatewayAlarm\",\"unitId\":\"5003\"}".getBytes();
        CDK.getInstance().xcloudMsgCallBack(CDK.XCLOUDMSG_TRANSALT, 0, 0, notice, notice.length);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screen.tap(start, "确定"));
        SmartHomeActivity screen = next(start, SmartHomeActivity.class);
        until(() -> rows(screen) == 20);
    }

    private static int icon(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return shadowOf(row.findViewById(R.id.image_view).getBackground()).getCreatedFromResId();
    }

    /** A slow finger drag over the view (no fling), from y to y. */
    private static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        long time = down;
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            time += 20;
            view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        time += 300;
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, time + 10, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
