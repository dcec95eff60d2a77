/*
 * A screen where the user writes a suggestion or a complaint and submits it. Clicks on the suggest
 * and complaint views set index, which is sent as TYPE "0" or "1". The feedback click checks the
 * text and the network, then posts it with COMMUNITYID and USERID from the preferences and an MD5
 * FKEY built from COMMUNITYID, the time and Variable.SECRETKEY. A "101" reply records an analytics
 * event when the privacy flag allows it, shows the message and closes the screen.
 */
package com.zenvivo.convenient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.BaseModel;
import com.zenvivo.convenient.activity.util.MBaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ComplaintsProposalsActivity extends MBaseActivity implements View.OnClickListener {

    /**
     * The feedback type sent as TYPE: 0 for suggestion, which is the default until complaint is
     * clicked, and 1 for complaint. The last click before submitting wins.
     */
    private int index=0;
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints_proposals);
        initView();
    }
    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        // radio_button is routed to onClick but has no case there, so clicking it changes nothing.
        findViewById(R.id.radio_button).setOnClickListener(this);
        findViewById(R.id.suggest).setOnClickListener(this);
        findViewById(R.id.complaint).setOnClickListener(this);
        content = (EditText) findViewById(R.id.content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regis_back:
                finish();
                break;
            case R.id.feedback:
                LogUtils.d("投诉建议", "反馈提交");
                String trim = content.getText().toString().trim();
                // Only trimmed text counts, so a message made only of spaces is rejected like an
                // empty one.
                if(trim.equals("")){
                    ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.fill_content));
                    return;
                }else if(CommMeth.checkNetworkState(getApplicationContext()).equals(false)){
                    ToastCommom.createToastConfig().ToastShow(getApplicationContext(), null, getString(R.string.unavailable));
                    return;
                }
                String COMMUNITYID = PrefrenceUtils.getStringUser("COMMUNITYID",ComplaintsProposalsActivity.this);
                String timeStamp = System.currentTimeMillis() + "";
                // Here the signature is built from COMMUNITYID. For "7" and timestamp "1000", the
                // hash input is "71000" followed by the secret.
                String FKEY = MD5Util.md5(COMMUNITYID+timeStamp+ Variable.SECRETKEY);
                String USERID = PrefrenceUtils.getStringUser("USERID", ComplaintsProposalsActivity.this);
                RequestParams reque = new RequestParams("https://api.service.example/appMobile/addSuggestion.do");
                reque.addBodyParameter("COMMUNITYID",COMMUNITYID);
                reque.addBodyParameter("TIMESTAMP",timeStamp);
                reque.addBodyParameter("FKEY",FKEY);
                reque.addBodyParameter("TYPE",index+"");
                reque.addBodyParameter("USERID",USERID);
                reque.addBodyParameter("MEMO",trim);
                reque.setConnectTimeout(10000);
                x.http().post(reque, new CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if(result!=null){
                            BaseModel model = DataPaser.json2Bean(result, BaseModel.class);
                            // The AddSuggestion event is recorded only on a "101" reply and only
                            // when the privacy flag is set.
                            if(model.getCode().equals("101")){
                                if(App.sql.getBoolean("privacy", false)){
                                    MobclickAgent.onEvent(ComplaintsProposalsActivity.this, "AddSuggestion");
                                }
                                ToastCommom.createToastConfig().ToastShow(ComplaintsProposalsActivity.this, null, model.getMsg());
                                finish();
                            }else{
                                ToastCommom.createToastConfig().ToastShow(ComplaintsProposalsActivity.this, null, model.getMsg());
                            }
                        }
                    }
                    // The failure handlers are empty and leave the screen open without a message.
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
            case R.id.suggest:
                index=0;
                break;
            case R.id.complaint:
                index=1;
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics pause and resume are reported only when the stored privacy flag is true, with
        // false used when it is absent.
        if(App.sql.getBoolean("privacy", false)){
            MobclickAgent.onPause(this);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if(App.sql.getBoolean("privacy", false)){
            MobclickAgent.onResume(this);
        }
    }
}
