/*
 * Sends push broadcasts shaped like those of two phone push services to the app's own receivers,
 * then follows the activities they start. xiaomi() packs "key=value" extras into a Bundle and
 * marks the notice as tapped or merely arrived. huawei() builds a JSON list of one-key objects as
 * the click payload. open() checks that a started intent targets the expected screen before
 * building it. The tests cover an intercom call (answer screen, hang-up reply on the link) and
 * account notices shown as dialogs on Start_Main. Intercom.start and Intercom.stop reset the
 * process-wide flags and the link around each test.
 */
package com.zenvivo.convenient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.Start_Main;
import com.zenvivo.convenient.yzy.Intercom;
import com.zenvivo.convenient.yzy.video.AnswerActivity;
import com.zenvivo.convenient.yzy.video.HWPushActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import launcher.Screen;

/** Push notices the phone's push services deliver to the app's receivers. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Call extras as comma-separated key=value pairs. "image=" is kept as a key with an empty
     * value, because each pair is split at its first '='.
     */
    private static final String CALL = "cloudId=7010,communityName=阳光花园,lockName=东门,unitId=5001,image=,sign=4410,lockId=1036";

    @Before
    public void setUp() {
        Intercom.start();
    }

    @After
    public void tearDown() {
        Intercom.stop();
    }

    private static void send(Intent push) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's receivers. settle() then runs whatever
        // they posted.
        app.sendBroadcast(push.setPackage(app.getPackageName()));
        Screen.settle();
    }

    /** A Xiaomi notice with the action and the extras "key=value,...", shown (arrived) or tapped. */
    private static void xiaomi(boolean tapped, String action, String extras, String title, String text) {
        Bundle extra = new Bundle();
        extra.putString("action", action);
        // Pairs must not contain commas. An empty extras string splits into one empty element,
        // which the isEmpty check skips.
        for (String pair : extras.split(",")) {
            if (!pair.isEmpty()) {
                extra.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        // A tapped notice uses the receive action with "notified" true. An arrived notice uses the
        // arrival action with "notified" false.
        send(new Intent(tapped ? "com.xiaomi.mipush.RECEIVE_MESSAGE" : "com.xiaomi.mipush.MESSAGE_ARRIVED")
                .putExtra("notified", tapped).putExtra("title", title).putExtra("description", text)
                .putExtra("extra", extra));
    }

    /** A tapped Huawei notice: its payload is a list of one-key objects. */
    private static void huawei(String action, String extras) {
        // For action "x" and extras "a=1", the payload is [{"action":"x"},{"a":"1"}].
        StringBuilder payload = new StringBuilder("[{\"action\":\"" + action + "\"}");
        for (String pair : extras.split(",")) {
            if (!pair.isEmpty()) {
                payload.append(",{\"").append(pair.substring(0, pair.indexOf('='))).append("\":\"")
                        .append(pair.substring(pair.indexOf('=') + 1)).append("\"}");
            }
        }
        send(new Intent("com.huawei.android.push.intent.CLICK").putExtra("pushMsg", payload + "]"));
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // Checking the component first makes a start of the wrong screen fail with a clear message
        // instead of building an unrelated activity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void xiaomiCallNoticeOpensTheCallScreenAndAccountNoticesTheirDialog() {
        xiaomi(true, "deviceCall", CALL, "门口机呼叫", "阳光花园东门");
        // A receiver starts the call screen through the application context, so the intent is read
        // from the application's queue.
        ActivityController<AnswerActivity> call = open(AnswerActivity.class, Intercom.nextStarted());
        assertTrue(Screen.of(call.get()).contains("阳光花园东门来电"));
        call.get().findViewById(R.id.hang_up).performClick();
        // Hanging up must post a reject to cloudId 7010, carrying the sign 4410 taken from CALL.
        assertTrue(Intercom.link().posted().contains("7010 {\"sign\":4410,\"action\":\"reject\"}"));
        call.pause().stop().destroy();

        // Closing the call screen starts Start_Main, and open() asserts that this is what was
        // started.
        open(Start_Main.class, shadowOf(call.get()).getNextStartedActivity());

        xiaomi(true, "refuseAuthentication", "", "认证未通过", "请重新提交资料");
        Start_Main main = open(Start_Main.class, Intercom.nextStarted()).get();
        Screen.settle();
        assertTrue(Screen.of(main).contains("认证未通过\n请重新提交资料"));
        assertTrue(Screen.tap(main, "确定"));

        // A notice that arrives while the main screen is shown is shown there at once.
        xiaomi(false, "removeFromUnit", "", "移出通知", "您已被移出阳光花园1栋1单元101室");
        assertTrue(Screen.of(main).contains("移出通知\n您已被移出阳光花园1栋1单元101室"));
    }

    @Test
    public void huaweiCallNoticeOpensTheCallScreenThroughItsPassThroughScreen() {
        huawei("deviceCall", CALL);
        ActivityController<HWPushActivity> pass = open(HWPushActivity.class, Intercom.nextStarted());
        // The pass-through screen finishes itself as soon as it is created and starts the call
        // screen.
        assertTrue(pass.get().isFinishing());
        ActivityController<AnswerActivity> call = open(AnswerActivity.class, shadowOf(pass.get()).getNextStartedActivity());
        assertTrue(Screen.of(call.get()).contains("阳光花园东门来电"));
        call.get().findViewById(R.id.hang_up).performClick();
        call.pause().stop().destroy();

        // An accept notice carries no title or text; the dialog text checked below comes from the
        // app, not from the payload.
        huawei("acceptAuthentication", "");
        Start_Main main = open(Start_Main.class, Intercom.nextStarted()).get();
        Screen.settle();
        assertTrue(Screen.of(main).contains("认证通过\n您的房屋认证申请已通过审核，现在可以使用开门等功能了。"));
    }
}
