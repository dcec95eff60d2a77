/*
 * Walks the user through pairing a sub-device to a gateway. network() fetches the account's
 * gateways and sub-device types, and the handler's 1001 case turns them into two tag lists whose
 * taps store the chosen gateway and type in fields. The add button checks those fields, the typed
 * name and the online flag, then sends a pairing command through YZYUtil and arms a 120-second
 * timeout (message 1002). Replies come back as broadcasts to MyReceiver: code 127 updates the
 * online flag, and code 105 calls networkAdd() to register the paired device with the server and
 * cancel the timeout.
 */
package com.zenvivo.convenient.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.AddGatewayBase;
import com.zenvivo.convenient.activity.base.GatewaySendsBaes;
import com.zenvivo.convenient.activity.base.SubsetBase;
import com.zenvivo.convenient.activity.util.MBaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.utils.Util;
import com.zenvivo.convenient.utils.flow.FlowLayout;
import com.zenvivo.convenient.utils.flow.TagAdapter;
import com.zenvivo.convenient.utils.flow.TagFlowLayout;
import com.zenvivo.convenient.yzy.YZYUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AddSubsetActivity extends MBaseActivity implements View.OnClickListener {

    String TAG = AddSubsetActivity.class.getSimpleName();
    TagFlowLayout gateway_list;
    TagFlowLayout subset_list;
    EditText phone_number;
    MyReceiver receiver;
    List<SubsetBase.DataBean.GATEWAYLISTBean> gatewayList;//网关列表
    List<SubsetBase.DataBean.TYPELISTBean> typeList;//子设备列表
    /**
     * Read from the name field on each add click and reused later as NAME in networkAdd, which
     * runs from the receiver after pairing.
     */
    String phoneName;
    /**
     * Holds the chosen gateway's UUID in the form "first#second" and stays null until a gateway
     * tag is tapped; onClick refuses to pair while it is null.
     */
    String deviceid = null;
    /**
     * The chosen gateway's RID as text, sent as PID when the paired device is registered.
     */
    String deviceidRid = null;
    /**
     * "-1" means no sub-device type has been chosen yet; a type tag click replaces it with the
     * TYPE of the matching entry, and that value goes into the pairing JSON as did.
     */
    String subset = "-1";
    /**
     * Only a 127 broadcast sets this, so pairing stays blocked until the gateway has reported "T".
     */
    boolean isGatewayType;

    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(this);
        findViewById(R.id.add_subset).setOnClickListener(this);
        phone_number = findViewById(R.id.phone_number);
        gateway_list = (TagFlowLayout) findViewById(R.id.gateway_list);
        subset_list = (TagFlowLayout) findViewById(R.id.subset_list);
    }

    /**
     * Clears both lists before refilling them so a repeated call does not duplicate entries. The
     * request is signed with FKEY, the MD5 of user id, timestamp and shared key in that order, and
     * the same timestamp is sent alongside (user "42" at time T hashes "42" + T + key).
     */
    private void network() {
        gatewayList.clear();
        typeList.clear();
        String UserID = PrefrenceUtils.getStringUser("USERID", this);
        String UnitId = PrefrenceUtils.getStringUser("UNITID", this);
        String url = "https://api.yunjiangkj.com/appMobile/initAddGateway";
        RequestParams requestParams = new RequestParams(url);
        String timestamp = System.currentTimeMillis() + "";
        requestParams.addBodyParameter("FKEY", MD5Util.md5(UserID + timestamp + Variable.SECRETKEY));
        requestParams.addBodyParameter("TIMESTAMP", timestamp);
        requestParams.addBodyParameter("USERID", UserID);
        requestParams.addBodyParameter("UNITID", UnitId);
        requestParams.setConnectTimeout(10000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(TAG, "result = " + result);
                SubsetBase json2Bean = DataPaser.json2Bean(result, SubsetBase.class);
                if (json2Bean != null) {
                    // Only code "101" counts as success; any other code leaves both lists empty,
                    // yet 1001 is still sent below, so the handler builds no tags.
                    if (json2Bean.getCode().equals("101")) {
                        SubsetBase.DataBean data = json2Bean.getData();
                        if (data != null) {
                            List<SubsetBase.DataBean.GATEWAYLISTBean> gatewaylists = data.getGATEWAYLIST();
                            Log.e(TAG, "onSuccess: gatewaylists = " + gatewaylists);
                            // A missing or empty gateway list shows the please_add_gateway toast,
                            // while for types only a missing list triggers the configure_alarm
                            // toast and an empty one passes silently.
                            if (gatewaylists != null && gatewaylists.size() != 0) {
                                for (int i = 0; i < gatewaylists.size(); i++) {
                                    gatewayList.add(gatewaylists.get(i));
                                }
                            } else {
                                ToastCommom.createToastConfig().ToastShow(AddSubsetActivity.this, null, getString(R.string.please_add_gateway));
                            }
                            List<SubsetBase.DataBean.TYPELISTBean> typelists = data.getTYPELIST();
                            if (typelists != null) {
                                for (int i = 0; i < typelists.size(); i++) {
                                    typeList.add(typelists.get(i));
                                }
                            } else {
                                ToastCommom.createToastConfig().ToastShow(AddSubsetActivity.this, null, getString(R.string.configure_alarm));
                            }
                        }
                    }
                }
                // View work is posted to the handler instead of being done here; 1001 is sent for
                // any reply that reached onSuccess, but nothing is sent from onError, so a failed
                // request leaves both tag lists unset.
                handler.sendEmptyMessage(1001);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: ex = " + ex);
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
     * Called from MyReceiver once the gateway reports a pairing result: uuid is the paired device
     * id and type its did from that reply, while PID and NAME come from the gateway chosen and the
     * name typed before pairing.
     */
    private void networkAdd(String uuid, int type) {
        String UserID = PrefrenceUtils.getStringUser("USERID", this);
        String UnitId = PrefrenceUtils.getStringUser("UNITID", this);
        String url = "https://api.yunjiangkj.com/appMobile/addGateway";
        RequestParams requestParams = new RequestParams(url);
        String timestamp = System.currentTimeMillis() + "";
        String md5 = MD5Util.md5(UserID + timestamp + Variable.SECRETKEY);
        Log.e(TAG, "networkAdd: FKEY = " + md5 + "\nTIMESTAMP = " + timestamp
                + "\nUSERID = " + UserID + "\n UNITID = " + UnitId + "\nUUID = " + uuid + "\nTYPE = " + type
                + "\nPID = " + deviceidRid + "\nNAME = " + phoneName
        );
        requestParams.addBodyParameter("FKEY", md5);
        requestParams.addBodyParameter("TIMESTAMP", timestamp);
        requestParams.addBodyParameter("USERID", UserID);
        requestParams.addBodyParameter("UNITID", UnitId);
        requestParams.addBodyParameter("UUID", uuid);
        requestParams.addBodyParameter("TYPE", type + "");
        requestParams.addBodyParameter("PID", deviceidRid);
        requestParams.addBodyParameter("NAME", phoneName);
        requestParams.setConnectTimeout(10000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(TAG, "result = " + result);
                // Any reply means the pairing round is over, so the pending 120-second timeout is
                // cancelled to keep its toast from appearing.
                handler.removeMessages(1002);
                AddGatewayBase json2Bean = DataPaser.json2Bean(result, AddGatewayBase.class);
                if (json2Bean != null && json2Bean.getCode().equals("101")) {

                }
                // The server message is shown whatever the code; a reply that does not parse says the request failed.
                ToastCommom.createToastConfig().ToastShow(AddSubsetActivity.this, null, json2Bean == null ? getString(R.string.request_failed) : json2Bean.getMsg());
                Util.dismissLoadDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: ex = " + ex);
                handler.removeMessages(1002);
                Util.dismissLoadDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // xUtils calls onFinished after the other callbacks, including onCancelled, so a
            // cancelled request also clears the timeout and the loading dialog.
            @Override
            public void onFinished() {
                handler.removeMessages(1002);
                Util.dismissLoadDialog();
            }
        });
    }

    /**
     * Created with the activity, so it runs on the main thread: case 1001 can touch views after
     * the network reply, and case 1002 is the pairing timeout armed in onClick.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // dataAdapter keeps the same order as typeList, so a tag shows the TYPEDESC of
                    // the entry at the same position.
                    if (typeList != null && typeList.size() > 0) {
                        final List<String> dataAdapter = new ArrayList<>();
                        for (int i = 0; i < typeList.size(); i++) {
                            String typedesc = typeList.get(i).getTYPEDESC();
                            dataAdapter.add(typedesc);
                        }
                        subset_list.setAdapter(new TagAdapter<String>(dataAdapter) {
                            @Override
                            public View getView(FlowLayout parent, int position, String s) {
                                View inflate = LayoutInflater.from(AddSubsetActivity.this).inflate(R.layout.text_, subset_list, false);
                                TextView flow_text = inflate.findViewById(R.id.flow_text);
                                flow_text.setText("\t\t\t" + s + "\t\t\t");
                                return flow_text;
                            }
                        });

                        // The type is resolved by matching the tapped text against every TYPEDESC,
                        // so if two entries share a description the last one in typeList wins;
                        // returning true marks the click as handled.
                        subset_list.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                            @Override
                            public boolean onTagClick(View view, int position, FlowLayout parent) {
                                //查找这个名字对应的类型
                                for (int i = 0; i < typeList.size(); i++) {
                                    String s = dataAdapter.get(position);
                                    String typedesc = typeList.get(i).getTYPEDESC();
                                    if (typedesc.equals(s)) {
                                        subset = typeList.get(i).getTYPE();
                                    }
                                }

                                return true;
                            }
                        });
                        // Only puts the selected positions in the title, for example "choose:[2]".
                        subset_list.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                            @Override
                            public void onSelected(Set<Integer> selectPosSet) {
                                setTitle("choose:" + selectPosSet.toString());
                            }
                        });
                    }
                    // Gateway tags show NAME, and strings keeps the same order as gatewayList.
                    if (gatewayList != null && gatewayList.size() > 0) {
                        final List<String> strings = new ArrayList<>();
                        for (int i = 0; i < gatewayList.size(); i++) {
                            strings.add(gatewayList.get(i).getNAME());
                        }
                        gateway_list.setAdapter(new TagAdapter<String>(strings) {
                            @Override
                            public View getView(FlowLayout parent, int position, String o) {
                                View inflate = LayoutInflater.from(AddSubsetActivity.this).inflate(R.layout.text_, subset_list, false);
                                TextView view = inflate.findViewById(R.id.flow_text);
                                view.setText("\t\t\t" + o + "\t\t\t");
                                return view;
                            }
                        });
                        // Tapping a gateway stores its UUID and RID, saves the part before "#" as
                        // GATEWAY_YZY and subscribes with both parts; for UUID "abc#def" that is
                        // subscribeDevice("abc", "def"). The online state then arrives later as a
                        // 127 broadcast.
                        gateway_list.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                            @Override
                            public boolean onTagClick(View view, int position, FlowLayout parent) {
                                for (int i = 0; i < gatewayList.size(); i++) {
                                    String s = strings.get(position);
                                    String typedesc = gatewayList.get(i).getNAME();
                                    if (typedesc.equals(s)) {
                                        deviceid = gatewayList.get(i).getUUID();
                                        deviceidRid = gatewayList.get(i).getRID() + "";
                                        String[] split = deviceid.split("#");
                                        PrefrenceUtils.saveUser("GATEWAY_YZY", split[0], AddSubsetActivity.this);
                                        YZYUtil.subscribeDevice(split[0], split[1]);//订阅设备
                                    }
                                }

                                return true;
                            }
                        });
                        gateway_list.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                            @Override
                            public void onSelected(Set<Integer> selectPosSet) {
                                setTitle("choose:" + selectPosSet.toString());
                            }
                        });
                    }
                    break;
                // Fires 120 s after a pairing command unless a reply to networkAdd removed it
                // first.
                case 1002:
                    Util.dismissLoadDialog();
                    ToastCommom.createToastConfig().ToastShow(AddSubsetActivity.this, null, getString(R.string.code_timeout));
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regis_back:
                finish();
                break;
            case R.id.add_subset:
                // Checks run in a fixed order (name, gateway, online flag, sub-device type), and
                // the first one that fails shows its toast and ends the click.
                phoneName = phone_number.getText().toString().trim();
                if (TextUtils.isEmpty(phoneName)) {
                    ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.please_enter_name_the_sub_device));
                    return;
                }
                if (deviceid == null) {
                    ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.please_select_gateway));
                    return;
                }
                if (!isGatewayType) {
                    ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.gateway_not_online));
                    return;
                }
                if (subset.equals("-1")) {
                    ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.please_select_sub_device));
                    return;
                }
                Log.e(TAG, "onClick: YZY 对码 deviceid = " + deviceid + "\t\t\t subset = " + subset);
                if (deviceid != null && !deviceid.equals("")) {
                    String[] arr = deviceid.split("#");
                    // The pairing command is built by hand: method 102, the gateway uid taken from
                    // deviceid before "#", the current time in milliseconds, and the chosen type
                    // spliced in unquoted as did, so it appears as a bare JSON value.
                    String toJson =
                            "{\"method\":102,\"gateway_uid\":\"" + arr[0] + "\",\"protocol\":3,\"timestamp\":" + System.currentTimeMillis() + ",\"did\":" + subset + ",\"para\":{\"control\":0,\"pmtjn\":100}}";

                    YZYUtil.outgoingMessage(arr[0], toJson);
                }
                // The dialog stays up until networkAdd finishes, the timeout fires or the activity
                // is destroyed.
                Util.showLoadDialog(this, getString(R.string.pair));
                handler.sendEmptyMessageDelayed(1002, 120 * 1000);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subset);
        // The lists are created before network() because its callback adds into them, and the flag
        // starts false so pairing waits for a 127 broadcast.
        isGatewayType = false; //默认网关不在线
        gatewayList = new ArrayList<>();//网关列表
        typeList = new ArrayList<>();//子设备列表
        network();
        initView();
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvivo.convenient.activity.AddSubsetActivity");
        // From API 33 a receiver registered at runtime must say whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Handles broadcasts whose action is this class's full name, each carrying a msg code and an
     * obj payload: "105" carries the pairing result as JSON and "127" carries "T" or "F" for the
     * gateway's online state, and other codes are ignored.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String msg = extras.getString("msg");
            String obj = extras.getString("obj");
            if (msg.equals("105")) {       //YZY 返回对码结果
                //添加子设备网络请求
                Log.e(TAG, "onReceive: obj = " + obj);
                GatewaySendsBaes json2Bean = DataPaser.json2Bean(obj, GatewaySendsBaes.class);
                // The result's para id becomes the device UUID and para did becomes its TYPE in
                // the registration request.
                networkAdd(json2Bean.getPara().getId(), json2Bean.getPara().getDid());
            } else if (msg.equals("127")) {//YZY返回网关是否在线
                // Only an exact "T" or "F" changes the flag; any other payload leaves it as it
                // was.
                if (obj.equals("T")) {
                    isGatewayType = true;//网关在线
                } else if (obj.equals("F")) {
                    isGatewayType = false;//网关不在线
                    ToastCommom.createToastConfig().ToastShow(AddSubsetActivity.this, null, getString(R.string.gateway_not_online));

                }
            }

        }
    }


    /**
     * Unregistering pairs with the registration in onCreate, and removing 1002 stops the timeout
     * from showing a toast after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        Util.dismissLoadDialog();
        handler.removeMessages(1002);

    }
}
