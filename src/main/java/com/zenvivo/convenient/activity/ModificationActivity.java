/*
 * Edits one do-not-disturb time slot; its rid, status and current times arrive as intent extras.
 * Two TextViews hold the start and end as "HH:mm", and one shared hour/minute picker writes into
 * whichever view STARTEND selects. Saving checks that start precedes end and that the slot
 * overlaps no other slot in the local AaronLiHelper table, then posts a signed request. On code
 * "101" the local row is replaced and the handler toasts and finishes; otherwise it toasts a
 * failure. initData must run before initCustomOptionPicker, because the picker is given the hour
 * and minute lists.
 */
package com.zenvivo.convenient.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.AaronLiTime;
import com.zenvivo.convenient.activity.base.BaseModel;
import com.zenvivo.convenient.activity.base.HourModel;
import com.zenvivo.convenient.activity.base.MinuteModel;
import com.zenvivo.convenient.activity.util.MBaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.AaronLiHelper;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.utils.DataPaser;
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
 * 功能: 修改免打扰时间
 */

public class ModificationActivity extends MBaseActivity implements View.OnClickListener {

    public static final String TAG = "ModificationActivity";

    /**
     * Local database helper taken from App in onCreate; findAll reads its rows for the overlap
     * check and onSuccess rewrites this slot's row.
     */
    private AaronLiHelper aaronLiHelper;

    private TextView start_time;
    private TextView end_time;
    private OptionsPickerView pvCustomOptions;
    private List<HourModel> hour;
    private List<MinuteModel> minute;

    //x选择的是开始时间 或者 结束时间
    private boolean STARTEND;
    //x开始时间
    private String startTime;
    //x结束时间
    private String endTime;
    /**
     * Server id of the slot being edited, kept as the intent string: it is parsed to int for the
     * local table and sent unchanged in the request and in the FKEY signature.
     */
    private String rid;
    //x状态
    private String status;
    //x处理操作的UI操作
    private Handler handler = new Handler() {
        // Network callbacks send 1 for success or 2 for failure. Success toasts and closes the
        // screen; failure only toasts, leaving the screen open so the user can save again.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    //x显示消息
                    ToastCommom.createToastConfig().ToastShow(getApplicationContext(), null, getString(R.string.update_successfully));
                    finish();
                    break;
                }
                case 2: {
                    ToastCommom.createToastConfig().ToastShow(getApplicationContext(), null, getString(R.string.submit_bug));
                    break;
                }
            }
        }
    };

    //初始化自定义的选择器
    private void initCustomOptionPicker() {//条件选择器初始化，自定义布局
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {//返回的分别是三个级别的选中位置
                LogUtils.d(TAG, "onOptionsSelect: options1 = " + options1);
                LogUtils.d(TAG, "onOptionsSelect: option2 = " + option2);
                // Indexes equal values because initData builds both lists from 0 upward: options1
                // 9 and option2 5 give "09" and "05", shown as "09:05".
                String Hpp = hour.get(options1).getPickerViewText();
                String Mpp = minute.get(option2).getPickerViewText();
                // STARTEND was set by the row the user tapped, so the single picker fills
                // whichever field opened it.
                if (STARTEND) {
                    LogUtils.d(TAG, "onOptionsSelect: 开始时间 = " + Hpp + ":" + Mpp);
                    start_time.setText(Hpp + ":" + Mpp);
                } else {
                    LogUtils.d(TAG, "onOptionsSelect: 结束时间 = " + Hpp + ":" + Mpp);
                    end_time.setText(Hpp + ":" + Mpp);
                }

            }
        }).setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);//完成选择时间
                final TextView tvCancel = (TextView) v.findViewById(R.id.iv_cancel);//取消选择时间
                tvFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData makes the picker report its current wheel positions to
                        // onOptionsSelect; cancel only dismisses, leaving the text unchanged.
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomOptions.dismiss();
                    }
                });
            }
        }).isDialog(true).build();
        // Two separate columns, hours then minutes, so any hour can pair with any minute.
        pvCustomOptions.setNPicker(hour, minute);
    }

    //创建数据 小时 分钟
    private void initData() {
        hour = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Values below 10 get a leading zero, so every hour label has two digits, e.g. 7
            // becomes "07".
            if (i < 10) {
                StringBuffer buffer = new StringBuffer();
                hour.add(new HourModel(i, buffer.append(0).append(i) + ""));
            } else {
                hour.add(new HourModel(i, i + ""));
            }
        }

        minute = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            // Two-digit minutes make the colon-stripped number order like the time of day: "10:05"
            // gives 1005, while an unpadded "10:5" would give 105.
            if (i < 10) {
                StringBuffer buffer = new StringBuffer();
                minute.add(new MinuteModel(i, buffer.append(0).append(i) + ""));
            } else {
                minute.add(new MinuteModel(i, i + ""));
            }
        }
    }


    //初始化控件
    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(this);
        findViewById(R.id.rl_start_time).setOnClickListener(this);
        findViewById(R.id.rl_end_time).setOnClickListener(this);
        findViewById(R.id.aaron_li_time_save).setOnClickListener(this);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
    }

    //获得集合
    public List<AaronLiTime.DataEntity> findAll() {
        // Copies STARTTIME, ENDTIME, STATUS and RID of every stored slot into entities, skipping
        // the row whose RID equals rid, so the slot being edited is not compared with its own old
        // times.
        List<AaronLiTime.DataEntity> list = new ArrayList<AaronLiTime.DataEntity>();

        Cursor c = aaronLiHelper.findAll();
        LogUtils.d(TAG, "findAll: list = " + list.size());
        int all = c.getCount();
        LogUtils.d(TAG, "findAll: all = " + all);
        for (int i = 0; i < all; i++) {
            if (c.moveToPosition(i)) {
                AaronLiTime.DataEntity dataEntity = new AaronLiTime.DataEntity();
                dataEntity.setSTARTTIME(c.getString(c.getColumnIndex("STARTTIME")));
                dataEntity.setENDTIME(c.getString(c.getColumnIndex("ENDTIME")));
                dataEntity.setSTATUS(c.getString(c.getColumnIndex("STATUS")));
                dataEntity.setRID(c.getInt(c.getColumnIndex("RID")));
                if (dataEntity.getRID() != Integer.parseInt(rid)) {
                    list.add(dataEntity);
                }
            }
        }
        // The cursor is closed once all rows are copied; the returned list no longer depends on
        // it.
        c.close();
        return list;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regis_back: {
                finish();
                break;
            }
            case R.id.rl_start_time: {
                // Marks the start field as the target before the shared picker opens; the end-time
                // case below sets false.
                STARTEND = true;
                pvCustomOptions.show();
                break;
            }
            case R.id.rl_end_time: {
                STARTEND = false;
                pvCustomOptions.show();
                break;
            }
            case R.id.aaron_li_time_save: {
                //x开始时间
                startTime = start_time.getText().toString().trim();
                //x结束时间
                endTime = end_time.getText().toString().trim();
                //x检查网络
                if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
                    ToastCommom.createToastConfig().ToastShow(getApplicationContext(), null, getString(R.string.unavailable));
                    return;
                }
                //x转化为数字
                int s = Integer.parseInt(startTime.replace(":", ""));
                // Removing the colon turns "HH:mm" into a number: "08:30" becomes 830 and "17:45"
                // becomes 1745. The check below then rejects reversed slots and slots whose start
                // equals the end.
                int e = Integer.parseInt(endTime.replace(":", ""));

                //x开始时间不能晚于结束时间
                if (s >= e) {
                    //x时间差
                    ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.time_difference));
                    return;
                }
                // Other slots only; the edited one is left out by findAll.
                List<AaronLiTime.DataEntity> list = findAll();
                for (int i = 0; i < list.size(); i++) {
                    AaronLiTime.DataEntity dataEntity = list.get(i);
                    int sstart = Integer.parseInt(dataEntity.getSTARTTIME().replace(":", ""));
                    int send = Integer.parseInt(dataEntity.getENDTIME().replace(":", ""));
                    LogUtils.e(TAG, "onClick: dataEntity.getRID(); = " + dataEntity.getRID());
                    LogUtils.e(TAG, "onClick: Integer.parseInt(rid) = " + Integer.parseInt(rid));
                    // Overlap is found when the new start lies in an existing slot, the new end
                    // lies in it, or the new slot encloses it. Example: new 08:30–10:00 (830,
                    // 1000) against existing 09:00–11:00 (900, 1100) matches the second test,
                    // since 1000 > 900 and 1000 <= 1100. Touching edges pass: new 11:00–12:00
                    // starts at 1100, which is not < 1100.
                    if ((s >= sstart && s < send) || (e > sstart && e <= send) || (s < sstart && e > send)) {
                        ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.repeat_to_add));
                        return;
                    }
                }
                //x检查网络
                if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
                    ToastCommom.createToastConfig().ToastShow(getApplicationContext(), null, getString(R.string.unavailable));
                    return;
                }
                // The user id stored in preferences at login is sent as USERID.
                String user = PrefrenceUtils.getStringUser("USERID", this);

                RequestParams requestParams = new RequestParams("https://api.community-service.example/appMobile/editMyNoDisturbTime.do");
                requestParams.setConnectTimeout(10 * 1000);
                //x设置时间戳
                String timestamp = System.currentTimeMillis() + "";
                // FKEY is the MD5 of rid, timestamp and Variable.SECRETKEY joined in that order,
                // and TIMESTAMP sends the same timestamp string.
                String fKey = rid + timestamp + Variable.SECRETKEY;
                String fkey = MD5Util.md5(fKey);
                requestParams.addBodyParameter("TIMESTAMP", timestamp);
                requestParams.addBodyParameter("FKEY", fkey);
                requestParams.addBodyParameter("RID", rid);
                requestParams.addBodyParameter("USERID", user);
                requestParams.addBodyParameter("STARTTIME", startTime);
                requestParams.addBodyParameter("ENDTIME", endTime);
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (result != null) {
                            LogUtils.d(TAG, "result = " + result);
                            BaseModel baseModel = DataPaser.json2Bean(result, BaseModel.class);
                            // Code "101" counts as success; any other code goes to the failure
                            // toast.
                            if (baseModel.getCode().equals("101")) {

                                // The row is deleted and re-added with the same rid and the
                                // original status, so later overlap checks see the new times
                                // without reloading from the server.
                                aaronLiHelper.deleteById(Integer.parseInt(rid));
                                aaronLiHelper.add(status, startTime, endTime, Integer.parseInt(rid));
                                // Results go through handler, which was created on the main
                                // thread, so the toast and finish run there.
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }

                    // On error, the failure toast appears and the screen stays open.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modification);
        // Must be set before any save, since findAll and onSuccess use it.
        aaronLiHelper = App.getAaronLiHelper();
        initView();
        initData();
        Intent intent = getIntent();
        // rid has to be a numeric string: findAll and onSuccess parse it with Integer.parseInt.
        rid = intent.getStringExtra("rid");
        LogUtils.e(TAG, "onCreate: rid = " + rid);
        status = intent.getStringExtra("status");
        // The fields start with the slot's current times; saving reads them back, so an unchanged
        // slot is resent as it was.
        start_time.setText(intent.getStringExtra("starttime"));
        end_time.setText(intent.getStringExtra("endtime"));
        // Built last because setNPicker needs the lists that initData filled.
        initCustomOptionPicker();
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
