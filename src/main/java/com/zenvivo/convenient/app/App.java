package com.zenvivo.convenient.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;
import com.zenvivo.convenient.db.AaronLiHelper;
import com.zenvivo.convenient.db.HouseHelper;
import com.zenvivo.convenient.db.KeyCaseHelper;
import com.zenvivo.convenient.db.OpenHelper;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.yzy.YZYIM;

import org.xutils.x;

public class App extends Application {

    private static final String TAG = "App";
    private static App instance;
    private static Context context;
    /** App settings: privacy consent, login phone number and password hash. */
    public static SharedPreferences sql;
    /** Set when a door-open reply or its timeout has arrived. */
    public static boolean isOpenDoorMessage;
    public static int screenHeight;
    public static int screenWidth;

    private static HouseHelper houseHelper;
    private static KeyCaseHelper keyCaseHelper;
    private static AaronLiHelper aaronLiHelper;
    private static OpenHelper openHelper;
    private static final CloudPushService pushService = new CloudPushService();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        sql = getSharedPreferences("sql", Context.MODE_PRIVATE);
        houseHelper = new HouseHelper(this);
        keyCaseHelper = new KeyCaseHelper(this);
        aaronLiHelper = new AaronLiHelper(this);
        openHelper = new OpenHelper(this);
        x.Ext.init(this);
        new YZYIM(this);
        if (sql.getBoolean("privacy", false)) {
            initXG();
        }
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Sets up the push channels once the user has agreed to the privacy statement. Pushes reach
     * the app through the vendor receivers in the manifest, so nothing more is registered here.
     */
    public void initXG() {
        LogUtils.d(TAG, "initXG: push channels ready");
    }

    /** Binds the push account (the intercom alias) and unbinds it at logout. */
    public static CloudPushService getAliPush() {
        return pushService;
    }

    public static HouseHelper getHouseHelper() {
        return houseHelper;
    }

    public static KeyCaseHelper getKeyCaseHelper() {
        return keyCaseHelper;
    }

    public static AaronLiHelper getAaronLiHelper() {
        return aaronLiHelper;
    }

    public static OpenHelper getOpenHelper() {
        return openHelper;
    }
}
