/* Stand-in for the youth Banner library: an image carousel on a ViewPager that shows each image
 * through the ImageLoader, plays on by itself, draws a dot indicator and reports the tapped page. */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private static final long DELAY_TIME = 3000;
    /**
     * Style 0 shows no indicator; indicator gravity 5 is left, 7 right, anything else centre.
     */
    private static final int NOT_INDICATOR = 0, LEFT = 5, RIGHT = 7;

    private int mIndicatorWidth = LayoutParams.WRAP_CONTENT;
    private int mIndicatorHeight = LayoutParams.WRAP_CONTENT;
    private int mBannerStyle = 1;
    private final ViewPager mPager;
    private final LinearLayout mIndicator;
    private final TextView mTitle;
    private List<?> mImages = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private final Runnable mAutoPlay = this::playNext;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setGravity(Gravity.CENTER_VERTICAL);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mIndicator.addView(mTitle);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    public Banner setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        int horizontal = gravity == LEFT ? Gravity.LEFT : gravity == RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) mIndicator.getLayoutParams()).gravity = Gravity.BOTTOM | horizontal;
        mIndicator.requestLayout();
        return this;
    }

    public Banner setImages(List<?> images) {
        mImages = images;
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        mTitles = titles;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Builds the pages and indicator from the images given so far, then starts playing.
     */
    public Banner start() {
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (mImageLoader != null) {
                    mImageLoader.displayImage(getContext(), mImages.get(position), imageView);
                }
                imageView.setOnClickListener(v -> {
                    if (mListener != null) mListener.OnBannerClick(position);
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mIndicator.removeViews(1, mIndicator.getChildCount() - 1);
        for (int i = 0; mBannerStyle != NOT_INDICATOR && i < mImages.size(); i++) {
            TextView dot = new TextView(getContext());
            dot.setText("\u25CF");
            mIndicator.addView(dot, new LinearLayout.LayoutParams(mIndicatorWidth, mIndicatorHeight));
        }
        showIndicator(0);
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() {
        removeCallbacks(mAutoPlay);
        postDelayed(mAutoPlay, DELAY_TIME);
    }

    public void stopAutoPlay() {
        removeCallbacks(mAutoPlay);
    }

    private void playNext() {
        if (mImages.size() > 1) {
            mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImages.size());
        }
        postDelayed(mAutoPlay, DELAY_TIME);
    }

    private void showIndicator(int position) {
        mTitle.setText(position < mTitles.size() ? mTitles.get(position) : "");
        for (int i = 1; i < mIndicator.getChildCount(); i++) {
            ((TextView) mIndicator.getChildAt(i)).setTextColor(i - 1 == position ? Color.WHITE : Color.GRAY);
        }
    }
}
