/*
 * Handles callbacks from the PushMessageReceiver base. When a notification arrives, its sign extra
 * is saved. If Start_Main is the top activity, the action, plus unitId when present, goes to
 * YZYIM.ServerIM with the title and description. When a notification is clicked, the action extra
 * picks the screen: the five account-status actions open Start_Main, deviceCall logs into YZY and
 * opens AnswerActivity with the call details, and gatewayAlarm stores the unit id and opens
 * SmartHomeActivity; the app's notifications are cleared afterwards. Command, register and
 * pass-through results are only logged.
 */
package com.zenvivo.convenient.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zenvivo.convenient.activity.SmartHomeActivity;
import com.zenvivo.convenient.activity.Start_Main;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.yzy.YZYIM;
import com.zenvivo.convenient.yzy.YZYUtil;
import com.zenvivo.convenient.yzy.video.AnswerActivity;

import java.util.Map;

public class XMReceiver extends PushMessageReceiver {

    String TAG = "XM -- XG";
    /**
     * Reassigned on each click, and only by the branch that runs.
     */
    private Intent skipIntent;

    /**
     * Matches the top activity of the most recent task against cls by exact class name; get(0)
     * throws on an empty task list.
     */
    private boolean isActivityTop(Class<?> cls, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = manager.getRunningTasks(1).get(0);
        //得到当前栈顶的Activity
        ComponentName cn = runningTaskInfo.topActivity;
        return cn.getClassName().equals(cls.getName());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtils.e(TAG, "onCommandResult: message = " + miPushCommandMessage.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        LogUtils.e(TAG, "onNotificationMessageArrived: message = " + miPushMessage.toString());
        // The extras map is raw, so values come back as Object and are cast or concatenated below.
        Map extra = miPushMessage.getExtra();
        LogUtils.e(TAG, "extra == " + extra.get("msgId") + "\n" + extra.get("sign"));
        // Concatenating with "" stores the text "null" when the push carries no sign.
        PrefrenceUtils.saveUser("SIGN", "" + extra.get("sign"), context);
        // The action is forwarded only while Start_Main is in front; otherwise arrival just saves
        // the sign.
        if (isActivityTop(Start_Main.class, context)) {
            Log.e(TAG, "onNotificationMessageArrived: = " + extra.get("action") + "\n" +
                    "extra.get(unitId) = " + extra.get("unitId"));
            // The JSON is built by concatenation. Action gatewayAlarm with unitId 5 gives
            // {"action":"gatewayAlarm","unitId":"5"}; without a unitId it gives only
            // {"action":"gatewayAlarm"}.
            YZYIM.ServerIM(extra.get("unitId") == null ?
                            "{\"action\":\""+extra.get("action")+"\"}" : "{\"action\":\""+extra.get("action")+
                            "\",\"unitId\":\""+extra.get("unitId")+"\"}",
                    miPushMessage.getTitle(),
                    miPushMessage.getDescription());
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        LogUtils.e(TAG, "onNotificationMessageClicked: message = " + miPushMessage.toString());

        String content = miPushMessage.getTitle();
        String description = miPushMessage.getDescription();
        Map extra = miPushMessage.getExtra();
        // Cast directly, so a missing unitId stays null.
        String unitId = (String) extra.get("unitId");
        Log.e(TAG, "onNotificationMessageClicked: unit = "+ unitId);
        LogUtils.e(TAG, "onNotificationMessageClicked: extra = "+ extra.toString());
        LogUtils.e(TAG, "onNotificationMessageClicked: 点击通知");
        // Start_Main receives only the action in customContent, with the push title as title and
        // the description as content.
        if (extra.get("action").equals("forbidOperate") || extra.get("action").equals("removeFromUnit") || extra.get("action").equals("normalOperate") || (extra.get("action").equals("refuseAuthentication") || extra.get("action").equals("acceptAuthentication"))) {
            Variable.isXGMain = true;
            skipIntent = new Intent(context, Start_Main.class);
            skipIntent.putExtra("customContent", "{\"action\":\"" + extra.get("action") + "\"}");
            skipIntent.putExtra("title", content);
            skipIntent.putExtra("content", description);
            skipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(skipIntent);
        } else if (extra.get("action").equals("deviceCall")) {
            // If the call screen is already in front, the click is ignored and the notifications
            // are left in place.
            if (isActivityTop(AnswerActivity.class, context)) {
                return;
            }

            // Logs into YZY only when the stored IM alias and password are both non-empty.
            if (!PrefrenceUtils.getStringUser("IMALIAS", context).equals("") && !PrefrenceUtils.getStringUser("IMPASSWORD", context).equals("")) {
                //登录云讯云
                YZYUtil.YZYLogin(PrefrenceUtils.getStringUser("IMALIAS", context), PrefrenceUtils.getStringUser("IMPASSWORD", context), "XMReceiver");
            }
            // Both flags are set before AnswerActivity is launched.
            Variable.isXGInform = true;
            Variable.isPush = true;
            Log.e(TAG, "onNotificationMessageClicked: AnswerActivity ========");
            skipIntent = new Intent(context, AnswerActivity.class);
            skipIntent.setPackage("com.zenvivo.convenient.yzy.video");
            // ISN goes through "" so a missing cloudId becomes "null", while the other extras are
            // cast and stay null when missing.
            skipIntent.putExtra("ISN", "" + extra.get("cloudId"));
            skipIntent.putExtra("communityName", (String) extra.get("communityName"));
            skipIntent.putExtra("lockName", (String) extra.get("lockName"));
            skipIntent.putExtra("unitId", (String) extra.get("unitId"));
            skipIntent.putExtra("image", (String) extra.get("image"));
            skipIntent.putExtra("sign", (String) extra.get("sign"));
            skipIntent.putExtra("lockId", (String) extra.get("lockId"));
            skipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            context.startActivity(skipIntent);
            Log.e(TAG, "onNotificationMessageClicked: AnswerActivity -------------");
        } else if (extra.get("action").equals("gatewayAlarm")) {
            // Here the unit id is cast rather than concatenated, so a missing unitId passes null
            // to saveUser.
            PrefrenceUtils.saveUser("UNITID", (String) extra.get("unitId"), context);

            skipIntent = new Intent(context, SmartHomeActivity.class);
            skipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            context.startActivity(skipIntent);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        // Pass-through payloads are only logged.
        LogUtils.e(TAG, "onReceivePassThroughMessage: message = " + miPushMessage.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtils.e(TAG, "onReceiveRegisterResult: message = " + miPushCommandMessage.toString());
    }
}
