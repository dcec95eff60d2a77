/*
 * Lets the user issue a temporary guest pass that lasts a chosen number of hours. On start it
 * reads each row findAll returns from the local KeyCaseHelper database into KeyCaseOpen objects
 * and lists them, and it leaves at once if there are none. Submitting checks the hours, the
 * network and the unit id, then posts an FKEY-signed request and closes the screen when the server
 * answers code 101. A second button opens the guest password record, but only when the saved user
 * STATE allows it.
 */
package com.zenvivo.convenient.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.TheEquipment;
import com.zenvivo.convenient.activity.base.BaseModel;
import com.zenvivo.convenient.activity.base.KeyCaseOpen;
import com.zenvivo.convenient.activity.util.MBaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.db.KeyCaseHelper;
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
 * <p>说明：添加临时通行时间（小时）</p>
 */
public class AddVisitorsToTrafficActivity extends MBaseActivity implements
        View.OnClickListener {
    private static final String TAG = "AddVisitorsToTrafficActivity";
    private ToastCommom toastCommom;
    private EditText available_time;//可使用时间
    private KeyCaseHelper keyCaseHelper;
    private ListView the_equipment;
    /**
     * Holds the rows from the last initWebio call; the same list object is handed to the adapter.
     */
    private List<KeyCaseOpen> list;

    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(this);
        findViewById(R.id.tv_sumbut).setOnClickListener(this);
        findViewById(R.id.record).setOnClickListener(this);

        available_time = (EditText) findViewById(R.id.available_time);
        the_equipment = (ListView) findViewById(R.id.the_equipment);
        List<KeyCaseOpen> keyCaseOpen = initWebio();
        //没有设备，则提示并退出
        if (keyCaseOpen.size() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastCommom.createToastConfig().ToastShow(AddVisitorsToTrafficActivity.this, null, getString(R.string.no_host_equipment));
                }
            });
            // finish() only takes effect after onCreate returns, so the adapter below is still set
            // on the empty list.
            finish();
        }
        TheEquipment theEquipment = new TheEquipment(keyCaseOpen, this);
        the_equipment.setAdapter(theEquipment);
    }

    /**
     * Copies five columns of each row (ALIAS, STATE, LOCKNAME, LOCKID, VISITPWD) into new
     * KeyCaseOpen objects and closes the cursor before returning, so callers never hold it; a row
     * that moveToPosition cannot reach is skipped.
     */
    private List<KeyCaseOpen> initWebio() {
        LogUtils.e(TAG, "initWebio: ");
        Cursor cursor = keyCaseHelper.findAll();
        list = new ArrayList<KeyCaseOpen>();
        for (int i = 0, count = cursor.getCount(); i < count; i++) {
            if (cursor.moveToPosition(i)) {
                KeyCaseOpen model = new KeyCaseOpen();
                model.setALIAS(cursor.getString(cursor.getColumnIndex("ALIAS")));
                model.setSTATE(cursor.getString(cursor.getColumnIndex("STATE")));
                model.setLOCKNAME(cursor.getString(cursor.getColumnIndex("LOCKNAME")));
                model.setLOCKID(cursor.getString(cursor.getColumnIndex("LOCKID")));
                model.setVISITPWD(cursor.getString(cursor.getColumnIndex("VISITPWD")));
                list.add(model);
            }
        }
        cursor.close();
        return list;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regis_back:
                finish();
                break;
            case R.id.tv_sumbut:
                String AvailableTime = available_time.getText().toString().trim();
                // A blank field means the default of 2 hours, and the value is then range-checked:
                // 0 and anything over 12 are refused with the significant_digits toast, so "13" is
                // rejected while "5" is sent as HOUR=5.
                if (AvailableTime.equals("")) {
                    AvailableTime = "2";
                }
                if (!AvailableTime.equals("")) {
                    int time = Integer.parseInt(AvailableTime);
                    if (time == 0 || time > 12) {
                        toastCommom.ToastShow(this, null, getString(R.string.significant_digits));
                        return;
                    }
                }


                // The network check's result is turned into text, so only the exact string "false"
                // stops the request.
                String state = CommMeth.checkNetworkState(getApplicationContext()) + "";
                if (state.equals("false")) {
                    toastCommom.ToastShow(getApplicationContext(), null,
                            getString(R.string.unavailable));
                    return;
                }

                String timestamp = System.currentTimeMillis() + "";
                String UserID = PrefrenceUtils.getStringUser("USERID", this);
                String UnitId = PrefrenceUtils.getStringUser("UNITID", this);
                // A missing, "0" or empty unit id means no host equipment is bound, so no request
                // is sent.
                if (UnitId == null || UnitId.equals("0") || UnitId.equals("")) {
                    ToastCommom.createToastConfig().ToastShow(AddVisitorsToTrafficActivity.this, null, getString(R.string.no_host_equipment));
                    return;
                }
                // FKEY is the MD5 of user id, this timestamp and the shared key in that order; the
                // same timestamp is sent as TIMESTAMP with it.
                String fkey = MD5Util.md5(UserID + timestamp + Variable.SECRETKEY);
                final String url = "https://api.yunjiangkj.com/appMobile/reduceGuestPassword.do";
                RequestParams addTranequipmentEntity = new RequestParams(url);
                addTranequipmentEntity.addBodyParameter("TIMESTAMP", timestamp);
                addTranequipmentEntity.addBodyParameter("FKEY", fkey);
                addTranequipmentEntity.addBodyParameter("USERID", UserID);
                addTranequipmentEntity.addBodyParameter("UNITID", UnitId);
                addTranequipmentEntity.addBodyParameter("HOUR", AvailableTime);
                addTranequipmentEntity.setConnectTimeout(10000);
                x.http().post(addTranequipmentEntity, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (result != null) {
                            LogUtils.d(TAG, "result = " + result);
                            BaseModel json2Bean = DataPaser.json2Bean(result, BaseModel.class);
                            if (json2Bean != null) {
                                // On code 101 an analytics event is logged only if the stored
                                // privacy flag is true, then the server message is shown and the
                                // screen closes; other codes show the message and keep the screen
                                // open for another try.
                                if (json2Bean.getCode().equals("101")) {
                                    if (App.sql.getBoolean("privacy", false)) {
                                        MobclickAgent.onEvent(AddVisitorsToTrafficActivity.this, "AddGuestPassword");
                                    }
                                    toastCommom.ToastShow(AddVisitorsToTrafficActivity.this, null, json2Bean.getMsg());
                                    finish();
                                } else {
                                    toastCommom.ToastShow(AddVisitorsToTrafficActivity.this, null, json2Bean.getMsg());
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

                break;
            case R.id.record://临时密码记录

                // STATE "N" opens the guest password record and "H" shows the door-opening
                // prohibited toast; any other value does nothing.
                String s = PrefrenceUtils.getStringUser("STATE", this);
                //正常状态
                if (s.equals("N")) {
                    startActivity(new Intent(this, VisitorsToTrafficActivity.class));
                } else if (s.equals("H")) { //禁止开门
                    ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.prohibited_to_open_door));
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keyCaseHelper must be set before initView, because initView reads the database through
        // initWebio.
        keyCaseHelper = App.getKeyCaseHelper();
        toastCommom = ToastCommom.createToastConfig();
        setContentView(R.layout.activity_add_visitors_to_traffic);
        initView();
    }

    /**
     * Analytics session tracking here and in onResume runs only when the stored privacy flag is
     * true, matching the event gating in onClick.
     */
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
