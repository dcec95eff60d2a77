/*
 * Builds a full-screen dialog with up to three buttons: pass, refuse and cancel. Each Builder
 * setter stores a button's text, optional color resource and listener. create() inflates
 * dialog_gateway into a CustomDialog, fills in each button that has text, hides each one without
 * text, sizes the content to the whole display and turns off cancel on outside touch.
 * GatewayDialog itself only adds back-key dismissal on top of Dialog.
 */
package com.zenvivo.convenient.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenvivo.convenient.R;

public class GatewayDialog extends Dialog {

    public GatewayDialog(Context context) {
        super(context);
    }

    public GatewayDialog(Context context, int theme) {
        super(context, theme);
    }
    //处理返回键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key action is not checked, so both the down and the up event of BACK call dismiss().
        // The event is still passed to the superclass afterwards, so default back handling also
        // runs.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:// 处理返回键
                dismiss();
                break;

            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    public static class Builder {
        /**
         * An Activity is required rather than a plain Context because create() calls
         * getWindowManager(), and the int setters resolve string resources through it.
         */
        private Activity context;
        private String cancelButtonText;
        private String passButtonText;
        private String refuseButtonText;
        private OnClickListener negativeButtonClickListener,   //取消，拒绝，通过按钮的监听
                deleteButtonClickListener, positiveButtonClickListener;
        /**
         * These hold color resource ids, not ARGB values, and are resolved in create(). The value
         * 0 means "keep the layout's own text color".
         */
        private int passColor, refuseColor, cancelColor;//不同按钮对应的颜色
        public Builder(Activity context) {
            this.context = context;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText
         * @return
         */
        public Builder setPassButton(int positiveButtonText,
                                     OnClickListener listener) {
            // Resolves the string resource and leaves passColor untouched, so a color set earlier
            // through the other overload still applies.
            this.passButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         * 设置了同意按钮，文字和字体颜色
         * @param
         * @param listener
         * @return
         */
        public Builder setPassButton(int color, String passButtonText,  OnClickListener listener) {
            // color must be a color resource id, because create() passes it to
            // getResources().getColor().
            this.passColor = color;
            this.passButtonText = passButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置拒绝按钮的文字和字体颜色
         * @param refuseId
         * @param listener
         * @return
         */
        public Builder setRefuseButton(int refuseId,
                                     OnClickListener listener) {
            this.refuseButtonText = (String) context
                    .getText(refuseId);
            this.deleteButtonClickListener = listener;
            return this;
        }

        /**
         * 设置了拒绝按钮，文字和字体颜色
         * @param
         * @param listener
         * @return
         */
        public Builder setRefuseButton(int color,
                                       String refuseButtDeleteroneText, OnClickListener listener) {
            this.refuseColor = color;
            this.refuseButtonText = refuseButtDeleteroneText;
            this.deleteButtonClickListener = listener;
            return this;
        }

        /**
         * 设置取消按钮的文字和字体颜色
         * @param cancelId
         * @param listener
         * @return
         */
        public Builder setCancelButton(int cancelId, OnClickListener listener) {
            this.cancelButtonText = (String) context
                    .getText(cancelId);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 设置了取消按钮，文字和字体颜色
         * @param  color
         * @param negativeButtonText
         * @return
         */
        public Builder setCancelButton(int color,String negativeButtonText,
                                        OnClickListener listener) {
            this.cancelColor = color;
            this.cancelButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setContentView(View v) {
            return this;
        }
        public Builder setTitle(int titleId) {
            return this;
        }
        public Builder setTitle(String title) {
            return this;
        }
        public Builder setMessage(int msgId) {
            return this;
        }
        public Builder setMessage(String msg) {
            return this;
        }
        /**
         * 样式有变化的创建交互
         * @return
         */
        public CustomDialog create() {
            // Without an Activity no dialog is built and null is returned, so callers must check
            // the result before calling show().
            if(context == null)
                return null;

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The object built here is a CustomDialog with the Dialog style, not an instance of
            // this GatewayDialog class.
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_gateway, null);
            // These fill-width, wrap-height params are only provisional: setContentView further
            // down replaces them with the full display size.
            dialog.addContentView(layout, new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            // set the dialog text
            //通过按钮
            if (passButtonText != null) {
                ((TextView) layout.findViewById(R.id.pass)).setText(passButtonText);
                // A color of 0 skips getColor, so the text keeps the color defined in
                // dialog_gateway.
                if(passColor!=0){
                    ((TextView) layout.findViewById(R.id.pass)).setTextColor(context.getResources().getColor(passColor));
                }
                // If no listener is given, the button is still shown but a click does nothing.
                // Nothing here dismisses the dialog either, so closing it is the listener's job.
                if (positiveButtonClickListener != null) {
                    ((View) layout.findViewById(R.id.pass))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Pass reports BUTTON_POSITIVE; like refuse, the listener
                                    // closes the dialog if needed.
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // GONE takes the button out of the layout entirely, so the remaining buttons take
                // up its space instead of leaving a gap.
                layout.findViewById(R.id.pass).setVisibility(View.GONE);
            }
            //拒绝按钮
            if (refuseButtonText != null) {
                ((TextView) layout.findViewById(R.id.refuse)).setText(refuseButtonText);
                if(refuseColor!=0){
                    ((TextView) layout.findViewById(R.id.refuse)).setTextColor(context.getResources().getColor(refuseColor));
                }
                if (deleteButtonClickListener != null) {
                    ((View) layout.findViewById(R.id.refuse))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Refuse reports BUTTON_NEGATIVE and cancel reports
                                    // BUTTON_NEUTRAL. A single listener shared by several buttons
                                    // can therefore tell them apart by the which argument.
                                    deleteButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.refuse).setVisibility(View.GONE);
            }
          //取消按钮
            if (cancelButtonText != null) {
                ((TextView) layout.findViewById(R.id.cancel)).setText(cancelButtonText);
                if(cancelColor!=0){
                    ((TextView) layout.findViewById(R.id.cancel)).setTextColor(context.getResources().getColor(cancelColor));
                }
                if (negativeButtonClickListener != null) {
                    ((View) layout.findViewById(R.id.cancel))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEUTRAL);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.cancel).setVisibility(View.GONE);
            }

            // The content is sized to the raw display pixels. For example, on a 1080x1920 display
            // the layout gets params of 1080 by 1920, covering the screen.
            Display defaultDisplay = context.getWindowManager()
                    .getDefaultDisplay();
            int gwidth = defaultDisplay.getWidth();
            int gheight = defaultDisplay.getHeight();
            dialog.setContentView(layout, new ViewGroup.LayoutParams(gwidth,
                    gheight));
            // Only outside touches are blocked; the dialog stays cancelable, so the back key and
            // the button listeners can still close it.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

}
