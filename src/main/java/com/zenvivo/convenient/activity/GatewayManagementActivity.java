/*
 * Shows the user's gateways and their sub-devices and lets them be unbound. Each onResume clears
 * the shared list and posts a signed getGateway request. The reply's entries are added to that
 * list, which the GatewayManagementAdapter also holds, and each one with a UUID is subscribed
 * through YZYUtil. The adapter calls OnClick for a sub-device or OnClickDel for a gateway; both
 * ask for confirmation in a GatewayDialog and then post delGateway, whose success reloads the
 * list. The add button opens a full-screen popup that leads to AddGatewayActivity or
 * AddSubsetActivity.
 */
package com.zenvivo.convenient.activity;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.GatewayManagementAdapter;
import com.zenvivo.convenient.activity.base.GatewayManagementBase;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.GatewayDialog;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.MyPopupWindow;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.yzy.YZYUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class GatewayManagementActivity extends BaseActivity implements View.OnClickListener, GatewayManagementAdapter.OnClickListener {

    ImageView         add_gateway;//添加
    RecyclerView gateway_management_title_list;//标题的动态布局
    /**
     * The adapter holds this same object, and network clears and refills it in place, so the field
     * must not be replaced after onCreate.
     */
    List<GatewayManagementBase.DataBean>       list;
    GatewayManagementAdapter adapter;

    /**
     * Built anew on every tap of the add button; kept as a field so the popup's click handlers can
     * dismiss it.
     */
    MyPopupWindow popWnd;
    RelativeLayout pop_id;

    String TAG = "GatewayManagementActivity";

    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(this);
        add_gateway = (ImageView) findViewById(R.id.add_gateway);
        add_gateway.setOnClickListener(this);
        gateway_management_title_list = (RecyclerView) findViewById(R.id.gateway_management_title_list);

        pop_id = (RelativeLayout) findViewById(R.id.pop_id);

    }


    /**
     * Signs with the MD5 of USERID, the timestamp and the shared key; UNITID is sent but is not
     * part of the signature. The list is emptied before the request, and the adapter is told only
     * when a reply or error arrives.
     */
    private void network() {
        list.clear();
        String USERID = PrefrenceUtils.getStringUser("USERID", this);//获取用户Id
        String UNITID = PrefrenceUtils.getStringUser("UNITID", GatewayManagementActivity.this);

        RequestParams params = new RequestParams("https://api.service-host.example/appMobile/getGateway");
        String time = System.currentTimeMillis() + "";
        String fkey = MD5Util.md5(USERID + time + Variable.SECRETKEY);
        params.addBodyParameter("FKEY", fkey);
        params.addBodyParameter("TIMESTAMP", time);
        params.addBodyParameter("USERID", USERID);
        params.addBodyParameter("UNITID", UNITID);

        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "result = " + result);
                GatewayManagementBase dataListBase = DataPaser.json2Bean(result, GatewayManagementBase.class);
                List<GatewayManagementBase.DataBean> data = dataListBase.getData();
                // A null or empty data array leaves the list empty, and notifyDataSetChanged below
                // still runs so the cleared list is drawn.
                if (data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        list.add(data.get(i));
                        String uuid = data.get(i).getUUID();
                        if (uuid != null && !uuid.equals("")) {
                            // A UUID such as a#b is split into a and b for subscribeDevice; null
                            // and empty UUIDs are skipped.
                            String[] s = uuid.split("#");
                            YZYUtil.subscribeDevice(s[0], s[1]);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: ex = " + ex);
                // The list was cleared before the request.
                adapter.notifyDataSetChanged();
                ToastCommom.createToastConfig().ToastShow(GatewayManagementActivity.this, null, getString(R.string.request_failed));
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
     * 删除 网关
     */
    private void networkDelete(String rid, String uuid) {
        // Unlike network, this signature hashes rid, not the user ID, with the timestamp and
        // shared key; the user ID is still sent in the body. The same call removes both gateways
        // and sub-devices.
        String userid = PrefrenceUtils.getStringUser("USERID", this);//用户Id
        RequestParams params = new RequestParams("https://api.service-host.example/appMobile/delGateway");
        String time = System.currentTimeMillis() + "";
        String fkey = MD5Util.md5(rid + time + Variable.SECRETKEY);
        params.addBodyParameter("FKEY", fkey);
        params.addBodyParameter("TIMESTAMP", time);
        params.addBodyParameter("USERID", userid);
        params.addBodyParameter("RID", rid);
        params.addBodyParameter("UUID", uuid);
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(TAG, "result = " + result);
                // Any success reply reloads the list without reading its contents, so the screen
                // shows whatever the server now returns.
                network();//重新刷新数据
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged, and the list is not reloaded.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regis_back:
                finish();//退出当前Activity。
                break;
            case R.id.add_gateway:
                showPopupMenu();
                break;
        }
    }

    /**
     * 弹框
     */
    private void showPopupMenu() {

        // Inflated with a null parent, so the root layout's own size is ignored, and the window
        // size set below decides it.
        View popWndContentView = LayoutInflater.from(this).inflate(R.layout.pop_up_box, null);
        // 设置PopupWindow
        popWnd = new MyPopupWindow(this);
        popWnd.setContentView(popWndContentView);
        popWnd.setOutsideTouchable(false);
        popWnd.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        popWnd.setFocusable(true);
        // 0x80000000 is black with alpha 0x80, about half opaque, drawn behind the popup content.
        ColorDrawable cd = new ColorDrawable(0x80000000);
        popWnd.setBackgroundDrawable(cd);
        // 设置位置并显示
        popWnd.showAsDropDown(findViewById(R.id.add_gateway));

        popWndContentView.findViewById(R.id.gateway_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry closes the popup before opening the next screen; on return, onResume
                // reloads the list.
                popWnd.dismiss();
                openActivity(AddGatewayActivity.class);
            }
        });
        popWndContentView.findViewById(R.id.subset_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
                openActivity(AddSubsetActivity.class);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_neighborhood);
        // Must exist before the adapter is built, since the adapter keeps this same reference.
        list = new ArrayList<>();
        initView();

        adapter = new GatewayManagementAdapter(this, list);
        adapter.setOnClickListener(this);
        gateway_management_title_list.setLayoutManager(new LinearLayoutManager(this));//线性布局管理器
        gateway_management_title_list.setAdapter(adapter);//标题的动态布局
    }

    /**
     * 点击去掉  子设备事件
     *
     * @param position            大的 LIST 集合
     * @param groundFloorPosition LIST里面的LIST
     * @param UUID                子设备的UUID
     * @param listBean
     */
    @Override
    public void OnClick(final int position, final int groundFloorPosition, final String UUID, final GatewayManagementBase.DataBean.LISTBean listBean) {


        // When confirmed, sends a method 104 JSON message to the gateway named by the part of its
        // UUID before #, with the sub-device's own UUID as para.id. It then deletes the sub-device
        // on the server by its RID. Example: gateway UUID g1#k and sub-device UUID d7 send to g1
        // with para.id d7. position and groundFloorPosition are only logged.
        final GatewayDialog.Builder builder01 = new GatewayDialog.Builder(this);
        builder01.setRefuseButton(0, getString(R.string.untying), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.e(TAG, "onClick: 删除子设备 position = " + position + "\n"
                        + "groundFloorPosition = " + groundFloorPosition + "\n"
                        + "listBean.getUUID() = " + listBean.getUUID() + "\n"
                        + "UUID = " + UUID);
                // A null or empty gateway UUID skips both the message and the server delete, but
                // the dialog still closes.
                if (UUID != null && !UUID.equals("")) {
                    String[] s = UUID.split("#");
                    String msg = "{\"method\":104,\"gateway_uid\":\"" + s[0] + "\",\"protocol\":3,\"timestamp\":" + System.currentTimeMillis() + ",\"para\":{\"id\":\"" + listBean.getUUID() + "\"}}";
                    YZYUtil.outgoingMessage(s[0], msg);

                    // The server delete is sent right after the message, without waiting for a
                    // reply from the gateway.
                    networkDelete(listBean.getRID() + "", listBean.getUUID());//删除子设备
                }
                dialog.dismiss();
            }
        });

        builder01.setCancelButton(0, getString(R.string.back),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.e(TAG, "onClick: 点击了返回");
                        dialog.dismiss();
                    }
                });
        builder01.create().show();


    }

    /**
     * 点击删除 网关
     *
     * @param position
     * @param dataBean
     */
    @Override
    public void OnClickDel(int position, final GatewayManagementBase.DataBean dataBean) {
        LogUtils.e(TAG, "删除网关 position = " + position);


        // A gateway is deleted only when its LIST of sub-devices is empty. Otherwise a toast asks
        // for the sub-devices to be removed first and nothing is sent. position is only logged.
        final GatewayDialog.Builder builder01 = new GatewayDialog.Builder(this);
        builder01.setRefuseButton(0, getString(R.string.untying), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dataBean.getLIST().size() == 0) {
                    networkDelete(dataBean.getRID() + "", dataBean.getUUID());//删除网关
                } else {
                    ToastCommom.createToastConfig().ToastShow(GatewayManagementActivity.this, null, getString(R.string.deltele_sub_device));
                }
                dialog.dismiss();
            }
        });

        builder01.setCancelButton(0, getString(R.string.back),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.e(TAG, "onClick: 点击了返回");
                        dialog.dismiss();
                    }
                });
        builder01.create().show();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from the add screens.
        network();
    }
}
