// Stand-in for Aliyun push (not served by any registry here): binds the push account; no push cloud here, so it is logged only.
package com.alibaba.sdk.android.push;

import android.util.Log;

public class CloudPushService {
    private static final String TAG = "CloudPushService";

    public void bindAccount(String account) {
        Log.d(TAG, "bindAccount: " + account);
    }

    public void unBindAccount() {
        Log.d(TAG, "unBindAccount");
    }
}
