/*
 * Shows a paged list of door-opening records, 20 records per page. onResume rebuilds the list and
 * adapter and loads page 1. initWebio either posts a signed request for a page or, when there is
 * no network, parses the last cached response. analysis appends the parsed entries and sets
 * isRefresh, which tells load-more whether another full page may exist. Pull-to-refresh clears the
 * list and reloads page 1 after a one-second delay. A failed request rolls the page number back by
 * one.
 */
package com.zenvivo.convenient.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.OpenTheDoorToRecordAdapter;
import com.zenvivo.convenient.activity.base.OpenRecord;
import com.zenvivo.convenient.activity.util.MBaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.utils.Util;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class OpenTheDoorToRecordActivity extends MBaseActivity {

    private static final String TAG = "OpenTheDoorToRecord";

    private TextView no_record;
    private XRecyclerView record_list;
    private SwipeRefreshLayout property_swipe_refresh;

    public static final int REFRESH_COMPLETE = 1;
    public static final int LOADING_COMPLETE = 2;

    private OpenTheDoorToRecordAdapter mAdapter = null;
    private List<OpenRecord.DataEntity> list;
    private OpenRecord openRecord;
    /**
     * Page size, which is compared with the number of returned entries to detect the last page.
     */
    private int QUANTITY = 20;
    /**
     * One-based page number of the most recently requested page.
     */
    private int PAGINATION = 1;
    private boolean isOnMoreData = false;
    private boolean isAllData = false;


    /**
     * The parameters shadow the fields of the same names. analysis reads the fields, so callers
     * keep the two in step.
     */
    private void initWebio(final int QUANTITY, final int PAGINATION) {
        if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
            //网络不给力
            String jsonAccess = PrefrenceUtils.getStringUser("OpenDoorRecord", this);
            // No cache ("0") means nothing was ever fetched, so the list stays empty.
            if (!jsonAccess.equals("0")) {
                analysis(jsonAccess);
            }
        } else {
            String USERID = PrefrenceUtils.getStringUser("USERID", this);
            String TIMESTAMP = System.currentTimeMillis() + "";
            // The signature is the MD5 of user id, millisecond timestamp and secret key
            // concatenated in that order. For example, user "42" at timestamp "1000" signs
            // "421000" followed by the key. The same timestamp is sent alongside, so the server
            // can rebuild the signature.
            String FKEY = MD5Util.md5(USERID + TIMESTAMP + Variable.SECRETKEY);
            RequestParams requestParams = new RequestParams("https://api.doorapp.example/appMobile/getAccess.do");
            requestParams.addBodyParameter("USERID", USERID);
            requestParams.addBodyParameter("FKEY", FKEY);
            requestParams.addBodyParameter("PAGESIZE", QUANTITY + "");
            requestParams.addBodyParameter("PAGENO", PAGINATION + "");
            requestParams.addBodyParameter("TIMESTAMP", TIMESTAMP);
            requestParams.setConnectTimeout(10000);
            x.http().post(requestParams, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(final String result) {
                    // Every non-null response is cached before parsing, even one whose code is not
                    // "101". After a load-more, the cache holds only the newest page, so the
                    // offline view shows just that page.
                    if (result != null) {
                        PrefrenceUtils.saveUser("OpenDoorRecord", result, OpenTheDoorToRecordActivity.this);
                        LogUtils.d("开门记录", "result = " + result);
                        analysis(result);
                    }
                }

                // A failure leaves the list as it is, and the next load-more asks for this page again.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // For example, if page 3 fails, the field becomes 2, and the next load-more
                    // increments it back to 3.
                    OpenTheDoorToRecordActivity.this.PAGINATION = PAGINATION - 1;
                    isRefresh = true;
                    ToastCommom.createToastConfig().ToastShow(OpenTheDoorToRecordActivity.this, null, getString(R.string.request_failed));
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

    /**
     * Parses one response page and appends it to the list. The code "101" marks success: the empty
     * label is hidden and four fields of each entry are copied into new objects. Any other code
     * shows the empty label but keeps entries already loaded. A response that parses to null
     * changes nothing except the redraw at the end.
     */
    private void analysis(String result) {
        openRecord = DataPaser.json2Bean(result, OpenRecord.class);
        if (openRecord != null) {
            if (openRecord.getCode().equals("101")) {
                Log.e(TAG, "analysis: 11111111111");
                no_record.setVisibility(View.GONE);
                Log.e(TAG, "analysis: 22222222");
                List data = openRecord.getData();
                Log.e(TAG, "analysis: 3333333 data = " + data.size());
                // A short page means the last page. For example, 7 entries against QUANTITY 20
                // clears isRefresh, and the toast appears only past page 1, so a short first page
                // stays silent.
                if (data.size() < QUANTITY) {//没有更多数据
                    if (PAGINATION != 1) {
                        ToastCommom.createToastConfig().ToastShow(OpenTheDoorToRecordActivity.this, null, "没有更多数据");
                    }
                    isRefresh = false;
                } else {
                    Log.e(TAG, "analysis: 4444444444");
                    isRefresh = true;
                }
                for (int i = 0; i < data.size(); i++) {
                    OpenRecord.DataEntity entity = new OpenRecord.DataEntity();
                    entity.setSTATUS(((OpenRecord.DataEntity) data.get(i)).getSTATUS());
                    entity.setLOCKNAME(((OpenRecord.DataEntity) data.get(i)).getLOCKNAME());
                    entity.setTYPE(((OpenRecord.DataEntity) data.get(i)).getTYPE());
                    entity.setCREDATE(((OpenRecord.DataEntity) data.get(i)).getCREDATE());
                    list.add(entity);
                }
                Log.e(TAG, "analysis: 55555555555");
            } else {
                no_record.setVisibility(View.VISIBLE);
            }
        }
        // Runs on every path, including a null parse, so the view always reflects the list.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Set by analysis and onError, and read and cleared by onLoadMore. True means the last page
     * came back full.
     */
    boolean isRefresh = false;
    private boolean isREFRESH = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "ViewAccess");
        setContentView(R.layout.activity_open_the_door_to_record);
        initView();
        record_list.setRefreshProgressStyle(23);
        record_list.setLoadingMoreProgressStyle(23);
        record_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //下拉刷新接口
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared and the page reset before the request. Online, the
                        // reply arrives later, so the refreshComplete and notify calls here run
                        // first, and analysis redraws again when the data lands.
                        list.clear();
                        PAGINATION = 1;
                        QUANTITY = 20;
                        initWebio(QUANTITY, PAGINATION);
                        record_list.refreshComplete();
                        mAdapter.notifyDataSetChanged();
                    }
                }, 1000); //refresh data here
            }

            @Override
            public void onLoadMore() {
                //上啦加载下一页数据
                if (list.size() >= QUANTITY) {
                    if (isRefresh) {
                        // Cleared immediately, so repeated pulls during the one-second delay
                        // cannot request the same page twice.
                        isRefresh = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
                                    ToastCommom.createToastConfig().ToastShow(OpenTheDoorToRecordActivity.this, null, getString(R.string.unavailable));
                                    // Nothing was asked for: the next load-more tries again.
                                    record_list.loadMoreComplete();
                                    isRefresh = true;
                                } else {
                                    record_list.loadMoreComplete();
                                    LogUtils.e(TAG, "handleMessage: itme 条数 " + openRecord.getData().size());
                                    // The page number advances before the request. onError rolls
                                    // it back if the request fails.
                                    PAGINATION++;
                                    initWebio(QUANTITY, PAGINATION);
                                    record_list.loadMoreComplete();
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }, 1000);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The last page was short, so the list is marked as having no more
                                // data.
                                record_list.setNoMore(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }, 1000);
                    }
                } else {
                    record_list.loadMoreComplete();
                    mAdapter.notifyDataSetChanged();
                }


            }
        });
    }

    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.dismissLoadDialog();
                finish();
            }
        });
        no_record = (TextView) findViewById(R.id.no_record);
        record_list = (XRecyclerView) findViewById(R.id.record_list);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A new list and adapter are created on every resume, so coming back to this screen drops
        // the loaded pages and starts again from page 1.
        list = new ArrayList<>();
        QUANTITY = 20;
        PAGINATION = 1;
        mAdapter = new OpenTheDoorToRecordAdapter(list, this);
        record_list.setLayoutManager(new LinearLayoutManager(OpenTheDoorToRecordActivity.this));
        record_list.setAdapter(mAdapter);
        // 离线时会同步解析缓存，适配器须先创建
        initWebio(QUANTITY, PAGINATION);


    }
}
