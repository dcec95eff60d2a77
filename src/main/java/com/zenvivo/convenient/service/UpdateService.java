/*
 * Runs an app update as a started service. onStartCommand reads titleId and downloadurl from the
 * intent, derives the target file, posts notification 1 and starts a worker thread. The worker
 * (updateRunnable) creates the directory and the file, streams the body through
 * downloadUpdateFile, which replaces notification 1 in about ten-percent steps, and then checks
 * the file with hasOwnSignature. The outcome returns to the main thread as a message to
 * updateHandler, which stops the service only after success. The worker reads fields that
 * onStartCommand writes, so those fields must be set before the thread starts.
 */
package com.zenvivo.convenient.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.HomePageFragment;
import com.zenvivo.convenient.activity.Start_Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Downloads an APK and posts progress notifications. Once the file is complete and signed like
 * this app, it broadcasts the file path to Start_Main.DOWNLOADFILE within the app.
 */
public class UpdateService extends Service {

    //下载新apk
    private int titleId = 0;
    /**
     * Set in onStartCommand. Its path is what the success broadcast carries, and the file is
     * deleted when the signature check fails.
     */
    private File updateFile = null; //下载的文件
    File updateDir;
    /* 下载包安装路径 */

    private String downloadurl;

    /**
     * Values of Message.what that the worker passes to updateHandler.
     */
    private final static int DOWNLOAD_COMPLETE = 0;
    private final static int DOWNLOAD_FAIL = 1;

    //通知栏
    private NotificationManager updateNotificationManager = null;
    /**
     * Rebuilt at each progress step and always posted with id 1.
     */
    private Notification updateNotification = null;

    /**
     * Tapping any of these notifications fires this PendingIntent, which targets
     * HomePageFragment.class.
     */
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    /**
     * Created while the service is constructed on the main thread, so handleMessage runs there
     * even though the worker sends from its own thread.
     */
    private Handler updateHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success clears this app's notifications, sends the path only to in-process
                // receivers registered for Start_Main.DOWNLOADFILE, and then reaches stopSelf.
                case DOWNLOAD_COMPLETE:
                    // 取消通知
                    updateNotificationManager.cancelAll();
                    Intent intent = new Intent(Start_Main.DOWNLOADFILE);
                    intent.putExtra("updateFile", updateFile.getPath());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                case DOWNLOAD_FAIL:
                    // 下载失败，服务不停止
                    return;
            }
            // Reached for DOWNLOAD_COMPLETE and for any what value that is not listed.
            stopSelf();
        }
    };

    private Thread downThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only drops the reference; a worker that is still running finishes and sends its message.
        downThread = null;
    }

    /**
     * The message is obtained once, when the runnable is built in onStartCommand, and sent at most
     * once. Its what starts as DOWNLOAD_COMPLETE and becomes DOWNLOAD_FAIL in the catch block.
     */
    class updateRunnable implements Runnable {
        Message message = updateHandler.obtainMessage();

        public void run() {
            message.what = DOWNLOAD_COMPLETE;
            try {
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                }

                // A body of zero bytes returns 0. In that case neither message is sent, and the
                // service stays started without broadcasting.
                if (downloadUpdateFile(downloadurl, updateFile) > 0) {
                    // A file that is not a package with this app's name and signatures is deleted,
                    // and the throw routes to the failure message.
                    if (!hasOwnSignature(updateFile)) {
                        updateFile.delete();
                        throw new Exception("fail!");
                    }
                    Log.e("TAO", "run:  *************** message = " + message);
                    updateHandler.sendMessage(message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                updateHandler.sendMessage(message);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // titleId must name a string resource; with the default 0, getString(0) below throws
        // Resources.NotFoundException.
        titleId = intent.getIntExtra("titleId", 0);
        downloadurl = intent.getStringExtra("downloadurl");
        // Uses external storage when it is mounted and the app's internal files directory
        // otherwise.
        updateDir = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) ? new File(Environment.getExternalStorageDirectory(), "/mnt/sdcard/bmowo/download/") : getFilesDir();


        // The file name is the resource text plus .apk; for example, a title resource reading
        // Convenient gives Convenient.apk.
        updateFile = new File(updateDir.getPath(), getResources().getString(titleId) + ".apk");


        // A placeholder that one of the builders below replaces before it is posted.
        updateNotification = new Notification();
        updateIntent = new Intent(this, HomePageFragment.class);
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // From Android O, a notification needs a channel. Creating a channel with an existing id
        // does not add a second one, so repeating this on each start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "convenient_service";
            String CHANNEL_ONE_NAME = "服务器";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            updateNotificationManager.createNotificationChannel(notificationChannel);

            updateNotification = new Notification.Builder(this)
                    .setChannelId(CHANNEL_ONE_ID)
                    .setContentTitle(getString(R.string.download_start))
                    .setContentText("0%")
                    .setSmallIcon(R.drawable.logo)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(updatePendingIntent)
                    .build();
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

            mBuilder.setContentTitle(getString(R.string.download_start));
            mBuilder.setContentText("0%");
            mBuilder.setSmallIcon(R.drawable.logo);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            mBuilder.setContentIntent(updatePendingIntent);
            updateNotification = mBuilder.build();
        }
        // The progress updates reuse id 1, so they replace this notification instead of stacking
        // beside it.
        updateNotificationManager.notify(1,updateNotification);
        // The download runs on its own thread because network I/O on the main thread throws
        // NetworkOnMainThreadException.
        downThread = new Thread(new updateRunnable());
        downThread.start();

        // A restart after the process was killed hands the same intent back, never null.
        return START_REDELIVER_INTENT;
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, and carries
     * signatures equal element by element, in the same order, to the installed app's non-empty
     * signature array. Every other case gives false, including an installed package that cannot be
     * found.
     */
    private boolean hasOwnSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && own.signatures.length > 0 && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /* 下载更新文件 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private long downloadUpdateFile(String downloadurl, File saveFile) throws Exception {
        URL url = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            url = new URL(downloadurl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "PacificHttpClient");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            // The content length is -1 when the server does not send it. Then total > 0 fails and
            // no progress notifications are posted, though the download still proceeds.
            int total = conn.getContentLength();
            int respCode = conn.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("fail!");
            }
            is = conn.getInputStream();
            // Passing false truncates any earlier partial file instead of appending to it.
            fos = new FileOutputStream(saveFile, false);
            byte[] buf = new byte[1024 * 4];
            int ch = -1;
            long count = 0;
            int percents = 0;

            // A read that returns 0 or -1 ends the loop.
            while ((ch = is.read(buf)) > 0) {

                fos.write(buf, 0, ch);

                count += ch;
                //每次增加百分之10下载进度
                if (total > 0 && (percents == 0 || ((int) (count * 100 / total) - 10 > percents))) {
                    percents += 10;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String CHANNEL_ONE_ID = "convenient_service";
                        String CHANNEL_ONE_NAME = "服务器";
                        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                                CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
                        updateNotificationManager.createNotificationChannel(notificationChannel);
                        updateNotification = new Notification.Builder(UpdateService.this)
                                .setChannelId(CHANNEL_ONE_ID)
                                .setContentTitle(getString(R.string.official_download))
                                .setContentText((int) (count * 100 / total) + "%")
                                .setSmallIcon(R.drawable.logo)
                                .setCategory(Notification.CATEGORY_CALL)
                                .setContentIntent(updatePendingIntent)
                                .build();
                        // Start_Main.isDownload is set only when the percent at a posted step is
                        // exactly 91.
                        if (((int) (count * 100 / total) == 91)) {
                            Start_Main.isDownload = true;
                        }
                    } else {
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(UpdateService.this);
                        mBuilder.setContentTitle(getString(R.string.official_download));
                        mBuilder.setContentText(((int) (count * 100 / total) + "%"));
                        mBuilder.setSmallIcon(R.drawable.logo);
                        mBuilder.setPriority(Notification.PRIORITY_HIGH);
                        mBuilder.setCategory(Notification.CATEGORY_CALL);
                        mBuilder.setContentIntent(updatePendingIntent);
                        if (((int) (count * 100 / total) == 91)) {
                            Start_Main.isDownload = true;
                        }
                        updateNotification = mBuilder.build();
                    }

                    // Uses the same id as the start notification, so each step replaces it.
                    updateNotificationManager.notify(1, updateNotification);
                }
            }
            // Returns 0 for an empty body, which the worker treats as no result.
            return count;

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

}
