/*
 * Tests FaceActivity, which uploads a camera photo for lock 1036, with the shadowed camera and the
 * resident shared with FaceRegistrationTest. setUp logs in and builds a fresh activity for each
 * test, so every test starts with the grid holding only its placeholder entry. A photo is added by
 * clicking grid entry 0, showing the camera surface and pressing the shutter after 1.5 seconds of
 * looper time. Submitting then reports success, a missing photo, no network or a user who is no
 * resident, each by toast.
 */
package com.zenvivo.convenient.activity;

import static com.zenvivo.convenient.activity.FaceRegistrationTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import launcher.Host;
import launcher.HostCamera;
import launcher.Screen;

/** The older upload screen (FaceActivity, which nothing opens: started directly), for lock 1036. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class FaceUploadTest {
    private FaceActivity upload;

    @Before
    public void setUp() {
        Host.start();
        HostCamera.install();
        Session.login(FaceRegistrationTest.PHONE, Session.PASSWORD);
        upload = Robolectric.buildActivity(FaceActivity.class).setup().get();
    }

    @Test
    public void photoIsUploadedToTheLock() {
        GridView grid = upload.findViewById(R.id.photograph_grid);
        // Entry 0 is the one that opens the camera while the list has no photo yet.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        HostCamera.showSurface(upload.findViewById(R.id.surfaceview));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, upload.findViewById(R.id.btn_shutter).getVisibility());
        upload.findViewById(R.id.btn_shutter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, upload.findViewById(R.id.photograph).getVisibility());
        // The taken photo is added beside the placeholder, giving two entries.
        assertEquals(2, grid.getAdapter().getCount());

        assertTrue(Screen.tap(upload, "提交"));
        await(() -> ShadowToast.showedToast("注册成功"));
        assertEquals("the list starts over", 1, grid.getAdapter().getCount());
    }

    @Test
    public void submitWithoutPhotoAsksForOne() {
        assertTrue(Screen.tap(upload, "提交"));
        await(() -> ShadowToast.showedToast("请添加图片"));
    }

    @Test
    public void submitOfflineOrAsNoResidentSaysWhyAndEndsTheWait() {
        ConnectivityManager cm = (ConnectivityManager) upload.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Clears the active network; the saved info is restored before the second submit.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(Screen.tap(upload, "提交"));
        assertEquals(upload.getString(R.string.unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(cm).setActiveNetworkInfo(network);
        // An account just made through RegisterTest.register belongs to no community, so the
        // server refuses its upload.
        Session.login(RegisterTest.register("first11"), "first11");
        assertTrue(Screen.tap(upload, "提交"));
        await(() -> ShadowToast.showedToast("您不是该小区的认证住户"));
        // Both failure paths must dismiss the wait dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
