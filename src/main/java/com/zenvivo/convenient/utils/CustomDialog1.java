package com.zenvivo.convenient.utils;

import android.content.Context;
import android.view.Gravity;

/**
 * A choice sheet at the bottom of the screen: a message and two choices (e.g. camera or album),
 * built like {@link CustomDialog}. It has no cancel button, so back or a touch outside closes it
 * without a choice.
 */
public class CustomDialog1 {

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public CustomDialog create() {
            CustomDialog dialog = super.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            return dialog;
        }
    }
}
