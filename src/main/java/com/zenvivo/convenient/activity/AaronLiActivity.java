/*
 * Shows the user's do-not-disturb periods from the local AaronLi table and lets the user add,
 * edit, delete and switch each one on or off. Rows are read into one list that the adapter was
 * built with, and findAll refills that list in place and notifies the adapter. Delete and toggle
 * post to the server first, signed with TIMESTAMP and an MD5 FKEY, and change the local table and
 * reload only when the reply code is "101". Adding and editing happen in other screens. onResume
 * reloads on every return, and that reload is also the first one.
 */
package com.zenvivo.convenient.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.AaronLiAdapter;
import com.zenvivo.convenient.activity.base.AaronLiTime;
import com.zenvivo.convenient.activity.base.BaseModel;
import com.zenvivo.convenient.activity.util.MBaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.AaronLiHelper;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.ListViewCompat;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 免打扰时间列表
 */
public class AaronLiActivity extends MBaseActivity implements View.OnClickListener,
        AaronLiAdapter.OnSwitchStateChangeListener {

    private static final String TAG = "AaronLiActivity";

    /**
     * Database helper taken from App; every read and write of periods in this screen goes through
     * it.
     */
    private AaronLiHelper aaronLiHelper;
    private ListViewCompat aaron_li_list;
    private AaronLiAdapter mAdapter;
    // 列表数据, 与 AaronLi 表一致
    private List<AaronLiTime.DataEntity> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aaron_li);
        aaronLiHelper = App.getAaronLiHelper();
        findViewById(R.id.regis_back).setOnClickListener(this);
        findViewById(R.id.aaron_li_add).setOnClickListener(this);
        aaron_li_list = (ListViewCompat) findViewById(R.id.aaron_li_list);
        // The adapter gets the list that findAll refills. This activity is its switch listener, so
        // delete, edit and toggle callbacks arrive here with a row position.
        mAdapter = new AaronLiAdapter(list, this);
        mAdapter.setOnSwitchStateChangeListener(this);
        aaron_li_list.setAdapter(mAdapter);
    }

    /**
     * 从数据库重新读取勿扰时间列表
     */
    private void findAll() {
        // Cleared first so a reload replaces the rows instead of appending to them; the same list
        // object stays bound to the adapter.
        list.clear();
        // Each cursor row becomes one DataEntity. Columns are looked up by name, so the table must
        // keep these column names.
        Cursor c = aaronLiHelper.findAll();
        while (c.moveToNext()) {
            AaronLiTime.DataEntity dataEntity = new AaronLiTime.DataEntity();
            dataEntity.setSTARTTIME(c.getString(c.getColumnIndex("STARTTIME")));
            dataEntity.setENDTIME(c.getString(c.getColumnIndex("ENDTIME")));
            dataEntity.setSTATUS(c.getString(c.getColumnIndex("STATUS")));
            dataEntity.setRID(c.getInt(c.getColumnIndex("RID")));
            list.add(dataEntity);
        }
        c.close();
        LogUtils.d(TAG, "findAll: list = " + list.size());
        // Runs after the loop so the view redraws once per reload, also when the table is empty
        // and the list stays cleared.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regis_back:
                finish();
                break;
            case R.id.aaron_li_add:
                startActivity(new Intent(this, AddAaronLiActivity.class));
                break;
        }
    }

    /**
     * 删除
     */
    @Override
    public void setOnClickListener(int position) {
        // With no network nothing is sent and the local row is kept, so the table does not get
        // ahead of the server.
        if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
            ToastCommom.createToastConfig().ToastShow(getApplicationContext(), null, getString(R.string.unavailable));
            return;
        }
        // RID is read before the request and captured as final. The list can be reloaded before
        // the reply arrives, and the position may then point at another row.
        final int rid = list.get(position).getRID();
        String user = PrefrenceUtils.getStringUser("USERID", this);
        String timestamp = System.currentTimeMillis() + "";
        // FKEY is the MD5 of RID, timestamp and Variable.SECRETKEY joined as text. For RID 12 and
        // timestamp ts it hashes "12" + ts + key, and the same ts is sent as TIMESTAMP.
        String fkey = MD5Util.md5(rid + timestamp + Variable.SECRETKEY);
        RequestParams requestParams = new RequestParams("https://api.community-service.example/appMobile/delMyNoDisturbTime.do");
        requestParams.setConnectTimeout(10 * 1000);
        requestParams.addBodyParameter("RID", rid + "");
        requestParams.addBodyParameter("USERID", user);
        requestParams.addBodyParameter("TIMESTAMP", timestamp);
        requestParams.addBodyParameter("FKEY", fkey);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    LogUtils.d(TAG, "result = " + result);
                    BaseModel baseModel = DataPaser.json2Bean(result, BaseModel.class);
                    if (baseModel != null) {
                        // Only code "101" removes the local row and reloads. The server message is
                        // shown whatever the code is.
                        if (baseModel.getCode().equals("101")) {
                            aaronLiHelper.deleteById(rid);
                            findAll();
                        }
                        ToastCommom.createToastConfig().ToastShow(AaronLiActivity.this, null, baseModel.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 编辑
     */
    @Override
    public void setOnClickListenerCompile(int position) {
        // Passes the row's fields to the edit screen as string extras, with RID turned into text;
        // the list is refreshed by onResume when the user comes back.
        AaronLiTime.DataEntity dataEntity = list.get(position);
        Intent intent = new Intent(this, ModificationActivity.class);
        intent.putExtra("rid", dataEntity.getRID() + "");
        intent.putExtra("status", dataEntity.getSTATUS());
        intent.putExtra("starttime", dataEntity.getSTARTTIME());
        intent.putExtra("endtime", dataEntity.getENDTIME());
        startActivity(intent);
    }

    /**
     * 开启 / 关闭
     */
    @Override
    public void setOnSwitchState(int position) {
        if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
            ToastCommom.createToastConfig().ToastShow(getApplicationContext(), null, getString(R.string.unavailable));
            return;
        }
        AaronLiTime.DataEntity dataEntity = list.get(position);
        final int rid = dataEntity.getRID();
        // Flips the stored status: "T" becomes "F" and any other value becomes "T". For example, a
        // period stored as "F" is sent as "T".
        final String status = dataEntity.getSTATUS().equals("T") ? "F" : "T";
        String user = PrefrenceUtils.getStringUser("USERID", this);
        String timestamp = System.currentTimeMillis() + "";
        String fkey = MD5Util.md5(rid + timestamp + Variable.SECRETKEY);
        RequestParams requestParams = new RequestParams("https://api.community-service.example/appMobile/editMyNoDisturbTime.do");
        requestParams.setConnectTimeout(10 * 1000);
        requestParams.addBodyParameter("TIMESTAMP", timestamp);
        requestParams.addBodyParameter("FKEY", fkey);
        requestParams.addBodyParameter("RID", rid + "");
        requestParams.addBodyParameter("USERID", user);
        // Start and end times are sent unchanged, so the server gets the whole record with only
        // STATUS flipped.
        requestParams.addBodyParameter("STARTTIME", dataEntity.getSTARTTIME());
        requestParams.addBodyParameter("ENDTIME", dataEntity.getENDTIME());
        requestParams.addBodyParameter("STATUS", status);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    LogUtils.d(TAG, "result = " + result);
                    BaseModel baseModel = DataPaser.json2Bean(result, BaseModel.class);
                    if (baseModel != null) {
                        // On "101" the new status is written to the local row and the list is
                        // reloaded. Otherwise the table keeps the old status and the server
                        // message is shown.
                        if (baseModel.getCode().equals("101")) {
                            aaronLiHelper.update(status, rid);
                            findAll();
                        } else {
                            ToastCommom.createToastConfig().ToastShow(AaronLiActivity.this, null, baseModel.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics pause and resume are reported only once the "privacy" flag in App.sql is true.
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
        // 新增或修改后回到此界面时刷新
        findAll();
    }
}
