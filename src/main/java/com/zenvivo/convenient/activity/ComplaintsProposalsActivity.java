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

import f.a.d.a_2.c_2;
import f.a.d.a_2.d_2;
import f.a.h.f_2;
import f.a.i;

public class ComplaintsProposalsActivity extends MBaseActivity implements View.OnClickListener {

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
                if(trim.equals("")){
                    ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.fill_content));
                    return;
                }else if(CommMeth.checkNetworkState(getApplicationContext()).equals(false)){
                    ToastCommom.createToastConfig().ToastShow(getApplicationContext(), null, getString(R.string.unavailable));
                    return;
                }
                String COMMUNITYID = PrefrenceUtils.getStringUser("COMMUNITYID",ComplaintsProposalsActivity.this);
                String timeStamp = System.currentTimeMillis() + "";
                String FKEY = MD5Util.md5(COMMUNITYID+timeStamp+ Variable.SECRETKEY);
                String USERID = PrefrenceUtils.getStringUser("USERID", ComplaintsProposalsActivity.this);
                f_2 reque = new f_2("https://api.service.example/appMobile/addSuggestion.do");
                reque.a("COMMUNITYID",COMMUNITYID);
                reque.a("TIMESTAMP",timeStamp);
                reque.a("FKEY",FKEY);
                reque.a("TYPE",index+"");
                reque.a("USERID",USERID);
                reque.a("MEMO",trim);
                reque.a(10000);
                i.b().a(reque, new d_2<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if(result!=null){
                            BaseModel model = DataPaser.json2Bean(result, BaseModel.class);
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
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(c_2 cex) {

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
