/*
 * Tests the self-update path. setUp makes the installed package version "0.9", signed with
 * RELEASE, so the server offers a newer release. update() logs in, confirms the dialog and picks
 * UpdateService's intent out of the started services. It then registers fake archive info for the
 * download path with the chosen signer, runs the service and settles until the outcome is known.
 * With a matching signer, the file must equal the served bytes, the notifications must be gone and
 * the installer must be opened through a content URI. With another signer, the file must be
 * deleted, no installer opened and the progress notice left at "100%".
 */
package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.zenvivo.convenient.Session;
import com.zenvivo.convenient.service.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import launcher.Host;
import launcher.Screen;

/**
 * An app older than the release the server offers: the update dialog, the download by
 * UpdateService and the hand-over to the installer. The platform's APK parser does not run under
 * Robolectric, so each test tells the package manager what the downloaded archive holds.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The two signatures differ only in content. The archive's signer is compared with RELEASE,
     * which setUp puts on the installed package.
     */
    private static final Signature RELEASE = new Signature(new byte[]{0x30, 0x01, 0x52});
    private static final Signature OTHER = new Signature(new byte[]{0x30, 0x01, 0x4f});

    private Application app;
    private File download;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // The mutable package info lets this test set the installed version and signer without a
        // real install.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionName = "0.9";
        installed.signatures = new Signature[]{RELEASE};
        // External storage must read as mounted, or the download path under it cannot be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        download = new File(new File(Environment.getExternalStorageDirectory(), "/mnt/sdcard/bmowo/download/"),
                "Convenient.apk");
    }

    /** Logs in, takes the offered update and runs UpdateService until its download is checked. */
    private Start_Main update(Signature archiveSigner) throws Exception {
        Start_Main main = Robolectric.buildActivity(Start_Main.class, Session.login()).setup().get();
        assertTrue(Screen.of(main).contains("发现新版本，是否更新？"));
        assertTrue(Screen.tap(main, "确定"));
        Intent service = shadowOf(app).getNextStartedService();
        // Login can start other services first, so intents are skipped until UpdateService's own
        // intent comes up.
        while (!UpdateService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertEquals("https://api.service.example/files/update.apk", service.getStringExtra("downloadurl"));
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{archiveSigner};
        // This has to be registered before the service runs, because the service's signer check
        // reads the archive info for this exact path.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(download.getPath(), archive);
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        // The download ends with the file handed on (a broadcast) or deleted after its check.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Settles at most 20 times. The loop stops once the installer is opened, or once the file
        // is gone and notification 1 reads "100%". For example, with OTHER the deleted file and
        // the "100%" text end the loop even though no installer was started.
        for (int i = 0; i < 20 && install(main) == null && (download.exists()
                || shadowOf(notifications).getNotification(1) == null
                || !"100%".equals(shadowOf(shadowOf(notifications).getNotification(1)).getContentText())); i++) {
            Screen.settle();
        }
        return main;
    }

    /** The installer that Start_Main opened for the downloaded file, if it did. */
    private static Intent install(Start_Main main) {
        Intent started = shadowOf(main).peekNextStartedActivity();
        // Peeking leaves the intent queued, so later calls and the test still see it. Only an
        // ACTION_VIEW start counts as the installer.
        return started != null && Intent.ACTION_VIEW.equals(started.getAction()) ? started : null;
    }

    private static byte[] served() throws Exception {
        // The expected bytes come from update.apk, which sits beside the file named by the
        // "host.seed" system property.
        return Files.readAllBytes(Paths.get(System.getProperty("host.seed")).resolveSibling("update.apk"));
    }

    @Test
    public void theOfferedUpdateDownloadsAndGoesToTheInstaller() throws Exception {
        Start_Main main = update(RELEASE);
        assertArrayEquals(served(), Files.readAllBytes(download.toPath()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // On success the progress notification is removed. On the refused path it stays, showing
        // "100%".
        assertEquals(0, shadowOf(notifications).size());

        // The file is handed on within the app only, and Start_Main opens the installer for it.
        Intent install = install(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.zenvivo.convenient/external/mnt/sdcard/bmowo/download/Convenient.apk",
                install.getData().toString());
    }

    @Test
    public void anUpdateSignedByAnotherKeyIsDeletedAndNotOffered() throws Exception {
        Start_Main main = update(OTHER);
        assertFalse(download.exists());
        assertNull(install(main));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(notifications).getNotification(1);
        assertEquals("正在下载", shadowOf(progress).getContentTitle());
        assertEquals("100%", shadowOf(progress).getContentText());
    }
}
