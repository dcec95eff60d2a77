// Stand-in for Xiaomi MiPush (not served by any registry here): a receiver that turns a delivered push intent into the MiPush callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * An intent with a "command" extra (plus long "resultCode", "reason") is a command result;
 * "register" also goes to onReceiveRegisterResult. Otherwise it is a message made of the extras
 * "messageId", "title", "description", "content" and the Bundle "extra" (String values):
 * action com.xiaomi.mipush.MESSAGE_ARRIVED means its notification was shown, boolean extra
 * "notified" true means its notification was clicked, else it is a pass-through message.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if (command != null) {
            MiPushCommandMessage result = new MiPushCommandMessage(command,
                    intent.getLongExtra("resultCode", 0), intent.getStringExtra("reason"));
            if ("register".equals(command)) {
                onReceiveRegisterResult(context, result);
            }
            onCommandResult(context, result);
            return;
        }
        Map<String, String> extra = new HashMap<>();
        Bundle bundle = intent.getBundleExtra("extra");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extra.put(key, bundle.getString(key));
            }
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("messageId"),
                intent.getStringExtra("title"), intent.getStringExtra("description"),
                intent.getStringExtra("content"), extra);
        if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (intent.getBooleanExtra("notified", false)) {
            onNotificationMessageClicked(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
