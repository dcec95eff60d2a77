/*
 * Drives the app's handling of pushed server notices over the test link. Each test logs in,
 * delivers JSON messages of type XCLOUDMSG_TRANSALT, and then checks one of three things: the
 * dialog text, the stored house state, or the next activity the main screen started. Intercom is
 * started before and stopped after every test, so each one logs in on its own.
 */
package com.zenvivo.convenient.yzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.zenvivo.convenient.activity.KanBeitiActivity;
import com.zenvivo.convenient.activity.SmartHomeActivity;
import com.zenvivo.convenient.activity.Start_Main;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.utils.PrefrenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import Studio.Braretro.XLinkService.CDK;
import launcher.Screen;

/** The server's notices and the door stations' replies, as they come over the link. */
@RunWith(RobolectricTestRunner.class)
public class ServerNoticeTest {

    @Before
    public void setUp() {
        Intercom.start();
    }

    @After
    public void tearDown() {
        Intercom.stop();
    }

    /**
     * Sender id 0 marks a notice from the server. The door-station reply at the end of the second
     * test is delivered with a non-zero id instead.
     */
    private static void fromServer(String json) {
        Intercom.deliver(CDK.XCLOUDMSG_TRANSALT, 0, json);
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call yields the
     * start that followed the previous call. If nothing was started it returns null, and this line
     * then throws.
     */
    private static String next(Start_Main main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void certificationNoticesShowTheirDialogAndReloadTheHouses() throws Exception {
        // The Start_Main returned by login is the screen every notice dialog in this test appears
        // on.
        Start_Main main = Intercom.login();
        fromServer("{\"action\":\"refuseAuthentication\",\"em_push_title\":\"资料不符\"}");
        // The expected text is the dialog title, a newline, then the em_push_title sent in the
        // message.
        assertTrue(Screen.of(main).contains("认证未通过通知\n资料不符"));
        assertTrue(Screen.tap(main, "确定"));

        fromServer("{\"action\":\"acceptAuthentication\",\"em_push_title\":\"您的房屋已通过认证\"}");
        assertTrue(Screen.of(main).contains("认证通过通知\n您的房屋已通过认证"));
        assertTrue(Screen.tap(main, "确定"));
        // Settled before next, so that work queued by tapping 确定 has run by the time the started
        // activity is read.
        Screen.settle();
        assertEquals(KanBeitiActivity.class.getName(), next(main));

        fromServer("{\"action\":\"removeFromUnit\",\"em_push_title\":\"您已被移出房屋\"}");
        assertTrue(Screen.of(main).contains("移出房屋通知\n您已被移出房屋"));
        // The removal dialog's button is 切换房屋 rather than 确定, and it opens the same
        // KanBeitiActivity.
        assertTrue(Screen.tap(main, "切换房屋"));
        Screen.settle();
        assertEquals(KanBeitiActivity.class.getName(), next(main));
    }

    @Test
    public void accessNoticesChangeTheHouseStateAndAlarmsOpenTheSmartHome() throws Exception {
        Start_Main main = Intercom.login();
        // forbidOperate with unitId 5001 is expected to write "H" in two places: the user
        // preference STATE and the STATE column of house 5001. normalOperate below sets both back
        // to "N".
        fromServer("{\"action\":\"forbidOperate\",\"unitId\":5001,\"em_push_title\":\"已禁用\"}");
        assertTrue(Screen.of(main).contains("权限禁用通知\n已禁用"));
        assertEquals("H", PrefrenceUtils.getStringUser("STATE", main));
        assertEquals("H", houseState(5001));
        assertTrue(Screen.tap(main, "确定"));

        fromServer("{\"action\":\"normalOperate\",\"unitId\":5001,\"em_push_title\":\"已启用\"}");
        assertTrue(Screen.of(main).contains("权限开启通知\n已启用"));
        assertEquals("N", PrefrenceUtils.getStringUser("STATE", main));
        assertEquals("N", houseState(5001));
        assertTrue(Screen.tap(main, "确定"));

        // gatewayAlarm has no em_push_title and no dialog text is checked. Only the stored UNITID
        // is checked, kept as the string "5007", and then 确定 opening SmartHomeActivity.
        fromServer("{\"action\":\"gatewayAlarm\",\"unitId\":5007}");
        assertEquals("5007", PrefrenceUtils.getStringUser("UNITID", main));
        assertTrue(Screen.tap(main, "确定"));
        assertEquals(SmartHomeActivity.class.getName(), next(main));

        // A door station's answer to a face-registration request.
        Intercom.deliver(CDK.XCLOUDMSG_TRANSALT, 7020, "{\"action\":\"FaceLogon\",\"type\":\"U\"}");
        // A reply of type "U" from door station 7020 must produce the busy toast. The link's own
        // automatic FaceLogon answer uses type "T" instead.
        assertEquals("设备正忙，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Precondition: a row for unitId must exist, because the first row is read without checking
     * what moveToFirst returned. The int is turned into a string for findByUnitid, so 5001 is
     * looked up as "5001".
     */
    private static String houseState(int unitId) {
        Cursor c = App.getHouseHelper().findByUnitid(unitId + "");
        c.moveToFirst();
        String state = c.getString(c.getColumnIndex("STATE"));
        c.close();
        return state;
    }
}
