/*
 * Shows the locally stored keys as a single row of grid cells and sends an open-door request for
 * the key the user taps. onCreate loads the key database rows through initWebio, sorts them by
 * STATE in descending order, binds them to OpenAdapter and sizes the grid to one column per key. A
 * broadcast receiver reloads and re-sorts the same list while this activity is on top.
 * App.isOpenDoorMessage is shared app state that acts as a one-shot gate: onCreate sets it to
 * true, and each open request clears it first, so later taps are ignored until it is set again.
 * stochasticAlgorithm picks a random key, waits three seconds, then follows the stored STATE
 * preference, and the handler closes the screen two seconds after a request.
 */
package com.zenvivo.convenient.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.OpenAdapter;
import com.zenvivo.convenient.activity.base.KeyCaseOpen;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.db.KeyCaseHelper;
import com.zenvivo.convenient.utils.BleUtils;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.utils.Util;
import com.zenvivo.convenient.yzy.YZYIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * 开门界面
 */

public class OpenDoorFragment extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "Main_UnLockPopuWindow";

    private ImageView linearLayout01;
    private GridView unlock_gridview;
    private ImageView image_view;
    private LinearLayout ble_text;
    /**
     * Backing store for initWebio, which clears and refills this one instance on every call, so
     * every list it returns is this same object.
     */
    private List<KeyCaseOpen> list = new ArrayList<KeyCaseOpen>();
    private KeyCaseHelper keyCaseHelper;//钥匙锁数据库帮助类
    private OpenAdapter mAdapter;

    private void initView() {
        LogUtils.e(TAG, "initView: ");
        linearLayout01 = (ImageView) findViewById(R.id.linearLayout01);
        linearLayout01.setOnClickListener(this);
        unlock_gridview = (GridView) findViewById(R.id.unlock_gridview);
        unlock_gridview.setOnItemClickListener(this);
        image_view = (ImageView) findViewById(R.id.image_view);
        image_view.setOnClickListener(this);
        ble_text = (LinearLayout) findViewById(R.id.ble_text);
        ble_text.setOnClickListener(this);
    }

    /**
     * Walks every row of keyCaseHelper.findAll() and copies five columns into a new KeyCaseOpen
     * per row. A row the cursor cannot move to is skipped. The field itself is returned rather
     * than a new list, so a later call empties and refills what earlier callers still hold. The
     * cursor is closed before returning.
     */
    private List<KeyCaseOpen> initWebio() {
        LogUtils.e(TAG, "initWebio: ");
        Cursor cursor = keyCaseHelper.findAll();
        list.clear();
        int length = cursor.getCount();
        for (int i = 0; i < length; i++) {
            boolean move = cursor.moveToPosition(i);
            if (move) {
                KeyCaseOpen keyCaseOpen = new KeyCaseOpen();
                keyCaseOpen.setALIAS(cursor.getString(cursor.getColumnIndex("ALIAS")));
                keyCaseOpen.setSTATE(cursor.getString(cursor.getColumnIndex("STATE")));
                keyCaseOpen.setLOCKNAME(cursor.getString(cursor.getColumnIndex("LOCKNAME")));
                keyCaseOpen.setLOCKID(cursor.getString(cursor.getColumnIndex("LOCKID")));
                keyCaseOpen.setVISITPWD(cursor.getString(cursor.getColumnIndex("VISITPWD")));
                list.add(keyCaseOpen);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * 判断用户当前操作页面是不是你指定的页面
     */
    private boolean isActivityTop(Class cls, Context context) {
        // getRunningTasks(1) asks for at most one task, the front one, and its top activity's
        // fully qualified class name is compared with cls.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = manager.getRunningTasks(1).get(0);
        return runningTaskInfo.topActivity.getClassName().equals(cls.getName());
    }

    /**
     * Reloads and re-sorts the key list on "com.zenvivo.convenient.yzy.video" broadcasts, but
     * only while this activity is on top and only for msg 113, 114 or 127. A missing "msg" extra
     * throws here.
     */
    class OpenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 判断是否在指定的页面
            if (isActivityTop(OpenDoorFragment.class, OpenDoorFragment.this)) {
                String msgType = intent.getExtras().getString("msg");
                if (msgType.equals("113") || msgType.equals("114") || msgType.equals("127")) {
                    // initWebio hands back the same list field, so after this reassignment
                    // keyCaseOpens still names the object that onCreate passed to OpenAdapter.
                    keyCaseOpens.clear();
                    keyCaseOpens = initWebio();
                    // The list must be re-sorted after every reload, because initWebio returns
                    // rows in database order.
                    Collections.sort(keyCaseOpens, new order());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    OpenReceiver openReceiver = null;

    /**
     * Lays the grid out as one row with exactly one column per item, using a fixed column width
     * and fixed spacing. Only the list's size is used. An empty list returns early and leaves the
     * grid's layout untouched.
     */
    private <T> void setGrid(GridView mGridView, int mWidth, List<T> list) {
        LogUtils.e(TAG, "setGrid: ");
        int lenth = list.size();
        if (lenth == 0) {
            return;
        }

        int size = lenth;
        int oneWidth = Util.dip2px(this, mWidth); // GridView中每个item的期望宽度
        int margin = Util.dip2px(this, 12); // GridView中每两个个item间的横间隔
        // Total width is n columns plus n-1 gaps. For example, with 3 items, oneWidth 240 px and
        // margin 24 px, the width is 3*240 + 24*2 = 768 px.
        int w = (oneWidth * size) + margin * (size - 1); // 计算出GridView的总宽度
        mGridView.setColumnWidth(oneWidth); // Item的宽度
        mGridView.setNumColumns(size);// 设置列数
        mGridView.setHorizontalSpacing(margin); // 每个Item间横向间隔
        mGridView.setStretchMode(GridView.NO_STRETCH);// 设置伸缩模式，不拉伸所占空间使每个item间各距离一样
        // The height wraps the content, and the width is fixed to the computed total, so the row
        // does not stretch to its parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
        mGridView.setLayoutParams(params); //设置固定的大小，把GridView设置到容器中
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayout01:
                finish();
                break;
            case R.id.image_view:
                LogUtils.e(TAG, "onClick: 插入广告链接");
                break;
            case R.id.ble_text:
                if (!BleUtils.isBluetoothSupported()) {
                    //非BLE设备，不能使用
                } else {
                    Intent intent = new Intent(this, BleActivity.class);
                    // BleActivity is opened directly when Bluetooth is already on.
                    if (BleUtils.isBluetoothEnabled()) {
                        //蓝牙已打开
                        startActivity(intent);
                    } else {
                        // When turnOnBluetooth reports success, BleActivity is started straight
                        // away. Otherwise only a toast asks the user to turn Bluetooth on.
                        if (BleUtils.turnOnBluetooth()) {
                            //打开蓝牙中
                            LogUtils.e(TAG, "onClick: ..................." );
                            startActivity(intent);
                        } else {
                            ToastCommom.createToastConfig().ToastShow(this, null, "请打开蓝牙");
                        }
                    }
                }
                break;
        }
    }

    List<KeyCaseOpen> keyCaseOpens = new ArrayList<>();

    /**
     * 按照锁的状态排序
     */
    public class order implements Comparator<KeyCaseOpen> {
        @Override
        public int compare(KeyCaseOpen first, KeyCaseOpen second) {
            return second.getSTATE().compareTo(first.getSTATE());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock_popwindow);
        // Opens the one-shot gate each time this screen is created, so the first tap can send a
        // request.
        App.isOpenDoorMessage = true;
        keyCaseHelper  = App.getKeyCaseHelper();
        initView();
        keyCaseOpens.clear();
        keyCaseOpens = initWebio();
        Collections.sort(keyCaseOpens, new order());
        LogUtils.e(TAG, "Main_UnLockPopuWindow: 初始化钥匙包列表");
        //创建适配器mAdapter，将数据绑定到mAdapter上
        mAdapter = new OpenAdapter(keyCaseOpens, this);
        unlock_gridview.setAdapter(mAdapter);
        // Called after the adapter is set. With no keys, the early return leaves the grid's
        // default layout in place.
        setGrid(unlock_gridview, 120, keyCaseOpens);
        // The null check keeps a second registration from happening. onDestroy unregisters the
        // receiver and nulls it.
        if (openReceiver == null) {
            openReceiver = new OpenReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zenvivo.convenient.yzy.video");
            registerReceiver(openReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (openReceiver != null) {
            unregisterReceiver(openReceiver);
            openReceiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        // Analytics calls in this class run only when the stored "privacy" flag is true. onPause
        // and onResume use the same check.
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onEvent(this, "OpenTheDoorInitiative");
        }

        // Reloading and sorting with the same comparator gives the same order the grid shows, so
        // position selects the tapped key. This also refills the shared list that keyCaseOpens
        // points to.
        List<KeyCaseOpen> keyCaseOpenList = initWebio();
        Collections.sort(keyCaseOpenList, new order());
        LogUtils.e(TAG, "onItemClick: 获取到需要发送给某个对象的alias");
        LogUtils.e("TAG_TAOTAO", "onItemClick: App.isOpenDoorMessage = " + App.isOpenDoorMessage);
        // checkNetworkState returns a Boolean, and false means no connection.
        if (CommMeth.checkNetworkState(this).equals(false)) {
            //网络不给力
            ToastCommom.createToastConfig().ToastShow(getApplicationContext(), null, getString(R.string.unavailable));
        } else {
            // Only a key whose STATE is exactly "T" is sent. Any other value shows the offline
            // toast instead.
            if (keyCaseOpenList.get(position).getSTATE().equals("T")) {
                if (App.isOpenDoorMessage) {
                    // The gate is cleared before the request is sent, so further taps do nothing
                    // until App.isOpenDoorMessage is set to true again.
                    App.isOpenDoorMessage = false;
                    Util.save("手机开门（钥匙包开门）");
                    Util.showLoadDialog(this, getString(R.string.door_open_for_moment));
                    YZYIM.openDoor("", keyCaseOpenList.get(position).getLOCKID());
                }
            } else {
                ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.device_out_line));
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onPause(this);
        }
        LogUtils.e(TAG, "onPause: " );
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onResume(this);
        }
        String imageUrl = PrefrenceUtils.getStringUser("IMAGEURL", this);
        LogUtils.e(TAG, "onCreate: imageurl = " + imageUrl);
        // A stored URL is loaded into the banner with Glide. The value "0" falls back to the
        // bundled static image.
        if (!imageUrl.equals("0")) {
            Glide.with(this).load(imageUrl).into(image_view);
        } else {
            image_view.setImageResource(R.drawable.static_);
        }
    }

    /**
     * 钥匙包
     */
    public void stochasticAlgorithm() {
        final List<KeyCaseOpen> list = initWebio();
        //创建Random类对象
        Random random = new Random();
        //产生随机数
        final int position = random.nextInt(list.size());
        LogUtils.e(TAG, "run: TAO -- 开门操作 position = " + position);
        Thread thread = new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    // The three-second wait runs on this worker thread, and only the outcome is
                    // posted to the UI thread.
                    sleep(3000);
                    OpenDoorFragment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The STATE preference "N" allows the open flow, "H" records a refusal
                            // and closes the screen, and any other value does nothing.
                            if (PrefrenceUtils.getStringUser("STATE", OpenDoorFragment.this).equals("N")) {
                                if (list.get(position).getSTATE().equals("T")) {
                                    if (App.isOpenDoorMessage) {
                                        App.isOpenDoorMessage = false;
                                        Util.save("手机开门（钥匙包开门）");
                                        Util.showLoadDialog(OpenDoorFragment.this, getString(R.string.door_open_for_moment));
                                        YZYIM.openDoor("", list.get(position).getLOCKID());
                                        // Schedules the handler below to close the screen two
                                        // seconds after the request. The message value itself is
                                        // not read.
                                        handler.sendEmptyMessageDelayed(1000, 2000);
                                    }
                                } else {
                                    ToastCommom.createToastConfig().ToastShow(OpenDoorFragment.this, null, getString(R.string.the_device_not_online));
                                    Util.save("设备不在线（钥匙包开门）");
                                    finish();
                                }
                            } else if (PrefrenceUtils.getStringUser("STATE", OpenDoorFragment.this).equals("H")) {
                                Util.save("没有开门权限（钥匙包开门）");
                                LogUtils.e(TAG, "stochasticAlgorithm: TAO -- " + getString(R.string.prohibited_to_open_door));
                                finish();
                            }
                        }
                    });

                } catch (InterruptedException e) {
                    // If interrupted during the sleep, nothing is posted, so neither the door
                    // request nor the finish happens.
                    e.printStackTrace();
                }
            }
        };
        thread.start();


    }

    /**
     * Finishes the activity on any message it receives. It is created during construction, so it
     * binds to the main thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };
}
