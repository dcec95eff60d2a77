package com.zenvivo.convenient.activity.util;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's list and form screens: tracked by MyActivityManager while alive.
 */
public class MBaseActivity extends FragmentActivity {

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
}
