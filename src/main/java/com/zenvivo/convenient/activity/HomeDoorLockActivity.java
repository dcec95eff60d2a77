/*
 * Hosts a door-lock screen whose menu button opens a popup menu with two entries. The bind entry
 * opens a dialog for a Wi-Fi name and password and passes them to a multicast smart-link
 * configurator, with this activity as its listener. onLinked, onCompleted and onTimeOut only log
 * the outcome. The connect entry opens a second dialog whose callback does nothing. Analytics
 * pause and resume are reported only when the stored privacy flag is true.
 */
package com.zenvivo.convenient.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.utils.HomeDoorLockDialog;
import com.zenvivo.convenient.utils.HomeDoorLockDialog1;
import com.zenvivo.convenient.utils.LogUtils;

import java.lang.reflect.Method;

public class HomeDoorLockActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener, View.OnClickListener, OnSmartLinkListener {

    private static final String TAG = "HomeDoorLockActivity";
    private          RelativeLayout nav_list_image;
    private          RelativeLayout regis_back;
    private          PopupMenu mMenu;//弹框的菜单

    //配置wifi网络
    protected ISmartLinker mSnifferSmartLinker;


    private void initView() {
        nav_list_image = (RelativeLayout) findViewById(R.id.nav_list_image);
        nav_list_image.setOnClickListener(this);//菜单的点击事件
        regis_back = (RelativeLayout) findViewById(R.id.regis_back);
        regis_back.setOnClickListener(this);
    }

    //设置menu图标的显示
    private void setIconEnable(Menu menu, boolean enable) {
        try {
            //获取到MenuBuilder类
            Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuBuilder");
            //获取reflect私有的方法
            Method m = clazz.getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            m.setAccessible(true);
            //传入参数调用该方法
            m.invoke(menu, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_list_image:
                // mMenu is built in onCreate after initView, so it exists before this button can
                // be tapped.
                mMenu.show();                                      //显示

                break;
            case R.id.regis_back:
                finish();
                break;
        }
    }

    @Override
    public void onCompleted() {
        LogUtils.e(TAG, "onCompleted 配置成功");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_door_lock);

        initView();

        // Anchored to the menu button, so initView must find nav_list_image first.
        mMenu = new PopupMenu(this, nav_list_image);//创建弹出式菜单对象（最低版本11）

        mMenu.getMenuInflater().inflate(R.menu.e_door_lock, mMenu.getMenu()); //将布局文件转换为menu

        // Must run after inflating, since it acts on that filled menu object.
        setIconEnable(mMenu.getMenu(), true);//设置menu图标的显示

        mMenu.setOnMenuItemClickListener(this);//弹框菜单的点击事件
        //配置wifi网络配置器
        mSnifferSmartLinker = MulticastSmartLinker.getInstance();
    }


    @Override
    public void onLinked(SmartLinkedModule module) {
        LogUtils.e(TAG, "onLinked: 连接中 " );
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        //获取第一个item的点击事件 和id ，获取第二个item的点击事件 和id
        LogUtils.e(TAG, "onMenuItemClick: item = " + item);
        if (item.getItemId() == R.id.binding_locks) {

            LogUtils.e(TAG, "onMenuItemClick:  点击了menu的第一个按钮");


            HomeDoorLockDialog customDialog = new HomeDoorLockDialog(this,
                    new HomeDoorLockDialog.OnCustomDialogListener() {
                        @Override
                        public void back(String wifi, String pwd) {//   点击了选择绑定锁的确定按钮
                            LogUtils.e(TAG, "back: 点击了确定按钮 " + "wifi = " + wifi);
                            try {
                                // The listener is set before start so that onLinked, onCompleted
                                // and onTimeOut reach this activity. Any exception from start is
                                // only printed.
                                mSnifferSmartLinker.setOnSmartLinkListener(HomeDoorLockActivity.this);
                                mSnifferSmartLinker.start(getApplicationContext(), pwd, wifi);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            customDialog.show();
            // true marks the click as handled; the connect entry below returns false even though
            // it shows its dialog.
            return true;
        }


        if (item.getItemId() == R.id.connect_wifi) {
            HomeDoorLockDialog1 customDialog = new HomeDoorLockDialog1(this,
                    new HomeDoorLockDialog1.OnCustomDialogListener() {
                        @Override
                        public void back(String wifi, String pwd) {

                        }
                    });
            customDialog.show();
            return false;
        }
        return false;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Analytics calls depend on the privacy preference, which defaults to false, so nothing is
        // reported until it is set.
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
    }

    @Override
    public void onTimeOut() {
        LogUtils.e(TAG, "onTimeOut 配置超时");
    }
}
