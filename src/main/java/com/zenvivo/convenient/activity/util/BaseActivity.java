package com.zenvivo.convenient.activity.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: tracked by MyActivityManager while alive.
 */
public class BaseActivity extends FragmentActivity {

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

    protected void setClass(Context context, Class<?> cls) {
        startActivity(new Intent(context, cls));
    }
}
