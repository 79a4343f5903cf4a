/* Stand-in for the Android-PickerView library's OptionsPickerView: a dialog with a cancel button,
 * a title, a submit button and one wheel of the items (each shown by its toString()); submit
 * reports the chosen index. */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * The library draws its own wheel views, by default in the activity's decor view, and can show
 * linked columns; this stub shows one platform NumberPicker column in a Dialog.
 */
public class OptionsPickerView<T> {

    private final Dialog mDialog;
    private final NumberPicker mPicker;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String titleText,
                             String cancelText, String submitText, boolean outSideCancelable) {
        TextView cancel = new TextView(context);
        cancel.setText(cancelText);
        TextView title = new TextView(context);
        title.setText(titleText);
        title.setGravity(Gravity.CENTER);
        TextView submit = new TextView(context);
        submit.setText(submitText);
        LinearLayout bar = new LinearLayout(context);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        mPicker = new NumberPicker(context);
        mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(mPicker);

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        mDialog.setCanceledOnTouchOutside(outSideCancelable);
        cancel.setOnClickListener(v -> mDialog.dismiss());
        submit.setOnClickListener(v -> {
            mDialog.dismiss();
            listener.onOptionsSelect(mPicker.getValue(), 0, 0, v);
        });
    }

    public void setPicker(List<T> items) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        // The shown values must match the range, so they are cleared before it changes.
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(Math.max(0, labels.length - 1));
        mPicker.setDisplayedValues(labels.length == 0 ? null : labels);
    }

    public void setSelectOptions(int option1) {
        mPicker.setValue(option1);
    }

    public void show() {
        mDialog.show();
    }
}
