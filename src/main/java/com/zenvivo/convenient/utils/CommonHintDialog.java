package com.zenvivo.convenient.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvivo.convenient.R;

/**
 * A confirm prompt (layout custom_dialog). The type picks the question; 4, the only type in use,
 * asks whether to cancel a visitor pass. Confirm hands the position set with setPosition to the
 * listener and closes the prompt; cancel only closes it.
 */
public class CommonHintDialog extends Dialog {
    private int type;
    private int position;
    private onCheckedChanged listener;

    public CommonHintDialog(Context context, int themeResId, int type) {
        super(context, themeResId);
        this.type = type;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnCheckedChanged(onCheckedChanged onCheckedChanged) {
        this.listener = onCheckedChanged;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        ((TextView) findViewById(R.id.custom_dialog_title)).setText("提示");
        if (type == 4) {
            ((TextView) findViewById(R.id.custom_dialog_message)).setText("确定要取消这个访客通行密码吗？");
        }
        CustomDialog.bindButton(this, R.id.custom_dialog_negative, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        }, DialogInterface.BUTTON_NEGATIVE);
        CustomDialog.bindButton(this, R.id.custom_dialog_positive, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.getChoiceData(position);
                dismiss();
            }
        }, DialogInterface.BUTTON_POSITIVE);
    }

    public interface onCheckedChanged {
        void getChoiceData(int position);
    }
}
