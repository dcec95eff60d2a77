/*
 * A lazily created singleton that shows short toasts; it keeps no state, so the instance is only a
 * handle for ToastShow.
 */
package com.zenvivo.convenient.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

public class ToastCommom {

    private static ToastCommom toastCommom;

    private ToastCommom() {
    }

    public static ToastCommom createToastConfig() {
        if (toastCommom == null) {
            toastCommom = new ToastCommom();
        }
        return toastCommom;
    }

    /**
     * Shows msg as a short toast. root is not used.
     */
    public void ToastShow(Context context, ViewGroup root, String msg) {
        // A new Toast is made on each call.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
