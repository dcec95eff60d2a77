package com.zenvivo.convenient.utils;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.zenvivo.convenient.R;

/**
 * The privacy dialog: a {@link CustomDialog} whose message is styled text (from Html.fromHtml)
 * with links the user can open. Like CustomDialog it closes only through its buttons.
 */
public class CustomDialog2 {

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        @Override
        public CustomDialog create() {
            CustomDialog dialog = super.create();
            ((TextView) dialog.findViewById(R.id.custom_dialog_message))
                    .setMovementMethod(LinkMovementMethod.getInstance());
            return dialog;
        }
    }
}
