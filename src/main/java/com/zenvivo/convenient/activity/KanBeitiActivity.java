/*
 * Lists the user's saved houses from the local house table, lets the user delete one or make one
 * current, and reacts to opened push notices about house status. Tapping a row sends a signed
 * switch request and, on another thread, copies the chosen house's fields into user preferences. A
 * reply with code 101 replaces the stored door keys and posts message 1, which subscribes each key
 * and closes the screen. Deleting removes the local row, asks the server to drop it, and rebuilds
 * the list when the server answers 101. Opened push notices post messages 3 to 7, each showing a
 * dialog; confirming 3 or 7 posts 8, which starts MainService and rebuilds the list.
 */
package com.zenvivo.convenient.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.KanBeitiAdapter;
import com.zenvivo.convenient.activity.base.BaseModel;
import com.zenvivo.convenient.activity.base.BodyMessages;
import com.zenvivo.convenient.activity.base.Housing;
import com.zenvivo.convenient.activity.base.KeyCaseOpen;
import com.zenvivo.convenient.activity.base.MessageItem;
import com.zenvivo.convenient.activity.base.SwitchHouses;
import com.zenvivo.convenient.activity.util.PushBaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.db.HouseHelper;
import com.zenvivo.convenient.db.KeyCaseHelper;
import com.zenvivo.convenient.service.MainService;
import com.zenvivo.convenient.utils.CustomDialog;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.ListViewCompat;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.yzy.YZYIM;
import com.zenvivo.convenient.yzy.YZYUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 *  房屋列表管理界面
 */

@SuppressLint("HandlerLeak")
public class KanBeitiActivity extends PushBaseActivity implements View.OnClickListener ,KanBeitiAdapter.ClickOnTheEvent{
    /**
     * Label of the current house, read from the "HOUSING" preference in onCreate and handed to
     * each new adapter.
     */
    private String housing;

    private Context mContext;
    private static final String TAG = "KanBeitiActivity";
    /**
     * Holds the result of the latest findAll call; each call replaces it with a new list.
     */
    private List<Housing> list;
    /**
     * Static, so it is shared by every instance of this screen. It is created only in
     * initWebio(int), so initWebio() and the key code in message 1 rely on a switch request having
     * run first.
     */
    private static KeyCaseHelper keyCaseHelper;
    /**
     * Set by the adapter's delete callback; when true, the next findAllShow with houses left makes
     * the first house current and closes the screen.
     */
    public boolean isChecked;
    private KanBeitiAdapter mAdapter;
    private HouseHelper houseHelper;
    private ToastCommom toastCommom;
    private ListViewCompat building_list;
    /**
     * Filled by initWebio() with the key rows read from the local key table.
     */
    List<KeyCaseOpen> keyCaseOpens;
    /**
     * Rows built by findAllShow, one per house, in the same order as findAll returns them.
     */
    private List<MessageItem> mMessageItem;


    /**
     * Static and replaced on every dialog message, so it always holds the last dialog built by the
     * handler.
     */
    public static CustomDialog.Builder builder;


    @SuppressLint("HandlerLeak")
    private Handler handler =new Handler(Looper.myLooper()){
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<KeyCaseOpen> keyCases;
            switch (msg.what){
                //切换房屋成功
                case 1:
                    // The analytics event is sent only when the "privacy" preference is true.
                    if (App.sql.getBoolean("privacy", false))//友盟统计
                        MobclickAgent.onEvent(mContext, "SwitchUnit");
                    LogUtils.d("切换房屋", "切换成功");
                    toastCommom.ToastShow(mContext, null, getString(R.string.handover_successful));
                    mAdapter.notifyDataSetChanged();
                    // Reads the keys that the switch reply just stored, and subscribes each alias
                    // with its visit password.
                    keyCases = initWebio();
                    for (int i = 0; i < keyCases.size(); i++) {
                        String alias=keyCases.get(i).getALIAS();
                        String visitPwd=keyCases.get(i).getVISITPWD();
                        YZYUtil.subscribeDevice(alias,visitPwd);
                    }
                    // Closing only after the subscriptions have been issued.
                    finish();
                    return;


                //认证通过
                case 3:
                    // Title and message come from the push notice when both IMTitle and IMContent
                    // are set; otherwise a fixed title is used with the title field of the parsed
                    // push data.
                    builder = new CustomDialog.Builder(
                            mContext);

                    if (IMContent != null && IMTitle != null) {
                        // 设置弹出框标题
                        builder.setTitle(IMTitle);
                        // 设置弹出框文本消息
                        builder.setMessage(IMContent);
                        // Only for a notice carrying its own text: enter is called here and
                        // isEnter set, so a later back press does not call enter and start the
                        // service again.
                        YZYIM.enter();
                        isEnter = true;
                    } else {
                        builder.setTitle(mContext.getString(R.string.certificate));
                        builder.setMessage(bodyMessages.getEm_push_title());
                    }
                    //确认按钮
                    builder.setPositiveButton(mContext.getString(R.string.pickerview_submit),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    // Confirming posts 8, which starts the service and rebuilds
                                    // the house list.
                                    handler.sendEmptyMessage(8);
                                }
                            });


                    break;

                //审查失败
                case 4:
                    builder = new CustomDialog.Builder(mContext);
                    if (IMContent != null && IMTitle != null) {
                        builder.setTitle(IMTitle);
                        builder.setMessage(IMContent);
                    } else {
                        builder.setTitle(mContext.getString(R.string.not_certified));
                        builder.setMessage(bodyMessages.getEm_push_title());
                    }
                    // Dismissing clears isEnter, so a back press from a push will call enter and
                    // start MainService.
                    builder.setNegativeButton(
                            mContext .getString(R.string.pickerview_submit),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    isEnter = false;
                                }

                            });
                    break;

                //恢复通行
                case 5:
                    builder = new CustomDialog.Builder(mContext);
                    if (IMContent != null && IMTitle != null) {
                        builder.setTitle(IMTitle);
                        builder.setMessage(IMContent);
                    } else {
                        builder.setTitle(mContext.getString(R.string.notice_open_authority));
                        builder.setMessage(bodyMessages.getEm_push_title());
                    }
                    builder.setNegativeButton(
                            mContext.getString(R.string.pickerview_submit),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    isEnter = false;
                                }

                            });
                    break;

                //禁止通行
                case 6:
                    builder = new CustomDialog.Builder(mContext);
                    if (IMContent != null && IMTitle != null) {
                        builder.setTitle(IMTitle);
                        builder.setMessage(IMContent);
                    } else {
                        builder.setTitle(mContext.getString(R.string.notice_prohibition));
                        builder.setMessage(bodyMessages.getEm_push_title());
                    }
                    builder.setNegativeButton(
                            mContext
                                    .getString(R.string.pickerview_submit),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    isEnter = false;
                                }


                            });
                    break;


                //去除房号
                case 7:
                    // Same text choice as case 3; with push text, enter is called and isEnter set
                    // before the dialog shows.
                    builder = new CustomDialog.Builder(mContext);

                    if (IMContent != null && IMTitle != null) {
                        // 设置弹出框标题
                        builder.setTitle(IMTitle);
                        // 设置弹出框文本消息
                        builder.setMessage(IMContent);
                        YZYIM.enter();
                        isEnter = true;
                    } else {
                        builder.setTitle(mContext.getString(R.string.removal_house_notices));
                        builder.setMessage(bodyMessages.getEm_push_title());
                    }
                    //确认按钮
                    builder.setNegativeButton(mContext
                                    .getString(R.string.pickerview_submit),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    // Like case 3, confirming posts 8 so the list is rebuilt after
                                    // the house was removed.
                                    handler.sendEmptyMessage(8);
                                }

                            });
                    break;
                case 8:
                    // No dialog is built here; the return below skips the show call at the end of
                    // the switch.
                    startService(new Intent(KanBeitiActivity.this,
                            MainService.class));
                    KanBeitiActivity.this.findAllShow();

                    return;
                default:
                    return;
            }

            // Reached only by cases 3 to 7, each of which assigned a new builder just above.
            builder.create().show();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate hands a push notice to onSysNoticeOpened, which needs these.
        mContext = KanBeitiActivity.this;
        isPush = false;
        houseHelper=App.getHouseHelper();
        super.onCreate(savedInstanceState);
        toastCommom = ToastCommom.createToastConfig();
        setContentView(R.layout.activity_kan_beiti);
        initView();

        // Read before findAllShow because the adapter built there takes this label.
        housing = PrefrenceUtils.getStringUser("HOUSING", this);
        findAllShow();

    }

    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(this);
        findViewById(R.id.add_building).setOnClickListener(this);
        building_list = (ListViewCompat) findViewById(R.id.building_list);
    }


    /**
     * Builds one KeyCaseOpen per row of the local key table, in cursor order, and returns the same
     * list stored in keyCaseOpens. Needs keyCaseHelper to exist, which initWebio(int) ensures.
     */
    private List<KeyCaseOpen> initWebio() {
        LogUtils.e(TAG, "initWebio: ");
        Cursor cursor = keyCaseHelper.findAll();

        keyCaseOpens = new ArrayList<KeyCaseOpen>();
        int number=cursor.getCount();
        for (int i = 0; i <number ; i++) {
            // Rows the cursor cannot move to are skipped, so the list can be shorter than the
            // cursor count.
            if (cursor.moveToPosition(i)) {
                KeyCaseOpen keyCaseOpen = new KeyCaseOpen();
                keyCaseOpen.setALIAS(cursor.getString(cursor.getColumnIndex("ALIAS")));
                keyCaseOpen.setSTATE(cursor.getString(cursor.getColumnIndex("STATE")));
                keyCaseOpen.setLOCKNAME(cursor.getString(cursor.getColumnIndex("LOCKNAME")));
                keyCaseOpen.setLOCKID(cursor.getString(cursor.getColumnIndex("LOCKID")));
                keyCaseOpen.setVISITPWD(cursor.getString(cursor.getColumnIndex("VISITPWD")));
                keyCaseOpens.add(keyCaseOpen);
            }
        }
        cursor.close();
        return keyCaseOpens;
    }


    /**
     * Sends the switch request for the house at position in findAll order. position must be inside
     * the list or get throws; with no houses the loop never runs, housing stays null and nothing
     * is sent.
     */
    private void initWebio(int position) {
        long timestamp;
        String ADRID;

        // Creates the static key helper that initWebio() and message 1 use later.
        keyCaseHelper = new KeyCaseHelper(this);
        keyCaseHelper.getReadableDatabase();

        List<Housing> housingList = findAll();

        Housing housing = null;
        for (int i = 0; i < housingList.size(); i++) {
            housing = housingList.get(position);
        }

        if (housing == null) {
            return;
        }
        ADRID = housing.getRID() + "";

        timestamp = System.currentTimeMillis();
        String timestamps = timestamp + "";
        String USERID = PrefrenceUtils.getStringUser("USERID", this);
        // The signature is the MD5 of user id, then timestamp, then the secret key as one string;
        // for user "42" and timestamp 1000 it hashes "421000" followed by the secret.
        String originalKey = USERID + timestamps + Variable.SECRETKEY;
        String key = MD5Util.md5(originalKey);
        RequestParams post = new RequestParams(
                "https://api.service.example/appMobile/switchUnit.do");

        //参数
        post.addBodyParameter("RID", ADRID);
        post.addBodyParameter("USERID", USERID);
        post.addBodyParameter("TIMESTAMP", timestamps);
        post.addBodyParameter("FKEY", key);
        // Connect timeout in milliseconds, so ten seconds.
        post.setConnectTimeout(10000);
        x.http().post(post, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (s != null) {
                    LogUtils.d(TAG, "切换房屋 result = " + s);
                    SwitchHouses switchHouses = DataPaser.json2Bean(s, SwitchHouses.class);
                    // "101" is the only code treated as success; any other code leaves the stored
                    // keys and preferences untouched and posts nothing.
                    if (switchHouses.getCode().equals("101")) {
                        // The keys of the old house go only once the new house's keys have come.
                        keyCaseHelper.deleteAll();
                        SwitchHouses.DataEntity data = switchHouses.getData();
                        if (!data.equals("")) {
                            if (data.getLOCKLIST() != null && data.getLOCKLIST().size() != 0) {
                                List<SwitchHouses.DataEntity.LOCKLISTEntity> locklist = data.getLOCKLIST();

                                for (int i = 0; i < locklist.size(); i++) {
                                    // Each new key is stored with state "F" together with its
                                    // alias, lock name, lock id and visit password.
                                    keyCaseHelper.add(locklist.get(i).getALIAS(), "F"
                                            , locklist.get(i).getLOCKNAME(), locklist.get(i).getLOCKID(), locklist.get(i).getVISITPWD());
                                }
                            }
                            if (data.getADLIST() != null) {
                                SwitchHouses.DataEntity.ADLISTEntity adlist = data.getADLIST();
                                if (adlist != null) {
                                    // The image URL is the fixed host followed by the folder and
                                    // the key bag picture name, joined with no extra separator.
                                    PrefrenceUtils.saveUser("IMAGEURL", "https://api.service.example/" + adlist.getFOLDER() + adlist.getKEYBAGPIC(), KanBeitiActivity.this);
                                    PrefrenceUtils.saveUser("BANNERPIC", adlist.getBANNERPIC(), KanBeitiActivity.this);
                                    PrefrenceUtils.saveUser("FOLDER", adlist.getFOLDER(), KanBeitiActivity.this);
                                }
                            } else {
                                // Without ad data the three image preferences are cleared so the
                                // previous house's images are not reused.
                                PrefrenceUtils.saveUser("IMAGEURL", null, KanBeitiActivity.this);
                                PrefrenceUtils.saveUser("BANNERPIC", null, KanBeitiActivity.this);
                                PrefrenceUtils.saveUser("FOLDER", null, KanBeitiActivity.this);
                            }
                            // Message 1 is posted only after the new keys are stored, since its
                            // handler reads them back.
                            handler.sendEmptyMessage(1);
                        }
                    }

                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a network error shows a toast; a reply with another code stays silent.
                toastCommom.ToastShow(mContext, null, getString(R.string.request_failed));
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
     * Rebuilds the visible list from the local house table. With houses left it builds one row per
     * house with a title and a number; with none it closes the screen and sets "state" to "1".
     */
    public void findAllShow() {

        List<Housing> list = findAll();
        if (list.size() != 0) {
            // After deleting the checked house, the first remaining house is made current and the
            // screen closes; the rows below are still built before finish takes effect.
            if (isChecked) {
                switchHouse(0);
                initWebio(0);
                mAdapter.notifyDataSetChanged();
                finish();
            }
            mMessageItem = new ArrayList<MessageItem>();
            for (int i = 0; i < list.size(); i++) {
                MessageItem mi = new MessageItem();
                String CELLNAME = "";
                // A missing cell name, or one stored as the text "null", adds nothing to the
                // title.
                if (list.get(i).getCELLNAME() == null || list.get(i).getCELLNAME().equals("null")) {
                    CELLNAME = "";
                } else {

                    CELLNAME = list.get(i).getCELLNAME();
                }


                // Title is community, block, cell and unit names joined with no separator.
                mi.title = list.get(i).getCOMMUNITYNAME() + list.get(i).getBLOCKNAME() + CELLNAME + list.get(i).getUNITNAME();
                // A missing number reads as the text "null", like one the server sent as such.
                if (list.get(i).getDISTRICTNO() == null) {
                    list.get(i).setDISTRICTNO("null");
                }
                if (list.get(i).getCELLNO() == null) {
                    list.get(i).setCELLNO("null");
                }

                // Four number formats by which of district and cell number are known: both known
                // gives district, block, cell and room; only district gives district, block and
                // room; only cell gives block, cell and room; neither gives block and room.
                if (list.get(i).getDISTRICTNO() == null || !list.get(i).getDISTRICTNO().equals("null") || list.get(i).getCELLNO().equals("null")) {
                    // District known, cell missing: the cell part is left out.
                    if (list.get(i).getCELLNO().equals("null") && list.get(i).getCELLNO() != null && !list.get(i).getDISTRICTNO().equals("null")) {
                        mi.number = getString(R.string.house_number) + list.get(i).getDISTRICTNO() + getString(R.string.district) + list.get(i).getBLOCKNO() + getString(R.string.ridgepole) + list.get(i).getUNITNO() + getString(R.string.room);
                    } else if (list.get(i).getDISTRICTNO() == null || !list.get(i).getDISTRICTNO().equals("null") || !list.get(i).getCELLNO().equals("null") || list.get(i).getCELLNO() == null) {
                        mi.number = getString(R.string.house_number) + list.get(i).getDISTRICTNO() + getString(R.string.district) + list.get(i).getBLOCKNO() + getString(R.string.ridgepole) + list.get(i).getCELLNO() + getString(R.string.element) + list.get(i).getUNITNO() + getString(R.string.room);
                    } else {
                        // Neither district nor cell known.
                        mi.number = getString(R.string.house_number) + list.get(i).getBLOCKNO() + getString(R.string.ridgepole) + list.get(i).getUNITNO() + getString(R.string.room);
                    }
                } else {
                    // Only the outer test failing reaches here: district is "null" and cell is
                    // known.
                    mi.number = getString(R.string.house_number) + list.get(i).getBLOCKNO() + getString(R.string.ridgepole) + list.get(i).getCELLNO() + getString(R.string.element) + list.get(i).getUNITNO() + getString(R.string.room);
                }
                mMessageItem.add(mi);
            }
            // A new adapter is made on each rebuild, so the delete and click callbacks are set
            // again.
            mAdapter = new KanBeitiAdapter(this, mMessageItem, housing);
            mAdapter.setClickOnTheEvent(this);
            building_list.setAdapter(mAdapter);
        } else {
            finish();

            // "state" becomes "1" when no house is left; switchHouse sets it to "2".
            PrefrenceUtils.saveUser("state", "1", this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_building:
                openActivity(AddBuildingActivity.class);
                break;
            case R.id.regis_back:
                // Only when the screen was opened from a push notice does back lead to the main
                // screen; otherwise it just closes.
                if (isPush){
                    // Skipped when a push dialog already called enter, so enter and the service
                    // start are not repeated.
                    if (!isEnter){
                        YZYIM.enter();
                        startService(new Intent(
                                KanBeitiActivity.this,
                                MainService.class));
                    }
                    Log.e(TAG, "onClick: 点击推送进来的" );
                    openActivity(Start_Main.class);
                }else {
                    Log.e(TAG, "onClick: 不是通过推送进来的");
                }
                finish();
                break;
        }
    }
    /**
     * Reads every row of the local house table into a new Housing list, replacing the field list.
     * RID, UNITID, COMMUNITYID and OPERID are read as ints, the rest as strings.
     */
    private List<Housing> findAll() {
        Cursor cursor = houseHelper.findAll();

        list = new ArrayList<Housing>();
        int number=cursor.getCount();
        LogUtils.d(TAG, "findAll: 数据长度 = "+number);
        for (int i = 0; i <number 	; i++) {
            if (cursor.moveToPosition(i)) {
                Housing house = new Housing();
                house.setCOMMUNITYNAME(cursor.getString(cursor
                        .getColumnIndex("COMMUNITYNAME")));
                house.setBLOCKNAME(cursor.getString(cursor
                        .getColumnIndex("BLOCKNAME")));
                house.setCELLNAME(cursor.getString(cursor
                        .getColumnIndex("CELLNAME")));
                house.setUNITNO(cursor
                        .getString(cursor.getColumnIndex("UNITNO")));
                house.setRID(cursor.getInt(cursor.getColumnIndex("RID")));
                house.setUNITID(cursor.getInt(cursor.getColumnIndex("UNITID")));
                house.setCOMMUNITYID(cursor.getInt(cursor.getColumnIndex("COMMUNITYID")));
                house.setDISTRICTNAME(cursor.getString(cursor.getColumnIndex("DISTRICTNAME")));
                house.setDISTRICTNO(cursor.getString(cursor.getColumnIndex("DISTRICTNO")));
                house.setBLOCKNO(cursor.getString(cursor.getColumnIndex("BLOCKNO")));
                house.setCELLNO(cursor.getString(cursor.getColumnIndex("CELLNO")));
                house.setSTATE(cursor.getString(cursor.getColumnIndex("STATE")));
                house.setUSERTYPE(cursor.getString(cursor.getColumnIndex("USERTYPE")));
                house.setUNITNAME(cursor.getString(cursor.getColumnIndex("UNITNAME")));
                house.setAPPADREQD(cursor.getString(cursor
                        .getColumnIndex("APPADREQD")));
                house.setOPERID(cursor
                        .getInt(cursor.getColumnIndex("OPERID")));
                list.add(house);
            }
        }
        cursor.close();
        return list;
    }


    @Override
    public void setOnClickListener(int index, boolean isCheck) {
        // With no network a toast is shown and neither the local row nor the server is touched.
        if (CommMeth.checkNetworkState(getApplicationContext())
                .equals(false)) {
            toastCommom.ToastShow(getApplicationContext(), null,getString(R.string.unavailable));
            return;
        }

        isChecked = isCheck;
        LogUtils.e(TAG, "setOnClickListener: isChecked = "+isChecked );

        List<Housing> list = findAll();
        // index comes from the adapter and must be inside the list, or get throws.
        Housing housing = list.get(index);
        int RID = -1;
        if (housing != null) {
            RID = housing.getRID();
        }

        if (RID == -1) {
            return;
        }

        String useridtimestamps;
        long timestamp;
        // The local row is removed before the request is sent, so it stays removed whatever the
        // server answers.
        houseHelper.deleteById(RID);
        LogUtils.d("删除","进行删除操作  RID = "+RID);
        timestamp = System.currentTimeMillis();
        // Unlike the switch request, this signature hashes the house record id, then the
        // timestamp, then the secret key.
        useridtimestamps = RID + "" + timestamp;
        String originalKey = useridtimestamps + Variable.SECRETKEY;
        String key = MD5Util.md5(originalKey);
        String USERID = PrefrenceUtils.getStringUser("USERID", this);
        RequestParams post = new RequestParams(
                "https://api.service.example/appMobile/delMyUnit.do");

        post.addBodyParameter("RID", RID + "");
        post.addBodyParameter("USERID", USERID);
        post.addBodyParameter("TIMESTAMP", timestamp + "");
        post.addBodyParameter("FKEY", key);
        post.setConnectTimeout(10000);
        x.http().post(post, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                if (s != null) {
                    LogUtils.d("删除房屋", "result = " + s);
                    BaseModel baseModel = DataPaser.json2Bean(s, BaseModel.class);
                    if (baseModel != null) {
                        if (baseModel.getCode().equals("101")) {
                            // Only code 101 rebuilds the list; the server's message is shown as a
                            // toast for any parsed reply.
                            findAllShow();
                            LogUtils.e(TAG, "删除成功 OnResponse: ");
                        }
                        toastCommom.ToastShow(KanBeitiActivity.this, null, baseModel.getMsg());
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
    }

    @Override
    public void setOnItemClickListener(final int position) {
        initWebio(position);
        new Thread() {
            @Override
            public void run() {
                super.run();
                switchHouse(position);
            }
        }.start();
    }

    /**
     * 随机算法
     */
    public void stochasticAlgorithm(){
        // nextInt needs a positive bound, so an empty house table makes it throw; with three
        // houses the position is 0, 1 or 2.
        List<Housing> list = findAll();

        Random rand = new Random();
            int position = rand.nextInt(list.size());
        LogUtils.e(TAG, "run: DEV -- 切换房屋 position = "+position);

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Waits three seconds on a background thread before switching to the chosen
                    // house.
                    Thread.sleep(3000);
                    // The request and the preference writes follow the same order as a tap on the
                    // row.
                    initWebio(position);

                    new Thread() {
                        @Override
                        public void run() {
                            super.run();

                            switchHouse(position);

                        }
                    }.start();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }
    /**
     * Copies the house at position in findAll order into user preferences, making it the current
     * house; position must be inside the list.
     */
    public void switchHouse(int position) {

        List<Housing> list = findAll();

        String CELLNAME = "";
        // Same rule as the list titles: a missing or "null" cell name is left out of the label.
        if (list.get(position).getCELLNAME() == null || list.get(position).getCELLNAME().equals("null")) {
            CELLNAME = "";
        } else {
            CELLNAME = list.get(position).getCELLNAME();
        }


        // Stored as "HOUSING", the label read back into the housing field on the next onCreate.
        String HOUSING = list.get(position).getCOMMUNITYNAME() + list.get(position).getBLOCKNAME() + CELLNAME + list.get(position).getUNITNAME();
        PrefrenceUtils.saveUser("HOUSING", HOUSING, mContext);
        PrefrenceUtils.saveUser("UNITID", list.get(position).getUNITID() + "", mContext);
        // Appending an empty string turns a null field into the text "null", which findAllShow
        // also treats as missing.
        PrefrenceUtils.saveUser("STATE", list.get(position).getSTATE() + "", mContext);
        PrefrenceUtils.saveUser("COMMUNITYID", list.get(position).getCOMMUNITYID() + "", mContext);
        // The record id is stored under both "HOUSESRECORDID" and "ROOMRID".
        PrefrenceUtils.saveUser("HOUSESRECORDID", list.get(position).getRID() + "", mContext);
        PrefrenceUtils.saveUser("DISTRICTNAME", list.get(position).getDISTRICTNAME() + "", mContext);
        PrefrenceUtils.saveUser("DISTRICTNO", list.get(position).getDISTRICTNO() + "", mContext);
        PrefrenceUtils.saveUser("COMMUNITYNAME", list.get(position).getCOMMUNITYNAME() + "", mContext);
        PrefrenceUtils.saveUser("BLOCKNAME", list.get(position).getBLOCKNAME() + "", mContext);
        PrefrenceUtils.saveUser("BLOCKNO", list.get(position).getBLOCKNO() + "", mContext);
        PrefrenceUtils.saveUser("CELLNAME", list.get(position).getCELLNAME() + "", mContext);
        PrefrenceUtils.saveUser("CELLNO", list.get(position).getCELLNO() + "", mContext);
        PrefrenceUtils.saveUser("USERTYPE", list.get(position).getUSERTYPE() + "", mContext);
        PrefrenceUtils.saveUser("state", "2", mContext);
        PrefrenceUtils.saveUser("ROOMRID", list.get(position).getRID()+"", mContext);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking runs only when the "privacy" preference is true, matching
        // onPause.
        if (App.sql.getBoolean("privacy", false))//友盟统计
            MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (App.sql.getBoolean("privacy", false))//友盟统计
            MobclickAgent.onPause(this);
    }

    /**
     * Set true only by onSysNoticeOpened; onCreate resets it before super.onCreate can deliver a
     * notice.
     */
    boolean isPush=false;
    /**
     * True once a push dialog has called enter, so a back press does not call it again.
     */
    boolean isEnter=false;
    /**
     * Static, so the last push text stays visible to any later instance of this screen.
     */
    public static String IMTitle,IMContent;
    /**
     * Parsed push data, read by the dialog cases for their fallback message text.
     */
    BodyMessages bodyMessages;

    /**
     *
     * @param title 推送通知的标题
     * @param content 推送消息的内容
     * @param map 推送附带的数据
     */
    @Override
    protected void onSysNoticeOpened(String title, String content, Map<String, String> map) {

        Log.e(TAG, "onSysNoticeOpened: title = "+title+"\t\t content = "+content+"\t\tmap = "+map );
        isPush=true;
        IMTitle=title;
        IMContent=content;
        Message message;
        // The map's text is parsed as JSON into BodyMessages, and its action picks which handler
        // message to post.
        if (!map.toString().equals("")) {
            LogUtils.e(TAG, "onMessageReceived: 获取到消息 = "+map);

            bodyMessages = DataPaser.json2Bean(
                    map.toString(), BodyMessages.class);

            String action = bodyMessages.getAction();
            LogUtils.e(TAG, "onMessageReceived: action = "+action);

            if (action.equals("acceptAuthentication")) {
                message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            } else if (action.equals("refuseAuthentication")) {
                message = new Message();
                message.what = 4;
                handler.sendMessage(message);
            } else if (action.equals("normalOperate")) {
                // The current house's STATE preference changes only when the notice names the same
                // unit id; the local house row is updated either way.
                if(PrefrenceUtils.getStringUser("UNITID",mContext).equals(bodyMessages.getUnitId()+"")){
                    PrefrenceUtils.saveUser("STATE","N",mContext);
                }
                // "N" marks the unit as allowed to pass again, "H" below as forbidden.
                houseHelper.update("N", bodyMessages.getUnitId());
                message = new Message();
                message.what = 5;
                handler.sendMessage(message);

            } else if (action.equals("forbidOperate")) {
                if(PrefrenceUtils.getStringUser("UNITID",mContext).equals(bodyMessages.getUnitId()+"")){
                    PrefrenceUtils.saveUser("STATE","H",mContext);
                }
                houseHelper.update("H", bodyMessages.getUnitId());
                message = new Message();
                message.what = 6;
                handler.sendMessage(message);

            } else if (action.equals("removeFromUnit")) {
                // Actions other than these five post nothing.
                message = new Message();
                message.what = 7;
                handler.sendMessage(message);
            }
        }
    }


}
