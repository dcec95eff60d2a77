/*
 * Reports whether the device currently has a connected network.
 */
package com.zenvivo.convenient.db;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommMeth {

    /**
     * True when a network is connected.
     */
    public static Boolean checkNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, hence the null test before
        // isConnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
