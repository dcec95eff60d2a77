package com.zenvivo.convenient.activity.util;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

/**
 * Base of the screens a push notice opens: the notice reaches onSysNoticeOpened during onCreate.
 * Tracked by MyActivityManager while alive.
 */
public class PushBaseActivity extends AndroidPopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        MyActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Starts the activity of the class, with no extras.
     */
    protected void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
