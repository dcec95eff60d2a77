/*
 * Receives callbacks from the MzPushMessageReceiver base. Each callback overridden here only
 * writes its argument to the log under TAG; none of them starts an activity or keeps state. The
 * isActivityTop helper reads the top activity of the most recent task.
 */
package com.zenvivo.convenient.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.zenvivo.convenient.utils.LogUtils;

public class MZReceiver extends MzPushMessageReceiver {

    public String TAG = "MZ -- XG";

    /**
     * Compares the top activity of the single most recent task with cls by fully qualified class
     * name. get(0) throws if the task list is empty.
     */
    private boolean isActivityTop(Class<?> cls, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = manager.getRunningTasks(1).get(0);
        //得到当前栈顶的Activity
        ComponentName cn = runningTaskInfo.topActivity;
        return cn.getClassName().equals(cls.getName());
    }

    @Override
    public void onMessage(Context context, String s) {
        LogUtils.e(TAG, "onMessage: s = " + s);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        LogUtils.e(TAG, "onPushStatus: pushSwitchStatus = " + pushSwitchStatus.toString());
    }

    @Override
    public void onRegister(Context context, String s) {
        LogUtils.e(TAG, "onRegister: s = " + s);
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        LogUtils.e(TAG, "onRegisterStatus: registerStatus = " + registerStatus.toString());
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        LogUtils.e(TAG, "onSubAliasStatus: subAliasStatus = " + subAliasStatus.toString());
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        LogUtils.e(TAG, "onSubTagsStatus: subTagsStatus = " + subTagsStatus.toString());
    }

    @Override
    public void onUnRegister(Context context, boolean b) {
        LogUtils.e(TAG, "onUnRegister: b = " + b);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        LogUtils.e(TAG, "onUnRegisterStatus: unRegisterStatus = " + unRegisterStatus.toString());
    }
}
