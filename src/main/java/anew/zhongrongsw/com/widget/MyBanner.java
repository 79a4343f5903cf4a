/*
 * Wraps a com.youth.banner Banner inflated from widget_banner and feeds it a list of BannerBean.
 * The list arrives either through setmBannerBean or through loadBanner, which fetches it with the
 * hosting MyActivity's network API. In both paths showBanner copies each bean's image URL, plus an
 * empty title, into two parallel lists, hands them to the Banner and starts it. A tap opens the
 * bean's href with ACTION_VIEW. Images are loaded with Glide. The indicator size fields are
 * overwritten by reflection before setup.
 */
package anew.zhongrongsw.com.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.BannerBean;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyBanner extends FrameLayout {

    /**
     * Log tag for reflection and image-loading errors.
     */
    private static final String TAG = "MyBanner";
    private Banner mBanner;
    /**
     * Source list for the banner. The click listener reads it at tap time, so the position it gets
     * maps onto whatever list is current.
     */
    private List<BannerBean> mBannerBean = new ArrayList<>();
    /**
     * Reused on every showBanner call: cleared, then refilled one entry per bean, in parallel with
     * mBannerTitles.
     */
    private ArrayList<String> mBannerImages = new ArrayList<>();
    private ArrayList<String> mBannerTitles = new ArrayList<>();

    /**
     * Passes null attrs so both constructors share the same inflation and setup.
     */
    public MyBanner(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout and configures mBanner, for both constructors.
     */
    public MyBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as the root attaches the layout to this FrameLayout and returns
        // this, so findViewById searches the new children for banner_base.
        mBanner = LayoutInflater
                .from(context)
                .inflate(R.layout.widget_banner, this)
                .findViewById(R.id.banner_base);

        // Writes WRAP_CONTENT into the Banner's private indicator size fields before setupBanner
        // runs.
        setFieldValue(mBanner, "mIndicatorWidth", LayoutParams.WRAP_CONTENT);
        setFieldValue(mBanner, "mIndicatorHeight", LayoutParams.WRAP_CONTENT);

        // Runs after the reflective writes, so setup sees the overwritten indicator sizes.
        setupBanner();
    }

    // 通过反射修改 Banner 的私有字段
    private void setFieldValue(Banner banner, String name, int value) {
        // getDeclaredField searches only the Banner's exact runtime class, not its superclasses.
        // If the field is missing or can't be set, the error is logged and the field keeps its own
        // value.
        try {
            Field field = banner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(banner, value);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void setupBanner() {
        mBanner.setBannerStyle(1);

        // Each page path, which is the image URL string from getImgUrl, is loaded by Glide into
        // that page's ImageView. Exceptions are caught and logged so one failed image does not
        // break the banner.
        mBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                try {
                    Glide
                            .with(context)
                            .load(path)
                            .into(imageView);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });

        mBanner.setIndicatorGravity(6);
    }

    /**
     * A null list is ignored and the current list stays. A non-null list is kept by reference and
     * displayed at once; if it is empty, the banner is hidden.
     */
    public void setmBannerBean(List<BannerBean> aBannerBean) {
        if (aBannerBean == null) {
            return;
        }

        this.mBannerBean = aBannerBean;

        this.showBanner();
    }

    public List<BannerBean> getmBannerBean() {
        return mBannerBean;
    }

    /**
     * For example, three beans give three URLs and three empty titles, and then a visible, started
     * banner. An empty list only sets the banner to GONE.
     */
    protected void showBanner() {
        if (!mBannerBean.isEmpty()) {
            mBannerImages.clear();
            mBannerTitles.clear();

            for (BannerBean bean : mBannerBean) {
                mBannerImages.add(bean.getImgUrl());
                mBannerTitles.add("");
            }

            mBanner.setImages(mBannerImages);
            mBanner.setBannerTitles(mBannerTitles);

            mBanner.setVisibility(VISIBLE);

            mBanner.setOnBannerListener(position -> {
                // This guards against a position beyond the current list, for instance after the
                // list was replaced with a shorter one.
                if (mBannerBean.size() > position) {
                    bannerDetail(mBannerBean.get(position).getHref());
                }
            }).start();
        } else {
            mBanner.setVisibility(GONE);
        }
    }

    /**
     * The context is cast to MyActivity, so this view must live in one. The fetched data replaces
     * mBannerBean, the callback sees it before display, and showBanner then renders it.
     */
    public void loadBanner(String aCityId, OnLoadCall aOnLoadCall, int aLayoutId) {
        ((MyActivity)getContext())
                .getNetApi()
                .banners(aCityId, aLayoutId)
                .onResponse((result, call) -> {
                    mBannerBean = result.getData();
                    if (aOnLoadCall != null) {
                        aOnLoadCall.onLoad(mBannerBean);
                    }
                    this.showBanner();
                })
                .enqueue();
    }

    /**
     * Forwards to the Banner. The stop and start pair lets the hosting screen pause autoplay while
     * it is not visible.
     */
    public void startAutoPlay() {
        mBanner.startAutoPlay();
    }
    public void stopAutoPlay() {
        mBanner.stopAutoPlay();
    }

    /**
     * A null or empty href does nothing. Otherwise the string is parsed into a Uri and any
     * activity that handles ACTION_VIEW for it is started.
     */
    private void bannerDetail(String href) {
        if (!TextUtils.isEmpty(href)) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
        }
    }

    /**
     * Callback that gets the freshly loaded list before the banner shows it.
     */
    public interface OnLoadCall {
        void onLoad(List<BannerBean> aBannerBean);
    }
}
