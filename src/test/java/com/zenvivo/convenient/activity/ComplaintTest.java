/*
 * Opens the complaint form from the Me tab of a logged-in main screen and checks both outcomes of
 * submitting. Blank content is refused with a toast while the form stays open, and real content
 * closes the form with a confirmation toast.
 */
package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import launcher.Host;
import launcher.Screen;

/** Complaints and suggestions, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void complaintIsSentOnceItHasContent() {
        Start_Main main = Robolectric.buildActivity(Start_Main.class, Session.login()).setup().get();
        assertTrue(Screen.tap(main, "我的"));
        // Lets the tab switch finish before the row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screen.tap(main, "投诉建议"));
        ComplaintsProposalsActivity form = Robolectric.buildActivity(ComplaintsProposalsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // Taps 投诉 before filling in the content.
        assertTrue(Screen.tap(form, "投诉"));
        ((EditText) form.findViewById(R.id.content)).setText("   ");
        assertTrue(Screen.tap(form, "提交"));
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.content)).setText("晚上十点后广场舞音乐太吵");
        assertTrue(Screen.tap(form, "提交"));
        // Submitting completes asynchronously, so the test waits for the form to finish before
        // reading the toast.
        ListScreenSteps.await(form::isFinishing);
        assertEquals("投诉已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }
}
