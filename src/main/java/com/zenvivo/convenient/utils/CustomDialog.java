package com.zenvivo.convenient.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zenvivo.convenient.R;

/**
 * The app's alert dialog (layout custom_dialog): a title, a message and up to two buttons, built
 * with {@link Builder}. A button is shown only when its text is set. The dialog cannot be
 * cancelled: it closes when a button's listener dismisses it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        CharSequence message;
        private String positiveButtonText, negativeButtonText;
        private OnClickListener positiveButtonClickListener, negativeButtonClickListener;
        private CustomDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Builds the dialog on the first call. Later calls return that same dialog, so
         * create().isShowing() and create().dismiss() refer to the one that was shown.
         */
        public CustomDialog create() {
            if (dialog != null) {
                return dialog;
            }
            dialog = new CustomDialog(context, R.style.Dialog);
            dialog.setContentView(R.layout.custom_dialog);
            TextView titleView = (TextView) dialog.findViewById(R.id.custom_dialog_title);
            if (title == null) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            ((TextView) dialog.findViewById(R.id.custom_dialog_message)).setText(message);
            bindButton(dialog, R.id.custom_dialog_positive, positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, R.id.custom_dialog_negative, negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setCancelable(false);
            return dialog;
        }
    }

    /**
     * Shows the button with its text and passes a click to the listener as the given button, or
     * hides the button when it has no text.
     */
    static void bindButton(final Dialog dialog, int id, String text,
                           final OnClickListener listener, final int which) {
        TextView button = (TextView) dialog.findViewById(id);
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(dialog, which);
            }
        });
    }
}
