/*
 * Shows the stored user and unit's gateway alarm records as a paged list, fetched by xUtils POST
 * requests and appended into one list that the adapter renders. onCreate creates the list, wires
 * the views, asks for page one, installs pull-to-refresh and load-more handlers, then attaches the
 * adapter. Refresh empties the list and goes back to page one. Load-more moves to the next page
 * only when the last response held a full page, a fact network() records in isRefresh. When a
 * global flag is set, destroying the screen starts Start_Main.
 */
package com.zenvivo.convenient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.SmartHomeAdapter;
import com.zenvivo.convenient.activity.base.SmartHomeBase;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 *  智能家居
 */

public class SmartHomeActivity extends BaseActivity implements View.OnClickListener {
    String TAG = "SmartHomeActivity";
    SmartHomeAdapter adapter;
    XRecyclerView alarm_record;
    /**
     * Shared with the adapter by reference; network() only appends to it, so a refresh has to
     * clear it first.
     */
    List<SmartHomeBase.DataBean> list;
    int PAGENO = 1;//页码
    int PAGESIZE = 20;//每页多少条数据
    /**
     * True when the last page held a full PAGESIZE rows, so another page may exist; load-more
     * reads and clears it.
     */
    boolean isRefresh;

    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(this);
        findViewById(R.id.gateway_management).setOnClickListener(this);
        alarm_record = (XRecyclerView) findViewById(R.id.alarm_record);
    }

    private void network() {
        // User and unit ids are read from the saved preferences on every call, so each page
        // request uses the current values.
        String USERID = PrefrenceUtils.getStringUser("USERID", this);
        String UNITID = PrefrenceUtils.getStringUser("UNITID", this);
        Log.e(TAG, "network: UNITID = " + UNITID);

        RequestParams request =
                new RequestParams("https://api.vendor.example/appMobile/getGatewayAlarm");
        String time = System.currentTimeMillis() + "";
        // The key hashes the user id, the timestamp and the secret in that order; the same time
        // string goes into TIMESTAMP, so it is computed once and reused.
        request.addBodyParameter("FKEY", MD5Util.md5(USERID + time + Variable.SECRETKEY));
        request.addBodyParameter("TIMESTAMP", time);
        request.addBodyParameter("USERID", USERID);
        request.addBodyParameter("UNITID", UNITID);
        request.addBodyParameter("PAGENO", PAGENO + "");
        request.addBodyParameter("PAGESIZE", PAGESIZE + "");
        request.setConnectTimeout(10000);

        x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(TAG, "result = " + result);
                SmartHomeBase bean = DataPaser.json2Bean(result, SmartHomeBase.class);
                // Only the code "101" appends rows; any other code shows the server's message and
                // leaves the list as it is.
                if (bean.getCode().equals("101")) {
                    List<SmartHomeBase.DataBean> data = bean.getData();
                    // A short page ends paging: 7 rows with PAGESIZE 20 sets isRefresh false,
                    // while exactly 20 leaves it true. The toast is skipped on page one, so a
                    // small first result is not reported as the end of the data.
                    if (data.size() < PAGESIZE) {
                        if (PAGENO != 1) {
                            ToastCommom.createToastConfig().ToastShow(SmartHomeActivity.this, null, App.getContext().getString(R.string.no_more_data));
                        }
                        isRefresh = false;
                    } else {
                        isRefresh = true;
                    }

                    for (int i = 0; i < data.size(); i++) {
                        list.add(data.get(i));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastCommom.createToastConfig().ToastShow(SmartHomeActivity.this, null, bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged; no toast is shown and isRefresh keeps the value it had
                // before the request.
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
        // Back closes this screen; the gateway button opens the gateway management screen on top
        // of it.
        switch (v.getId()) {
            case R.id.regis_back:
                finish();
                break;
            case R.id.gateway_management:
                openActivity(GatewayManagementActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_homectivity);
        list = new ArrayList<>();
        initView();
        network();

        alarm_record.setRefreshProgressStyle(23);
        alarm_record.setLoadingMoreProgressStyle(23);
        alarm_record.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The callback appends, so clearing here keeps a refresh from adding the
                        // same rows twice.
                        list.clear();
                        PAGENO = 1;
                        PAGESIZE = 20;
                        network();
                        alarm_record.refreshComplete();
                        adapter.notifyDataSetChanged();
                    }
                }, 1000);

            }

            @Override
            public void onLoadMore() {
                // Fewer rows than one page means the earlier responses were already short, e.g. 12
                // rows against 20, so load-more just finishes.
                if (list.size() < PAGESIZE) {
                    alarm_record.loadMoreComplete();
                    adapter.notifyDataSetChanged();
                } else {
                    if (isRefresh) {
                        // Cleared before the one-second delay, so a second load-more during the
                        // wait takes the no-more branch instead of asking for a second page.
                        isRefresh = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
                                    ToastCommom.createToastConfig().ToastShow(SmartHomeActivity.this, null, getString(R.string.unavailable));
                                    // Nothing was asked for: the next load-more tries again.
                                    alarm_record.loadMoreComplete();
                                    isRefresh = true;
                                } else {
                                    alarm_record.loadMoreComplete();
                                    // Incremented before network() because network() reads PAGENO
                                    // when it builds the request.
                                    PAGENO++;
                                    network();
                                    alarm_record.loadMoreComplete();
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }, 1000);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The last page was short, so the list is marked as having nothing
                                // more to load.
                                alarm_record.setNoMore(true);
                                adapter.notifyDataSetChanged();
                            }
                        }, 1000);
                    }
                }

            }
        });

        // Assigned after network() has started; the callback uses it, which depends on the
        // response arriving after onCreate returns.
        adapter = new SmartHomeAdapter(this, list);
        alarm_record.setLayoutManager(new LinearLayoutManager(this));
        alarm_record.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag first means Start_Main is opened only once for each time the flag is
        // set.
        if (Variable.isXGInform) {
            Variable.isXGInform = false;
            startActivity(new Intent(this, Start_Main.class));
        }
    }
}
