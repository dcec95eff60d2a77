/*
 * Lets a signed-in user change their real name, certificate type and certificate number, confirmed
 * with a verification code requested for the stored mobile number. onCreate builds the views
 * through initView, which fills the fields and the spinner from the user preferences. Clicks then
 * go through onClick, either to attemptGain, which asks the server for a code, or to saveData,
 * which validates the form and posts it. Both requests are signed with an MD5 FKEY built from an
 * id, the current time in milliseconds and Variable.SECRETKEY. The request paths and the spinner
 * listener rewrite the shared fields account and certificateSpinner, and on a "101" reply saveData
 * writes the new values back to the preferences and closes the screen.
 */
package com.zenvivo.convenient.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.SpinnerAdapter;
import com.zenvivo.convenient.activity.base.BaseModel;
import com.zenvivo.convenient.activity.base.SaveDataBase;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.utils.CountDownTextView;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.utils.VerifyString;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChangeInformationActivity extends BaseActivity implements View.OnClickListener {



    String TAG="ChangeInformationActivity";
    TextView phone_number;
    CountDownTextView captcha_button;
    EditText id_captcha;
    EditText id_name;
    EditText id_card;
    Spinner certificate_spinner;
    TextView id_text_view;
    RelativeLayout id_save;
    /**
     * Trimmed phone text, read again from phone_number each time saveData or attemptGain runs.
     */
    String account;
    /**
     * Holds the label text of the chosen certificate type, not a code; saveData maps it to the
     * short CARDTYPE code but stores the label itself in the preferences.
     */
    String certificateSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_information);
        initView();
        id_text_view.setText(getString(R.string.modify_personal_information));
        // The number shown comes only from the stored MOBILE preference, and both request paths
        // read it back from this view.
        phone_number.setText(PrefrenceUtils.getStringUser("MOBILE", this));
        // When the countdown ends, the button text switches to the re-request prompt.
        captcha_button.setOnCountDownFinishedListener(new CountDownTextView.OnCountDownFinishedListener() {
            @Override
            public void onFinish() {
                captcha_button.setText(R.string.please_recapture);
            }
        });
    }

    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(this);
        phone_number=(TextView) findViewById(R.id.phone_number);
        captcha_button=(CountDownTextView)findViewById(R.id.captcha_button);
        captcha_button.setOnClickListener(this);
        id_captcha=(EditText)findViewById(R.id.id_captcha);
        id_name=(EditText)findViewById(R.id.id_name);
        id_card=(EditText)findViewById(R.id.id_card);
        certificate_spinner=(Spinner)findViewById(R.id.certificate_spinner);
        id_text_view=(TextView)findViewById(R.id.id_text_view);
        id_save=(RelativeLayout)findViewById(R.id.id_save);
        id_save.setOnClickListener(this);
        id_name.setText(PrefrenceUtils.getStringUser("REALNAME", this));
        id_card.setText(PrefrenceUtils.getStringUser("CARDNO", this));
        // Focusing the name field clears it, so the prefilled stored name has to be typed again in
        // full rather than edited.
        id_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    id_name.setText("");
                }
            }
        });
        // The card number field behaves the same way: focusing it wipes the stored number.
        id_card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    id_card.setText("");
                }
            }
        });
        // The spinner labels come from the certificate string array; both the preselection loop
        // and saveData compare against these label strings.
        final String[] mApps = getResources().getStringArray(R.array.certificate);
        final String CARDTYPE=PrefrenceUtils.getStringUser("CARDTYPE", this);
        SpinnerAdapter adapter=new SpinnerAdapter(this, mApps);
        certificate_spinner.setAdapter(adapter);

        // Preselects the stored type by exact label match. If several entries matched, the last
        // one would win, and with no match the spinner keeps its default position.
        for(int i=0;i<mApps.length;i++){
            if(CARDTYPE.equals(mApps[i])){
                certificate_spinner.setSelection(i);
            }
        }
        // Each selection copies the label into certificateSpinner; an empty label shows the
        // certificate-type prompt instead and keeps the previous value.
        certificate_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (certificate_spinner.getSelectedItem().equals("") || certificate_spinner.getSelectedItem() == null){
                    ToastCommom.createToastConfig().ToastShow(ChangeInformationActivity.this, null, getString(R.string.certificate_type));
                }else{
                    certificateSpinner=certificate_spinner.getSelectedItem().toString();
                }
                LogUtils.e("证件","onItemSelected: certificateSpinner = "+certificateSpinner);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
        case R.id.captcha_button:
            // The countdown starts before attemptGain checks the phone number, so it runs even
            // when that check stops the request.
            captcha_button.startCountDown(60*1000,0);
            // Registers the same finish behaviour that onCreate already set.
            captcha_button.setOnCountDownFinishedListener(new CountDownTextView.OnCountDownFinishedListener() {
                @Override
                public void onFinish() {
                    captcha_button.setText(R.string.please_recapture);
                }
            });
            attemptGain();
            break;
        case R.id.id_save:
            saveData();
            break;
        case R.id.regis_back:
            finish();
            break;
        }
    }
    /**
     * 保存信息
     */
    private void saveData() {
        // Checks run in order: phone present and well formed, then code, name and card number. The
        // first failure shows a toast and returns before any request is built.
        account = phone_number.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.phone_number_required));
            return;
        }else if(!VerifyString.isPhoneNumber(account)){
            ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.phone_number_not_correct));
            return;
        }
        final String captcha=id_captcha.getText().toString().trim();
        if(TextUtils.isEmpty(captcha)){
            ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.verification_code_cannot_be_empty));
            return;
        }
        final String idName=id_name.getText().toString().trim();
        if(TextUtils.isEmpty(idName)){
            ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.name_cannot_be_empty));
            return;
        }
        final String idCard=id_card.getText().toString().trim();
        if(TextUtils.isEmpty(idCard)){
            ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.card_number_cannot_be_empty));
            return;
        }
        // The type shown, also when no selection event has come before the save.
        certificateSpinner=certificate_spinner.getSelectedItem().toString();
        String USERID=PrefrenceUtils.getStringUser("USERID", this);
        RequestParams myRequest = new RequestParams("https://api.service.example/appMobile/editMyInfo");
        // FKEY signs the request. For USERID "42" and TIMESTAMP "1000" it is the MD5 of "421000"
        // followed by Variable.SECRETKEY, and the same TIMESTAMP is sent so the server can rebuild
        // it.
        String TIMESTAMP = System.currentTimeMillis() + "";
        String FKEY = USERID + TIMESTAMP + Variable.SECRETKEY;
        String md5FKEY = MD5Util.md5(FKEY);
        myRequest.addBodyParameter("FKEY", md5FKEY);
        myRequest.addBodyParameter("TIMESTAMP", TIMESTAMP);
        myRequest.addBodyParameter("USERID", USERID);
        myRequest.addBodyParameter("MOBILE",account);
        myRequest.addBodyParameter("REALNAME",idName);
        // Maps the spinner label to the server's type code; for example, the identity card label
        // sends "S" and the foreign passport label sends "WH". A label that matches none of the
        // six sends no CARDTYPE at all.
        if(certificateSpinner.equals(getString(R.string.identity_card))){
            myRequest.addBodyParameter("CARDTYPE","S");
        }else if(certificateSpinner.equals(getString(R.string.hong_kong_residents_mainland_pass))){
            myRequest.addBodyParameter("CARDTYPE","X");
        }else if(certificateSpinner.equals(getString(R.string.pass_macao_residents_and_from_mainland))){
            myRequest.addBodyParameter("CARDTYPE","A");
        }else if(certificateSpinner.equals(getString(R.string.travel_passes_taiwan_residents_enter_leave_mainland))){
            myRequest.addBodyParameter("CARDTYPE","T");
        }else if(certificateSpinner.equals(getString(R.string.alien_permanent_residence_permit))){
            myRequest.addBodyParameter("CARDTYPE","WJ");
        }else if(certificateSpinner.equals(getString(R.string.foreign_passport))){
            myRequest.addBodyParameter("CARDTYPE","WH");
        }
        myRequest.addBodyParameter("CARDNO",idCard);
        myRequest.addBodyParameter("CODE",captcha);
        myRequest.setConnectTimeout(10000);
        // The post is asynchronous: saveData returns at once and the reply is handled in these
        // callbacks.
        x.http().post(myRequest, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: result = " + result);
                SaveDataBase saveDataBase = DataPaser.json2Bean(result, SaveDataBase.class);
                // Only code "101" counts as success. The new name, number and type label are then
                // saved locally and the screen closes; the server message is shown in every case.
                if(saveDataBase.getCode().equals("101")){
                    PrefrenceUtils.saveUser("REALNAME",idName,ChangeInformationActivity.this);
                    PrefrenceUtils.saveUser("CARDNO",idCard,ChangeInformationActivity.this);
                    PrefrenceUtils.saveUser("CARDTYPE",certificateSpinner,ChangeInformationActivity.this);
                    finish();
                }
                ToastCommom.createToastConfig().ToastShow(ChangeInformationActivity.this, null, saveDataBase.getMsg());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellations are only logged, so the user sees no message.
                LogUtils.e(TAG, "onError: ex = " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtils.e(TAG, "onCancelled: cex = " + cex);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**获取验证码
     */
    private void attemptGain() {
        account = phone_number.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.phone_number_required));
            return;
        }else if(!VerifyString.isPhoneNumber(account)){
            ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.phone_number_not_correct));
            return;
        }
        RequestParams myRequest = new RequestParams("https://api.service.example/appMobile/getVerifyCode.do");
        String TIMESTAMP = System.currentTimeMillis() + "";
        // Unlike saveData, this signature is built from the mobile number rather than USERID, and
        // the request also carries the PLATE value.
        String FKEY = account + TIMESTAMP + Variable.SECRETKEY;
        String md5FKEY = MD5Util.md5(FKEY);
        myRequest.addBodyParameter("FKEY", md5FKEY);
        myRequest.addBodyParameter("TIMESTAMP", TIMESTAMP);
        myRequest.addBodyParameter("MOBILE", account);
        myRequest.addBodyParameter("PLATE",Variable.PLATE);
        myRequest.setConnectTimeout(10000);
        x.http().post(myRequest, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: result = " + result);
                BaseModel json = DataPaser.json2Bean(result, BaseModel.class);
                json.getCode().equals("101");
                // The server message is shown whatever code comes back.
                ToastCommom.createToastConfig().ToastShow(ChangeInformationActivity.this, null, json.getMsg());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: ex = " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtils.e(TAG, "onCancelled: cex = " + cex);
            }

            @Override
            public void onFinished() {
            }
        });

    }
}
