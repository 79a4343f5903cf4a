/* Stand-in for the Android-PickerView library's OnOptionsSelectListener: reports the chosen
 * indices; only the first column exists here, so options2 and options3 are 0. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
