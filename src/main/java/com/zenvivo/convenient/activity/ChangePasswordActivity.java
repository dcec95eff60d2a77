/*
 * A screen for changing the login password, where the old, new and confirm fields each have an eye
 * icon that toggles masking. onClick handles every click. Its confirm branch validates the input
 * in a fixed order and checks the network. It then posts the MD5 hashes of both passwords with a
 * signature built from USERID, the time in milliseconds and Variable.SECRETKEY. A "101" reply
 * shows the server message and closes the screen, while other codes only show it, and onPause and
 * onResume report to the analytics agent only when the stored privacy flag is true.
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
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**修改登录密码的页面
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText old_password;
    private EditText new_password;
    private EditText confirm_password;
    /**
     * Trimmed copies of the three inputs, refreshed on every confirm click before validation.
     */
    private String oldPassword;//旧密码
    private String newPassword;//新密码
    private String confirmPassword;//确认密码
    /**
     * One toast helper, created in onCreate and reused for every message on this screen.
     */
    private ToastCommom toastCommom;
    private ImageView old_password_image;
    private ImageView new_password_image;
    private ImageView confirm_password_image;
    /**
     * Written by every eye toggle: false after a field is unmasked, true after one is masked
     * again. All three fields share it, so it reflects only the last toggle.
     */
    private boolean ON_OFF=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toastCommom = ToastCommom.createToastConfig();
        setContentView(R.layout.activity_change_password);
        initView();
    }
    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        old_password = (EditText) findViewById(R.id.old_password);
        new_password = (EditText) findViewById(R.id.new_password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        old_password_image = (ImageView) findViewById(R.id.old_password_image);
        new_password_image = (ImageView) findViewById(R.id.new_password_image);
        confirm_password_image = (ImageView) findViewById(R.id.confirm_password_image);
        old_password_image.setOnClickListener(this);
        new_password_image.setOnClickListener(this);
        confirm_password_image.setOnClickListener(this);
    }

    /**监听控件点击事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.regis_back:
                finish();
                break;
            case R.id.confirm:
                // Leading and trailing spaces are trimmed, so " abc123 " is checked, compared and
                // hashed as "abc123".
                oldPassword = old_password.getText().toString().trim();
                newPassword = new_password.getText().toString().trim();
                confirmPassword = confirm_password.getText().toString().trim();
                // 判断输入内容是不是正确
                if (oldPassword.equals("")) {
                    // 设置提示框，并提示“旧密码不能为空”
                    toastCommom.ToastShow(this, null, getString(R.string.old_password_not_null));
                    return;
                } else if (newPassword.equals("")) {
                    toastCommom.ToastShow(this, null, getString(R.string.new_password_not_null));
                    return;
                } else if (newPassword.length() < 6 || newPassword.length() > 15) {
                    toastCommom.ToastShow(this, null, getString(R.string.password_must_be_between_6_and_15));
                    return;
                } else if (oldPassword.equals(newPassword)){
                    toastCommom.ToastShow(this, null, getString(R.string.new_pwd_and_lod_pwd_identical));
                    return;
                } else if (confirmPassword.equals("")) {
                    toastCommom.ToastShow(this, null, getString(R.string.password_cannot_be_empty));
                    return;
                } else if (!confirmPassword.equals(newPassword)) {
                    toastCommom.ToastShow(this, null, getString(R.string.entered_passwords_differ));
                    return;
                }else if(CommMeth.checkNetworkState(this).equals(false)){
                    toastCommom.ToastShow(this, null, getString(R.string.unavailable));
                    return;
                }
                String USERID = PrefrenceUtils.getStringUser("USERID", this);
                // For USERID "42" and timestamp "1000", the signature is the MD5 of "421000"
                // followed by Variable.SECRETKEY, and the same timestamp is sent beside it.
                String timeStamp = System.currentTimeMillis() + "";
                String stringF = USERID + timeStamp + Variable.SECRETKEY;
                String md5FKEY = MD5Util.md5(stringF);// 生成加密的大字符串
                // 发参数前对旧密码和新密码进行加密
                String md5OLDPSW = MD5Util.md5(oldPassword);
                String md5NEWPSW = MD5Util.md5(newPassword);
                RequestParams changePassword = new RequestParams("https://api.service.example/appMobile/editPassword.do");
                // This endpoint takes the user id under RID, not under USERID as the other
                // requests send it.
                changePassword.addBodyParameter("RID", USERID);
                changePassword.addBodyParameter("TIMESTAMP", timeStamp);
                changePassword.addBodyParameter("FKEY", md5FKEY);
                changePassword.addBodyParameter("PASSWORD", md5OLDPSW);
                changePassword.addBodyParameter("NEWPASSWORD", md5NEWPSW);
                changePassword.setConnectTimeout(10000);
                x.http().post(changePassword, new CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // A null body is ignored; otherwise the reply code decides whether the
                        // screen closes, and the server message is shown either way.
                        if (result != null) {
                            BaseModel alterRegisterBean = DataPaser.json2Bean(result, BaseModel.class);
                            if (alterRegisterBean.getCode().equals("101")) {
                                toastCommom.ToastShow(ChangePasswordActivity.this, null, alterRegisterBean.getMsg());
                                finish();
                            } else {
                                toastCommom.ToastShow(ChangePasswordActivity.this, null, alterRegisterBean.getMsg());
                            }
                        }
                    }

                    // The error, cancel and finish handlers are empty, so a failed request leaves
                    // the screen open with no message.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
            case R.id.old_password_image:
                // Each eye toggle checks the field's current transformation. A masked field is
                // shown as plain text with the black eye icon; otherwise it is masked again with
                // the default icon. The other two fields repeat this logic.
                if(old_password.getTransformationMethod() instanceof PasswordTransformationMethod){
                    old_password_image.setImageResource(R.drawable.icon_black_eye);
                    old_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ON_OFF=false;
                }else{
                    old_password_image.setImageResource(R.drawable.register_pwd_image);
                    old_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ON_OFF=true;
                }
                break;
            case R.id.new_password_image:
                if(new_password.getTransformationMethod() instanceof PasswordTransformationMethod){
                    new_password_image.setImageResource(R.drawable.icon_black_eye);
                    new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ON_OFF=false;
                }else{
                    new_password_image.setImageResource(R.drawable.register_pwd_image);
                    new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ON_OFF=true;
                }
                break;
            case R.id.confirm_password_image:
                if(confirm_password.getTransformationMethod() instanceof PasswordTransformationMethod){
                    confirm_password_image.setImageResource(R.drawable.icon_black_eye);
                    confirm_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ON_OFF=false;
                }else{
                    confirm_password_image.setImageResource(R.drawable.register_pwd_image);
                    confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ON_OFF=true;
                }
                break;
        }
    }

    /**
     * 集成友盟应用统计分析
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pause is reported to the analytics agent only when the stored privacy flag is true; when
        // the flag was never stored, false is used.
        if(App.sql.getBoolean("privacy", false)){
            MobclickAgent.onPause(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same flag as onPause, so resume and pause reports stay paired.
        if(App.sql.getBoolean("privacy", false)){
            MobclickAgent.onResume(this);
        }
    }
}
