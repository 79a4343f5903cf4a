/* Stand-in for the taobao VerticalBannerView library: shows one adapter item at a time and, once
 * started, flips to the next item by sliding it up from below. */
package com.taobao.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class VerticalBannerView extends FrameLayout {

    private static final long GAP_TIME = 4000;
    private static final long ANIM_DURATION = 500;

    private BaseBannerAdapter mAdapter;
    private View mCurrentView;
    private View mNextView;
    private int mPosition;
    private final Runnable mFlip = this::flip;

    public VerticalBannerView(Context context) {
        this(context, null);
    }

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(BaseBannerAdapter adapter) {
        mAdapter = adapter;
        removeAllViews();
        mCurrentView = adapter.getView(this);
        mNextView = adapter.getView(this);
        addView(mNextView);
        addView(mCurrentView);
        adapter.setOnDataChanged(this::showFirst);
        showFirst();
    }

    public void start() {
        removeCallbacks(mFlip);
        postDelayed(mFlip, GAP_TIME);
    }

    @SuppressWarnings("unchecked")
    private void showFirst() {
        mPosition = 0;
        mNextView.setVisibility(INVISIBLE);
        mCurrentView.setTranslationY(0);
        if (mAdapter.getCount() > 0) mAdapter.setItem(mCurrentView, mAdapter.getItem(0));
    }

    @SuppressWarnings("unchecked")
    private void flip() {
        if (mAdapter.getCount() > 1) {
            mPosition = (mPosition + 1) % mAdapter.getCount();
            mAdapter.setItem(mNextView, mAdapter.getItem(mPosition));
            mNextView.setTranslationY(getHeight());
            mNextView.setVisibility(VISIBLE);
            mNextView.animate().translationY(0).setDuration(ANIM_DURATION);
            mCurrentView.animate().translationY(-getHeight()).setDuration(ANIM_DURATION);
            View view = mCurrentView;
            mCurrentView = mNextView;
            mNextView = view;
        }
        postDelayed(mFlip, GAP_TIME);
    }
}
