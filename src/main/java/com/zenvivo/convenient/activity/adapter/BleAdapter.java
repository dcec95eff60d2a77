/*
 * Collects scanned Bluetooth devices whose name matches one of the user's lock keys and lists them
 * by the key's full LOCKNAME. addDevice fills two lists, devices and display names, and always
 * appends to both together, so position i in one matches position i in the other. getView reads
 * both lists and hands taps to a BleOnClickListener with the row position and the device's own
 * name.
 */
package com.zenvivo.convenient.activity.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.KeyCaseOpen;
import com.zenvivo.convenient.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BleAdapter extends BaseAdapter {

    private ArrayList<BluetoothDevice> mLeDevices;
    private ArrayList<String> mBleName;
    private LayoutInflater mInflator;
    List<KeyCaseOpen> keyCaseOpens;

    public BleAdapter(Activity activity, List<KeyCaseOpen> keyCaseOpens) {
        super();
        this.keyCaseOpens = keyCaseOpens;
        mLeDevices = new ArrayList<BluetoothDevice>();
        mBleName = new ArrayList<>();
        mInflator = activity.getLayoutInflater();
    }

    /**
     * Matching compares the device name with the last four characters of LOCKNAME, or with the
     * whole LOCKNAME if it has four or fewer. For example, LOCKNAME "AB123456" gives "3456", so a
     * device named "3456" is added and shown as "AB123456". A device already in the list, or one
     * with a null name, adds nothing.
     */
    public void addDevice(BluetoothDevice device) {
        if (!mLeDevices.contains(device)) {
            for (int i = 0; i < keyCaseOpens.size(); i++) {
                if (null != device.getName()) {
                    String name = device.getName();
                    String lockname = keyCaseOpens.get(i).getLOCKNAME();
                    if (lockname.length() > 4) {
                        lockname = lockname.substring(lockname.length() - 4, lockname.length());
                    }
                    LogUtils.e("蓝牙名称", "addDevice: name = " + name);
                    if (name.equals(lockname)) {
                        mBleName.add(keyCaseOpens.get(i).getLOCKNAME());
                        mLeDevices.add(device);
                        break;  // one row for one lock, at its first matching key
                    }
                }

            }

        }
    }

    public BluetoothDevice getDevice(int position) {
        return mLeDevices.get(position);
    }

    public int getCount() {
        return mLeDevices.size();
    }

    public Object getItem(int i) {
        return mLeDevices.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the passed-in view is not reused.
        view = mInflator.inflate(R.layout.listitem, null);
            TextView tv_deviceName = (TextView) view.findViewById(R.id.tv_deviceName);
            TextView button_text = (TextView) view.findViewById(R.id.button_text);
        final BluetoothDevice device = mLeDevices.get(position);
        tv_deviceName.setText(mBleName.get(position));

        button_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback gets the device name, which equals the matched suffix, not
                // necessarily the LOCKNAME shown in the row.
                bleOnClickListener.setBleOnClickListener(position,device.getName());
            }
        });
        return view;
    }

    private BleOnClickListener bleOnClickListener;

    public void setBleClickListener(BleOnClickListener ble) {
        bleOnClickListener = ble;
    }

    public interface BleOnClickListener {
        void setBleOnClickListener(int position,String name);
    }
}
