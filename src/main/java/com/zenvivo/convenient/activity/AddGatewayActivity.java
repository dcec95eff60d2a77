/*
 * Adds a gateway by scanning its QR code and sending it to the server under a name the user
 * chooses. onCreate binds the views and checks camera permission, which sets
 * isLimitsAuthorityCamera either at once or later in onRequestPermissionsResult. The scan button
 * opens the capture screen only while that flag is true. onActivityResult keeps the decoded text
 * in content and marks scan_text as done when the text has the expected prefix. The add button
 * requires a name, that marker and content, then parses content into a device id and password,
 * subscribes to the device and posts both through networkAdd.
 */
package com.zenvivo.convenient.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.karics.library.zxing.android.CaptureActivity;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.AddGatewayBase;
import com.zenvivo.convenient.activity.base.GatewayBase;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.yzy.YZYUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddGatewayActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Matched against the scan result in onActivityResult; the camera permission uses its own
     * request code, 5.
     */
    private static final int REQUEST_CODE_SCAN = 0;
    /**
     * Extra key under which the decoded text is read back from the capture screen's result.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    String TAG = "AddGatewayActivity";
    EditText gateway_name ;
    TextView scan_text;
    /**
     * Raw decoded text of the last scan. It stays set even when the prefix check fails, so the add
     * button also tests the scan_text label.
     */
    String content;
    private boolean isLimitsAuthorityCamera = false;

    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(this);
        gateway_name = (EditText) findViewById(R.id.gateway_name);
        findViewById(R.id.scan_ll).setOnClickListener(this);
        scan_text = (TextView) findViewById(R.id.scan_text);
        findViewById(R.id.add_gateway).setOnClickListener(this);
    }

    /**
     * 网络添加网关
     * name 网关名称
     * id 网关ID#密码
     */
    private void networkAdd(String name,String id) {
        // Signs the request with the MD5 of user id, timestamp and the shared key constant; TYPE
        // and PID are fixed at "0", and UUID carries the id#password string built in onClick.
        String userid = PrefrenceUtils.getStringUser("USERID", this);
        String unitid = PrefrenceUtils.getStringUser("UNITID", this);
        RequestParams params = new RequestParams("https://api.service.example/appMobile/addGateway");
        String timestamp = System.currentTimeMillis() + "";
        String md5 = MD5Util.md5(userid + timestamp + Variable.SECRETKEY);
        params.addBodyParameter("FKEY",md5);
        params.addBodyParameter("TIMESTAMP",timestamp);
        params.addBodyParameter("USERID",userid);
        params.addBodyParameter("UNITID",unitid);
        params.addBodyParameter("UUID",id);
        params.addBodyParameter("TYPE","0");
        params.addBodyParameter("PID","0");
        params.addBodyParameter("NAME",name);
        // Connect timeout of 10 seconds; errors are only logged, so the user gets no message when
        // the request fails.
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: ex = " + ex);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "result = " + result);
                AddGatewayBase gatewayBase = DataPaser.json2Bean(result, AddGatewayBase.class);
                // Any reply's message is shown, but the screen closes only on code 101, leaving
                // the form open for another attempt otherwise.
                ToastCommom.createToastConfig().ToastShow(AddGatewayActivity.this,null,gatewayBase.getMsg());
                if(gatewayBase.getCode().equals("101")){
                    finish();
                }
            }
        });
    }

    public void authorization() {
        // If the permission is already granted, the flag is set at once; otherwise the system
        // dialog is shown and the answer arrives in onRequestPermissionsResult with request code
        // 5.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},5);
        }else{
            Log.d(TAG, "onRequestPermissionsResult: 已授权1");
            isLimitsAuthorityCamera = true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (null != data) {
                content = data.getStringExtra(DECODED_CONTENT_KEY);
                if (!TextUtils.isEmpty(content)) {
                    // Accepts text whose part before the first '=' is exactly "{deviceid"; any
                    // other code sets the label back to the prompt, which blocks the add button.
                    if(content.split("=")[0].equals("{deviceid")){
                        scan_text.setText("扫描完成");
                        Log.e(TAG, "onActivityResult: content = "+content);
                    }else
                    {
                        scan_text.setText("请扫描网关二维码");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regis_back:
                finish();
                break;
            case R.id.add_gateway:
                String name = gateway_name.getText().toString();
                if(name ==null || name.equals("")){
                    ToastCommom.createToastConfig().ToastShow(AddGatewayActivity.this,null,"请输入网关名称");
                    return;}
                String s = scan_text.getText().toString();
                // The label acts as the scan-success marker, since only onActivityResult sets it
                // to this text.
                if(!s.equals("扫描完成")) {
                    ToastCommom.createToastConfig().ToastShow(AddGatewayActivity.this,null,"请扫描网关二维码");
                    return;}
                if(content == null || content.equals("")){
                    ToastCommom.createToastConfig().ToastShow(AddGatewayActivity.this,null,"请扫描网关二维码");
                    return;
                }
                // Expects content to parse into a GatewayBase with deviceid and pwd; the server
                // receives them joined as deviceid#pwd.
                GatewayBase gatewayBase = DataPaser.json2Bean(content, GatewayBase.class);
                YZYUtil.subscribeDevice(gatewayBase.deviceid,gatewayBase.pwd);
                networkAdd(name,gatewayBase.deviceid + "#" +gatewayBase.pwd);


                break;
            case R.id.scan_ll:
                // This click does not request permission again; while the flag is false it only
                // shows a notice.
                if(isLimitsAuthorityCamera){
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                }else{
                    ToastCommom.createToastConfig().ToastShow(AddGatewayActivity.this,null,"因您禁用了摄像头权限\n此功能已禁用");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_gateway);
        initView();
        authorization();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5:
                // An empty grantResults counts as refused.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isLimitsAuthorityCamera = true;
                    Log.d(TAG, "onRequestPermissionsResult: 已授权1-1");
                }else{
                    isLimitsAuthorityCamera = false;
                    Log.d(TAG, "onRequestPermissionsResult: 未授权1");
                }
                break;
            default:
                break;
        }
    }
}
