/*
 * Walks house certification, listing, switching and deletion across Start_Main,
 * AddBuildingActivity and KanBeitiActivity, with Host.start called before each test and Backend
 * approving pending certifications. Robolectric only records the intents an activity starts, so
 * open follows each recorded intent into a new activity built from it, and push builds
 * KanBeitiActivity directly with the extras a notice carries. Results are checked in three places:
 * user prefs read through PrefrenceUtils, the house and key tables read through App's helpers with
 * column, and the text on screen read through Screen or dialog. Work posted back later is waited
 * on with until, while idle runs only what the main looper already holds.
 */
package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.Session;
import com.zenvivo.convenient.activity.base.MessageItem;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.service.MainService;
import com.zenvivo.convenient.utils.PrefrenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import launcher.Host;
import launcher.Screen;

/** Houses: certify a house, list, switch and delete houses, house notices from a push. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HousesTest {
    /** Seed user with five certified houses. */
    private static final String OWNER = "13800138061";
    /** Seed user with no house. */
    private static final String NEWCOMER = "13800138062";

    /**
     * The application context, fetched again before each test.
     */
    private Context app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void certifyingAHouseFromTheMeTabWalksCityToRoomAndTheNextStartListsIt() {
        Start_Main main = meTab(NEWCOMER);
        // With no house yet, My houses closes at once and leaves the user uncertified.
        assertTrue(Screen.tap(main, "我的房屋"));
        // open builds KanBeitiActivity from the intent that was started; finishing straight away
        // is the no-house case.
        assertTrue(open(main, KanBeitiActivity.class).isFinishing());
        // State 1 stays because nothing has been certified yet.
        assertEquals("1", PrefrenceUtils.getStringUser("state", app));

        assertTrue(Screen.tap(main, "未认证房屋，点击认证"));
        AddBuildingActivity add = open(main, AddBuildingActivity.class);
        // Cities A-Z under their letters; the polyphone dictionary files 重庆 under C.
        shows(add, "B\n[button] 北京\nC\n[button] 重庆\nG\n[button] 广州\nS\n[button] 上海\n[button] 深圳");
        // A city with no community yet lists nothing; its row brings the cities back.
        assertTrue(Screen.tap(add, "重庆"));
        // Waits for the empty result's toast, so the second tap on 重庆 comes after the empty load
        // has finished.
        until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screen.tap(add, "重庆"));
        // Each pair is the row to tap and a row the next level must show: community, district,
        // building, unit, then room. shows waits before each tap because every level loads in the
        // background.
        for (String[] step : new String[][]{{"北京", "阳光花园"}, {"阳光花园", "东区"}, {"东区", "1栋"},
                {"1栋", "1单元"}, {"1单元", "201室"}}) {
            shows(add, step[0]);
            assertTrue(Screen.tap(add, step[0]));
            shows(add, step[1]);
        }
        // Before filtering, the room list includes 102室.
        assertTrue(Screen.of(add).contains("102室"));
        assertTrue(Screen.tap(add, "搜索"));
        ((EditText) add.findViewById(R.id.room_number)).setText("2");
        until(() -> !Screen.of(add).contains("102室"));
        assertTrue(Screen.tap(add, "201室"));
        assertTrue(Screen.tap(add, "提交认证"));
        // The confirmation names the city, community, building and room; the district and unit are
        // left out of this text.
        assertTrue(Screen.of(add).contains("北京市阳光花园1栋201室的住户吗？"));
        assertTrue(Screen.tap(add, "提交"));
        until(add::isFinishing);
        assertEquals("认证申请已提交，请等待物业审核", ShadowToast.getTextOfLatestToast());

        // After approval on the backend, the next StartActivity launch and its 同意 tap reload the
        // houses. The table then holds only unit 5003, and the state becomes 2.
        Backend.start().approveCertifications();
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Screen.tap(start, "同意");
        // peekNextStartedActivity leaves the intent queued; it only shows that StartActivity has
        // moved on after its startup work.
        until(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals("[5003]", column(App.getHouseHelper().findAll(), "UNITID").toString());
        assertEquals("2", PrefrenceUtils.getStringUser("state", app));
    }

    @Test
    public void aCertificationAcceptedByPushReloadsTheHousesAndCommunitiesWithoutDistrictsOrCellsSkipThem() {
        KanBeitiActivity houses = myHouses(meTab(OWNER));
        // Row count of the house table before adding, compared after the push reloads it.
        int before = houses();
        assertTrue(Screen.tap(houses, "添加房屋"));
        AddBuildingActivity add = open(houses, AddBuildingActivity.class);
        shows(add, "北京");
        Screen.tap(add, "北京");
        shows(add, "翠湖苑");
        Screen.tap(add, "翠湖苑");
        shows(add, "A座");
        // 翠湖苑 goes straight from community to building without the district prompt, and from
        // building to room without the unit prompt.
        assertFalse(Screen.of(add).contains("请选择所在城区"));
        Screen.tap(add, "A座");
        shows(add, "1102室");
        assertFalse(Screen.of(add).contains("请选择所在单元"));
        Screen.tap(add, "1102室");
        Screen.tap(add, "提交认证");
        Screen.tap(add, "提交");
        until(add::isFinishing);
        // Submitting also finishes the My houses screen the add screen was opened from.
        assertTrue(houses.isFinishing());

        Backend.start().approveCertifications();
        // This notice carries a title and summary, which the dialog shows as given; the
        // acceptAuthentication action makes the house table grow by one in the background.
        KanBeitiActivity pushed = push("认证通过", "您的房屋认证已通过",
                "{\"action\":\"acceptAuthentication\",\"unitId\":\"5008\"}");
        assertEquals("认证通过\n您的房屋认证已通过\n确定", dialog());
        until(() -> houses() == before + 1);
        // Services started by the reload are discarded, so the check after 确定 sees only the one
        // that tap starts.
        drainStartedServices();
        assertTrue(Screen.tap(pushed, "确定"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The list on the pushed screen already includes the new house.
        assertTrue(rows(pushed).contains("翠湖苑A座1102室"));
    }

    @Test
    public void houseNoticesShowTheirDialogAndSetTheHouseState() {
        meTab(OWNER);
        String current = PrefrenceUtils.getStringUser("UNITID", app);

        // With no title extra, the dialog heading depends on the action and its message is
        // em_push_title from the JSON.
        push(null, null, "{\"action\":\"refuseAuthentication\",\"unitId\":\"5012\",\"em_push_title\":\"房号信息有误\"}");
        assertEquals("认证未通过通知\n房号信息有误\n确定", dialog());

        push(null, null, "{\"action\":\"forbidOperate\",\"unitId\":\"" + current + "\",\"em_push_title\":\"欠费停用\"}");
        assertEquals("权限禁用通知\n欠费停用\n确定", dialog());
        // forbidOperate on the current house sets STATE to H both in prefs and in that house's
        // row; normalOperate below sets both back to N.
        assertEquals("H", PrefrenceUtils.getStringUser("STATE", app));
        assertEquals("[H]", column(App.getHouseHelper().findByUnitid(current), "STATE").toString());

        push(null, null, "{\"action\":\"normalOperate\",\"unitId\":\"" + current + "\",\"em_push_title\":\"已恢复\"}");
        assertEquals("权限开启通知\n已恢复\n确定", dialog());
        assertEquals("N", PrefrenceUtils.getStringUser("STATE", app));
        assertEquals("[N]", column(App.getHouseHelper().findByUnitid(current), "STATE").toString());

        // A notice about another house changes that house only.
        String other = "5010";
        // Guards the premise that 5010 is not the current house.
        assertNotEquals(other, current);
        push(null, null, "{\"action\":\"forbidOperate\",\"unitId\":\"" + other + "\",\"em_push_title\":\"停用\"}");
        // Prefs keep N because they follow only the current house.
        assertEquals("N", PrefrenceUtils.getStringUser("STATE", app));
        assertEquals("[H]", column(App.getHouseHelper().findByUnitid(other), "STATE").toString());

        int count = houses();
        // The wait below ends once the table again holds the count taken before this notice.
        KanBeitiActivity removed = push("移出通知", "您已被移出房屋", "{\"action\":\"removeFromUnit\",\"unitId\":\"5012\"}");
        assertEquals("移出通知\n您已被移出房屋\n确定", dialog());
        until(() -> houses() == count);
        drainStartedServices();
        assertTrue(Screen.tap(removed, "确定"));
        shadowOf(Looper.getMainLooper()).idle();
        // 确定 closes the dialog and, as checked next, starts MainService.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Opened by a push, its back button goes on to the main screen.
        assertTrue(Screen.tap(removed, "返回"));
        assertNotNull(started(removed, Start_Main.class));
        assertTrue(removed.isFinishing());
    }

    @Test
    public void tappingAHouseSwitchesToItAndItsLocks() {
        Start_Main main = meTab(OWNER);
        KanBeitiActivity houses = myHouses(main);
        // marked fails if more than one row is checked, and the single checked row must match
        // HOUSING.
        assertEquals(PrefrenceUtils.getStringUser("HOUSING", app), marked(houses));
        assertNotEquals("翠湖苑B座501室", marked(houses));
        String shown = Screen.of(houses);
        // Room numbers leave out levels a house lacks, e.g. B栋501室 has no district or unit.
        for (String number : new String[]{"房号：01区01栋01单元102室", "房号：B栋501室", "房号：03栋01单元202室",
                "房号：01区08栋801室"}) {
            assertTrue(number, shown.contains(number));
        }

        assertTrue(Screen.tap(houses, "翠湖苑B座501室"));
        until(houses::isFinishing);
        assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
        // After the switch, only the new house's key is left in the key table.
        assertEquals("[door1040]", column(App.getKeyCaseHelper().findAll(), "ALIAS").toString());
        // switchHouse stores ROOMRID last, on its own thread.
        until(() -> "9612".equals(PrefrenceUtils.getStringUser("ROOMRID", app)));
        assertEquals("翠湖苑B座501室", PrefrenceUtils.getStringUser("HOUSING", app));
        assertEquals("5009", PrefrenceUtils.getStringUser("UNITID", app));
        assertEquals("171", PrefrenceUtils.getStringUser("COMMUNITYID", app));

        // A freshly opened My houses shows the check on the new house.
        assertEquals("翠湖苑B座501室", marked(myHouses(main)));
    }

    @Test
    public void swipingAHouseDeletesItAndDeletingTheCurrentOneSwitchesToTheFirst() {
        Start_Main main = meTab(OWNER);
        KanBeitiActivity houses = myHouses(main);
        int before = rows(houses).size();
        assertTrue(Screen.of(houses).contains("房号：01栋1602室"));
        // Deleting a house that is not the current one keeps the screen open.
        swipeAndDelete(houses, "海景湾1号楼1602室");
        until(() -> rows(houses).size() == before - 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(rows(houses).contains("海景湾1号楼1602室"));
        assertFalse(houses.isFinishing());

        // Switching first makes the next delete remove the current house.
        Screen.tap(houses, "阳光花园5栋1单元601室");
        until(houses::isFinishing);
        until(() -> "9616".equals(PrefrenceUtils.getStringUser("ROOMRID", app)));
        KanBeitiActivity again = myHouses(main);
        assertEquals("阳光花园5栋1单元601室", marked(again));
        swipeAndDelete(again, "阳光花园5栋1单元601室");
        // Deleting the current house switches to unit 5002, whose two keys then replace the old
        // ones and whose name becomes HOUSING.
        until(() -> "5002".equals(PrefrenceUtils.getStringUser("UNITID", app)));
        assertTrue(again.isFinishing());
        assertEquals("阳光花园1栋1单元102室", PrefrenceUtils.getStringUser("HOUSING", app));
        until(() -> column(App.getKeyCaseHelper().findAll(), "ALIAS").toString().equals("[door1036, door1037]"));
        // UNITID comes back as an Integer from column, so 5006 is autoboxed to Integer for
        // contains.
        assertFalse(column(App.getHouseHelper().findAll(), "UNITID").contains(5006));
    }

    @Test
    public void offlineTheAddressListAndDeletingOnlyWarn() {
        Start_Main main = meTab(OWNER);
        // The network is turned off before My houses opens, so both the delete and the address
        // list run offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        KanBeitiActivity houses = myHouses(main);
        int count = houses();
        // Offline, a delete only shows a toast, and the table count stays the same.
        swipeAndDelete(houses, rows(houses).get(0));
        assertEquals("网络不给力，请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals(count, houses());

        // Cleared so the toast checked next must come from the address screen.
        ShadowToast.reset();
        Screen.tap(houses, "添加房屋");
        AddBuildingActivity add = open(houses, AddBuildingActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络不给力，请检查网络连接", ShadowToast.getTextOfLatestToast());
        // Offline, no cities load into the list.
        assertEquals(0, ((ListView) add.findViewById(R.id.list_view)).getCount());
    }

    // ---- helpers ----

    /** Logs the user in and shows the Me tab of the main screen. */
    private static Start_Main meTab(String phone) {
        // Idling lets posted work from the login run before the tab is tapped, and again before
        // the tab is read.
        Start_Main main = Robolectric.buildActivity(Start_Main.class, Session.login(phone, Session.PASSWORD)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screen.tap(main, "我的"));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static KanBeitiActivity myHouses(Start_Main main) {
        assertTrue(Screen.tap(main, "我的房屋"));
        KanBeitiActivity houses = open(main, KanBeitiActivity.class);
        ListView list = (ListView) houses.findViewById(R.id.building_list);
        // The list fills in the background, so this waits for at least one laid-out row.
        until(() -> list.getChildCount() > 0);
        return houses;
    }

    /** Opens the activity of that class the given one started. */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        // assertNotNull names the class that was expected when no such intent was found.
        Intent intent = started(from, cls);
        assertNotNull(cls.getSimpleName() + " started", intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Takes intents off the queue until one targets cls, so any unrelated ones before it are lost;
     * returns null when the queue runs out.
     */
    private static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** Opens My houses as a push notice's popup would: title, summary and the extras as JSON. */
    private static KanBeitiActivity push(String title, String summary, String ext) {
        // Title and summary are set only together, and ext always carries the action JSON.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KanBeitiActivity.class);
        if (title != null) {
            intent.putExtra("title", title).putExtra("summary", summary);
        }
        intent.putExtra("ext", ext);
        KanBeitiActivity activity = Robolectric.buildActivity(KanBeitiActivity.class, intent).setup().get();
        // Runs the work posted during setup, so the notice's dialog is already up when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The text of the latest dialog, one line a shown text. */
    private static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StringBuilder out = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), out);
        // trim drops the final newline, leaving lines joined by \n as the assertions expect.
        return out.toString().trim();
    }

    /**
     * Walks depth-first, parent before children. A hidden view is skipped with its whole subtree,
     * and an empty TextView adds no line. Buttons are TextViews too, which is why 确定 appears.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Titles of the rows of My houses. */
    private static List<String> rows(KanBeitiActivity houses) {
        // Uses adapter items rather than child views, so rows scrolled off screen count too.
        ListView list = (ListView) houses.findViewById(R.id.building_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(((MessageItem) list.getItemAtPosition(i)).title);
        }
        return rows;
    }

    /** The title of the row that carries the check mark. */
    private static String marked(KanBeitiActivity houses) {
        // Looks only at laid-out children; the assertEquals inside fails if a second row also
        // carries the check image.
        ListView list = (ListView) houses.findViewById(R.id.building_list);
        String marked = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((ImageView) row.findViewById(R.id.message_item_textview)).getDrawable() != null) {
                assertEquals(null, marked);
                marked = ((TextView) row.findViewById(R.id.house_title)).getText().toString();
            }
        }
        return marked;
    }

    /** Slides the row of that title to the left with the finger, then taps the delete it shows. */
    private static void swipeAndDelete(KanBeitiActivity houses, String title) {
        ListView list = (ListView) houses.findViewById(R.id.building_list);
        View row = null;
        // If several rows match, the last one wins; a null row fails with the title as the
        // message.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (title.contentEquals(((TextView) child.findViewById(R.id.house_title)).getText())) {
                row = child;
            }
        }
        assertNotNull(title, row);
        // The row's vertical centre in list coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 250, moves every 10 px from 240 to 100, then up at 100: a 150 px drag to the
        // left, all stamped with the same time t.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        for (int x = 240; x >= 100; x -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
        View delete = row.findViewById(R.id.btnDelete);
        // The row must have scrolled by the full width of the delete button's parent, i.e. slid
        // fully open, before delete is clicked.
        assertEquals("slid open", ((View) delete.getParent()).getWidth(), row.getScrollX());
        assertTrue(delete.performClick());
        // Only runs what the main looper holds; callers wait with until for changes that land
        // later.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drainStartedServices() {
        // Empties the started-service queue, so the next getNextStartedService returns only a
        // service started after this call.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // dropped: only services started from here on are checked
        }
    }

    private static int houses() {
        // Counts the house table's rows by reading one column.
        return column(App.getHouseHelper().findAll(), "RID").size();
    }

    /**
     * Reads one column from every row, as an Integer for INTEGER cells and a String otherwise,
     * then closes the cursor. A UNITID list therefore prints as [5003], and contains needs an
     * Integer.
     */
    private static List<Object> column(Cursor cursor, String name) {
        List<Object> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getType(cursor.getColumnIndex(name)) == Cursor.FIELD_TYPE_INTEGER
                    ? (Object) cursor.getInt(cursor.getColumnIndex(name)) : cursor.getString(cursor.getColumnIndex(name)));
        }
        cursor.close();
        return values;
    }

    /** Waits until the screen shows the text. */
    private static void shows(Activity activity, String text) {
        // The text must be followed by a newline, so shows(add, "北京") is not met by a line reading
        // 北京市.
        until(() -> Screen.of(activity).contains(text + "\n"));
    }

    /** Lets background work post back until the condition holds, for up to ten seconds. */
    private static void until(BooleanSupplier condition) {
        // Screen.until returns false on timeout, which becomes a failed assertion here.
        assertTrue(Screen.until(condition));
    }
}
