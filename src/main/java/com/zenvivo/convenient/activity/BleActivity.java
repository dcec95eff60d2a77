/*
 * Scans for nearby BLE locks and opens a door by matching a found device to a lock in the local
 * Key table. onCreate loads the keys and builds the adapter with them. It then starts a scan if
 * coarse location is already granted, and asks for it otherwise. Each scan lasts SCAN_PERIOD (10
 * 000 ms) and is stopped by the stopScan runnable on mHandler; mScanning records whether a scan is
 * active. A tap finds the lock with findLock, checks the network and the lock's STATE, then opens
 * it through YZYIM.openDoor.
 */
package com.zenvivo.convenient.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.BleAdapter;
import com.zenvivo.convenient.activity.base.KeyCaseOpen;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.db.KeyCaseHelper;
import com.zenvivo.convenient.utils.BleUtils;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.utils.Util;
import com.zenvivo.convenient.yzy.YZYIM;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙开门: 搜索附近的门锁, 列出钥匙包中名称相符的锁, 点击开门
 */
public class BleActivity extends BaseActivity implements View.OnClickListener, BleAdapter.BleOnClickListener {

    private static final String TAG = "BleActivity";
    // 每次搜索的时长
    private static final long SCAN_PERIOD = 10000;

    private TextView ble_scan;
    private ListView ble_list;
    private BleAdapter mAdapter;
    private List<KeyCaseOpen> keyCaseOpens = new ArrayList<>();
    /**
     * True only while startLeScan has succeeded and no stop has run since; it blocks a second
     * start.
     */
    private boolean mScanning;
    private Handler mHandler = new Handler();

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.addDevice(device);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Posted with the SCAN_PERIOD delay when a scan starts, and removed on any manual stop so it
     * cannot fire later.
     */
    private Runnable stopScan = new Runnable() {
        @Override
        public void run() {
            scanLeDevice(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble);
        findViewById(R.id.regis_back).setOnClickListener(this);
        ble_scan = (TextView) findViewById(R.id.ble_scan);
        ble_scan.setOnClickListener(this);
        ble_list = (ListView) findViewById(R.id.ble_list);
        // Keys are loaded before the adapter is built, so the adapter starts with the full lock
        // list.
        initKeys();
        mAdapter = new BleAdapter(this, keyCaseOpens);
        mAdapter.setBleClickListener(this);
        ble_list.setAdapter(mAdapter);
        // 扫描 BLE 设备需要定位权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the code checked in onRequestPermissionsResult, which starts the
            // scan once permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            scanLeDevice(true);
        }
    }

    /**
     * 读取钥匙包(Key 表)中的门锁
     */
    private void initKeys() {
        KeyCaseHelper keyCaseHelper = App.getKeyCaseHelper();
        Cursor cursor = keyCaseHelper.findAll();
        while (cursor.moveToNext()) {
            KeyCaseOpen keyCaseOpen = new KeyCaseOpen();
            keyCaseOpen.setALIAS(cursor.getString(cursor.getColumnIndex("ALIAS")));
            keyCaseOpen.setSTATE(cursor.getString(cursor.getColumnIndex("STATE")));
            keyCaseOpen.setLOCKNAME(cursor.getString(cursor.getColumnIndex("LOCKNAME")));
            keyCaseOpen.setLOCKID(cursor.getString(cursor.getColumnIndex("LOCKID")));
            keyCaseOpen.setVISITPWD(cursor.getString(cursor.getColumnIndex("VISITPWD")));
            keyCaseOpens.add(keyCaseOpen);
        }
        cursor.close();
    }

    /**
     * 开始 / 停止搜索, 搜索 SCAN_PERIOD 毫秒后自动停止
     */
    private void scanLeDevice(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (enable) {
            // If Bluetooth is off, the code tries to turn it on and returns without scanning or
            // changing the button text. The user must tap scan again once Bluetooth is on.
            if (!BleUtils.isBluetoothEnabled()) {
                if (BleUtils.turnOnBluetooth()) {
                    ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.screens_ble_turning_on));
                } else {
                    ToastCommom.createToastConfig().ToastShow(this, null, "请打开蓝牙");
                }
                return;
            }
            if (mScanning) {
                return;
            }
            // The stop is posted before the start. If startLeScan fails, mScanning stays false and
            // the later stop only clears the callback.
            mHandler.postDelayed(stopScan, SCAN_PERIOD);
            mScanning = bluetoothAdapter.startLeScan(mLeScanCallback);
            LogUtils.d(TAG, "scanLeDevice: start = " + mScanning);
        } else {
            // The pending stop is removed first, so a manual stop or onDestroy leaves no runnable
            // behind.
            mHandler.removeCallbacks(stopScan);
            if (mScanning) {
                mScanning = false;
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
        // The button text follows mScanning, so after a failed start it offers to scan again.
        ble_scan.setText(mScanning ? R.string.screens_ble_scanning : R.string.screens_ble_scan_again);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regis_back:
                finish();
                break;
            case R.id.ble_scan:
                scanLeDevice(true);
                break;
        }
    }

    /**
     * 点击一行的开门按钮; name 是设备名, 即锁名的后四位
     */
    @Override
    public void setBleOnClickListener(int position, String name) {
        KeyCaseOpen keyCaseOpen = findLock(position, name);
        if (keyCaseOpen == null) {
            return;
        }
        LogUtils.d(TAG, "setBleOnClickListener: LOCKNAME = " + keyCaseOpen.getLOCKNAME());
        // Checks run in this order: network, then STATE "T". Any other state shows
        // device_out_line.
        if (CommMeth.checkNetworkState(this).equals(false)) {
            ToastCommom.createToastConfig().ToastShow(getApplicationContext(), null, getString(R.string.unavailable));
        } else if (keyCaseOpen.getSTATE().equals("T")) {
            // App.isOpenDoorMessage is cleared before opening, so further taps start no new open
            // while it stays false.
            if (App.isOpenDoorMessage) {
                App.isOpenDoorMessage = false;
                Util.save("手机开门（蓝牙开门）");
                Util.showLoadDialog(this, getString(R.string.door_open_for_moment));
                YZYIM.openDoor("", keyCaseOpen.getLOCKID());
            }
        } else {
            ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.device_out_line));
        }
    }

    /**
     * BleAdapter 为一个设备连续加入与其名称相符的每把锁(按钥匙包顺序),
     * 所以该设备在 position 之前出现的次数就是相符锁中的序号
     */
    private KeyCaseOpen findLock(int position, String name) {
        // Counts the earlier rows that hold the same device. For example, rows [A, A, B] with
        // position 1 give index 1.
        BluetoothDevice device = mAdapter.getDevice(position);
        int index = 0;
        for (int i = 0; i < position; i++) {
            if (mAdapter.getDevice(i).equals(device)) {
                index++;
            }
        }
        for (KeyCaseOpen keyCaseOpen : keyCaseOpens) {
            String lockname = keyCaseOpen.getLOCKNAME();
            // Only the last four characters of a lock name are compared; names of four characters
            // or fewer are compared whole.
            if (lockname.length() > 4) {
                lockname = lockname.substring(lockname.length() - 4);
            }
            // Skips index matches before returning one. With lock names "XX1234" and "YY1234",
            // device name "1234" and index 1, the first is skipped and the second is returned. If
            // nothing matches, null is returned and the tap is ignored.
            if (lockname.equals(name)) {
                if (index == 0) {
                    return keyCaseOpen;
                }
                index--;
            }
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanLeDevice(true);
            } else {
                ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.screens_ble_need_location));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running scan and drops the pending stop, so neither outlives the activity.
        scanLeDevice(false);
    }
}
