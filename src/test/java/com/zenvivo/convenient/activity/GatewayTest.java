/*
 * Tests the smart home's gateway screens: listing gateways with their sub-devices, unbinding,
 * adding a gateway from a scanned code and pairing a sub-device. Screens are reached through
 * helpers shared with SmartHomeTest, whose until, toast, pause and later drive the looper and wait
 * for results. The link's progress is read from YZYService's log, where subscribed counts its
 * answers to a device's subscription, and link feeds messages into CDK's callback as if they had
 * arrived from the cloud. Names and ids of new gateways and sub-devices vary from run to run with
 * System.nanoTime.
 */
package com.zenvivo.convenient.activity;

import static com.zenvivo.convenient.activity.SmartHomeTest.alarms;
import static com.zenvivo.convenient.activity.SmartHomeTest.home;
import static com.zenvivo.convenient.activity.SmartHomeTest.later;
import static com.zenvivo.convenient.activity.SmartHomeTest.next;
import static com.zenvivo.convenient.activity.SmartHomeTest.pause;
import static com.zenvivo.convenient.activity.SmartHomeTest.start;
import static com.zenvivo.convenient.activity.SmartHomeTest.toast;
import static com.zenvivo.convenient.activity.SmartHomeTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.karics.library.zxing.android.CaptureActivity;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.utils.flow.TagFlowLayout;
import com.zenvivo.convenient.yzy.Intercom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import Studio.Braretro.XLinkService.CDK;
import launcher.Host;
import launcher.Screen;

/** Smart home: gateway management, adding a gateway by its QR code, pairing a sub-device. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /** Gateway management, from the alarm records' 网关管理, once its list is shown. */
    private static ActivityController<GatewayManagementActivity> management() {
        SmartHomeActivity alarms = alarms(home());
        assertTrue(Screen.tap(alarms, "网关管理"));
        // The list loads after the screen opens, so the helper waits for the first gateway before
        // returning.
        ActivityController<GatewayManagementActivity> management = start(alarms, GatewayManagementActivity.class);
        until(() -> shows(management.get(), "客厅网关"));
        return management;
    }

    private static boolean shows(GatewayManagementActivity screen, String text) {
        return Screen.of(screen).contains(text);
    }

    /** Opens the add popup and taps one of its two entries. */
    private static void add(GatewayManagementActivity management, int entry) {
        management.findViewById(R.id.add_gateway).performClick();
        // The popup is the latest one shown in the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
        // Choosing an entry must close the popup.
        assertFalse(popup.isShowing());
    }

    /** How often the link has answered a subscription of this device (YZYService logs each message it gets). */
    private static int subscribed(String device) {
        int answers = 0;
        // Only YZYService lines for message 127 that name the device as product_uid are counted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YZYService")) {
            if (item.msg.startsWith("order: nMsg = 127") && item.msg.contains("\"product_uid\":\"" + device + "\"")) {
                answers++;
            }
        }
        return answers;
    }

    /** Chooses the gateway 客厅网关 and waits for the link's answer to its subscription. */
    private static void chooseGateway(AddSubsetActivity screen) {
        int before = subscribed("GW91001");
        tag(screen, R.id.gateway_list, "客厅网关");
        // Waits for an answer beyond those counted before, so an earlier subscription of the same
        // gateway is not taken for this one.
        until(() -> subscribed("GW91001") > before);
        // The answer is logged just before YZYService hands it to the main looper.
        pause(100);
        // Runs what YZYService posted, so the screen holds the gateway's status before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void untie(GatewayManagementActivity screen, String row) {
        assertTrue(Screen.tap(screen, row));
        assertTrue(Screen.tap(screen, "解绑"));
    }

    @Test
    public void gatewaysListWithSubDevicesAndUntie() {
        GatewayManagementActivity screen = management().get();
        String shown = Screen.of(screen);
        // Each gateway is listed with its 解绑 button, followed by each of its sub-devices as a name
        // and then a type.
        assertTrue(shown, shown.contains("客厅网关\n解绑\n厨房燃气\n燃气感应\n卧室紧急按钮\n紧急按钮\n"));
        assertTrue(shown, shown.contains("书房网关\n解绑\n"));
        // Both listed gateways must be subscribed before any unbinding.
        until(() -> subscribed("GW91001") > 0 && subscribed("GW91002") > 0);

        // A gateway that still has sub-devices stays.
        untie(screen, "客厅网关");
        assertEquals("请先删除子设备", ShadowToast.getTextOfLatestToast());
        Screen.settle();
        assertTrue(shows(screen, "客厅网关"));

        // A sub-device is removed from its gateway (which confirms) and from the server.
        untie(screen, "卧室紧急按钮");
        toast("删除成功");
        // The removed sub-device drops from the list while its sibling stays.
        until(() -> !shows(screen, "卧室紧急按钮"));
        assertTrue(shows(screen, "厨房燃气"));

        untie(screen, "书房网关");
        until(() -> !shows(screen, "书房网关"));

        add(screen, R.id.gateway_test);
        // Each popup entry starts its add screen; only the started intent's target is checked.
        assertEquals(AddGatewayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        add(screen, R.id.subset_test);
        assertEquals(AddSubsetActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addGatewayByItsQrCode() {
        // Grants the camera permission before the add screen opens its scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<GatewayManagementActivity> management = management();
        add(management.get(), R.id.gateway_test);
        AddGatewayActivity screen = next(management.get(), AddGatewayActivity.class);

        screen.findViewById(R.id.add_gateway).performClick();
        // Without a name, the add button only asks for one.
        toast("请输入网关名称");
        String name = "阳台网关" + System.nanoTime() % 10000;
        String id = "GWQ" + System.nanoTime() % 1000000;
        ((EditText) screen.findViewById(R.id.gateway_name)).setText(name);
        screen.findViewById(R.id.add_gateway).performClick();
        toast("请扫描网关二维码");

        // A code that is not a gateway's is not taken.
        scan(screen, "https://example.com/item/42");
        // An unrecognised code leaves the prompt unchanged, and adding still asks for a scan.
        assertEquals("请扫描网关二维码", ((TextView) screen.findViewById(R.id.scan_text)).getText().toString());
        screen.findViewById(R.id.add_gateway).performClick();
        toast("请扫描网关二维码");

        // A code of the form {deviceid=...,pwd=...} is accepted and turns the prompt into 扫描完成.
        scan(screen, "{deviceid=" + id + ",pwd=7391}");
        assertEquals("扫描完成", ((TextView) screen.findViewById(R.id.scan_text)).getText().toString());
        screen.findViewById(R.id.add_gateway).performClick();
        toast("添加成功");
        // Adding finishes the screen, and the link then subscribes the new gateway id.
        assertTrue(screen.isFinishing());
        until(() -> subscribed(id) > 0);

        // Pausing and resuming management shows the refreshed list with the new name.
        management.pause().resume();
        until(() -> shows(management.get(), name));
    }

    /** The scanner stand-in reads the code's text and hands it back as the scan result. */
    private static void scan(AddGatewayActivity screen, String code) {
        screen.findViewById(R.id.scan_ll).performClick();
        // Takes the recorded start-for-result, so the scanner runs on that intent and its result
        // goes back to the add screen.
        ShadowActivity.IntentForResult scanning = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanning.intent.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scanning.intent).setup().get();
        // The first EditText in the scanner's view tree receives the code text.
        edit(scanner.getWindow().getDecorView()).setText(code);
        assertTrue(Screen.tap(scanner, "确定"));
        // Delivers the scanner's result code and data to the add screen as the answer to the
        // original request intent.
        shadowOf(screen).receiveResult(scanning.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /**
     * Depth-first search for the first EditText in the tree, returning null when there is none.
     */
    private static EditText edit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The loop ends at once for a view that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 添加子设备 from the popup, once its gateway and type tags are shown. */
    private static AddSubsetActivity addSubset(GatewayManagementActivity management) {
        add(management, R.id.subset_test);
        AddSubsetActivity screen = next(management, AddSubsetActivity.class);
        // Waits until both tag lists have children, which appear only after loading.
        until(() -> ((TagFlowLayout) screen.findViewById(R.id.gateway_list)).getChildCount() > 0
                && ((TagFlowLayout) screen.findViewById(R.id.subset_list)).getChildCount() > 0);
        return screen;
    }

    /** Taps a tag, which then shows as chosen. */
    private static void tag(AddSubsetActivity screen, int list, String text) {
        TagFlowLayout tags = screen.findViewById(list);
        for (int i = 0; i < tags.getChildCount(); i++) {
            View tag = tags.getChildAt(i);
            // The tag text is trimmed before comparing, so surrounding spaces don't matter.
            if (((TextView) tag).getText().toString().trim().equals(text)) {
                tag.performClick();
                boolean chosen = false;
                // The tag counts as chosen when state_selected is among its drawable states.
                for (int state : tag.getDrawableState()) {
                    chosen |= state == android.R.attr.state_selected;
                }
                assertTrue(chosen);
                return;
            }
        }
        // A text missing from the tags fails the test.
        throw new AssertionError(text + " not among the tags");
    }

    /** A message from the link: from gateway GW91001 (119) or about its subscription (127). */
    private static void link(int type, String json) {
        byte[] bytes = json.getBytes();
        // Only XCLOUDMSG_TRANSALT messages pass 0x1f001 as the second argument, others pass 0; the
        // last argument is the byte count of the body.
        CDK.getInstance().xcloudMsgCallBack(type, type == CDK.XCLOUDMSG_TRANSALT ? 0x1f001 : 0, 0, bytes, bytes.length);
    }

    private static String status(boolean online) {
        // Subscription status body for GW91001 with product_status true or false and every other
        // field zero.
        return "{\"product_uid\":\"GW91001\",\"product_status\":" + online
                + ",\"product_id\":0,\"product_type\":0,\"product_capability\":0,\"reset_times\":0}";
    }

    private static boolean pairing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pairing counts as running while the latest dialog is a ProgressDialog that is showing.
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    @Test
    public void pairSubDeviceThroughTheGatewaysReply() {
        ActivityController<GatewayManagementActivity> management = management();
        AddSubsetActivity screen = addSubset(management.get());
        String name = "阳台燃气" + System.nanoTime() % 10000;
        String id = "SDP" + System.nanoTime() % 1000000;
        ((EditText) screen.findViewById(R.id.phone_number)).setText(name);
        chooseGateway(screen);
        tag(screen, R.id.subset_list, "燃气感应");
        screen.findViewById(R.id.add_subset).performClick();
        toast("开始配对");
        assertTrue(pairing());

        // The gateway's method 105 reply carrying the new sub-device id ends the pairing with a
        // success toast and a dismissed dialog.
        link(CDK.XCLOUDMSG_TRANSALT, "{\"method\":105,\"gateway_uid\":\"GW91001\",\"protocol\":3,"
                + "\"timestamp\":1718000000000,\"para\":{\"id\":\"" + id + "\",\"did\":6}}");
        toast("添加成功");
        assertFalse(pairing());

        // Finishing the add screen and pausing and resuming management brings the new sub-device
        // into the list with its type.
        screen.finish();
        management.pause().resume();
        until(() -> shows(management.get(), name + "\n燃气感应\n"));
    }

    @Test
    public void pairingChecksOfflineGatewayAndTimeout() {
        AddSubsetActivity screen = addSubset(management().get());
        screen.findViewById(R.id.add_subset).performClick();
        // Checks come in order: name first, then gateway, then gateway online, then sub-device
        // type.
        toast("请输入子设备名称");
        ((EditText) screen.findViewById(R.id.phone_number)).setText("门口紧急按钮");
        screen.findViewById(R.id.add_subset).performClick();
        toast("请选择网关");

        // A gateway without power answers its subscription offline, and no pairing starts.
        Intercom.link().power("GW91001", false);
        chooseGateway(screen);
        toast("网关不在线");
        screen.findViewById(R.id.add_subset).performClick();
        toast("网关不在线");
        assertFalse(pairing());

        // Back online, pairing asks for a type, starts and gives up after 120 seconds without the gateway's reply.
        Intercom.link().power("GW91001", true);
        // Feeds a subscription-success status with GW91001 online and runs the looper so the
        // screen takes it.
        link(CDK.XCLOUDMSG_SUBSCRIBESUCCESS, status(true));
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.add_subset).performClick();
        toast("请选择子设备类型");
        tag(screen, R.id.subset_list, "紧急按钮");
        screen.findViewById(R.id.add_subset).performClick();
        toast("开始配对");
        assertTrue(pairing());
        // At 119 seconds the dialog is still up; one more second reaches 120 and pairing ends with
        // 配对超时.
        later(Duration.ofSeconds(119));
        assertTrue(pairing());
        later(Duration.ofSeconds(1));
        assertFalse(pairing());
        assertEquals("配对超时", ShadowToast.getTextOfLatestToast());
    }
}
