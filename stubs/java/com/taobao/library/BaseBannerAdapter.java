/* Stand-in for the taobao VerticalBannerView library's BaseBannerAdapter: holds the items and
 * makes and fills the item views that VerticalBannerView flips. */
package com.taobao.library;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseBannerAdapter<T> {

    private List<T> mData;
    private Runnable mOnDataChanged;

    public BaseBannerAdapter(T[] data) {
        mData = new ArrayList<>(Arrays.asList(data));
    }

    public void setData(List<T> data) {
        mData = data;
        if (mOnDataChanged != null) mOnDataChanged.run();
    }

    int getCount() {
        return mData == null ? 0 : mData.size();
    }

    T getItem(int position) {
        return mData.get(position);
    }

    void setOnDataChanged(Runnable onDataChanged) {
        mOnDataChanged = onDataChanged;
    }

    public abstract View getView(VerticalBannerView parent);

    public abstract void setItem(View view, T data);
}
