/*
 * A full-screen dialog that pages through a list of media items and shows an "n/total" counter.
 * The list can be supplied before or after the dialog is created. If it is set before, it is
 * stored and given to the adapter in onCreate. If it is set after, it is pushed straight to the
 * live adapter and the counter text is reset. Page changes update the counter through the
 * OnPageChangeListener callbacks, and the close button cancels the dialog.
 */
package anew.zhongrongsw.com.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anew.zhongrongsw.com.adapter.page.MediaViewAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.zhongrongsw.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaViewDialog extends Dialog implements ViewPager.OnPageChangeListener {

    @ViewUtil.Bind(R.id.view_page)
    private ViewPager mViewPage;
    @ViewUtil.Bind(R.id.text_count)
    private TextView mTextCount;
    @ViewUtil.Bind(R.id.button_close)
    private View mButtonClose;

    private MediaViewAdapter mAdapter;

    /**
     * The list starts empty rather than null, so onCreate can hand it to the adapter even if
     * nothing was set.
     */
    private List<MediaViewAdapter.Media> mDrawableList = new ArrayList<>();

    private MyActivity mActivity;

    public List<MediaViewAdapter.Media> getmDrawableList() {
        return mDrawableList;
    }

    /**
     * A null argument is ignored and the current list is kept. The adapter is updated only once
     * onCreate has created it.
     */
    public void setmDrawableList(@NonNull List<MediaViewAdapter.Media> mDrawableList) {
        if (mDrawableList != null) {
            this.mDrawableList = mDrawableList;
            if (mAdapter != null) {
                mAdapter.setmList(mDrawableList);
                mTextCount.setText("1/" + mAdapter.getCount());
            }
        }
    }

    public void setmDrawables(@NonNull MediaViewAdapter.Media... medias) {
        if (medias != null) {
            // Arrays.asList returns a fixed-size list backed by the varargs array, so adding to or
            // removing from the result throws an exception.
            this.mDrawableList = Arrays.asList(medias);
            if (mAdapter != null) {
                mAdapter.setmList(mDrawableList);
                mTextCount.setText("1/" + mAdapter.getCount());
            }
        }
    }

    public MediaViewDialog(@NonNull MyActivity mActivity) {
        // This constructor always applies the BottomDialog style. The other two constructors take
        // a theme id or a cancel setup instead.
        super(mActivity, R.style.BottomDialog);
        this.mActivity = mActivity;
    }

    public MediaViewDialog(@NonNull MyActivity mActivity, int themeResId) {
        super(mActivity, themeResId);
        this.mActivity = mActivity;
    }

    public MediaViewDialog(@NonNull MyActivity mActivity, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(mActivity, cancelable, cancelListener);
        this.mActivity = mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_media_view);
        ViewUtil.initBindView(this, getWindow().getDecorView());

        setCanceledOnTouchOutside(false);
        // The window is stretched to fill the screen both ways after the content view is set.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAdapter = new MediaViewAdapter(mActivity);
        // The adapter gets the list before it is attached to the pager, so the first pages are
        // built from data already stored.
        mAdapter.setmList(mDrawableList);
        mViewPage.setAdapter(mAdapter);
        mViewPage.addOnPageChangeListener(this);
        // The counter starts at "1/N", where N is the adapter count. With an empty list this shows
        // "1/0".
        mTextCount.setText("1/" + mAdapter.getCount());
        mButtonClose.setOnClickListener(v->{
            cancel();
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based. For example, selecting position 2 with 5 items shows "3/5".
        mTextCount.setText((position + 1) + "/" + mAdapter.getCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
