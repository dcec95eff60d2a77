/*
 * Static helpers around the cloud link SDK singleton. They log in and out, check the stored
 * do-not-disturb windows, open a monitoring session, send action and sign replies to a device, and
 * subscribe to device status. YZYService calls login and subscribe from its event handler, and
 * calls doNotDisturb and outgoingMessageID when a call arrives. Do-not-disturb windows come from
 * database rows whose STATUS is "T".
 */
package com.zenvivo.convenient.yzy;

import Studio.Braretro.XLinkService.CDK;
import Studio.Braretro.XLinkService.Md5Util;

import android.database.Cursor;

import com.zenvivo.convenient.activity.base.AaronLiTime;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.AaronLiHelper;
import com.zenvivo.convenient.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 优载云 工具类
 *
 */

public class YZYUtil {

    /**
     * Fetched again from App on every findByStatus call.
     */
    private static AaronLiHelper aaronLiHelper;

    public static void YZYLogin(String account, String pwd, String from) {
        LogUtils.e("YZYService", "YZYLogin: 登录 " + from);
        // The string "0" is treated like null: no login is attempted at all.
        if (account == null || pwd == null || account.equals("0") || pwd.equals("0"))
            return;
        LogUtils.e("YZYService", "YZYLogin: 登录1");
        CDK.getInstance().LogIn(account, pwd);
        LogUtils.e("YZYService", "YZYLogin: 登录2");
    }

    public static void YZYUNLogin() {
        // Unbinds the push account first, then logs out and releases the link.
        App.getAliPush().unBindAccount();
        CDK.getInstance().LogOut();
        CDK.getInstance().UNInitXCloudLink();
    }

    public static boolean doNotDisturb() {
        //判断是否在勿扰时间
        boolean timeScope = false;
        // The current time becomes HHmm digits parsed as an int; for example, 09:05 becomes 905.
        // Window bounds are parsed the same way.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date currentTime = new Date();
        String dateString = sdf.format(currentTime).replace(":", "");
        int date = Integer.parseInt(dateString);
        List<AaronLiTime.DataEntity> liTimes = findByStatus();
        for (int l = 0; l < liTimes.size(); l++) {
            int start = Integer.parseInt(liTimes.get(l).getSTARTTIME().replace(":", ""));
            int end = Integer.parseInt(liTimes.get(l).getENDTIME().replace(":", ""));
            // Both ends are inclusive. For a 22:00–23:30 window the bounds are 2200 and 2330, so
            // 22:45 (2245) matches. The first match ends the search, and no rows means false.
            if (date >= start && date <= end) {
                timeScope = true;
                break;
            }
        }
        return timeScope;
    }

    public static List<AaronLiTime.DataEntity> findByStatus() {
        aaronLiHelper = App.getAaronLiHelper();
        // Only rows whose status is "T" count as active windows.
        Cursor cursor = aaronLiHelper.findByStatus("T");
        List<AaronLiTime.DataEntity> mList = new ArrayList<>();

        int num = cursor.getCount();
        for (int i = 0; i < num; i++) {
            if (cursor.moveToPosition(i)) {
                AaronLiTime.DataEntity dataEntity = new AaronLiTime.DataEntity();
                dataEntity.setSTARTTIME(cursor.getString(cursor.getColumnIndex("STARTTIME")));
                dataEntity.setENDTIME(cursor.getString(cursor.getColumnIndex("ENDTIME")));
                dataEntity.setSTATUS(cursor.getString(cursor.getColumnIndex("STATUS")));
                mList.add(dataEntity);
            }
        }
        cursor.close();
        return mList;
    }

    /**
     * 打开监控
     *
     * @param accountNumber
     */
    public static void monitor(String accountNumber) {
        // Raises the same two media flags that autoOpen sets, greets the device, then opens a read
        // session with the fixed value 21. The returned value goes into Variable.mediaResult,
        // which event 124 in YZYService also overwrites.
        CDK.isInitPush = true;
        CDK.canRecord = true;
        CDK.getInstance().HelloXMan(accountNumber);
        Variable.mediaResult = CDK.getInstance().OpenSession(accountNumber, 21, CDK._XLOUDRES_OPT_READ);
    }

    /**
     * 设备端发送信息
     */
    public static void outgoingMessage(String accountNumber, String action) {
        // Sends action as raw text, addressed by account string.
        CDK.getInstance().PostXMessage(accountNumber, 0, action);
    }

    /**
     * 发送消息
     *
     * @param accountNumber ISN账号
     * @param sign
     */
    public static void outgoingMessage(String accountNumber, String action, String sign) {
        LogUtils.e("YZY发送消息", "outgoingMessage: accountNumber = " + accountNumber + "\naction = " + action + "\nsign = " + sign);
        YZYMessageBean yzyMessageBean = new YZYMessageBean();
        yzyMessageBean.setAction(action);
        yzyMessageBean.setSign(sign);
        // Sends the bean's toString, which holds only action and sign, addressed by account
        // string.
        CDK.getInstance().PostXMessage(accountNumber, 0, yzyMessageBean.toString());
    }

    /**
     * 发送消息
     *
     * @param accountNumber 内码
     * @param sign
     */
    public static void outgoingMessageID(int accountNumber, String action, String sign) {
        LogUtils.e("YZY发送消息内码", "outgoingMessageID: action = " + action + "\nsign = " + sign + "\naccountNumber = " + accountNumber);
        LogUtils.e("TAO", "outgoingMessageID:  发送消息  accountNumber = " + accountNumber + "\naction = " + action + "\nsign = " + sign);
        YZYMessageBean yzyMessageBean = new YZYMessageBean();
        yzyMessageBean.setAction(action);
        yzyMessageBean.setSign(sign);
        // Same as the account-string version, but addressed by the numeric internal code received
        // with an event, through PostXMessageEX. YZYService uses it to reject calls.
        CDK.getInstance().PostXMessageEX(accountNumber, 0, yzyMessageBean.toString());
    }

    /**
     * 订阅设备
     *
     * @param alias
     * @param passwd
     */
    public static void subscribeDevice(String alias, String passwd) {
        // The visit password is hashed with the SDK's Md5Util before subscribing; the trailing 0
        // is passed unchanged.
        CDK.getInstance().Subscribe(alias, Md5Util.hash(passwd), 0);
    }
}
