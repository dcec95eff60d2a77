/*
 * Runs the login screen. It reads a phone number and password, checks them, requires the agreement
 * box to be ticked and asks for two runtime permissions, then posts a login request signed with a
 * timestamp-based hash. On a success code it saves the returned profile, current unit, upgrade and
 * ad data to preferences, and fills the house, lock and do-not-disturb helpers. It then starts
 * MainService, runs the YZY login on a worker thread, binds the push alias and opens Start_Main.
 * If a mobile number and hashed password are already stored, initView sends the same request at
 * once, before any user input. Messages from the callbacks reach the user as toasts through the
 * handler.
 */
package com.zenvivo.convenient.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.Login;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.AaronLiHelper;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.db.HouseHelper;
import com.zenvivo.convenient.db.KeyCaseHelper;
import com.zenvivo.convenient.service.MainService;
import com.zenvivo.convenient.utils.CustomDialog;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.utils.Util;
import com.zenvivo.convenient.utils.VerifyString;
import com.zenvivo.convenient.yzy.YZYUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * One OnClickListener serves every button on the screen, and onClick dispatches on the view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    private EditText phone_number, login_pwd;
    private TextView login;
    private ToastCommom toastCommom;
    /**
     * phoneNumber and loginPwdMD5 are the only inputs initWedio reads, so onClick or initView must
     * set both before any call to it. loginPwd holds the plain text only long enough for it to be
     * hashed.
     */
    private String phoneNumber, loginPwd, loginPwdMD5;
    /**
     * One Message field is reused; each sender builds a fresh Message before assigning it, because
     * a Message cannot be sent twice.
     */
    Message message;
    /**
     * This mirrors the check box state. It starts false, so a login attempt is refused until the
     * user ticks the agreement.
     */
    boolean isCheckBox = false;
    AppCompatCheckBox check_box;

    /**
     * These helpers are static, so each new instance reassigns them in onCreate from App. The
     * login callback writes unit, lock and do-not-disturb rows through them.
     */
    private static AaronLiHelper aaronLiHelper;
    private static HouseHelper houseHelper;
    private static KeyCaseHelper keyCaseHelper;

    /**
     * The handler shows msg.obj as a toast only for what == 1 and ignores other codes. Every
     * sender therefore sets what to 1 and a non-null obj, since toString is called on it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                toastCommom.ToastShow(LoginActivity.this, null, msg.obj.toString());
            }

        }
    };
    private ImageView login_pwd_image1;

    /**
     * This binds the views and wires the click targets. The login button starts with the
     * register_bg1 background, which the check box listener later swaps.
     */
    private void initView() {
        phone_number = (EditText) findViewById(R.id.phone_number);
        login_pwd = (EditText) findViewById(R.id.login_pwd);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.regis_back).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        login = (TextView) findViewById(R.id.login);
        login.setBackgroundResource(R.drawable.register_bg1);
        login.setOnClickListener(this);
        login_pwd_image1 = (ImageView) findViewById(R.id.login_pwd_image1);
        login_pwd_image1.setOnClickListener(this);

        // A stored value of "0" counts as absent, the same as null, so neither case fills the
        // phone field.
        String MOBILE = PrefrenceUtils.getStringUser("MOBILE", this);
        if (MOBILE != null && !MOBILE.equals("0")) {
            phone_number.setText(MOBILE);
        }
        String PWD = PrefrenceUtils.getStringUser("PWD", this);

        // Auto-login needs both stored values. It copies them into the request fields and calls
        // initWedio directly, without the input checks, the agreement box or the permission
        // request that onClick goes through.
        if (MOBILE != null && !MOBILE.equals("0") &&
                PWD != null && !PWD.equals("0")) {
            phoneNumber = MOBILE;
            loginPwdMD5 = PWD;
            initWedio();
        }
        findViewById(R.id.service_agreement).setOnClickListener(this);
        check_box = (AppCompatCheckBox) findViewById(R.id.check_box);
        // This keeps isCheckBox in step with the box and shows the ticked state by switching the
        // button to register_bg when checked and back to register_bg1 when unchecked.
        check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckBox = isChecked;
                login.setBackgroundResource(isChecked ? R.drawable.register_bg : R.drawable.register_bg1);
            }
        });
    }

    /**
     * Shows a prompt after a permission is refused. Its single button only dismisses the dialog
     * and does not request again.
     */
    private void isJurisdiction() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.system_prompt));
        builder.setMessage(getString(R.string.limits_authority));
        builder.setPositiveButton(getString(R.string.pickerview_submit),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * If either permission is missing, both are requested together with request code 1, and the
     * outcome arrives in onRequestPermissionsResult. If both are already granted, the login starts
     * immediately.
     */
    public void authorization() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION},
                    1);
        } else {
            initWedio();
        }
    }

    /**
     * When there is no network, this queues an "unavailable" toast and returns before any dialog
     * is shown or any request is made.
     */
    public void initWedio() {
        if (CommMeth.checkNetworkState(this).equals(false)) {
            message = new Message();
            message.what = 1;
            message.obj = getString(R.string.unavailable);
            handler.sendMessage(message);
            return;
        }
        //请求数据之前，显示加载框
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.landing));
        progressDialog.show();
        RequestParams params = new RequestParams("https://api.convenience.example/appMobile/login.do");
        // FKEY is the MD5 of the phone number, this millisecond timestamp string and
        // Variable.SECRETKEY, joined in that order. The same timestamp string is sent as
        // TIMESTAMP, so both must come from this one value. For example, phone P and timestamp T
        // hash the text P, then T, then the key.
        String currentTimestamp = System.currentTimeMillis() + "";
        params.addBodyParameter("FKEY", MD5Util.md5(phoneNumber + currentTimestamp + Variable.SECRETKEY));
        params.addBodyParameter("TIMESTAMP", currentTimestamp);
        params.addBodyParameter("MOBILE", phoneNumber);
        // PASSWORD carries the MD5 hex of the password, never the plain text. The stored PWD
        // preference holds the same form, which is what lets auto-login reuse it.
        params.addBodyParameter("PASSWORD", loginPwdMD5);
        params.addBodyParameter("TYPE", 1 + "");
        LogUtils.e(TAG, "enterWebio: " + "Variable.PLATE = " + Variable.PLATE);
        params.addBodyParameter("PLATE", Variable.PLATE);
        params.addBodyParameter("VERSION", Start_Main.getVersion(getApplicationContext()));
        // The connect timeout is 10000 ms, that is 10 seconds; a timeout reaches onError.
        params.setConnectTimeout(10000);
        LogUtils.d(TAG, "正在网络请求");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "登录返回数据 result  =  " + result);
                Login login = null;
                if (result != null) {
                    // The raw response is saved under "StartActivity" before parsing, so it is
                    // stored even when the code reports a failure.
                    PrefrenceUtils.saveUser("StartActivity", result, LoginActivity.this);
                    login = DataPaser.json2Bean(result, Login.class);
                    // Only code "101" with non-null data counts as a successful login; any other
                    // response toasts the server's msg text instead.
                    if (login.getCode().equals("101") && login.getData() != null) {
                        // The analytics event fires only when the "privacy" flag is true, and a
                        // missing flag reads as false.
                        if (App.sql.getBoolean("privacy", false)) {
                            MobclickAgent.onEvent(LoginActivity.this, "Login");
                        }

                        SharedPreferences sql = App.sql;

                        Login.DataBean data = null;
                        if (login.getData() != null) {
                            data = login.getData();

                            // The lock, do-not-disturb and ad handling below sits inside this
                            // branch, so it runs only when the unit list is non-empty. An empty or
                            // null list falls to the not-certified branch instead.
                            if (data.getUNIT().getUNITLIST() != null && data.getUNIT().getUNITLIST().size() != 0) {
                                List<Login.DataBean.UNITBean.UNITLISTBean> unitlist = data.getUNIT().getUNITLIST();
                                if (unitlist != null) {
                                    for (int i = 0; i < unitlist.size(); i++) {
                                        Login.DataBean.UNITBean.UNITLISTBean unitlistBean = unitlist.get(i);

                                        // Every unit in the list is written to the house helper,
                                        // not just the current one.
                                        houseHelper.add(
                                                unitlistBean.getUNITID(),
                                                unitlistBean.getCELLNO(),
                                                unitlistBean.getCOMMUNITYID(),
                                                unitlistBean.getSTATE(),
                                                unitlistBean.getBLOCKNO(),
                                                unitlistBean.getDISTRICTNO(),
                                                unitlistBean.getRID(),
                                                unitlistBean.getCELLNAME(),
                                                unitlistBean.getCOMMUNITYNAME(),
                                                unitlistBean.getDISTRICTNAME(),
                                                unitlistBean.getUSERTYPE(),
                                                unitlistBean.getBLOCKNAME(),
                                                unitlistBean.getUNITNO(),
                                                unitlistBean.getUNITNAME(),
                                                unitlistBean.getOPERID(),
                                                unitlistBean.getAPPADREQD()
                                        );
                                        // The list entry whose UNITID equals the top-level UNIT's
                                        // UNITID is treated as the current house, and its fields
                                        // go to preferences. If no entry matches, these keys keep
                                        // their earlier values, apart from UNITID, which is
                                        // written again further down.
                                        if (unitlist.get(i).getUNITID() == data.getUNIT().getUNITID()) {
                                            // A null CELLNAME or the literal text "null" becomes
                                            // an empty string, so HOUSING does not show "null".
                                            // For example, community "Park", block "B3", no cell
                                            // and unit "1201" give "ParkB31201".
                                            String CELLNAME = unitlist.get(i)
                                                    .getCELLNAME() != null && !unitlist.get(i)
                                                    .getCELLNAME().equals("null") ? unitlist.get(i)
                                                    .getCELLNAME() : "";
                                            PrefrenceUtils.saveUser("HOUSING",
                                                    unitlist.get(i).getCOMMUNITYNAME() +
                                                            unitlist.get(i).getBLOCKNAME() +
                                                            CELLNAME +
                                                            unitlist.get(i).getUNITNAME(), LoginActivity.this);
                                            // Appending "" turns each value into text; a null
                                            // object becomes the string "null" rather than a
                                            // missing value.
                                            PrefrenceUtils.saveUser("UNITID", unitlist.get(i)
                                                    .getUNITID() + "", LoginActivity.this);
                                            PrefrenceUtils.saveUser("STATE", unitlist.get(i)
                                                    .getSTATE() + "", LoginActivity.this);
                                            PrefrenceUtils.saveUser("DISTRICTNAME", unitlist.get(i)
                                                    .getDISTRICTNAME() + "", LoginActivity.this);
                                            PrefrenceUtils.saveUser("DISTRICTNO", unitlist.get(i)
                                                    .getDISTRICTNO() + "", LoginActivity.this);
                                            PrefrenceUtils.saveUser("COMMUNITYNAME", unitlist.get(i)
                                                    .getCOMMUNITYNAME() + "", LoginActivity.this);
                                            PrefrenceUtils.saveUser("BLOCKNAME", unitlist.get(i)
                                                    .getBLOCKNAME() + "", LoginActivity.this);
                                            PrefrenceUtils.saveUser("BLOCKNO", unitlist.get(i)
                                                    .getBLOCKNO() + "", LoginActivity.this);
                                            PrefrenceUtils.saveUser("CELLNAME", unitlist.get(i)
                                                    .getCELLNAME() + "", LoginActivity.this);
                                            PrefrenceUtils.saveUser("CELLNO", unitlist.get(i)
                                                    .getCELLNO() + "", LoginActivity.this);
                                            PrefrenceUtils.saveUser("STATE", unitlist.get(i).getSTATE() + "", LoginActivity.this);
                                            PrefrenceUtils.saveUser("USERTYPE", unitlist.get(i)
                                                    .getUSERTYPE() + "", LoginActivity.this);
                                            PrefrenceUtils.saveUser("COMMUNITYID", unitlist.get(i)
                                                    .getCOMMUNITYID() + "", LoginActivity.this);
                                            PrefrenceUtils.saveUser("ROOMRID", unitlist.get(i)
                                                    .getRID() + "", LoginActivity.this);
                                            // FACEFROMAPP is saved without the string conversion
                                            // used for the other keys.
                                            PrefrenceUtils.saveUser("FACEFROMAPP", unitlist.get(i)
                                                    .getFACEFROMAPP(), LoginActivity.this);


                                        }

                                        // This runs on every pass of the loop, whether or not the
                                        // unit matched, and records state "2" for a user with at
                                        // least one unit. The else branch records "1" instead.
                                        PrefrenceUtils.saveUser("state", "2", LoginActivity.this);
                                    }
                                }

                                // Each lock becomes a key-case row, always with "F" as its second
                                // argument.
                                if (data.getUNIT().getLOCKLIST() != null && data.getUNIT().getLOCKLIST().size() != 0) {
                                    List<Login.DataBean.UNITBean.LOCKLISTBean> locklist = data.getUNIT().getLOCKLIST();
                                    if (locklist != null) {
                                        for (int i = 0; i < locklist.size(); i++) {
                                            keyCaseHelper.add(
                                                    locklist.get(i).getALIAS(),
                                                    "F",
                                                    locklist.get(i).getLOCKNAME(),
                                                    locklist.get(i).getLOCKID(),
                                                    locklist.get(i).getVISITPWD()
                                            );
                                        }
                                    }
                                }

                                // The do-not-disturb list is read from data itself, not from the
                                // UNIT object.
                                if (data.getNODISTURBLIST() != null && data.getNODISTURBLIST().size() != 0) {
                                    List<Login.DataBean.NODISTURBLISTBean> nodisturblist = data.getNODISTURBLIST();
                                    if (nodisturblist != null) {
                                        for (int i = 0; i < nodisturblist.size(); i++) {
                                            aaronLiHelper.add(
                                                    nodisturblist.get(i).getSTATUS(),
                                                    nodisturblist.get(i).getSTARTTIME(),
                                                    nodisturblist.get(i).getENDTIME(),
                                                    nodisturblist.get(i).getRID()
                                            );
                                        }
                                    }
                                }

                                // When ad data is present, IMAGEURL is the base URL followed by
                                // FOLDER and KEYBAGPIC. For example, folder "ad/" and picture
                                // "k.png" end in "ad/k.png". Without ad data, all three keys are
                                // set to null.
                                if (data.getUNIT().getADLIST() != null) {
                                    LogUtils.e(TAG, "OnResponse: " + "广告存储");
                                    Login.DataBean.UNITBean.ADLISTBean adlist = data.getUNIT().getADLIST();
                                    if (adlist != null) {
                                        PrefrenceUtils.saveUser("IMAGEURL", "https://api.convenience.example/" + adlist
                                                .getFOLDER() + adlist.getKEYBAGPIC(), LoginActivity.this);
                                        PrefrenceUtils.saveUser("BANNERPIC", adlist.getBANNERPIC(), LoginActivity.this);
                                        PrefrenceUtils.saveUser("FOLDER", adlist.getFOLDER(), LoginActivity.this);
                                    }
                                } else {
                                    PrefrenceUtils.saveUser("IMAGEURL", null, LoginActivity.this);
                                    PrefrenceUtils.saveUser("BANNERPIC", null, LoginActivity.this);
                                    PrefrenceUtils.saveUser("FOLDER", null, LoginActivity.this);
                                }

                            } else {
                                // A user with no unit gets a not-certified toast and state "1",
                                // but the login still goes on to the steps below.
                                LogUtils.d(TAG, "房屋尚未认证");
                                message = new Message();
                                message.what = 1;
                                message.obj = getString(R.string.house_not_certified);
                                handler.sendMessage(message);
                                PrefrenceUtils.saveUser("state", "1", LoginActivity.this);
                            }
                        }


                        // Without upgrade data, the code stores an empty URL, VERSIONNUMBER "-1"
                        // and an empty FORCEUPDATING, so older upgrade values are replaced.
                        if (data.getUPGRADE() != null) {
                            Login.DataBean.UPGRADEBean upgrade_data = data.getUPGRADE();

                            PrefrenceUtils.saveUser("UPGRADEURL", upgrade_data.getURL(),
                                    LoginActivity.this);
                            PrefrenceUtils.saveUser("VERSIONNUMBER", upgrade_data.getVERSIONNUMBER()
                                    + "", LoginActivity.this);
                            PrefrenceUtils.saveUser("FORCEUPDATING", upgrade_data
                                    .getFORCEUPDATING(), LoginActivity.this);
                        } else {
                            PrefrenceUtils.saveUser("UPGRADEURL", "", LoginActivity.this);
                            PrefrenceUtils.saveUser("VERSIONNUMBER", "-1", LoginActivity.this);
                            PrefrenceUtils.saveUser("FORCEUPDATING", "", LoginActivity.this);
                        }

                        // This compares against the MOBILE stored by the previous login and must
                        // run before MOBILE is overwritten below. When the account changes, the
                        // user data tied to the old number is removed first.
                        if (!PrefrenceUtils.getStringUser("MOBILE", LoginActivity.this).equals(phoneNumber)) {
                            PrefrenceUtils.removeUserNameDiffer(LoginActivity.this);
                        }

                        PrefrenceUtils.saveUser("IMALIAS", data.getIMALIAS(), LoginActivity.this);
                        PrefrenceUtils.saveUser("IMPASSWORD", data.getIMPASSWORD(), LoginActivity.this);
                        PrefrenceUtils.saveUser("CARDTYPE", data.getCARDTYPE(), LoginActivity.this);
                        PrefrenceUtils.saveUser("CARDNO", data.getCARDNO(), LoginActivity.this);
                        PrefrenceUtils.saveUser("IDCARD", data.getIDCARD(), LoginActivity.this);
                        PrefrenceUtils.saveUser("REALNAME", data.getREALNAME(), LoginActivity.this);
                        PrefrenceUtils.saveUser("USERID", data.getRID() + "", LoginActivity.this);
                        LogUtils.e(TAG, "OnResponse: " + "用户id = " + data.getRID());
                        PrefrenceUtils.saveUser("PHOTO", data.getHEADIMGURL(), LoginActivity.this);
                        LogUtils.e(TAG, "variable OnResponse: " + "UNITID = " + data.getUNIT().getUNITID());
                        // UNITID is written again from the top-level UNIT, so it holds the current
                        // unit even when no list entry matched above.
                        PrefrenceUtils.saveUser("UNITID", data.getUNIT().getUNITID() + "", LoginActivity.this);
                        PrefrenceUtils.saveUser("MOBILE", phoneNumber, LoginActivity.this);
                        // MOBILE and PWD are the pair initView checks on the next launch to decide
                        // whether to auto-login.
                        PrefrenceUtils.saveUser("PWD", loginPwdMD5, LoginActivity.this);


                        //保存手机号和密码
                        sql.edit().putString("phoneNumber", phoneNumber).commit();
                        sql.edit().putString("loginPwdMD5", loginPwdMD5).commit();
                        sql.edit().commit();

                        // These are copied into final locals so the anonymous Runnable and the
                        // push binding can use them.
                        final String imalias = data.getIMALIAS();
                        final String impassword = data.getIMPASSWORD();
                        LogUtils.e(TAG, "imalias：" + imalias);


                        // The service starts only after all the preferences above are written.
                        startService(new Intent(LoginActivity.this, MainService.class));
                        // The YZY login runs on a new thread, so the callback does not wait for
                        // it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                YZYUtil.YZYLogin(imalias, impassword, TAG);
                            }
                        }).start();
                        //绑定推送别名
                        App.getAliPush().bindAccount(imalias);

                        // Start_Main opens on top, and this activity is not finished here.
                        startActivity(new Intent(LoginActivity.this, Start_Main.class));


                    } else {
                        message = new Message();
                        message.what = 1;
                        message.obj = login.getMsg();
                        handler.sendMessage(message);
                    }

                }
            }

            // Any request failure, including a timeout, shows the fixed text meaning "request
            // failed" and keeps the progress dialog handling in onFinished.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + "ex = " + ex);
                message = new Message();
                message.what = 1;
                message.obj = "请求失败";
                handler.sendMessage(message);
            }

            // Cancellation shows nothing, but onFinished still dismisses the dialog.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }

        });
    }


    /**
     * 密码是否可见的标识TAG
     */
    private boolean ON_OFF = true;

    /**
     * The back, forget-password and agreement buttons set clazz and break out to openActivity at
     * the end. The register, login and eye cases return early and handle their own action.
     */
    @Override
    public void onClick(View v) {

        Class clazz = null;
        switch (v.getId()) {
            case R.id.regis_back:
                clazz = Start_Main.class;
                break;
            case R.id.register:
                setClass(this, RegisterActivity.class);
                return;//跳转到注册页面
            case R.id.forget_password:
                clazz = RetrievePasswordActivity.class;
                break;
            case R.id.service_agreement:
                clazz = AgreementActivity.class;
                break;
            case R.id.login:
                LogUtils.d(TAG, "正在登录");
                // Both inputs are trimmed, so a field holding only spaces counts as empty.
                phoneNumber = phone_number.getText().toString().trim();
                loginPwd = login_pwd.getText().toString().trim();

                // The checks run in order: empty phone, bad phone format, then empty password. The
                // first one that fails shows its toast and stops.
                if (phoneNumber.equals("")) {
                    LogUtils.d(TAG, "用户名为空");
                    toastCommom.ToastShow(this, null, getString(R.string.user_name_cannot_empty));
                    return;
                } else if (!phoneNumber.equals("") && !VerifyString.isPhoneNumber(phoneNumber)) {
                    toastCommom.ToastShow(this, null, getString(R.string.please_enter_correct_telephone_number));
                    return;
                } else if (loginPwd.equals("")) {
                    LogUtils.d(TAG, "密码为空");
                    toastCommom.ToastShow(this, null, getString(R.string.password_cant_empty));
                    return;
                }
                // The hash is stored before the agreement check, so loginPwdMD5 already holds the
                // new value even when the login is refused for an unticked box.
                loginPwdMD5 = MD5Util.md5(loginPwd);

                if (!isCheckBox) {
                    message = new Message();
                    message.what = 1;
                    message.obj = getString(R.string.user_agreement);
                    handler.sendMessage(message);
                    return;
                }

                // From here the login runs either at once or after the permission result.
                authorization();
                return;
            case R.id.login_pwd_image1:
                // ON_OFF true means the password is masked. Each tap swaps the icon and the
                // transformation, then flips the flag.
                if (ON_OFF) {
                    login_pwd_image1.setImageResource(R.drawable.icon_black_eye);
                    //可见的情况下
                    login_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ON_OFF = false;
                } else {
                    login_pwd_image1.setImageResource(R.drawable.register_pwd_image);
                    // 不可见的情况下
                    login_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ON_OFF = true;
                }
                return;
            // Clicks on views with any other id are ignored.
            default:
                return;
        }
        openActivity(clazz);
    }


    /**
     * The helpers and the toast config must be ready before initView, because initView may
     * auto-login and its callback and handler use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aaronLiHelper = App.getAaronLiHelper();
        houseHelper = App.getHouseHelper();
        keyCaseHelper = App.getKeyCaseHelper();

        toastCommom = ToastCommom.createToastConfig();
        setContentView(R.layout.activity_login);
        initView();
    }

    /**
     * This dismisses the shared loading dialog from Util, which is separate from the login
     * ProgressDialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Util.dismissLoadDialog();
    }

    /**
     * Starts the target with a plain explicit intent, with no flags or extras.
     */
    @Override
    protected void setClass(Context context, Class<?> intentClass) {
        Intent intent = new Intent();
        intent.setClass(context, intentClass);
        startActivity(intent);
    }

    /**
     * Only request code 1, from authorization, is handled. The decision rests on grantResults[0],
     * the entry for the first permission requested. If it was granted the login starts, and
     * otherwise the prompt dialog is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        //通过requestCode来识别是否同一个请求
        if (grantResults.length > 0
                && 1 == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initWedio();
            } else {
                //用户选中了not ask again 或者点击了deny
                isJurisdiction();
            }
        }
    }

    /**
     * The analytics session is tracked only when the "privacy" flag is true, the same gate used
     * for the login event.
     */
    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onResume(this);
        }
    }

    /**
     * The pause call uses the same "privacy" gate, so it pairs with the resume call.
     */
    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onPause(this);
        }
    }
}
