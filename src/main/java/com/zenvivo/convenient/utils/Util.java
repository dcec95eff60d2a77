package com.zenvivo.convenient.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.zenvivo.convenient.app.App;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

    private static final String TAG = "Util";
    private static ProgressDialog loadDialog;

    /**
     * Shows a modal loading dialog with msg, replacing one that is still showing.
     */
    public static void showLoadDialog(Context context, String msg) {
        dismissLoadDialog();
        loadDialog = new ProgressDialog(context);
        loadDialog.setMessage(msg);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    /**
     * Dismisses the loading dialog if one is showing; may be called from any thread.
     */
    public static void dismissLoadDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    /**
     * Appends a time-stamped line to log.txt in the app's files directory.
     */
    public static void save(String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        File file = new File(App.getContext().getFilesDir(), "log.txt");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            LogUtils.e(TAG, "save: " + e);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
