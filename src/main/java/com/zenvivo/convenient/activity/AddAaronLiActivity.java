/*
 * Lets the user pick a start and end time for a do-not-disturb period and save it both to the
 * server and to a local table. onCreate builds the 24 hour and 60 minute option lists, binds the
 * views, then builds one shared two-column picker. The start and end rows both open that picker,
 * and the STARTEND flag tells its select callback which TextView to fill. Saving checks that both
 * times are set, that start comes before end and that the range does not meet any locally stored
 * period, then posts the range with a signed key. On code 101 the record the server returns is
 * inserted through the helper that findAll stored.
 */
package com.zenvivo.convenient.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.AaronLiTime;
import com.zenvivo.convenient.activity.base.AddAaronLiTime;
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
import java.util.Calendar;
import java.util.List;

public class AddAaronLiActivity extends MBaseActivity implements View.OnClickListener {

    private static final String TAG = "AddAaronLiActivity";

    /**
     * Built once in initCustomOptionPicker and reused for both start and end selection, so onClick
     * can only show it after onCreate has finished.
     */
    private OptionsPickerView pvCustomOptions;
    /**
     * 判断是开始还是结束时间
     * true : 开始
     * false : 结束
     */
    private boolean STARTEND;
    /**
     * Assigned in findAll; the save callback later uses it to insert the new record, which works
     * because the save path calls findAll before posting.
     */
    private AaronLiHelper aaronLiHelper;
    private boolean startType = false;//开始时间启用标志
    private boolean endType = false;//结束时间启用标志
    private Calendar mCalendar;
    private int hourOfDays;
    private int minutes;
    /**
     * Index i holds the value i with a two-digit label, so the picker's option indices map
     * straight to hours and minutes.
     */
    private List<HourModel> hour;
    private List<MinuteModel> minute;
    private TextView start_time;
    private TextView end_time;
    private TextView timeset;
    private ToastCommom toastCommom;

    /**
     * 初始化自定义样式选择器
     */
    private void initCustomOptionPicker() {
        // The select callback reads the chosen row of each column and writes HH:mm into the start
        // or end field, depending on STARTEND as set by onClick just before show(). For options1 =
        // 7 and option2 = 5 the text becomes 07:05.
        pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                LogUtils.d(TAG, "onOptionsSelect: options1 = " + options1);
                LogUtils.d(TAG, "onOptionsSelect: option2 = " + option2);
                String startHour = hour.get(options1).getPickerViewText();
                String startMinutes = minute.get(option2).getPickerViewText();
                if(STARTEND){
                    start_time.setText(startHour+":"+startMinutes);
                } else {
                    end_time.setText(startHour+":"+startMinutes);
                }
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.iv_cancel);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the current wheel positions to the select
                                // callback above before the dialog closes; cancel only dismisses
                                // and leaves the field unchanged.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomOptions.dismiss();
                            }
                        });

                    }
                })
                .isDialog(true)
                .build();
        // Needs hour and minute already filled, so initData must run before this; setNPicker gives
        // two independent columns rather than linked ones.
        pvCustomOptions.setNPicker(hour,minute);
    }

    private void initData() {
        hour = new ArrayList<HourModel>();
        mCalendar = Calendar.getInstance();
        hourOfDays = mCalendar.get(Calendar.HOUR_OF_DAY);
        minutes = mCalendar.get(Calendar.MINUTE);
        for (int i = 0; i < 24; i++) {
            // Values below 10 get a leading zero, so 5 becomes "05" and every label has two
            // digits. The numeric comparison in onClick depends on this: "08:05" gives 805, while
            // an unpadded "8:5" would give 85.
            if (i < 10) {
                StringBuffer stringBuffer = new StringBuffer();
                hour.add(new HourModel(i,stringBuffer.append(0).append(i) + ""));
            } else {
                hour.add(new HourModel(i, i + ""));
            }
        }
        minute = new ArrayList<MinuteModel>();
        for(int i = 0;i<60;i++){
            if(i < 10){
                StringBuffer stringBuffer = new StringBuffer();
                minute.add(new MinuteModel(i,stringBuffer.append(0).append(i)+""));
            }else{
                minute.add(new MinuteModel(i,i+""));
            }
        }
    }

    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(this);
        findViewById(R.id.rl_start_time).setOnClickListener(this);
        findViewById(R.id.rl_end_time).setOnClickListener(this);
        findViewById(R.id.aaron_li_time_save).setOnClickListener(this);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
    }

    /**
     * 数据库中查询
     * return 勿扰防护时间列表
     */
    public List<AaronLiTime.DataEntity> findAll() {

        aaronLiHelper = App.getAaronLiHelper();
        // Reads every stored do-not-disturb row and copies each row's STARTTIME, ENDTIME and
        // STATUS strings into a new entity in cursor order. The cursor is closed before returning,
        // and an empty table yields an empty list.
        Cursor c = aaronLiHelper.findAll();
        List<AaronLiTime.DataEntity> list = new ArrayList<>();
        LogUtils.d(TAG, "findAll: list = " + list.size());
        int all = c.getCount();
        LogUtils.d(TAG, "findAll: all = " + all);
        for (int i = 0; i < all; i++) {
            if (c.moveToPosition(i)) {//游标是否移到指定位置
                AaronLiTime.DataEntity dataEntity = new AaronLiTime.DataEntity();
                LogUtils.e(TAG, "findAll: STARTTIME = " + c.getString(c.getColumnIndex("STARTTIME")));
                LogUtils.e(TAG, "findAll: ENDTIME = " + c.getString(c.getColumnIndex("ENDTIME")));
                LogUtils.e(TAG, "findAll: STATUS =" + c.getString(c.getColumnIndex("STATUS")));
                dataEntity.setSTARTTIME(c.getString(c.getColumnIndex("STARTTIME")));
                dataEntity.setENDTIME(c.getString(c.getColumnIndex("ENDTIME")));
                dataEntity.setSTATUS(c.getString(c.getColumnIndex("STATUS")));
                list.add(dataEntity);
            }
        }
        c.close();
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regis_back:
                finish();
                break;
            case R.id.rl_start_time:
                // Records which field the shared picker should fill, before showing it.
                STARTEND = true;
                pvCustomOptions.show();
                break;
            case R.id.rl_end_time:
                STARTEND = false;
                pvCustomOptions.show();
                break;
            case R.id.aaron_li_time_save:
                // Both fields start empty and only the picker fills them, so empty text means that
                // time was never chosen.
                String start_times = start_time.getText().toString().trim();
                String end_times = end_time.getText().toString().trim();
                if( start_times.equals("")){
                    toastCommom.ToastShow(AddAaronLiActivity.this, null, getString(R.string.start_time));
                    return;
                }
                if( end_times.equals("")){
                    toastCommom.ToastShow(AddAaronLiActivity.this, null, getString(R.string.end_time));
                    return;
                }
                // Removing the colon turns HH:mm into a number that orders like the time of day,
                // e.g. "08:30" becomes 830 and "17:45" becomes 1745. Equal or reversed times are
                // rejected, so a range cannot wrap past midnight.
                int starts = Integer.parseInt(start_times.replace(":",""));
                int ends = Integer.parseInt(end_times.replace(":",""));
                if(starts >= ends){
                    toastCommom.ToastShow(AddAaronLiActivity.this, null, getString(R.string.time_difference));
                    return ;
                }
                List<AaronLiTime.DataEntity> list = findAll();

                // 与已有时间段重叠则不允许添加
                for(int i =0;i<list.size();i++){
                    // Stored times are converted the same way. The three cases catch a new start
                    // inside an existing range, a new end inside it, or a new range covering it.
                    // For an existing 900 to 1200 and a new 1100 to 1300, 1100 >= 900 and 1100 <
                    // 1200, so the add is refused.
                    int start = Integer.parseInt(list.get(i).getSTARTTIME().replace(":",""));
                    int end = Integer.parseInt(list.get(i).getENDTIME().replace(":",""));
                    Boolean check = starts >= start && starts < end || ends > start && ends <= end || starts < start && ends > end ;
                    if(check){
                        toastCommom.ToastShow(AddAaronLiActivity.this, null, getString(R.string.can_add_more));
                        return ;
                    }
                }

                // All checks so far used only local data; the server is contacted only when a
                // network is available.
                Boolean checkNetwork = CommMeth.checkNetworkState(getApplicationContext());
                if (checkNetwork.equals(false)) {
                    toastCommom.ToastShow(getApplicationContext(), null, getString(R.string.unavailable));
                    return;
                }
                String USERID = PrefrenceUtils.getStringUser("USERID",this);
                String timestamp = System.currentTimeMillis()+"";
                // FKEY is the MD5 of the user id, the current millisecond timestamp and a shared
                // key constant, and it is sent together with the same TIMESTAMP and USERID.
                String md5 = MD5Util.md5(USERID + timestamp + Variable.SECRETKEY);
                LogUtils.d(TAG, "onClick: USERID == "+USERID);
                LogUtils.d(TAG, "onClick: TIMESTAMP == "+timestamp);
                LogUtils.d(TAG, "onClick: FKEY == "+md5);
                LogUtils.d(TAG, "onClick: STARTTIME == "+start_times);
                LogUtils.d(TAG, "onClick: ENDTIME == "+end_times);
                RequestParams requestParams = new RequestParams("https://api.service.example/appMobile/addMyNoDisturbTime.do");
                requestParams.addBodyParameter("FKEY",md5);
                requestParams.addBodyParameter("TIMESTAMP",timestamp);
                requestParams.addBodyParameter("STARTTIME",start_times);
                requestParams.addBodyParameter("ENDTIME",end_times);
                requestParams.addBodyParameter("USERID",USERID);
                // The post runs asynchronously: onClick returns at once, and the callbacks below
                // handle the outcome.
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failure only shows a toast, so the screen stays open for another try.
                        toastCommom.ToastShow(AddAaronLiActivity.this, null, getString(R.string.request_failed));
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        if (result != null) {
                            LogUtils.d(TAG, "result = " + result);
                            AddAaronLiTime aaronLiTime = DataPaser.json2Bean(result, AddAaronLiTime.class);
                            LogUtils.d(TAG, "OnResponse: aaronLiTime = " + aaronLiTime);
                            if (aaronLiTime != null) {
                                // The server message is shown for any parsed reply, and the screen
                                // closes whether or not the code is 101; only 101 stores the
                                // returned record locally.
                                toastCommom.ToastShow(AddAaronLiActivity.this, null, aaronLiTime.getMsg());
                                if(aaronLiTime.getCode().equals("101")){
                                    // Like the pause and resume calls, this analytics event is
                                    // sent only when the privacy preference is true.
                                    if (App.sql.getBoolean("privacy",false)){
                                        MobclickAgent.onEvent(AddAaronLiActivity.this, "AddNoDisturbTime");
                                    }
                                    AddAaronLiTime.DataEntity aaronLi = aaronLiTime.getData();
                                    LogUtils.d(TAG, "OnResponse: " + " = " + aaronLi.getSTATUS());
                                    LogUtils.d(TAG, "OnResponse: " + " = " + aaronLi.getSTARTTIME());
                                    LogUtils.d(TAG, "OnResponse: " + " = " + aaronLi.getENDTIME());
                                    LogUtils.d(TAG, "OnResponse: " + " = " + aaronLi.getRID());
                                    // Stores the server's values, including its RID, so later
                                    // findAll calls see this range in the overlap check.
                                    aaronLiHelper.add(aaronLi.getSTATUS(),
                                            aaronLi.getSTARTTIME(),aaronLi.getENDTIME(),aaronLi.getRID());
                                    LogUtils.d(TAG, "OnResponse: 添加成功");
                                }
                                finish();
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate: 新增勿扰时间界面");
        toastCommom = ToastCommom.createToastConfig();
        setContentView(R.layout.activity_add_aaron_li);
        // Order matters: the picker built last needs the lists from initData, and onClick needs
        // the views from initView.
        initData();
        initView();
        initCustomOptionPicker();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (App.sql.getBoolean("privacy",false)) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (App.sql.getBoolean("privacy",false)) {
            MobclickAgent.onResume(this);
        }
    }
}
