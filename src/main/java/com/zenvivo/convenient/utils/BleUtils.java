/*
 * Wraps the default Bluetooth adapter for three checks: whether Bluetooth is supported, whether it
 * is enabled, and a request to turn it on. Each check gives false when the device has no adapter.
 */
package com.zenvivo.convenient.utils;

import android.bluetooth.BluetoothAdapter;

public class BleUtils {

    public static boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the adapter to turn on; true when the request was accepted.
     */
    public static boolean turnOnBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.enable();
    }
}
