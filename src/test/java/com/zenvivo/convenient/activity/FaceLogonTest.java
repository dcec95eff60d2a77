/*
 * Drives FaceLogonActivity against a logged-in resident whose door stations are switched on and
 * off through the shadowed link. setUp logs in with the shared test phone and runs the login's
 * services, so each test starts with door1036 and door1037 online. Tests that power a device off
 * put it back in finally, and build the activity themselves after any power change.
 */
package com.zenvivo.convenient.activity;

import static com.zenvivo.convenient.activity.FaceRegistrationTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvivo.convenient.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import Studio.Braretro.XLinkService.CDK;
import Studio.Braretro.XLinkService.ShadowCDK;
import launcher.Host;
import launcher.Screen;

/** Face registration on a door device (FaceLogonActivity, which nothing opens: started directly). */
@RunWith(RobolectricTestRunner.class)
public class FaceLogonTest {
    /**
     * Shadow of CDK.getInstance(), used to power door devices on and off.
     */
    private ShadowCDK link;

    @Before
    public void setUp() {
        Host.start();
        Session.login(FaceRegistrationTest.PHONE, Session.PASSWORD);
        // Must follow the login, whose started services it runs before marking both doors online.
        FaceRegistrationTest.startServices();
        link = Shadow.extract(CDK.getInstance());
    }

    @Test
    public void chosenDeviceEntersFaceRegistration() {
        FaceLogonActivity logon = Robolectric.buildActivity(FaceLogonActivity.class).setup().get();
        assertTrue(Screen.tap(logon, "提交"));
        // Submitting before a device is chosen is refused with this toast.
        assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());

        assertTrue(Screen.tap(logon, "阳光花园东门"));
        assertTrue(Screen.tap(logon, "提交"));
        await(() -> ShadowToast.showedToast("设备已进入人脸录入状态，请到设备前录入"));
    }

    @Test
    public void silentDeviceIsReportedOfflineAfterTenSeconds() {
        FaceLogonActivity logon = Robolectric.buildActivity(FaceLogonActivity.class).setup().get();
        link.power("door1036", false);
        try {
            assertTrue(Screen.tap(logon, "阳光花园东门"));
            assertTrue(Screen.tap(logon, "提交"));
            long sent = System.currentTimeMillis();
            await(() -> ShadowToast.showedToast("设备不在线"));
            // The offline verdict may not arrive earlier than about nine seconds after the submit.
            assertTrue(System.currentTimeMillis() - sent >= 9000);
            assertFalse(ShadowToast.showedToast("设备已进入人脸录入状态，请到设备前录入"));
        } finally {
            link.power("door1036", true);
        }
    }

    @Test
    public void withNoDeviceOnlineTheScreenCloses() {
        link.power("door1036", false);
        link.power("door1037", false);
        try {
            // Lets the power changes reach the app before the activity is built, since it reads
            // the online devices on creation.
            Screen.settle();
            FaceLogonActivity logon = Robolectric.buildActivity(FaceLogonActivity.class).setup().get();
            assertEquals("暂无可用的门口设备", ShadowToast.getTextOfLatestToast());
            // With no device to offer, creation ends in finish() after the toast.
            assertTrue(logon.isFinishing());
        } finally {
            link.power("door1036", true);
            link.power("door1037", true);
        }
    }
}
