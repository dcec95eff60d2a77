// Stand-in for Android-PickerView 3.x (not served by any registry here): an options picker that shows the app's layout with one wheel per list.
package com.bigkoo.pickerview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * The layout given to setLayoutRes is inflated when the picker is built. The wheels go into the
 * view with id "optionspicker" of that layout (or into its root if it has none).
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private boolean dialog;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener customListener) {
            this.layoutRes = res;
            this.customListener = customListener;
            return this;
        }

        public Builder isDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<T>(this);
        }
    }

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final View root;
    private final ViewGroup wheels;
    private final boolean dialogMode;
    private Dialog dialog;
    private NumberPicker[] pickers = new NumberPicker[0];

    private OptionsPickerView(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        dialogMode = builder.dialog;
        root = LayoutInflater.from(context).inflate(builder.layoutRes, null);
        int id = context.getResources().getIdentifier("optionspicker", "id", context.getPackageName());
        View container = id == 0 ? null : root.findViewById(id);
        wheels = (ViewGroup) (container != null ? container : root);
        if (builder.customListener != null) {
            builder.customListener.customLayout(root);
        }
    }

    /** One wheel per list, side by side; each wheel starts at its first item. */
    public void setNPicker(List<T> options1Items, List<T> options2Items) {
        for (NumberPicker picker : pickers) {
            wheels.removeView(picker);
        }
        pickers = new NumberPicker[] {wheel(options1Items), wheel(options2Items)};
    }

    private NumberPicker wheel(List<T> items) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            T item = items.get(i);
            texts[i] = item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        // The wheels here are the platform NumberPicker, unlike Android-PickerView, which draws
        // its own WheelView, so wheel styling from the library has no effect in this stub.
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(texts.length - 1, 0));
        picker.setDisplayedValues(texts.length == 0 ? null : texts);
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void show() {
        if (dialogMode) {
            if (dialog == null) {
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(root);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
        } else if (root.getParent() == null) {
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            content.addView(root, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    /** Hands the wheels' current positions to the select listener; a missing wheel reads 0. */
    public void returnData() {
        int[] at = new int[3];
        for (int i = 0; i < pickers.length; i++) {
            at[i] = pickers[i].getValue();
        }
        listener.onOptionsSelect(at[0], at[1], at[2], null);
    }
}
