/*
 * Lists the stored devices in a grid and opens live monitoring for one that is online. onCreate
 * reads every row from the KeyCaseHelper into list, sorts it by state in descending text order,
 * and hands it with the screen width to MonitorAdapter, with this activity as the click listener.
 * A click on a device whose state is "T" sends a monitoring message, starts YZYUtil.monitor for
 * its alias and opens MonitorVideoActivity. Any other state only shows a not-online toast.
 */
package com.zenvivo.convenient.yzy.video;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.MonitorAdapter;
import com.zenvivo.convenient.activity.base.KeyCaseOpen;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.KeyCaseHelper;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.yzy.YZYUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 显示所有可监控设备
 */
public class MonitorActivity extends BaseActivity implements MonitorAdapter.OnItemClickListener {
    private GridView monitor_lv;
    private static final String TAG = "MonitorActivity";
    private KeyCaseHelper keyCaseHelper;
    private List<KeyCaseOpen> list;
    private int mScreenWidth;

    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        monitor_lv = findViewById(R.id.monitor_lv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elevator);
        // The analytics event is sent only when the stored "privacy" preference is true; a missing
        // key counts as false.
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onEvent(this, "Monitor");
        }
        keyCaseHelper = App.getKeyCaseHelper();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
        initView();
        // findAllEquipment must run before the sort because it creates list; its return value is
        // that same list.
        findAllEquipment();
        // Sorted in descending order by state, so with "T" against "F", the "T" rows come first.
        Collections.sort(list, new order());
        MonitorAdapter adapter = new MonitorAdapter(this, list, mScreenWidth);
        monitor_lv.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private List<KeyCaseOpen> findAllEquipment() {
        LogUtils.e(TAG, "initWebio: ");
        Cursor cursor = keyCaseHelper.findAll();
        list = new ArrayList<>();
        // The count is read once; rows where moveToPosition fails are skipped rather than ending
        // the loop.
        for (int i = 0, count = cursor.getCount(); i < count; i++) {
            if (cursor.moveToPosition(i)) {
                KeyCaseOpen keyCaseOpen = new KeyCaseOpen();
                // Columns are looked up by name for each row, and every value is stored as a
                // string.
                keyCaseOpen.setALIAS(cursor.getString(cursor.getColumnIndex("ALIAS")));
                keyCaseOpen.setLOCKNAME(cursor.getString(cursor.getColumnIndex("LOCKNAME")));
                keyCaseOpen.setSTATE(cursor.getString(cursor.getColumnIndex("STATE")));
                keyCaseOpen.setLOCKID(cursor.getString(cursor.getColumnIndex("LOCKID")));
                keyCaseOpen.setVISITPWD(cursor.getString(cursor.getColumnIndex("VISITPWD")));
                list.add(keyCaseOpen);
            }
        }
        // The cursor is closed after every row has been copied into KeyCaseOpen objects, so the
        // list does not depend on it.
        cursor.close();
        return list;
    }

    @Override
    public void onItemClick(String alias, String lockName, String state, String lockId) {
        // Only the exact string "T" counts as online; any other value, including lowercase "t",
        // gets the toast.
        if (state.equals("T")) {
            // The message is sent before monitoring starts and the video screen opens; the same
            // alias goes to both calls and to the video screen.
            YZYUtil.outgoingMessage(alias, Variable.monitoring, "0000000000");
            YZYUtil.monitor(alias);
            Intent intent = new Intent(MonitorActivity.this, MonitorVideoActivity.class);
            // The extra keys here are lowercase: "alias", "lockname" and "lockid".
            intent.putExtra("alias", alias);
            intent.putExtra("lockname", lockName);
            intent.putExtra("lockid", lockId);
            startActivity(intent);
        } else {
            ToastCommom.createToastConfig().ToastShow(MonitorActivity.this, null,
                    getString(R.string.the_device_not_online));
        }
    }

    public class order implements Comparator<KeyCaseOpen> {
        @Override
        public int compare(KeyCaseOpen o1, KeyCaseOpen o2) {
            // o2 is compared with o1, which gives descending order; states are compared as plain
            // strings, case-sensitively.
            return o2.getSTATE().compareTo(o1.getSTATE());
        }

    }

}
