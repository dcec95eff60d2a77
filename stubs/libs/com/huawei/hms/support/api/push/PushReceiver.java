// Stand-in for Huawei HMS Push 2.x (not served by any registry here): a receiver that turns a delivered push intent into the HMS callbacks.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Action com.huawei.android.push.intent.REGISTRATION carries either boolean extra "pushState"
 * or the token in "deviceToken"; ...RECEIVE carries the message bytes in "msgData"; ...CLICK is a
 * tapped notification, whose extras (the payload under "pushMsg") go to onEvent.
 */
public class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = intent.getAction();
        if ("com.huawei.android.push.intent.REGISTRATION".equals(action)) {
            if (extras.containsKey("pushState")) {
                onPushState(context, extras.getBoolean("pushState"));
            } else {
                onToken(context, extras.getString("deviceToken"), extras);
            }
        } else if ("com.huawei.android.push.intent.RECEIVE".equals(action)) {
            onPushMsg(context, extras.getByteArray("msgData"), extras);
        } else if ("com.huawei.android.push.intent.CLICK".equals(action)) {
            onEvent(context, Event.NOTIFICATION_OPENED, extras);
        }
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    /** Passes the message on with the token from "deviceToken"; true means it was handled. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        onPushMsg(context, msg, extras.getString("deviceToken"));
        return true;
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    public void onToken(Context context, String token) {
    }
}
