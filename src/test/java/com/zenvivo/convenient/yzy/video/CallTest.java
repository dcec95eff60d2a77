/*
 * Exercises incoming door-station calls end to end. ring delivers a "calling" message, builds the
 * AnswerActivity from the intent the app started, and the tests then press its buttons. They check
 * the JSON the phone posts back to the caller, audio in both directions, the speakerphone,
 * unlocking and how each path closes the screen. RECORD_AUDIO is granted before every test because
 * the first test expects the phone's voice to reach the door station. Sound played by the app is
 * counted by an AudioTrack listener added in setUp and removed in tearDown.
 */
package com.zenvivo.convenient.yzy.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.yzy.Intercom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import Studio.Braretro.XLinkService.CDK;
import launcher.Screen;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * Total size of the AudioTrack buffers written that held at least one non-zero byte. Example:
     * a 640-byte buffer with a single non-zero byte adds 640, while an all-zero buffer adds
     * nothing. A positive total therefore means audible data, not silence, was written.
     */
    private final AtomicInteger played = new AtomicInteger();
    /**
     * The count lives in an AtomicInteger because the app's writes, and with them this listener,
     * may run on a thread other than the test's.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        for (byte b : data) {
            if (b != 0) {
                played.addAndGet(data.length);
                return;
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        Intercom.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        Intercom.stop();
    }

    /**
     * Every call uses unitId 5001 and lockId 1036 with an empty image. The sign given here comes
     * back in each reply the tests compare, for example sign 4401 in
     * {"sign":4401,"action":"answer"}.
     */
    private static String calling(int sign, String lockName) {
        return "{\"action\":\"calling\",\"sign\":" + sign + ",\"communityName\":\"阳光花园\",\"lockName\":\""
                + lockName + "\",\"unitId\":5001,\"image\":\"\",\"lockId\":\"1036\"}";
    }

    /** A door station calls; the call screen the app opens. */
    private static ActivityController<AnswerActivity> ring(int caller, int sign) {
        // The caller id chosen here is the target the app posts its replies to, which is why
        // last(caller) can find them.
        Intercom.deliver(CDK.XCLOUDMSG_TRANSALT, caller, calling(sign, "东门"));
        Intent call = Intercom.nextStarted();
        assertEquals(AnswerActivity.class.getName(), call.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so its buttons are live
        // before the test clicks them.
        ActivityController<AnswerActivity> screen = Robolectric.buildActivity(AnswerActivity.class, call).setup();
        Intercom.shown(screen.get());
        return screen;
    }

    /**
     * Requires that the screen has already finished itself. It then runs pause, stop and destroy
     * so its teardown completes before the next ring.
     */
    private static void close(ActivityController<AnswerActivity> call) {
        assertTrue(call.get().isFinishing());
        call.pause().stop().destroy();
    }

    /**
     * Keeps the last posted entry that starts with the caller id and a space, and returns the text
     * after that first space. Returns null if the caller was never sent anything. The trailing
     * space stops caller 7001 from matching an entry such as "70011 ...".
     */
    private static String last(int caller) {
        String out = null;
        for (String m : Intercom.link().posted()) {
            if (m.startsWith(caller + " ")) {
                out = m.substring(m.indexOf(' ') + 1);
            }
        }
        return out;
    }

    @Test
    public void answeredCallCarriesSoundAndPictureBothWaysAndOpensTheDoor() throws Exception {
        Intercom.login();
        ActivityController<AnswerActivity> call = ring(7001, 4401);
        AnswerActivity screen = call.get();
        assertTrue(Screen.of(screen).contains("阳光花园东门来电"));

        // Answering must post "answer" with the ringing call's sign to caller 7001 and switch the
        // title to the in-call text.
        screen.findViewById(R.id.answer).performClick();
        Screen.settle();
        assertEquals("{\"sign\":4401,\"action\":\"answer\"}", last(7001));
        assertTrue(Screen.of(screen).contains("阳光花园东门通话中"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.avm_video).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.avm_connect_video).getVisibility());
        assertTrue("door station's voice played", played.get() > 0);
        // Bytes heard by the door station are counted per session, so the phone's audio is looked
        // up under Variable.sessionId.
        assertTrue("phone's voice sent", Intercom.link().heard(Variable.sessionId) > 0);

        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // Each click toggles the speakerphone: the first turns it on and the second turns it off
        // again.
        screen.findViewById(R.id.loudspeaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        screen.findViewById(R.id.loudspeaker).performClick();
        assertFalse(audio.isSpeakerphoneOn());

        // Unlocking during a call shows the success toast but leaves the call screen open.
        screen.findViewById(R.id.unlocking).performClick();
        Screen.settle();
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.hang_up).performClick();
        assertEquals("{\"sign\":4401,\"action\":\"hangupByPhone\"}", last(7001));
        close(call);
        assertTrue(Variable.isCall);
    }

    @Test
    public void rejectDeviceHangUpAndUnlockWhileRingingCloseTheCallScreen() throws Exception {
        Intercom.login();
        ActivityController<AnswerActivity> call = ring(7002, 4402);
        // Hanging up while still ringing posts "reject", not "hangupByPhone", and the screen
        // closes itself.
        call.get().findViewById(R.id.hang_up).performClick();
        assertEquals("{\"sign\":4402,\"action\":\"reject\"}", last(7002));
        close(call);

        call = ring(7003, 4403);
        // When the door station hangs up, its msg text becomes the toast and the screen finishes.
        Intercom.deliver(CDK.XCLOUDMSG_TRANSALT, 7003, "{\"action\":\"hangupByDevice\",\"sign\":4403,\"msg\":\"通话结束\"}");
        assertEquals("通话结束", ShadowToast.getTextOfLatestToast());
        close(call);

        call = ring(7004, 4404);
        // Unlocking while ringing closes the screen. The toast is read only after close and
        // settle.
        call.get().findViewById(R.id.unlocking).performClick();
        close(call);
        Screen.settle();
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void busyLineQuietHoursAndNoAnswerRejectTheCall() throws Exception {
        Intercom.login();
        ActivityController<AnswerActivity> call = ring(7005, 4405);
        // A second call arriving while 4405 is still ringing is rejected at once, and no new call
        // screen is started.
        Intercom.deliver(CDK.XCLOUDMSG_TRANSALT, 7006, calling(4406, "北门"));
        assertEquals("{\"sign\":4406,\"action\":\"reject\"}", last(7006));
        assertNull(Intercom.nextStarted());

        // No answer: the ring ends when the clock shows 00:35.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
        // The reject for 4405 is read after the idle above, which runs one second past 00:35.
        assertEquals("{\"sign\":4405,\"action\":\"reject\"}", last(7005));
        close(call);

        // Adds a do-not-disturb period from 00:00 to 23:59 with status 1. A call at nearly any
        // hour falls inside it, so 4407 must be rejected without a call screen.
        App.getAaronLiHelper().add("T", "00:00", "23:59", 1);
        Intercom.deliver(CDK.XCLOUDMSG_TRANSALT, 7007, calling(4407, "东门"));
        assertEquals("{\"sign\":4407,\"action\":\"reject\"}", last(7007));
        assertNull(Intercom.nextStarted());
    }
}
