/*
 * Drives a password-reset screen where the user enters a phone number, requests an SMS
 * verification code, then submits that code with a new password typed twice. Both requests are
 * posted through xUtils and signed by hashing the mobile number, a millisecond timestamp and
 * Variable.SECRETKEY with MD5Util.md5. Replies are parsed into BaseModel, and code "101" counts as
 * success. One onClick switch routes all clicks: the eye icons switch each password field between
 * masked and plain text, and the code button starts a 60-second countdown before its request goes
 * out.
 */
package com.zenvivo.convenient.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.BaseModel;
import com.zenvivo.convenient.activity.util.MBaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.utils.CountDownTextView;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.utils.VerifyString;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RetrievePasswordActivity extends MBaseActivity implements View.OnClickListener {


    private ImageView register_pwd_image1;
    private ImageView register_again_pwd_image1;
    /**
     * Both eye toggles write this flag, so it records only the state of whichever toggle was
     * pressed last.
     */
    private boolean ON_OFF = true;
    private EditText register_mobile;
    private EditText register_captcha;
    private EditText register_again_pwd;
    private EditText register_pwd;
    private int SIMPLE = 0;
    private int STANDARD = 1;
    /**
     * Countdown length in milliseconds passed to startCountDown, so 60000 gives 60 seconds before
     * the finish listener sets the retry text.
     */
    private int DURATION = 60000;
    private static final String TAG = "RetrievePasswordActivity";
    private CountDownTextView register_captcha_button;
    /**
     * These four strings are refilled from the input fields on each click, and only the request
     * built in that same click reads them.
     */
    String registerMobile;
    String registerCaptcha;
    String registerPwd;
    String registerAgainPwd;
    private ToastCommom toastCommom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        // One toast helper is kept for every validation message and server reply shown by this
        // screen.
        toastCommom = ToastCommom.createToastConfig();

        // Must run after setContentView, because initView looks its views up in that layout and
        // findViewById would return null before it.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the Umeng analytics agent can track when this page is
        // shown and hidden.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    //初始化控件
    private void initView() {
        register_pwd_image1 = (ImageView) findViewById(R.id.register_pwd_image1);
        register_pwd_image1.setOnClickListener(this);
        register_again_pwd_image1 = (ImageView) findViewById(R.id.register_again_pwd_image1);
        register_again_pwd_image1.setOnClickListener(this);

        findViewById(R.id.regis_back).setOnClickListener(this);
        findViewById(R.id.register_submit_button).setOnClickListener(this);
        register_captcha_button = (CountDownTextView) findViewById(R.id.register_captcha_button);
        register_captcha_button.setOnClickListener(this);
        register_captcha = (EditText) findViewById(R.id.register_captcha);
        register_mobile = (EditText) findViewById(R.id.register_mobile);
        register_pwd = (EditText) findViewById(R.id.register_pwd);
        register_again_pwd = (EditText) findViewById(R.id.register_again_pwd);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regis_back:
                finish();
                break;
            case R.id.register_again_pwd_image1:
                // Tests the field's current transformation instead of ON_OFF, so each field
                // toggles on its own: a masked field becomes plain with the black-eye icon, and
                // anything else is masked again.
                if (register_again_pwd.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    register_again_pwd_image1.setImageResource(R.drawable.icon_black_eye);
                    register_again_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ON_OFF = false;
                } else {
                    register_again_pwd_image1.setImageResource(R.drawable.register_pwd_image);
                    register_again_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ON_OFF = true;
                }
                break;
            case R.id.register_pwd_image1:
                if (register_pwd.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    register_pwd_image1.setImageResource(R.drawable.icon_black_eye);
                    register_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ON_OFF = false;
                } else {
                    register_pwd_image1.setImageResource(R.drawable.register_pwd_image);
                    register_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ON_OFF = true;
                }
                break;
            case R.id.register_captcha_button:

                // The code button checks the network first, before reading the phone field, so
                // offline users see the network message even if the number is empty.
                if (CommMeth.checkNetworkState(this).equals(false)) {
                    toastCommom.ToastShow(this,null,getString(R.string.unavailable));
                    return;
                }

                registerMobile = register_mobile.getText().toString().trim();
                if (registerMobile.equals("")) {
                    toastCommom.ToastShow(this,null,getString(R.string.phone_number_required));
                    return;
                }

                // Only reached with a non-empty number, and VerifyString.isPhoneNumber decides
                // whether its format is accepted.
                if (!registerMobile.equals("") && !VerifyString.isPhoneNumber(registerMobile)) {
                    toastCommom.ToastShow(this, null, getString(R.string.please_enter_correct_telephone_number));
                    return;
                }

                // The countdown starts before the request is sent and keeps running whatever the
                // server answers. The listener then replaces the button text when it ends.
                register_captcha_button.startCountDown(DURATION, SIMPLE);
                register_captcha_button.setOnCountDownFinishedListener(new CountDownTextView.OnCountDownFinishedListener(){

                    @Override
                    public void onFinish() {
                        register_captcha_button.setText(getString(R.string.please_recapture));
                    }
                });

                String url = "https://api.service.example/appMobile/getVerifyCode.do";

                RequestParams request = new RequestParams(url);

                // The same timestamp string is sent as TIMESTAMP and hashed into FKEY, so the
                // signature matches the values in the body; e.g. mobile "123" and timestamp "456"
                // give md5("123456" + SECRETKEY).
                String timestamp = "" + System.currentTimeMillis();
                String string = registerMobile + timestamp + Variable.SECRETKEY;

                String sign = MD5Util.md5(string);

                request.addBodyParameter("MOBILE", registerMobile);
                request.addBodyParameter("TIMESTAMP", timestamp);
                request.addBodyParameter("FKEY", sign);
                LogUtils.e(TAG, "enterWebio: Variable.PLATE = " + Variable.PLATE);
                // PLATE is sent only with the code request; the reset request below carries no
                // PLATE.
                request.addBodyParameter("PLATE",Variable.PLATE);
                //设置超时数据
                request.setConnectTimeout(10000);
                x.http().post(request, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        // Any parsed reply has its message toasted, but the analytics event is
                        // logged only for code "101".
                        if (result != null) {
                            BaseModel baseModel = DataPaser.json2Bean(result, BaseModel.class);
                            if (baseModel != null) {
                                if (baseModel.getCode().equals("101")) {
                                    MobclickAgent.onEvent(RetrievePasswordActivity.this, "GetSMSCode");
                                }
                                toastCommom.ToastShow(RetrievePasswordActivity.this,null,baseModel.getMsg());
                            }
                        }
                    }

                    // Failure, cancellation and completion take no action, so a failed request
                    // shows no message and leaves the countdown running.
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
            case R.id.register_submit_button:

                // All four fields are re-read here, so a number typed after requesting the code is
                // the one submitted.
                registerMobile = register_mobile.getText().toString().trim();
                registerCaptcha = register_captcha.getText().toString().trim();
                registerPwd = register_pwd.getText().toString().trim();
                registerAgainPwd = register_again_pwd.getText().toString().trim();
                if (registerMobile.equals("")) {
                    toastCommom.ToastShow(this,null,getString(R.string.phone_number_required));
                    return;
                }

                if (!registerMobile.equals("") && !VerifyString.isPhoneNumber(registerMobile)) {
                    toastCommom.ToastShow(this, null, getString(R.string.please_enter_correct_telephone_number));
                    return;
                }

                if (registerCaptcha.equals("")) {
                    toastCommom.ToastShow(this,null,getString(R.string.verify_that_code_cannot_be_empty));
                    return;
                }

                if (registerPwd.equals("")) {
                    toastCommom.ToastShow(this,null,getString(R.string.password_cant_empty));
                    return;
                }

                // Length is counted after trim and must be 6 to 15 inclusive; "abc12" (5) is
                // rejected, 15 characters pass and 16 are rejected.
                if (registerPwd.length() < 6 || registerPwd.length() > 15) {
                    toastCommom.ToastShow(this,null,getString(R.string.password_must_be_between_6_and_15));
                    return;
                }

                // An empty confirmation would fail the equality check below anyway; testing it
                // first gives it its own message.
                if (registerAgainPwd.equals("")) {
                    toastCommom.ToastShow(this,null,getString(R.string.password_cannot_be_empty));
                    return;
                }

                // Exact, case-sensitive comparison of the two trimmed passwords.
                if (!registerAgainPwd.equals(registerPwd)) {
                    toastCommom.ToastShow(this,null,getString(R.string.entered_passwords_differ));
                    return;
                }

                // On this path the network is checked last, so field errors still appear while
                // offline.
                if (CommMeth.checkNetworkState(this).equals(false)) {
                    toastCommom.ToastShow(this,null,getString(R.string.unavailable));
                    return;
                }


                // Only this digest goes into PASSWORD; the typed password itself is not put in the
                // body.
                String mPwd = MD5Util.md5(registerPwd);

                String url1 = "https://api.service.example/appMobile/resetPassword.do";

                String timestamp1 = "" + System.currentTimeMillis();
                // The signature covers only mobile and timestamp, not the code or the password
                // digest.
                String string1 = registerMobile + timestamp1 + Variable.SECRETKEY;
                String sign1 = MD5Util.md5(string1);

                RequestParams registerEntity = new RequestParams(url1);
                registerEntity.addBodyParameter("MOBILE", registerMobile);
                registerEntity.addBodyParameter("CODE", registerCaptcha);
                registerEntity.addBodyParameter("TIMESTAMP", timestamp1);
                registerEntity.addBodyParameter("FKEY", sign1);
                registerEntity.addBodyParameter("PASSWORD", mPwd);

                //设置超时数据
                registerEntity.setConnectTimeout(10000);
                x.http().post(registerEntity, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {


                        if (result != null) {
                            BaseModel baseModel = DataPaser.json2Bean(result, BaseModel.class);
                            if (baseModel != null) {
                                toastCommom.ToastShow(RetrievePasswordActivity.this,null,baseModel.getMsg());
                                // The toast is shown first. Then code "101" closes the screen, and
                                // any other code leaves it open so the user can try again.
                                if (baseModel.getCode().equals("101")) {
                                    finish();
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
        }
    }

}
