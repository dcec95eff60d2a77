/*
 * Shows the about page with a back button and a version line. The version comes from
 * Start_Main.getVersion and is filled into the placeholder of the screens_about_version string.
 */
package com.zenvivo.convenient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.util.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.regis_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView about_us_version = (TextView) findViewById(R.id.about_us_version);
        about_us_version.setText(getString(R.string.screens_about_version, Start_Main.getVersion(this)));
    }
}
