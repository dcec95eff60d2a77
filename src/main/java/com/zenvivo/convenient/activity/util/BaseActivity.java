package com.zenvivo.convenient.activity.util;

import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's screens: tracked by MyActivityManager while alive (MBaseActivity), and opens
 * other screens.
 */
public class BaseActivity extends MBaseActivity {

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
