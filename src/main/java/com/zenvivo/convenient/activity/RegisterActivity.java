/*
 * Runs the account sign-up screen: initView wires the form fields, the certificate-type spinner,
 * the agreement checkbox and the buttons, and onClick then routes each tap. The captcha button
 * checks the network and the mobile number, starts a countdown and posts a signed request for an
 * SMS code. The submit button only acts while the agreement box is checked. It runs
 * networkRegister, which validates the fields in a fixed order and then posts a signed
 * registration carrying an MD5-hashed password. Validation messages and the replies to both
 * requests go through the shared message field to the shared handler: what 1 only shows a toast,
 * while what 2 also makes the submit button clickable again.
 */
package com.zenvivo.convenient.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.SpinnerAdapter;
import com.zenvivo.convenient.activity.base.BaseModel;
import com.zenvivo.convenient.activity.base.Verification;
import com.zenvivo.convenient.activity.util.BaseActivity;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RegisterActivity";
    private EditText register_captcha, register_mobile, register_pwd, register_again_pwd, register_name, identity_card;
    private CountDownTextView register_captcha_button;
    /**
     * Trimmed copies of the form fields. networkRegister and the captcha branch fill them first
     * and test them afterwards, so each one holds the text from the last time its field was read.
     */
    private String registerName, identityCards, registerMobile, registerPwd, registerAgainPwd, registerCaptcha;
    private Spinner certificate_spinner;
    /**
     * Text of the selected certificate type, set only from onItemSelected. networkRegister
     * compares it with string resources to pick the CARDTYPE code.
     */
    private String certificateSpinner;
    private ToastCommom toastCommom;
    private LinearLayout activity_register, ll_edit_text;
    private ImageView register_pwd_image1, register_again_pwd_image1;
    /**
     * Mirrors the agreement checkbox. onClick refuses to register while this is false, whatever
     * the button's clickable state.
     */
    boolean isCheckBox = false;
    AppCompatCheckBox check_box;
    TextView register_submit_button;

    /**
     * Both values are passed unchanged to startCountDown when a code is requested.
     */
    private int SIMPLE = 0;
    private int DURATION = 60000;
    /**
     * Both eye icons write this same flag: true when their field goes back to masked, false when
     * it is revealed.
     */
    private boolean ON_OFF = true;
    /**
     * Shared by every sender, including the network callbacks: each path builds a new Message,
     * stores it here and sends it at once.
     */
    Message message;
    /**
     * Created with the activity, so it runs on that thread's looper. Validation paths and network
     * callbacks both show their feedback through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1 is for server replies and request failures. It leaves the submit button
                // alone, because onFinished re-enables it after a registration request.
                case 1:
                    toastCommom.ToastShow(RegisterActivity.this, null, msg.obj.toString());
                    break;
                case 2:
                    // validation failure: show it and let the user submit again
                    toastCommom.ToastShow(RegisterActivity.this, null, msg.obj.toString());
                    register_submit_button.setClickable(true);
                    break;
            }
        }
    };

    /**
     * Looks up every view and attaches this activity as the click listener for the back, captcha,
     * submit, agreement and two eye-icon views. It fills the spinner from the certificate array
     * and hooks up the spinner and checkbox listeners. It needs setContentView to have run first.
     */
    private void initView() {

        activity_register = (LinearLayout) findViewById(R.id.activity_register);

        ll_edit_text = (LinearLayout) findViewById(R.id.ll_edit_text);

        register_pwd_image1 = (ImageView) findViewById(R.id.register_pwd_image1);
        register_pwd_image1.setOnClickListener(this);

        register_again_pwd_image1 = (ImageView) findViewById(R.id.register_again_pwd_image1);
        register_again_pwd_image1.setOnClickListener(this);

        this.findViewById(R.id.regis_back).setOnClickListener(this);
        register_captcha_button = (CountDownTextView) this.findViewById(R.id.register_captcha_button);
        register_submit_button = (TextView) this.findViewById(R.id.register_submit_button);
        register_submit_button.setOnClickListener(this);
        register_captcha_button.setOnClickListener(this);
        this.findViewById(R.id.service_agreement).setOnClickListener(this);

        register_captcha = (EditText) this.findViewById(R.id.register_captcha);
        register_name = (EditText) this.findViewById(R.id.register_name);
        identity_card = (EditText) this.findViewById(R.id.identity_card);
        register_mobile = (EditText) this.findViewById(R.id.register_mobile);
        register_pwd = (EditText) this.findViewById(R.id.register_pwd);
        register_again_pwd = (EditText) this.findViewById(R.id.register_again_pwd);
        certificate_spinner = (Spinner) this.findViewById(R.id.certificate_spinner);
        String certificateArray[] = getResources().getStringArray(R.array.certificate);
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(this, certificateArray);
        certificate_spinner.setAdapter(spinnerAdapter);
        // Picking an item stores its text for networkRegister. An empty item shows the certificate
        // prompt and leaves the previously stored choice in place.
        certificate_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (certificate_spinner.getSelectedItem().equals("") || certificate_spinner.getSelectedItem() == null) {
                    toastCommom.ToastShow(RegisterActivity.this, null, getString(R.string.certificate_type));
                } else {
                    certificateSpinner = certificate_spinner.getSelectedItem().toString();
                }
                LogUtils.e("\u8bc1\u4ef6", "onItemSelected: certificateSpinner = " + certificateSpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        check_box = (AppCompatCheckBox) findViewById(R.id.check_box);
        // Checking the box makes the submit button clickable and highlighted. Unchecking only
        // swaps the background, so the button stays clickable, and it is onClick's isCheckBox test
        // that then blocks registration.
        check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckBox = isChecked;

                if (isChecked) {
                    register_submit_button.setClickable(true);
                    register_submit_button.setBackgroundResource(R.drawable.register_bg);
                } else {
                    register_submit_button.setBackgroundResource(R.drawable.register_bg1);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toast helper must exist before initView attaches listeners, since the spinner and
        // click handlers use it.
        toastCommom = ToastCommom.createToastConfig();

        setContentView(R.layout.activity_register);
        initView();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. Only the views registered in initView arrive here.
        switch (v.getId()) {
            case R.id.regis_back:
                finish();
                break;

            // The countdown and code request only happen when the network is up and the number
            // passes isPhoneNumber, and that path breaks out early. Every other path falls through
            // to the toast at the end of the case. For example, with the network up and the number
            // 12345, msg becomes the incorrect-number text.
            case R.id.register_captcha_button:
                String msg = "";
                // checkNetworkState returns an object compared with equals. The false case sets
                // msg to the unavailable text and skips the number checks.
                if (CommMeth.checkNetworkState(this).equals(false)) {
                    msg = getString(R.string.unavailable);
                } else {
                    if (register_mobile.getText().equals("") || register_mobile.getText() == null) {
                        toastCommom.ToastShow(this, null, getString(R.string.phone_number_required));
                    } else {
                        registerMobile = register_mobile.getText().toString().trim();
                    }

                    if (registerMobile.equals("")) {
                        msg = getString(R.string.phone_number_required);
                    } else if (!registerMobile.equals("")) {
                        if (VerifyString.isPhoneNumber(registerMobile)) {
                            // The countdown starts before the request is sent, so the button
                            // counts down even if the request later fails. onFinish then sets the
                            // retry label.
                            register_captcha_button.startCountDown(DURATION, SIMPLE);
                            register_captcha_button.setOnCountDownFinishedListener(new CountDownTextView.OnCountDownFinishedListener() {

                                @Override
                                public void onFinish() {
                                    register_captcha_button.setText(R.string.please_recapture);
                                }
                            });
                            // The break skips the toast after this if-chain, so a successful send
                            // shows only the reply from the server.
                            networkVerification(registerMobile);
                            break;
                        } else {
                            msg = getString(R.string.please_enter_correct_telephone_number);
                        }
                    }
                }
                toastCommom.ToastShow(RegisterActivity.this, null, msg);
                break;

            case R.id.register_pwd_image1:
                // Toggles between masked and plain text by checking the current transformation
                // method, swapping the icon with it so the icon matches what is visible.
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

            case R.id.register_again_pwd_image1:
                // The same toggle for the confirmation field. It works independently of the first
                // password field.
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

            case R.id.register_submit_button:
                // The button is made unclickable here to block repeat taps. It becomes clickable
                // again through a what-2 message or through the request's onFinished.
                if (isCheckBox) {
                    LogUtils.e("register_submit_button", "\u5f00\u59cb\u6ce8\u518c");
                    register_submit_button.setClickable(false);
                    networkRegister();
                } else {
                    // Without agreement, a what-2 message shows the agreement prompt and
                    // re-enables the button.
                    message = new Message();
                    message.what = 2;
                    message.obj = getString(R.string.user_agreement);
                    handler.sendMessage(message);
                }
                break;

            case R.id.service_agreement:
                openActivity(AgreementActivity.class);
                break;
        }
    }

    /**
     * First copies each field's trimmed text into the string fields, then checks them in order:
     * name, card number (resident ID format when that type is chosen), mobile, captcha, password
     * length and confirmation. It returns at the first failure after posting a what-2 message, and
     * only sends the request when every rule passes.
     */
    private void networkRegister() {
        if (register_name.getText().equals("") || register_name.getText() == null) {
            message = new Message();
            message.what = 2;
            message.obj = getString(R.string.name_cannot_be_empty);
            handler.sendMessage(message);
        } else {
            registerName = register_name.getText().toString().trim();
        }

        if (register_mobile.getText().equals("") || register_mobile.getText() == null) {
            message = new Message();
            message.what = 2;
            message.obj = getString(R.string.phone_number_required);
            handler.sendMessage(message);
        } else {
            registerMobile = register_mobile.getText().toString().trim();
        }

        if (register_pwd.getText().equals("") || register_pwd.getText() == null) {
            message = new Message();
            message.what = 2;
            message.obj = getString(R.string.password_cant_empty);
            handler.sendMessage(message);
        } else {
            registerPwd = register_pwd.getText().toString().trim();
        }

        if (register_again_pwd.getText().equals("") || register_again_pwd.getText() == null) {
            message = new Message();
            message.what = 2;
            message.obj = getString(R.string.password_cannot_be_empty);
            handler.sendMessage(message);
        } else {
            registerAgainPwd = register_again_pwd.getText().toString().trim();
        }

        if (identity_card.getText().equals("") || identity_card.getText() == null) {
            message = new Message();
            message.what = 2;
            message.obj = getString(R.string.card_number_cannot_be_empty);
            handler.sendMessage(message);
        } else {
            identityCards = identity_card.getText().toString().trim();
        }

        if (register_captcha.getText().equals("") || register_captcha.getText() == null) {
            message = new Message();
            message.what = 2;
            message.obj = getString(R.string.verify_that_code_cannot_be_empty);
            handler.sendMessage(message);
        } else {
            registerCaptcha = register_captcha.getText().toString().trim();
        }

        // Each check in this second pass returns after posting one message, so the user sees only
        // the first problem in the order above.
        if (registerName.equals("")) {
            message = new Message();
            message.what = 2;
            message.obj = getString(R.string.name_cannot_be_empty);
            handler.sendMessage(message);
            return;
        } else if (identityCards.equals("")) {
            message = new Message();
            message.what = 2;
            message.obj = getString(R.string.card_number_cannot_be_empty);
            handler.sendMessage(message);
            return;
        } else {
            // only the resident identity card number is checked locally
            if (certificateSpinner.equals("\u5c45\u6c11\u8eab\u4efd\u8bc1") && !identityCards.equals("")) {
                boolean idCardValidate = VerifyString.isIDCardValidate(identityCards);
                LogUtils.d("\u6ce8\u518c", "\u8eab\u4efd\u8bc1\u9a8c\u8bc1 idCardValidate = " + idCardValidate);
                if (!idCardValidate) {
                    message = new Message();
                    message.what = 2;
                    // On failure, the toast shows whatever VerifyString.errorInfo holds after
                    // isIDCardValidate has run.
                    message.obj = VerifyString.errorInfo + "";
                    handler.sendMessage(message);
                    return;
                }
            }
        }
        if (registerMobile.equals("")) {
            message = new Message();
            message.what = 2;
            message.obj = getString(R.string.phone_number_required);
            handler.sendMessage(message);
            return;
        } else {
            // A non-empty number must still pass isPhoneNumber, the same test the captcha button
            // applies.
            if (!registerMobile.equals("") && !VerifyString.isPhoneNumber(registerMobile)) {
                message = new Message();
                message.what = 2;
                message.obj = getString(R.string.please_enter_correct_telephone_number);
                handler.sendMessage(message);
                return;
            }
        }
        if (registerCaptcha.equals("")) {
            message = new Message();
            message.what = 2;
            message.obj = getString(R.string.verify_that_code_cannot_be_empty);
            handler.sendMessage(message);
            return;
        }

        if (registerPwd.equals("")) {
            message = new Message();
            message.what = 2;
            message.obj = getString(R.string.password_cant_empty);
            handler.sendMessage(message);
            return;
        } else if (registerPwd.length() < 6 || registerPwd.length() > 15) {
            message = new Message();
            message.what = 2;
            message.obj = getString(R.string.password_must_be_between_6_and_15);
            handler.sendMessage(message);
            return;
        } else {

            if (registerAgainPwd.equals("")) {
                message = new Message();
                message.what = 2;
                message.obj = getString(R.string.password_cannot_be_empty);
                handler.sendMessage(message);
                return;
            } else if (!registerAgainPwd.equals(registerPwd)) {
                message = new Message();
                message.what = 2;
                message.obj = getString(R.string.entered_passwords_differ);
                handler.sendMessage(message);
                return;
            }

        }

        // The network is checked only after every field rule has passed. The progress dialog shown
        // here is dismissed in onFinished.
        if (CommMeth.checkNetworkState(this).equals(true)) {


            final ProgressDialog progressDialog = new ProgressDialog(RegisterActivity.this);
            progressDialog.setMessage("\u6b63\u5728\u6ce8\u518c...");
            progressDialog.show();

            RequestParams params = new RequestParams("https://api.service.example/appMobile/register.do");
            long kTimestamp = System.currentTimeMillis();
            String timestamp = kTimestamp + "";
            // The password is sent as its MD5 hash.
            String passWord = MD5Util.md5(registerPwd);
            // request signature: md5 of mobile + timestamp + secret key
            String fKeyMD5 = MD5Util.md5(registerMobile + timestamp + Variable.SECRETKEY);
            // The same timestamp string goes into both the signature and the TIMESTAMP field.
            params.addBodyParameter("FKEY", fKeyMD5);
            params.addBodyParameter("TIMESTAMP", timestamp);
            params.addBodyParameter("PASSWORD", passWord);

            // Maps the selected spinner text to a CARDTYPE code by comparing it with string
            // resources; for example, the foreign passport entry sends WH. A selection matching
            // none of them sends no CARDTYPE at all.
            if (certificateSpinner.equals(getString(R.string.identity_card))) {
                String SpinnerSign = "S";
                params.addBodyParameter("CARDTYPE", SpinnerSign);
            } else if (certificateSpinner.equals(getString(R.string.hong_kong_residents_mainland_pass))) {
                String SpinnerSign = "X";
                params.addBodyParameter("CARDTYPE", SpinnerSign);
            } else if (certificateSpinner.equals(getString(R.string.pass_macao_residents_and_from_mainland))) {
                String SpinnerSign = "A";
                params.addBodyParameter("CARDTYPE", SpinnerSign);
            } else if (certificateSpinner.equals(getString(R.string.travel_passes_taiwan_residents_enter_leave_mainland))) {
                String SpinnerSign = "T";
                params.addBodyParameter("CARDTYPE", SpinnerSign);
            } else if (certificateSpinner.equals(getString(R.string.alien_permanent_residence_permit))) {
                String SpinnerSign = "WJ";
                params.addBodyParameter("CARDTYPE", SpinnerSign);
            } else if (certificateSpinner.equals(getString(R.string.foreign_passport))) {
                String SpinnerSign = "WH";
                params.addBodyParameter("CARDTYPE", SpinnerSign);
            }

            params.addBodyParameter("CARDNO", identityCards);
            params.addBodyParameter("MOBILE", registerMobile);
            params.addBodyParameter("REALNAME", registerName);
            params.addBodyParameter("CODE", registerCaptcha);
            // The connect timeout is 10000 ms, the same value the code request uses.
            params.setConnectTimeout(10000);

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(final String s) {
                    LogUtils.d("\u6ce8\u518c", "result = " + s);
                    if (s != null) {
                        final BaseModel baseModel = DataPaser.json2Bean(s, BaseModel.class);
                        if (baseModel != null) {
                            // On reply code 101 the Register event is logged and the activity
                            // finishes. The message is still sent afterwards, so the server's text
                            // is shown whatever the code.
                            if (baseModel.getCode().equals("101")) {
                                MobclickAgent.onEvent(RegisterActivity.this, "Register");
                                finish();
                            }
                            message = new Message();
                            message.what = 1;
                            message.obj = baseModel.getMsg();
                            handler.sendMessage(message);
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    LogUtils.e(TAG, "onError: ex = " + throwable);
                    message = new Message();
                    message.what = 1;
                    message.obj = getString(R.string.request_failed);
                    handler.sendMessage(message);
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    LogUtils.e("register_submit_button", "\u5f00\u59cb\u6ce8\u518c111");
                    register_submit_button.setClickable(true);
                    progressDialog.dismiss();
                }
            });
        } else {
            // All validation has passed but nothing is sent. The what-2 code re-enables the button
            // so the user can retry once connected.
            message = new Message();
            message.what = 2;
            message.obj = getString(R.string.unavailable);
            handler.sendMessage(message);
            return;
        }
    }

    /**
     * Posts the mobile number, timestamp, signature and Variable.PLATE to the verify-code
     * endpoint. It is called only from the captcha branch, after the number passes isPhoneNumber.
     * Replies and errors go out as what-1 toasts, and onFinished resets nothing, so the countdown
     * keeps running.
     */
    private void networkVerification(final String mobile) {
        RequestParams params = new RequestParams("https://api.service.example/appMobile/getVerifyCode.do");
        long kTimestamp = System.currentTimeMillis();
        String timestamp = kTimestamp + "";
        // The signature follows the same rule as in networkRegister: the MD5 of the mobile, the
        // timestamp and the secret key, joined in that order.
        String fKeyMD5 = MD5Util.md5(mobile + timestamp + Variable.SECRETKEY);
        params.addBodyParameter("MOBILE", mobile);
        params.addBodyParameter("TIMESTAMP", timestamp);
        params.addBodyParameter("FKEY", fKeyMD5);
        LogUtils.e(TAG, "enterWebio: Variable.PLATE = " + Variable.PLATE);
        params.addBodyParameter("PLATE", Variable.PLATE);
        params.setConnectTimeout(10000);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d("\u6ce8\u518c", "result = " + s);
                if (s != null) {
                    Verification verification = DataPaser.json2Bean(s, Verification.class);
                    if (verification != null) {
                        // Reply code 101 logs the GetSMSCode event. The server's message is shown
                        // whatever the code.
                        if (verification.getCode().equals("101")) {
                            MobclickAgent.onEvent(RegisterActivity.this, "GetSMSCode");
                        }
                        message = new Message();
                        message.what = 1;
                        message.obj = verification.getMsg();
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.e(TAG, "onError: ex = " + throwable);
                message = new Message();
                message.what = 1;
                // Unlike networkRegister, the failure text here is an inline string rather than a
                // string resource.
                message.obj = "\u8bf7\u6c42\u5931\u8d25";
                handler.sendMessage(message);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so MobclickAgent can track this screen's sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
