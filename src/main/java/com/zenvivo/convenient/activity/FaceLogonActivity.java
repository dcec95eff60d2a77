/*
 * Lets the user pick one active host device from the local device table and ask the server to
 * enable face registration for its door lock. onCreate reads the table through the shared
 * KeyCaseHelper and fills the FaceEquipment list, and the adapter's item callback stores the
 * chosen position, ALIAS and LOCKID in fields that the submit button later reads. Submitting posts
 * the lock ID with a timestamp and MD5 signature over xUtils. At the same time it sends the host
 * ALIAS a message with the user's saved mobile number through YZYIM. The chosen position is also
 * saved to preferences under FACELOGON, starting at -1 each time the screen opens.
 */
package com.zenvivo.convenient.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.FaceEquipment;
import com.zenvivo.convenient.activity.base.FaceAdapterBase;
import com.zenvivo.convenient.activity.base.FaceBase;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.KeyCaseHelper;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.utils.Util;
import com.zenvivo.convenient.yzy.YZYIM;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 人脸注册的界面
 */
public class FaceLogonActivity extends BaseActivity implements View.OnClickListener, FaceEquipment.OnRelativeLayout {
    private String TAG = "FaceLogonActivity";
    private ListView the_equipment;//设备集合
    private FaceEquipment adapter;//设备显示的适配器
    private KeyCaseHelper keyCaseHelper;//集中表格控制器
    private List<FaceAdapterBase> list;//设备数据集合
    /**
     * Index of the chosen row, -1 until the adapter reports a click.
     */
    private int position = -1;
    private String ALIAS = null;//主机设备
    private String LOCKID = null;//门锁ID
    private ToastCommom toastCommom;

    /**
     * Binds the back and submit buttons and closes the screen when no row in the table has state
     * T. finish() does not stop this method or onCreate, so the rest of onCreate still runs with
     * an empty list.
     */
    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(this);
        the_equipment = findViewById(R.id.the_equipment);
        findViewById(R.id.tv_sumbut).setOnClickListener(this);
        findViewById(R.id.regis_back).setOnClickListener(this);
        /**
         * 判断设备是不是  0
         */
        if (initWebio().size() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toastCommom.createToastConfig().ToastShow(FaceLogonActivity.this, null, getString(R.string.no_host_equipment));
                }
            });

            finish();
        }
    }

    /**
     * Rebuilds the list field from every row of the table, keeping only rows whose STATE is
     * exactly T and copying their ALIAS, LOCKNAME and LOCKID. The cursor is closed before
     * returning. Example: rows in states T, F, T give a two-item list in table order. Each call
     * makes a new list, so the one checked in initView and the one given to the adapter are
     * separate objects.
     */
    private List<FaceAdapterBase> initWebio() {

        LogUtils.e(TAG, "initWebio: ");
        Cursor cursor = keyCaseHelper.findAll();//集中表格控制器

        list = new ArrayList<>();//设备数据集合

        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (cursor.moveToPosition(i)) {
                FaceAdapterBase adapterBase = new FaceAdapterBase();
                /*
                  只取状态为 T 的设备
                 */
                if (cursor.getString(cursor.getColumnIndex("STATE")).equals("T")) {
                    adapterBase.setALIAS(cursor.getString(cursor.getColumnIndex("ALIAS")));
                    adapterBase.setLOCKNAME(cursor.getString(cursor.getColumnIndex("LOCKNAME")));
                    adapterBase.setLOCKID(cursor.getString(cursor.getColumnIndex("LOCKID")));//锁的ID号
                    list.add(adapterBase);
                    continue;
                }


            }

        }
        cursor.close();
        return list;
    }

    /*
    给服务器发送锁的ID 号
     */
    private void networkRequest() {

        // A lock must have been chosen through setOnItemClickListener; otherwise this only shows a
        // toast and sends nothing.
        if (LOCKID == null) {
            toastCommom.ToastShow(this, null, getString(R.string.please_select_equipment));
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在请求...");
        progressDialog.show();

        String RID = PrefrenceUtils.getStringUser("ROOMRID", getApplicationContext());

        RequestParams params = new RequestParams("https://api.service-host.example/appMobile/activateFace");
        Log.e(TAG, "networkRequest: roomrid = " + RID + "\tLOCKID = " + LOCKID);
        String time = System.currentTimeMillis() + "";
        // FKEY is the MD5 of the RID, the millisecond timestamp and the shared key, joined in that
        // order. The same time string goes out as TIMESTAMP, so both must come from this one
        // value.
        String fkey = MD5Util.md5(RID + time + Variable.SECRETKEY);

        params.addBodyParameter("TIMESTAMP", time);
        params.addBodyParameter("FKEY", fkey);
        params.addBodyParameter("RID", RID);

        params.addBodyParameter("LOCKID", LOCKID);

        /**
         * 超时时间
         */
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: ****** = " + result);
                FaceBase listBean = DataPaser.json2Bean(result, FaceBase.class);
                progressDialog.dismiss();
                // Code 101 is the only reply treated as success. It shows a wait dialog, and the
                // timer closes it once: the task runs 10 seconds after scheduling and cancels the
                // timer, so the 10000 ms period never repeats. Any other code shows the server's
                // msg.
                if (listBean.getCode().equals("101")) {
                    Util.showLoadDialog(FaceLogonActivity.this, getString(R.string.please_later));
                    /**
                     * 倒计时
                     */
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Util.dismissLoadDialog();
                            timer.cancel();
                        }
                    }, 10000, 10000);
                } else {
                    toastCommom.ToastShow(FaceLogonActivity.this, null, listBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged; the progress dialog still closes in onFinished, with no
                // message to the user.
                LogUtils.e(TAG, "onError: ex = " + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished follows both success and error, so the dialog closes on either path.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regis_back:
                finish();
                break;
            case R.id.tv_sumbut:
                // ALIAS and LOCKID are set together by the item callback, so checking ALIAS here
                // stands for both; networkRequest checks LOCKID again.
                if (ALIAS == null) {
                    toastCommom.ToastShow(this, null, getString(R.string.please_select_equipment));
                    return;
                } else {
                    // The HTTP post is asynchronous, so the message to the host below goes out
                    // right away, without waiting for the server reply.
                    networkRequest();//给服务器发送锁的ID 号
                    /**
                     * 获取到用户绑定的手机号
                     */
                    String mobile = PrefrenceUtils.getStringUser("MOBILE", FaceLogonActivity.this);
                    LogUtils.e("TAO", "onClick: mobile = " + mobile);
                    LogUtils.e("TAO", "onClick: ALIAS = " + ALIAS);
                    // This wait dialog is separate from the ProgressDialog in networkRequest. In
                    // this file it is dismissed only by the timer after a 101 reply.
                    Util.showLoadDialog(this, getString(R.string.please_later));
                    //第一个参数为主机的 ALIAS，第二个参数为用户绑定的手机号
                    YZYIM.outgoingMessage(ALIAS, mobile);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_logon);
        // Resets the saved FACELOGON value to -1 each time the screen is created.
        PrefrenceUtils.saveUser("FACELOGON", position + "", this);
        // Must be set before initView, which reads the device table through it.
        keyCaseHelper = App.getKeyCaseHelper();
        toastCommom = ToastCommom.createToastConfig();//提示框
        initView();

        // initWebio runs a second time here to give the adapter its own list.
        adapter = new FaceEquipment(initWebio(), this);//设备适配器
        adapter.setClickOnTheEvent(this);
        the_equipment.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause to the analytics agent; onResume below reports the matching resume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void setOnItemClickListener(int position, String alias, String lockid) {
        this.position = position;
        this.ALIAS = alias;
        this.LOCKID = lockid;
        PrefrenceUtils.saveUser("FACELOGON", position + "", this);
        adapter.setItemID(position);
        adapter.notifyDataSetChanged();

    }

}
