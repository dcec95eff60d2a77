/*
 * Formats a network interface's hardware address as colon-separated hex, preferring the interface
 * named wlan0 over any other.
 */
package com.zenvivo.convenient.utils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class Mac {

    private static final String TAG = "Mac";

    /**
     * The hardware address of wlan0, else of the first interface that has one, as
     * "aa:bb:cc:dd:ee:ff"; "" when no interface reports one.
     */
    public static String getMachineHardwareAddress() {
        String first = "";
        try {
            // Interfaces are scanned in the order the platform lists them; wlan0 returns at once,
            // and otherwise the first address seen is kept.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = ni.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two lower-case hex digits, e.g. 0x0A is written as 0a.
                    sb.append(String.format("%02x", b & 0xff));
                }
                if (ni.getName().equals("wlan0")) {
                    return sb.toString();
                }
                if (first.isEmpty()) {
                    first = sb.toString();
                }
            }
        } catch (SocketException e) {
            // If listing fails before the loop, "" is returned; if it fails partway through, the
            // first address found so far is returned.
            LogUtils.e(TAG, "getMachineHardwareAddress: " + e);
        }
        return first;
    }
}
