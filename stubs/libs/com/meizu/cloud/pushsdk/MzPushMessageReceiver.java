// Stand-in for Meizu push (not served by any registry here): a receiver that turns a delivered push intent into the Meizu callbacks.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Action com.meizu.flyme.push.intent.MESSAGE carries the text in extra "message". Action
 * com.meizu.flyme.push.intent.REGISTER.FEEDBACK carries a platform reply: extra "method" is
 * "register" (with "pushId"), "unregister" (with boolean "success"), "pushStatus", "subAlias" or
 * "subTags", and "code"/"message" fill the status.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.meizu.flyme.push.intent.MESSAGE".equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra("message"));
            return;
        }
        String code = intent.getStringExtra("code");
        String message = intent.getStringExtra("message");
        String method = intent.getStringExtra("method");
        if ("register".equals(method)) {
            onRegister(context, intent.getStringExtra("pushId"));
            onRegisterStatus(context, new RegisterStatus(code, message));
        } else if ("unregister".equals(method)) {
            onUnRegister(context, intent.getBooleanExtra("success", false));
            onUnRegisterStatus(context, new UnRegisterStatus(code, message));
        } else if ("pushStatus".equals(method)) {
            onPushStatus(context, new PushSwitchStatus(code, message));
        } else if ("subAlias".equals(method)) {
            onSubAliasStatus(context, new SubAliasStatus(code, message));
        } else if ("subTags".equals(method)) {
            onSubTagsStatus(context, new SubTagsStatus(code, message));
        }
    }

    public void onMessage(Context context, String message) {
    }

    public void onRegister(Context context, String pushId) {
    }

    public void onUnRegister(Context context, boolean success) {
    }

    public void onPushStatus(Context context, PushSwitchStatus status) {
    }

    public void onRegisterStatus(Context context, RegisterStatus status) {
    }

    public void onUnRegisterStatus(Context context, UnRegisterStatus status) {
    }

    public void onSubTagsStatus(Context context, SubTagsStatus status) {
    }

    public void onSubAliasStatus(Context context, SubAliasStatus status) {
    }
}
