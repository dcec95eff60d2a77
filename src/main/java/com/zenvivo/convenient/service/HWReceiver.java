/*
 * Handles push events delivered through the push SDK's PushReceiver base. onEvent rewrites the
 * "pushMsg" extra into JSON, parses it into an XGHWPushBean and branches on its action string. The
 * five account-status actions open Start_Main with a localized title and content. "deviceCall"
 * logs into YZY and opens HWPushActivity with the call details, and "gatewayAlarm" stores the unit
 * id and opens SmartHomeActivity. Unless the call screen is already on top, onEvent then clears
 * the app's notifications. The other callbacks only log their arguments and delegate to the base
 * class.
 */
package com.zenvivo.convenient.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.SmartHomeActivity;
import com.zenvivo.convenient.activity.Start_Main;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.yzy.YZYUtil;
import com.zenvivo.convenient.yzy.video.AnswerActivity;
import com.zenvivo.convenient.yzy.video.HWPushActivity;
import com.zenvivo.convenient.yzy.video.XGHWPushBean;

public class HWReceiver extends PushReceiver {

    /**
     * Log tag used by every callback in this receiver.
     */
    String TAG = "HW -- XG";

    /**
     * Overwritten by each onEvent call and read by every branch that follows the parse.
     */
    XGHWPushBean messageBean;
    private Intent skipIntent;
    /**
     * Assigned only for the five account-status actions and read only by the Start_Main branch;
     * any other action leaves the values from an earlier event in place.
     */
    String title;
    String content;

    /**
     * Asks ActivityManager for the single most recent task and compares the class name of its top
     * activity with cls.getName(). The match is exact, so a subclass of cls on top gives false. An
     * empty task list makes get(0) throw.
     */
    private boolean isActivityTop(Class<?> cls, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = manager.getRunningTasks(1).get(0);
        //得到当前栈顶的Activity
        ComponentName cn = runningTaskInfo.topActivity;
        return cn.getClassName().equals(cls.getName());
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        LogUtils.e(TAG, "onEvent: " + "context = " + context + " \n event = " + event + "\nextras = " + extras);
        // The payload is read as a String under "pushMsg". If the key is absent, the value is null
        // and the first replaceAll below throws a NullPointerException.
        String pushMsgs = (String) extras.get("pushMsg");
        LogUtils.e(TAG, "onEvent: pushMsg = "+ pushMsgs);
        // The two passes turn bracket-wrapped text into a JSON object. Every curly brace is
        // removed first, then [ becomes { and ] becomes }. For example, [{"action":"deviceCall"}]
        // becomes ["action":"deviceCall"] and then {"action":"deviceCall"}. Braces inside string
        // values are stripped as well.
        pushMsgs = pushMsgs.replaceAll("\\{","").replaceAll("\\}","");
        LogUtils.e(TAG, "onEvent: pushMsgs = "+ pushMsgs);
        pushMsgs = pushMsgs.replaceAll("\\[","{").replaceAll("]","}");
        LogUtils.e(TAG, "onEvent: pushMsgss = " + pushMsgs);
        // The bean produced here supplies the action and the call details for all the branches
        // below.
        messageBean = DataPaser.json2Bean(pushMsgs, XGHWPushBean.class);
        LogUtils.e(TAG, "onEvent:  messageBean.getAction() = "+ messageBean.getAction());

        // Maps each account-status action to its title and content string resources, resolved
        // through the application context.
        if (messageBean.getAction().equals("refuseAuthentication")) {
            title = App.getContext().getString(R.string.certification_failed);
            content = App.getContext().getString(R.string.certification_failed_content);
        } else if (messageBean.getAction().equals("acceptAuthentication")) {
            title = App.getContext().getString(R.string.authentication_pass);
            content = App.getContext().getString(R.string.authentication_pass_content);
        } else if (messageBean.getAction().equals("forbidOperate")) {
            title = App.getContext().getString(R.string.disable_notice);
            content = App.getContext().getString(R.string.disable_notice_content);
        } else if (messageBean.getAction().equals("normalOperate")) {
            title = App.getContext().getString(R.string.enable_notification);
            content = App.getContext().getString(R.string.enable_notification_content);
        } else if (messageBean.getAction().equals("removeFromUnit")) {
            title = App.getContext().getString(R.string.remove_notification);
            content = App.getContext().getString(R.string.remove_notification_content);
        }

        // All five account-status actions go to Start_Main. customContent is rebuilt as a one-key
        // object; for example, forbidOperate gives {"action":"forbidOperate"}. isXGMain is set
        // before the launch. FLAG_ACTIVITY_NEW_TASK is required because a receiver context is not
        // an activity.
        if (messageBean.getAction().equals("forbidOperate") || messageBean.getAction().equals("removeFromUnit") || messageBean.getAction().equals("normalOperate") || (messageBean.getAction().equals("refuseAuthentication") || messageBean.getAction().equals("acceptAuthentication"))) {
            Variable.isXGMain = true;
            skipIntent = new Intent(context, Start_Main.class);
            skipIntent.putExtra("customContent", "{\"action\":\"" + messageBean.getAction() + "\"}");
            skipIntent.putExtra("title", title);
            skipIntent.putExtra("content", content);
            skipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(skipIntent);
        } else if (messageBean.getAction().equals("deviceCall")) {
            // A call that arrives while AnswerActivity is already in front is ignored. This return
            // also skips the notification clearing at the end of the method.
            if (isActivityTop(AnswerActivity.class, context)){
                return;
            }
            LogUtils.e(TAG, "onEvent: 呼叫啦");
            // The YZY login runs only when the stored IM alias and password are both non-empty;
            // the call screen opens either way.
            if (!PrefrenceUtils.getStringUser("IMALIAS", context).equals("") && !PrefrenceUtils.getStringUser("IMPASSWORD", context).equals("")) {
                //登录云讯云
                YZYUtil.YZYLogin(PrefrenceUtils.getStringUser("IMALIAS", context), PrefrenceUtils.getStringUser("IMPASSWORD", context), "HWReceiver");
            }
            Log.e(TAG, "onEvent: messageBean.getCloudId() = "+ messageBean.getCloudId()+
                    "\nmessageBean.getCommunityName() = "+ messageBean.getCommunityName()+
                    "\nmessageBean.getLockName() = "+ messageBean.getLockName()+
                    "\nmessageBean.getUnitId() = "+ messageBean.getUnitId()+
                    "\nmessageBean.getImage() = "+ messageBean.getImage()+
                    "\nmessageBean.getSign() = "+ messageBean.getSign()+
                    "\nmessageBean.getLockId() = "+ messageBean.getLockId());
            // isHWInform is set before HWPushActivity starts.
            Variable.isHWInform = true;
            skipIntent = new Intent(context, HWPushActivity.class);
            skipIntent.setPackage("com.zenvivo.convenient.yzy.video");
            // Prefixing with "" turns each bean value into a String, so a missing value arrives as
            // the text "null" rather than as null.
            skipIntent.putExtra("ISN", "" + messageBean.getCloudId());
            skipIntent.putExtra("communityName", "" + messageBean.getCommunityName());
            skipIntent.putExtra("lockName", "" + messageBean.getLockName());
            skipIntent.putExtra("unitId", "" + messageBean.getUnitId());
            skipIntent.putExtra("image", "" + messageBean.getImage());
            skipIntent.putExtra("sign", "" + messageBean.getSign());
            skipIntent.putExtra("lockId", "" + messageBean.getLockId());
            // FLAG_ACTIVITY_NO_USER_ACTION keeps the launch from counting as the user leaving the
            // current activity, so that activity's onUserLeaveHint is not called.
            skipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            context.startActivity(skipIntent);
        } else if (messageBean.getAction().equals("gatewayAlarm")) {
            // The alarm's unit id is saved under UNITID before SmartHomeActivity opens; because of
            // the "" prefix, a missing id is stored as "null".
            PrefrenceUtils.saveUser("UNITID", "" + messageBean.getUnitId(), context);
            skipIntent = new Intent(context, SmartHomeActivity.class);
            skipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            context.startActivity(skipIntent);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        LogUtils.e(TAG, "onPushMsg: " + "context = " + context + " \n msg = " + msg + "\ntoken = " + token);
        super.onPushMsg(context, msg, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        LogUtils.e(TAG, "onPushMsg: " + "context = " + context + " \n msg = " + msg + "\nextras = " + extras);
        return super.onPushMsg(context, msg, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        LogUtils.e(TAG, "onPushState: " + "context = " + context + " \n pushState = " + pushState);
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        LogUtils.e(TAG, "onToken: " + "context = " + context + " \n token = " + token);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        LogUtils.e(TAG, "onToken: " + "context = " + context + " \n token = " + token + "\nextras = " + extras);
    }
}
