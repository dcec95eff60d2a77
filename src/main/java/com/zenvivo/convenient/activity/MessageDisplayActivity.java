/*
 * Shows one notice chosen in MessageActivity: onCreate reads the Message stored under the "rsmsg"
 * extra and puts its title, creation date and remark text into the three views. Analytics session
 * tracking in onPause and onResume runs only when the "privacy" flag in App.sql is true.
 */
package com.zenvivo.convenient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.Message;
import com.zenvivo.convenient.activity.util.MBaseActivity;
import com.zenvivo.convenient.app.App;

/**
 * 功能: 公告具体展示
 */

public class MessageDisplayActivity extends MBaseActivity {

    private TextView message_title;
    private TextView message_time;
    private EditText message_content;

    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener((view) -> finish());
        message_title = (TextView) findViewById(R.id.message_title);
        message_time = (TextView) findViewById(R.id.message_time);
        message_content = (EditText) findViewById(R.id.message_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_display);
        initView();
        Intent intent = getIntent();
        // m is used without a null check, so this screen needs the "rsmsg" extra holding a
        // Message, as MessageActivity supplies when a row is tapped.
        Message m = (Message) intent.getSerializableExtra("rsmsg");
        message_title.setText(m.getNOTICETITLE());
        message_time.setText(m.getCREDATE());
        message_content.setText(m.getREMARK());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onResume(this);
        }
    }


}
