/*
 * Shows the signed-in user's visitor passwords as a paged, pull-to-refresh list, lets the user
 * delete one after a confirmation dialog, and share one by SMS or social platforms. Data flows
 * from initWebio, which either posts a signed request or reads the last cached response, into
 * analysis, which fills the shared list that the adapter displays. PAGINATION, QUANTITY, isRefresh
 * and list are shared state: refresh, load-more, delete and onResume all reset or advance
 * PAGINATION before calling initWebio, and analysis decides from the page size whether more pages
 * may exist. UI changes from responses are partly routed through the handler's message codes.
 */
package com.zenvivo.convenient.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.VisitorsToTrafficAdapter;
import com.zenvivo.convenient.activity.base.BaseModel;
import com.zenvivo.convenient.activity.base.RsVisitorsToTraffic;
import com.zenvivo.convenient.activity.util.MBaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.app.Defaultcontent;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.utils.CommonHintDialog;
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
 * Acts as its own click listener, dialog listener and adapter row-event listener, so the delete
 * dialog and the share action both call back into this class.
 */
public class VisitorsToTrafficActivity extends MBaseActivity implements View.OnClickListener, CommonHintDialog.onCheckedChanged, VisitorsToTrafficAdapter.ClickOnTheEvent {
    private TextView no_record;
    private XRecyclerView keys_list;
    /**
     * Single backing list shared with the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same instance.
     */
    List<RsVisitorsToTraffic.DataEntity> list;
    /**
     * Compared with the number of rows a page returns; it must stay equal to the PAGESIZE sent in
     * initWebio (also 10) or the has-more test in analysis breaks.
     */
    private int QUANTITY = 10;//每页显示的个数

    /**
     * One-based page number sent as PAGENO; analysis clears the list only when it is 1. isRefresh
     * below is true only when the last page came back full, which is the sole condition that lets
     * onLoadMore fetch another page.
     */
    private int PAGINATION = 1;//当前页数
    private VisitorsToTrafficAdapter mAdapter;
    //是不是加载更多还是 加载更多结束
    boolean isRefresh = false;

    private static final String TAG = "VisitorsToTraffic";
    private ShareAction mShareAction;
    private ToastCommom toastCommom;

    /**
     * Reused for each toast message sent to the handler from getChoiceData.
     */
    Message message;
    /**
     * Message codes: 1 shows msg.obj as a toast, 2 shows the empty-list hint and redraws, 3 hides
     * the hint.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    toastCommom.ToastShow(VisitorsToTrafficActivity.this, null, msg.obj.toString());
                    break;
                case 2:
                    // Posted rather than done inline so it runs after onResume has created
                    // mAdapter, even when analysis ran synchronously from the offline cache.
                    no_record.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    no_record.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics calls here, in onResume, onPause and when sharing only run when the stored
        // "privacy" flag is true; it defaults to false.
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onEvent(VisitorsToTrafficActivity.this, "ViewGuestPassword");
        }
        list = new ArrayList<>();
        toastCommom = ToastCommom.createToastConfig();
        setContentView(R.layout.activity_visitors_to_traffic);
        initView();
        //首先隐藏
        no_record.setVisibility(View.GONE);
        keys_list.setRefreshProgressStyle(23);//设置下拉刷新样式
        keys_list.setLoadingMoreProgressStyle(23);//设置加载更多样式
        keys_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Waits one second, then resets to page 1 and reloads; refreshComplete is called
                // right after the request is started, and the rows arrive later through analysis.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        PAGINATION = 1;
                        QUANTITY = 10;
                        initWebio();
                        keys_list.refreshComplete();//刷新完成
                        mAdapter.notifyDataSetChanged();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // Load-more only fetches when at least one full page is on screen and the last
                // page was full. Example: 25 records give pages of 10, 10, 5; after page 3
                // isRefresh is false, so the next pull sets "no more". With fewer than 10 rows the
                // footer is just closed.
                if (list.size() >= QUANTITY) {
                    if (isRefresh) {
                        // Cleared before the delayed fetch so repeated pulls within the second
                        // cannot request the same next page twice; analysis sets it again from the
                        // new page.
                        isRefresh = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
                                    ToastCommom.createToastConfig().ToastShow(VisitorsToTrafficActivity.this, null, getString(R.string.unavailable));
                                } else {
                                    keys_list.loadMoreComplete();//加载更多完成
                                    // Advancing the page before initWebio makes analysis append
                                    // rather than replace.
                                    PAGINATION++;
                                    initWebio();
                                    keys_list.loadMoreComplete();//加载更多完成
                                    mAdapter.notifyDataSetChanged();
                                }

                            }
                        }, 1000);

                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                keys_list.setNoMore(true);
                                mAdapter.notifyDataSetChanged();

                            }
                        }, 1000);
                    }

                } else {
                    // Fewer than QUANTITY rows means everything is already shown, so only the
                    // loading footer is closed.
                    keys_list.loadMoreComplete();//加载更多完成
                    mAdapter.notifyDataSetChanged();
                }
            }

        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A share board exists only after a share was started, so there may be nothing to close.
        if (null == mShareAction) {
            return;
        }
        mShareAction.close();
    }

    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(this);
        findViewById(R.id.add_maintain).setOnClickListener(this);
        keys_list = (XRecyclerView) findViewById(R.id.keys_list);
        no_record = (TextView) findViewById(R.id.no_record);
    }

    /*
 * 数据准备
 * 1、无网络的情况
 *   读缓存，有数据则解析里面的信息
 * 2、有网络的情况
 *   请求数据，存入本地sp缓存中并解析
 *
 * */

    private void initWebio() {
        // Offline, the last saved response is shown instead; each successful request overwrites
        // that cache, so it holds whichever page was fetched most recently.
        if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
            String json = PrefrenceUtils.getStringUser("VisitorsToTrafficActivity", VisitorsToTrafficActivity.this);
            // "0" is what this code treats as "nothing cached".
            if (!json.equals("0")) {
                //解析json
                analysis(json);
            }
        } else {
            String USERID = PrefrenceUtils.getStringUser("USERID", this);//获取用户id
            String UNITID = PrefrenceUtils.getStringUser("UNITID", this);
            // FKEY is the MD5 of USERID, TIMESTAMP and Variable.SECRETKEY concatenated as strings
            // with no separators.
            String TIMESTAMP = System.currentTimeMillis() + "";//获取当前时间戳

            //获取MD5 HASH 值
            String FKEY = MD5Util.md5(USERID + TIMESTAMP + Variable.SECRETKEY);
            RequestParams params = new RequestParams("https://api.service.example/appMobile/getMyGuest.do");
            params.addBodyParameter("USERID", USERID);//用户Id
            params.addBodyParameter("UNITID", UNITID);
            params.addBodyParameter("TIMESTAMP", TIMESTAMP);//当前时间缀
            // Literal page size; keep it in step with QUANTITY.
            params.addBodyParameter("PAGESIZE", "10");//每页显示条数
            params.addBodyParameter("FKEY", FKEY);//算法：MD5（传参字段拼接+时间缀+密钥内容）
            params.addBodyParameter("PAGENO", PAGINATION + "");

            params.setConnectTimeout(10 * 1000);
            // Only onSuccess acts; on error, cancel or timeout the list is left as it was.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        // 返回内容含访客密码，不写入日志
                        LogUtils.d(TAG, "result length = " + result.length());
                        // Caches the raw response so initWebio can show it when offline.
                        PrefrenceUtils.saveUser("VisitorsToTrafficActivity", result, VisitorsToTrafficActivity.this);
                        analysis(result);
                    }
                }
            });
        }
    }

    /**
     * Parses a list response into list. Page 1 replaces the contents, later pages append; the
     * parsed bean is assumed non-null here.
     */
    private void analysis(String result) {
        // 第一页替换列表，后续页追加
        if (PAGINATION == 1) {
            list.clear();
        }
        RsVisitorsToTraffic mRsVisitorsToTraffic = DataPaser.json2Bean(result, RsVisitorsToTraffic.class);
        // Only code "101" is treated as a usable list; any other code leaves list as already
        // prepared, so page 1 stays empty.
        if (mRsVisitorsToTraffic.getCode().equals("101")) {
            //展示列表
            List<RsVisitorsToTraffic.DataEntity> mList = mRsVisitorsToTraffic.getData();
            if (mList.size() == 0) {
                //无数据显示提示信息
                handler.sendEmptyMessage(2);
                // Returns before updating isRefresh, so it keeps its previous value.
                return;
            } else {
                //影藏提示信息
                handler.sendEmptyMessage(3);
            }
            // A short page means the last one. The "no more data" toast is skipped on page 1 so a
            // small first list gives no message.
            if (mList.size() < QUANTITY) {
                if (PAGINATION != 1) {
                    ToastCommom toastCommom = ToastCommom.createToastConfig();
                    toastCommom.ToastShow(VisitorsToTrafficActivity.this, null, getString(R.string.no_more_data));
                }
                isRefresh = false;
            } else {
                isRefresh = true;
            }
            // Copies six fields into new DataEntity objects rather than adding the parsed ones.
            for (int i = 0; i < mList.size(); i++) {
                RsVisitorsToTraffic.DataEntity dataEntity = new RsVisitorsToTraffic.DataEntity();
                dataEntity.setCREDATE(mList.get(i).getCREDATE());
                dataEntity.setENDDATE(mList.get(i).getENDDATE());
                dataEntity.setPASSWORD(mList.get(i).getPASSWORD());
                dataEntity.setPHONE(mList.get(i).getPHONE());
                dataEntity.setSTATUS(mList.get(i).getSTATUS());
                dataEntity.setRID(mList.get(i).getRID());
                list.add(dataEntity);
            }
        }
        //更新数据源、
        if (mAdapter != null) {
            // mAdapter is still null when offline analysis runs from the first onResume, before
            // the adapter is created.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regis_back:
                finish();
                break;
            case R.id.add_maintain://添加访客钥匙
                // Only STATE "N" may add a visitor key; "H" gets a refusal toast and any other
                // value does nothing.
                if (PrefrenceUtils.getStringUser("STATE", VisitorsToTrafficActivity.this).equals("N")) {
                    startActivity(new Intent(VisitorsToTrafficActivity.this, AddVisitorsToTrafficActivity.class));
                } else if (PrefrenceUtils.getStringUser("STATE", VisitorsToTrafficActivity.this).equals("H")) {
                    ToastCommom.createToastConfig().ToastShow(VisitorsToTrafficActivity.this, null, getString(R.string.prohibited_to_open_door));
                }

                break;
            default:
                break;
        }

    }

    /**
     * Opens confirmation dialog type 4 carrying the record's RID as its position, with this
     * activity registered as the dialog's listener.
     */
    public void delete(int RID) {
        CommonHintDialog dialog = new CommonHintDialog(VisitorsToTrafficActivity.this, R.style.dialog, 4);
        dialog.setPosition(RID);
        dialog.setOnCheckedChanged(this);
        dialog.show();
    }

    /**
     * Deletes the visitor record with the given RID by posting it to the status-update endpoint.
     * Offline, it only shows the "unavailable" toast through handler code 1.
     */
    @Override
    public void getChoiceData(final int _Rid) {
        if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
            message = new Message();
            message.what = 1;
            message.obj = getString(R.string.unavailable);
            handler.sendMessage(message);
        } else {
            LogUtils.d(TAG, "删除访客密钥");
            String USERID = PrefrenceUtils.getStringUser("USERID", this);//获取用户id
            String TIMESTAMP = System.currentTimeMillis() + "";//获取当前时间戳
            //获取MD5 HASH 值
            String FKEY = MD5Util.md5(_Rid + TIMESTAMP + Variable.SECRETKEY);
            // Here FKEY is signed over the RID instead of the user id: MD5 of RID, TIMESTAMP and
            // the secret key.
            RequestParams params = new RequestParams("https://api.service.example/appMobile/updateGuestStatus.do");
            params.addBodyParameter("RID", _Rid + "");
            params.addBodyParameter("USERID", USERID);//用户Id
            params.addBodyParameter("TIMESTAMP", TIMESTAMP);//当前时间缀
            params.addBodyParameter("FKEY", FKEY);//算法：MD5（传参字段拼接+时间缀+密钥内容）
            params.setConnectTimeout(10 * 1000);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        LogUtils.d(TAG, "网络请求返回");
                        LogUtils.d(TAG, "result = " + result);
                        BaseModel baseModel = DataPaser.json2Bean(result, BaseModel.class);//通用请求解析接收
                        // The server's message is shown whatever it says, and the list is reloaded
                        // either way.
                        if (baseModel != null) {
                            message = new Message();
                            message.what = 1;
                            message.obj = baseModel.getMsg();
                            handler.sendMessage(message);
                            // Resetting to page 1 makes analysis clear the list, so the removed
                            // record disappears after the reload.
                            PAGINATION = 1;
                            initWebio();
                        }
                    }
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK, which needs them to finish shares that returned from
        // another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onResume(this);
        }
        // Each resume reloads from page 1 and builds a new adapter over the same list, so data is
        // refreshed after returning from AddVisitorsToTrafficActivity.
        PAGINATION = 1;
        initWebio();
        mAdapter = new VisitorsToTrafficAdapter(list, this);
        keys_list.setLayoutManager(new LinearLayoutManager(this));
        keys_list.setAdapter(mAdapter);
        mAdapter.setClickOnTheEvent(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void setOnClickListener(final String pwd, final String RID) {
        // Only STATE "N" may share; "H" shows the refusal toast and other states do nothing.
        if (PrefrenceUtils.getStringUser("STATE", VisitorsToTrafficActivity.this).equals("N")) {
            // bady is RID without its first five characters; RID must have at least five
            // characters or substring throws.
            final String bady = (RID).substring(5, (RID).length());
            if (App.sql.getBoolean("privacy", false)) {
                MobclickAgent.onEvent(VisitorsToTrafficActivity.this, "ShareGuestPassword");
            }
            LogUtils.e(TAG, "setOnClickListener: 获取到友盟分享的点击事件");
            // When Variable.PLATE equals Variable.isUN, the board offers QQ, Qzone, SMS, WeChat
            // and WeChat Moments; otherwise it offers SMS only, though both callbacks keep the
            // same two branches.
            if (Variable.PLATE.equals(Variable.isUN)){
                mShareAction = new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SMS, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                // The platform is matched by its displayed label against the
                                // short_message string. SMS gets plain text with pwd and bady
                                // placed between the three ShareSMS strings; every other platform
                                // gets a web link.
                                if (snsPlatform.mShowWord.equals(getString(R.string.short_message))) {//短信分享
                                    new ShareAction(VisitorsToTrafficActivity.this)
                                            .withText(getString(R.string.ShareSMS1)
                                                    + pwd + getString(R.string.ShareSMS2)
                                                    + bady + getString(R.string.ShareSMS3))
                                            .setPlatform(share_media)
                                            .share();
                                } else {//其他平台的分享
                                    // The link card's description places pwd and bady on separate
                                    // lines between the qq_share strings, with the logo as
                                    // thumbnail.
                                    UMWeb web = new UMWeb(Defaultcontent.url);//分享链接
                                    web.setTitle(getString(R.string.qq_share1));//标题
                                    web.setDescription(getString(R.string.qq_share2) + pwd + "\n"
                                            + getString(R.string.qq_share3) + bady + "\n"
                                            + getString(R.string.qq_share4));//描述
                                    UMImage umImage_otner = new UMImage(VisitorsToTrafficActivity.this, Defaultcontent.LOGOURL);//缩略图
                                    web.setThumb(umImage_otner);
                                    new ShareAction(VisitorsToTrafficActivity.this)
                                            .withMedia(web)
                                            .setPlatform(share_media)
                                            .share();
                                }

                            }
                        });
            } else {
                // Same share handling as above, restricted to SMS.
                mShareAction = new ShareAction(this).setDisplayList(SHARE_MEDIA.SMS)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                if (snsPlatform.mShowWord.equals(getString(R.string.short_message))) {//短信分享
                                    new ShareAction(VisitorsToTrafficActivity.this)
                                            .withText(getString(R.string.ShareSMS1)
                                                    + pwd + getString(R.string.ShareSMS2)
                                                    + bady + getString(R.string.ShareSMS3))
                                            .setPlatform(share_media)
                                            .share();
                                } else {//其他平台的分享
                                    UMWeb web = new UMWeb(Defaultcontent.url);//分享链接
                                    web.setTitle(getString(R.string.qq_share1));//标题
                                    web.setDescription(getString(R.string.qq_share2) + pwd + "\n"
                                            + getString(R.string.qq_share3) + bady + "\n"
                                            + getString(R.string.qq_share4));//描述
                                    UMImage umImage_otner = new UMImage(VisitorsToTrafficActivity.this, Defaultcontent.LOGOURL);//缩略图
                                    web.setThumb(umImage_otner);
                                    new ShareAction(VisitorsToTrafficActivity.this)
                                            .withMedia(web)
                                            .setPlatform(share_media)
                                            .share();
                                }

                            }
                        });
            }
            // Kept in mShareAction so onConfigurationChanged can close the board.
            mShareAction.open();
        } else if (PrefrenceUtils.getStringUser("STATE", VisitorsToTrafficActivity.this).equals("H")) {
            // Sharing is refused for STATE "H" with its own message, distinct from the add-key
            // refusal.
            ToastCommom.createToastConfig().ToastShow(VisitorsToTrafficActivity.this, null, getString(R.string.prohibited_to_open_door_not_share));
        }

    }
}
