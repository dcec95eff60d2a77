/*
 * Shows the community notice list in pages, with pull-to-refresh and load-more on an
 * XRecyclerView. onResume builds a fresh list and adapter, resets to page 1 and calls initWebio.
 * initWebio either posts a signed request for the current page or, when offline, replays the last
 * response saved in preferences. Both paths end in analysis, which appends items and notifies the
 * adapter. The refresh and load-more listeners change PAGINATION and call initWebio again, and
 * isRefresh, set by analysis, decides whether load-more fetches another page or marks the list as
 * finished; tapping a row hands that Message to MessageDisplayActivity.
 */
package com.zenvivo.convenient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.MessageAdapter;
import com.zenvivo.convenient.activity.base.Message;
import com.zenvivo.convenient.activity.base.RsMessage;
import com.zenvivo.convenient.activity.util.MBaseActivity;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 消息中心
 */

public class MessageActivity extends MBaseActivity {

    /**
     * Holds the most recently parsed response; every analysis call overwrites it, so only the
     * latest page's payload is kept here.
     */
    private RsMessage rsMsg;
    private XRecyclerView record_list;
    /**
     * Backing list of the adapter: analysis appends to it, refresh clears it, and onResume
     * replaces it with a new instance right before creating a new adapter around that same
     * instance.
     */
    private List<Message> list;
    private MessageAdapter mMessageAdapter;

    //分页
    //x当前页码
    private int PAGINATION = 1;
    //x每页显示的数量
    private int QUANTITY = 20;

    // 分页相关
    private TextView no_record;//x当前页面如果没有数据时显示的内容
    private SwipeRefreshLayout property_swipe_refresh;//x下拉刷新
    public static final int REFRESH_COMPLETE = 1;
    public static final int LOADING_COMPLETE = 2;
    /**
     * Set to true by analysis only after a full page of QUANTITY items arrived. onLoadMore clears
     * it before scheduling a fetch, so a second load-more gesture while one is pending takes the
     * no-more branch instead of asking twice.
     */
    boolean isRefresh = false;//x是否拥有刷新数据
    private boolean STATE;    //x请求网络的状态


    /**
     * Parses a response, from the network or the cached copy, and appends its items to list. A
     * page shorter than QUANTITY clears isRefresh, which tells onLoadMore to stop asking for more
     * pages. A null parse result only notifies the adapter. "101" hides no_record, any other
     * code shows it. This method never clears list; callers reset it before asking for page 1.
     */
    private void analysis(String result) {
        rsMsg = DataPaser.json2Bean(result, RsMessage.class);
        if (rsMsg != null) {
            if (rsMsg.getCode().equals("101")) {
                no_record.setVisibility(View.GONE);
                //x每次请求到的新的数据
                final List<Message> rsMsg_list = rsMsg.getData();
                //x新的数据小于数量那么
                if (rsMsg_list.size() < QUANTITY) {

                    // A short first page is just a small list, so the no-more toast is shown for
                    // later pages only: 7 items on page 3 toasts, 7 items on page 1 does not.
                    if (PAGINATION != 1) {
                        //x提示用户没有数据了
                        ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.no_more_data));
                    }
                    //x设置不能刷新
                    isRefresh = false;
                } else {
                    //x可以滑动刷新数据
                    isRefresh = true;
                }
                // Items are appended after what is already shown, in the order the server sent
                // them, so page N follows page N-1.
                for (int i = 0; i < rsMsg_list.size(); i++) {
                    //x添加最新请求的数据
                    list.add(rsMsg.getData().get(i));
                }
            } else {
                //x告诉用户没有数据
                no_record.setVisibility(View.VISIBLE);
            }
        }
        //x刷新数据
        if (mMessageAdapter != null) {
            mMessageAdapter.notifyDataSetChanged();
        }
    }


    //初始化控件
    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener((view) -> finish());
        record_list = (XRecyclerView) findViewById(R.id.record_list);
        no_record = (TextView) findViewById(R.id.no_record);
    }

    //请求网络
    private void initWebio() {

        // Offline, the response that the last successful onSuccess stored under this class's
        // simple name is parsed instead, so the offline view shows whichever page was fetched
        // last.
        if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
            String result = PrefrenceUtils.getStringUser(MessageActivity.class.getSimpleName(), this);
            analysis(result);
        } else {
            //x小区ID
            String communityID = PrefrenceUtils.getStringUser("COMMUNITYID", this);
            //x设置时间戳
            String timestamp = System.currentTimeMillis() + "";
            //x上传参数
            StringBuffer buffer = new StringBuffer();
            // FKEY is the MD5 of community ID, timestamp and Variable.SECRETKEY joined in that
            // order; the same timestamp string is sent as TIMESTAMP, so both must come from this
            // one value.
            buffer.append(communityID).append(timestamp).append(Variable.SECRETKEY);
            String fkey = MD5Util.md5(buffer.toString());

            RequestParams requestParams = new RequestParams("https://api.community-service.example/appMobile/getNotice.do");
            // Ten-second connect timeout.
            requestParams.setConnectTimeout(1000 * 10);

            requestParams.addBodyParameter("COMMUNITYID", communityID);
            // PAGENO carries whatever PAGINATION the caller set before calling initWebio; PAGESIZE
            // is sent as a fixed "20".
            requestParams.addBodyParameter("PAGENO", PAGINATION + "");
            requestParams.addBodyParameter("TIMESTAMP", timestamp);
            requestParams.addBodyParameter("PAGESIZE", "20");
            requestParams.addBodyParameter("FKEY", fkey);
            // The post is asynchronous: initWebio returns before analysis runs, and the list only
            // changes when onSuccess is called.
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        LogUtils.d("小区公告", " result = " + result);
                        // Each successful response overwrites the single cached copy, whatever
                        // page it was, before being parsed.
                        PrefrenceUtils.saveUser(MessageActivity.class.getSimpleName(), result, MessageActivity.this);
                        analysis(result);
                    }
                }

                // Errors, cancellation and completion have no handling here, so the list stays as
                // it was and no message is shown.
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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics events and session tracking are sent only when the "privacy" flag in App.sql
        // is true; onPause and onResume use the same check.
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onEvent(this, "ViewNotice");
        }
        setContentView(R.layout.activity_message);
        initView();
        //  设置刷新和加载更多的样式
        record_list.setRefreshProgressStyle(23); //设置刷新样式
        record_list.setLoadingMoreProgressStyle(23);//加载更多的样式
        record_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay the refresh empties the list and restarts at page 1.
                // Setting QUANTITY to 10 makes analysis and onLoadMore use 10 as the full-page
                // threshold until the next onResume.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        PAGINATION = 1;
                        QUANTITY = 10;
                        initWebio();
                        record_list.refreshComplete();
                        mMessageAdapter.notifyDataSetChanged();
                    }
                }, 1000);             //refresh data here
            }

            @Override
            public void onLoadMore() {
                //x开始加载新的数据
                if (list.size() >= QUANTITY) {
                    // isRefresh true means the last page was full, so another page may exist.
                    if (isRefresh) {
                        isRefresh = false;
                        // load more data here
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
                                    ToastCommom.createToastConfig().ToastShow(MessageActivity.this, null, getString(R.string.unavailable));
                                    // Nothing was asked for: the next load-more tries again.
                                    record_list.loadMoreComplete();
                                    isRefresh = true;
                                    return;
                                }
                                //x加载更多的页码
                                record_list.loadMoreComplete();
                                // The page number is advanced before initWebio so the request asks
                                // for the next page; its items are appended by analysis when the
                                // response arrives.
                                PAGINATION += 1;
                                initWebio();
                                record_list.loadMoreComplete();
                                mMessageAdapter.notifyDataSetChanged();
                            }
                        }, 1000);
                    } else {
                        //x没有更多数据
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The last page was short, so the footer is switched to its
                                // no-more state.
                                record_list.setNoMore(true);
                                mMessageAdapter.notifyDataSetChanged();
                            }
                        }, 1000);
                    }
                } else {
                    //x加载完成
                    record_list.loadMoreComplete();
                    //x刷新数据
                    mMessageAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onResume(this);
        }
        //初始化数据
        list = new ArrayList<Message>();
        // Every resume, including the return from MessageDisplayActivity, starts over with a fresh
        // list, page 1 and QUANTITY 20, so pages added by earlier load-more calls are dropped.
        PAGINATION = 1;
        QUANTITY = 20;
        initWebio();
        //创建Adapter
        mMessageAdapter = new MessageAdapter(list, this);
        record_list.setLayoutManager(new LinearLayoutManager(this));
        record_list.setAdapter(mMessageAdapter);
        mMessageAdapter.setOnClickListener((position) -> {
            Intent intent = new Intent(MessageActivity.this, MessageDisplayActivity.class);
            // The Message is put as a Serializable extra; MessageDisplayActivity reads it back
            // under the same key "rsmsg".
            intent.putExtra("rsmsg", (Serializable) list.get(position));
            startActivity(intent);
        });
    }
}
