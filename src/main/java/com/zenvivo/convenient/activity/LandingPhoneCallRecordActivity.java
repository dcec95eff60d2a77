/*
 * Shows the user's landline call records as a paged list, ten rows per page. onResume starts a
 * fresh list and adapter and asks for page 1, and pull-to-refresh clears the list and asks for
 * page 1 again. Load-more asks for the next page only while isRefresh says the last response
 * filled a page. initWebio either posts a signed request or, offline, parses the cached response;
 * both paths end in analysis, which appends rows and notifies the adapter. Analytics calls run
 * only when the "privacy" preference is true.
 */
package com.zenvivo.convenient.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.LandingPhoneCallRecordAdapter;
import com.zenvivo.convenient.activity.base.LandingPhoneCallRecord;
import com.zenvivo.convenient.activity.util.MBaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LandingPhoneCallRecordActivity extends MBaseActivity {
    private XRecyclerView landing_telephone_list;// 座机通话记录
    private TextView no_record;//无数据
    private SwipeRefreshLayout landing_telephone;
    LandingPhoneCallRecord landingPhoneCallRecord;
    private List<LandingPhoneCallRecord.DataBean> list;
    private LandingPhoneCallRecordAdapter mAdapter;
    /**
     * QUANTITY is the page size sent as PAGESIZE, and PAGINATION is the 1-based page number sent
     * as PAGENO.
     */
    private int QUANTITY = 10, PAGINATION = 1;
    private boolean isOnMoreData = false;
    private boolean isAllData = false;
    private boolean isREFRESH = false;
    /**
     * True when the last parsed page was full, the only case in which load-more asks for another
     * page. It is cleared before each such request, so a second swipe cannot ask twice.
     */
    boolean isRefresh=false;

    public static final int REFRESH_COMPLETE = 1;
    public static final int LOADING_COMPLETE = 2;
    private static final String TAG = "LandingPhoneCallRecordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_phone_call_record);
        // Analytics events are sent only when the saved "privacy" flag is true, here and in
        // onResume, onPause and onEvent.
        if(App.sql.getBoolean("privacy",false)){
            MobclickAgent.onEvent(this, "ViewCall");
        }
        list = new ArrayList<>();
        initView();


        landing_telephone_list.setRefreshProgressStyle(23);
        landing_telephone_list.setLoadingMoreProgressStyle(23);
        landing_telephone_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay the page counter resets and page 1 is requested.
                // refreshComplete runs without waiting for the reply, and analysis notifies the
                // adapter again when the rows arrive.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the list the adapter holds, so old rows disappear before page 1
                        // comes back.
                        list.clear();
                        PAGINATION = 1;
                        QUANTITY = 10;
                        initWebio(QUANTITY, PAGINATION);
                        landing_telephone_list.refreshComplete();
                        mAdapter.notifyDataSetChanged();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // list.size() counts all rows loaded so far. Below one page (for example, 7 rows)
                // there can be no second page, so the spinner is just stopped.
                if (list.size() >= QUANTITY) {
                    if (isRefresh) {
                        isRefresh = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
                                    ToastCommom.createToastConfig().ToastShow(LandingPhoneCallRecordActivity.this, null, getString(R.string.unavailable));
                                    // Nothing was asked for: the next load-more tries again.
                                    landing_telephone_list.loadMoreComplete();
                                    isRefresh = true;
                                } else {
                                    landing_telephone_list.loadMoreComplete();
                                    // For example, after page 1 returns 10 rows, PAGINATION
                                    // becomes 2 and rows 11 to 20 are requested; onError sets it
                                    // back to 1.
                                    PAGINATION = PAGINATION + 1;
                                    initWebio(QUANTITY, PAGINATION);
                                    landing_telephone_list.loadMoreComplete();
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }, 1000);
                    } else {
                        // The last page was short, so after the delay the list shows its no-more
                        // state.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                landing_telephone_list.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }, 1000);
                    }
                } else {
                    landing_telephone_list.loadMoreComplete();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 数据解析
     */
    private void analysis(String result) {
        // A null parse result leaves the views as they are, but the adapter is still notified.
        landingPhoneCallRecord = DataPaser.json2Bean(result, LandingPhoneCallRecord.class);
        if (landingPhoneCallRecord != null) {
            // Code "101" is the success reply; any other code shows the no-record text.
            if (landingPhoneCallRecord.getCode().equals("101")) {
                no_record.setVisibility(View.GONE);
                List<LandingPhoneCallRecord.DataBean> data = landingPhoneCallRecord.getData();
                // A page shorter than QUANTITY is the last one. For example, 4 rows on page 3 show
                // the no-more-data toast and clear isRefresh, while 4 rows on page 1 clear it
                // silently.
                if (data.size() < QUANTITY) {
                    if(PAGINATION != 1){
                        ToastCommom.createToastConfig().ToastShow(this,null,getString(R.string.no_more_data));
                    }
                    isRefresh = false;
                }else {
                    isRefresh = true;
                }
                // Copies only the state, lock name, start time and duration into new beans
                // appended to list.
                for (int i = 0; i < data.size(); i++) {
                    LandingPhoneCallRecord.DataBean dataBean = new LandingPhoneCallRecord.DataBean();
                    dataBean.setSTATE(data.get(i).getSTATE());
                    dataBean.setLOCKNAME(data.get(i).getLOCKNAME());
                    dataBean.setSTARTTIME(data.get(i).getSTARTTIME());
                    dataBean.setDURATION(data.get(i).getDURATION());
                    list.add(dataBean);
                }
            } else {
                no_record.setVisibility(View.VISIBLE);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    private void initView() {

        findViewById(R.id.regis_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        landing_telephone_list = (XRecyclerView) findViewById(R.id.landing_telephone_list);
        no_record = (TextView) findViewById(R.id.no_record);

    }

    /**
     * Loads one page of call records; when offline the cached response is used instead
     */
    private void initWebio(int PAGESIZE, int PAGENO) {
        // Offline, the last saved response is parsed whatever PAGENO is. No cache ("0") shows
        // nothing.
        if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
            String callRecord = PrefrenceUtils.getStringUser("CallRecord", this);
            if (!callRecord.equals("0")) {
                analysis(callRecord);
            }
        } else {
            RequestParams params = new RequestParams("https://api.service.example/appMobile/getCall.do");

            // FKEY signs the request as the MD5 of USERID, TIMESTAMP and Variable.SECRETKEY,
            // joined in that order. For example, USERID "7" and TIMESTAMP "1000" hash "71000"
            // followed by the key.
            String USERID = PrefrenceUtils.getStringUser("USERID", this);
            String TIMESTAMP = System.currentTimeMillis() + "";
            String FKEY = MD5Util.md5(USERID + TIMESTAMP + Variable.SECRETKEY);
            params.addBodyParameter("USERID", USERID);
            params.addBodyParameter("PAGESIZE", PAGESIZE + "");
            params.addBodyParameter("PAGENO", PAGENO + "");
            params.addBodyParameter("TIMESTAMP", TIMESTAMP);
            params.addBodyParameter("FKEY", FKEY);

            // Ten-second connect timeout; a failure ends in onError.
            params.setConnectTimeout(10000);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        LogUtils.e(TAG, "OnResponse: result = " + result);

                        // Each reply overwrites the cache, so offline only the last fetched page
                        // can be parsed, not all pages.
                        PrefrenceUtils.saveUser("CallRecord", result, LandingPhoneCallRecordActivity.this);
                        analysis(result);
                    }

                }

                // The list keeps its current rows, and the next load-more asks for this page again.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    PAGINATION = PAGENO - 1;
                    isRefresh = true;
                    ToastCommom.createToastConfig().ToastShow(LandingPhoneCallRecordActivity.this, null, getString(R.string.request_failed));
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onResume(this);
        }
        // A new list and adapter are made on every resume, so returning to the screen starts again
        // at page 1. Offline, initWebio fills the new list from the cache before the adapter is
        // built around it; online, the reply is applied later through mAdapter.
        list = new ArrayList<>();
        PAGINATION = 1;
        QUANTITY = 10;
        initWebio(QUANTITY, PAGINATION);
        mAdapter = new LandingPhoneCallRecordAdapter(list, this, QUANTITY);
        landing_telephone_list.setLayoutManager(new LinearLayoutManager(this));//线性布局
        landing_telephone_list.setAdapter(mAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onPause(this);
        }
    }

    /**
     * Adds the count under "__ct__" to the caller's map whether or not privacy is on, so the map
     * is changed either way; the event is sent only when the flag is true.
     */
    public static void onEvent(Context context, String eventId, HashMap<String, String> map, int ct) {
        map.put("__ct__", String.valueOf(ct));
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onEvent(context, eventId, map);
        }
    }
}
