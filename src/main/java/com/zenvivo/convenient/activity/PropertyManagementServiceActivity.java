/*
 * Lists the current user's repair reports and lets the user open, add or delete them. Every
 * onResume calls initWebio. When offline it replays the last cached reply; otherwise it posts a
 * signed request for the first page of up to 100 reports and caches the raw reply. analysis turns
 * a reply into MessageItem rows and keeps the parsed model in rsMaintainListment, and both the
 * item click and the adapter's delete callback index into that model's list by position. A
 * successful delete reloads the list through initWebio.
 */
package com.zenvivo.convenient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.PropertyManagementServiceAdapter;
import com.zenvivo.convenient.activity.base.BaseModel;
import com.zenvivo.convenient.activity.base.MessageItem;
import com.zenvivo.convenient.activity.base.PropertyManagementService;
import com.zenvivo.convenient.activity.base.RsPropertyManagementService;
import com.zenvivo.convenient.activity.util.MBaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.ListViewCompat;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PropertyManagementServiceActivity extends MBaseActivity implements View.OnClickListener
                                                                    , PropertyManagementServiceAdapter.ClickOnTheEvent{

    private TextView tv_hint;
    private ListViewCompat property_list;
    /**
     * Rows rebuilt by each analysis call, one per report, in the same order as
     * rsMaintainListment.getData().
     */
    private List<MessageItem> mMessageItem;
    private PropertyManagementServiceAdapter mAdapter;
    /**
     * Last reply with code "101". It is null until one arrives, so row clicks and delete callbacks
     * depend on a list having been loaded.
     */
    private RsPropertyManagementService rsMaintainListment;
    private static boolean isREFRESH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(App.sql.getBoolean("privacy",false)){
            // The event is logged only when the stored "privacy" flag is true; a missing key
            // counts as false.
            MobclickAgent.onEvent(this,"ViewTrouble");
        }

        setContentView(R.layout.activity_property_management_service);

        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tv_hint = (TextView) findViewById(R.id.tv_hint);

        findViewById(R.id.regis_back).setOnClickListener(PropertyManagementServiceActivity.this);

        property_list = (ListViewCompat) findViewById(R.id.property_list);
        // The clicked position indexes the model's data list directly. This holds because analysis
        // builds the adapter rows from that list in order. The chosen report is passed whole as a
        // Serializable extra.
        property_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PropertyManagementServiceActivity.this, PropertyManagementServiceDisplayActivity.class);
                intent.putExtra("rsMaintainListment",(Serializable)rsMaintainListment.getData().get(position));
                startActivity(intent);
            }
        });

        findViewById(R.id.add_repairs).setOnClickListener(PropertyManagementServiceActivity.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.regis_back:
                finish();
                break;
            // The add screen is only started here; the list is refreshed by onResume when the user
            // comes back.
            case R.id.add_repairs:
                Intent intent1 = new Intent(PropertyManagementServiceActivity.this,AddPropertyManagementServiceActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * 初始化网络请求
     */
    private void initWebio() {
        // When offline, the last cached response stored under the key
        // "PropertyManagementServiceActivity" is shown instead. A missing key (read as "0") means
        // nothing is cached yet. No request is sent in this case.
        if(CommMeth.checkNetworkState(getApplicationContext()).equals(false)){
            String result = PrefrenceUtils.getStringUser("PropertyManagementServiceActivity",PropertyManagementServiceActivity.this);
            if(!result.equals("0")){
                analysis(result);
            }
            return;
        }
        String usId = PrefrenceUtils.getStringUser("USERID", PropertyManagementServiceActivity.this);
        // The request is signed: FKEY is the MD5 of the user id, the current millisecond timestamp
        // and the shared key, concatenated in that order. For user id "42" and timestamp T the
        // hashed text is "42" + T + key, and TIMESTAMP sends the same T so the pair can be
        // checked.
        String times = System.currentTimeMillis() + "";
        String fkey = usId + times + Variable.SECRETKEY;
        String md5key = MD5Util.md5(fkey);

        String unitId = PrefrenceUtils.getStringUser("UNITID",PropertyManagementServiceActivity.this);

        RequestParams entity = new RequestParams("https://api.repairdesk.example/appMobile/getMyTrouble.do?");
        entity.addBodyParameter("USERID", usId);//业务参数
        // Only page 1 with a page size of 100 is requested; no further pages are fetched here.
        entity.addBodyParameter("PAGENO","1");
        entity.addBodyParameter("TIMESTAMP",times);
        entity.addBodyParameter("PAGESIZE","100");
        entity.addBodyParameter("FKEY",md5key);
        entity.addBodyParameter("UNITID",unitId);
        entity.setConnectTimeout(10000);
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    // The raw reply is cached under the activity's key before parsing, so the
                    // offline path can replay it even when its code is not "101".
                    PrefrenceUtils.saveUser("PropertyManagementServiceActivity",result,PropertyManagementServiceActivity.this);
                    analysis(result);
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
    }

    /**
     * 解析网络请求结果
     */
    private void analysis(String result) {
        // Each call replaces the item list. The model is replaced only by a "101" reply, so it
        // always matches the rows shown. When parsing yields null, nothing on screen changes.
        RsPropertyManagementService reply = DataPaser.json2Bean(result,RsPropertyManagementService.class);
        mMessageItem = new ArrayList<>();
        if (reply != null) {
            if (reply.getCode().equals("101")) {
                rsMaintainListment = reply;
                tv_hint.setVisibility(View.GONE);

                // Only the title, state, remark and creation date are copied into each row. The
                // rest of each report stays in rsMaintainListment for the detail screen.
                for (PropertyManagementService p : rsMaintainListment.getData()) {
                    MessageItem item = new MessageItem();

                    item.title = p.getTROUBLETITLE();
                    item.status = p.getSTATE();
                    item.detailstent = p.getREMARK();//描述
                    item.time = p.getCREDATE();
                    mMessageItem.add(item);
                }

                // A new adapter is created for each reply instead of updating the old one, and
                // this activity registers as its delete callback.
                mAdapter = new PropertyManagementServiceAdapter(mMessageItem,this);
                mAdapter.setClickOnTheEvent(this);
                property_list.setAdapter(mAdapter);

                // An empty data list with code "101" still shows the hint instead of a blank list.
                if (rsMaintainListment.getData().size() == 0) {
                    tv_hint.setVisibility(View.VISIBLE);
                }else{
                    tv_hint.setVisibility(View.GONE);
                }
            }else{
                // Any other code shows the hint and the server's message, and keeps whatever
                // adapter was set before.
                tv_hint.setVisibility(View.VISIBLE);
                ToastCommom.createToastConfig().ToastShow(PropertyManagementServiceActivity.this, null, reply.getMsg());
            }
        }
    }

    /**
     * Called by the adapter with a row position. Only reports in state "N" can be deleted; any
     * other state shows the del_new_fault message without sending a request. The delete is signed
     * the same way as the list request and sends the report's RID.
     */
    @Override
    public void setOnClickListener(int position) {
        if(rsMaintainListment.getData().get(position).getSTATE().equals("N")){

            if(CommMeth.checkNetworkState(getApplicationContext()).equals(false)){
                ToastCommom.createToastConfig().ToastShow(getApplicationContext(),null,getString(R.string.unavailable));
                return;
            }

            int rid = rsMaintainListment.getData().get(position).getRID();

            String usId = PrefrenceUtils.getStringUser("USERID", PropertyManagementServiceActivity.this);
            String times = System.currentTimeMillis() + "";
            String fkey = usId + times + Variable.SECRETKEY;
            String md5key = MD5Util.md5(fkey);

            RequestParams entity = new RequestParams("https://api.repairdesk.example/appMobile/delMyTrouble.do");
            entity.addBodyParameter("RID", rid + "");//业务参数
            entity.addBodyParameter("USERID", usId);
            entity.addBodyParameter("TIMESTAMP",times);
            entity.addBodyParameter("FKEY",md5key);
            entity.setConnectTimeout(10000);
            x.http().post(entity, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        BaseModel baseModel = DataPaser.json2Bean(result,BaseModel.class);
                        if(baseModel != null){
                            // On code "101" the list is fetched again so the deleted row
                            // disappears; other codes only show the server's message.
                            if(baseModel.getCode().equals("101")){
                                ToastCommom.createToastConfig().ToastShow(PropertyManagementServiceActivity.this, null, baseModel.getMsg());
                                initWebio();
                            }else{
                                ToastCommom.createToastConfig().ToastShow(PropertyManagementServiceActivity.this, null, baseModel.getMsg());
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
        }else{
            ToastCommom.createToastConfig().ToastShow(PropertyManagementServiceActivity.this,null,getString(R.string.del_new_fault));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(App.sql.getBoolean("privacy",false)){
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // initWebio runs on each resume, so the list also refreshes after the user returns from
        // the add or detail screens.
        if(App.sql.getBoolean("privacy",false)){
            MobclickAgent.onResume(this);
        }

        initWebio();
    }
}
