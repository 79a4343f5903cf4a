/*
 * Shows a list of media items as swipeable pages, with each item building its own page view. The
 * adapter holds the list and adds each item's view to the pager when a position is instantiated.
 * It removes that view again when the page is destroyed. ImageMedia builds the shared page layout:
 * a PhotoView and zoom-out, zoom-in and reset buttons. Subclasses only supply the image, whether
 * from a Bitmap, a Drawable, or a URL loaded by Glide.
 */
package anew.zhongrongsw.com.adapter.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图适配器
 */
public class MediaViewAdapter extends PagerAdapter {

    private MyActivity mActivity;
    /**
     * Starts empty, so getCount returns 0 until setmList is called; setmList keeps the caller's
     * list reference rather than a copy.
     */
    private List<Media> mList = new ArrayList<>();

    public MediaViewAdapter(MyActivity activity) {
        mActivity = activity;
    }

    public List<Media> getmList() {
        return mList;
    }

    public void setmList(@NonNull List<Media> list) {
        // A null argument leaves the current list in place.
        if(list != null) {
            mList = list;
        }
    }

    public MyActivity getmActivity() {
        return mActivity;
    }

    public void setmActivity(MyActivity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are matched by their root view, because instantiateItem returns the view itself as
        // the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A new view is built every time a position is instantiated, so a page scrolled back into
        // range is inflated again.
        View v = mList.get(position).getView(mActivity);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    // 素材抽象类
    public static abstract class Media
    {
        /**
         * Return a view with no parent, since instantiateItem adds it to the container.
         */
        public abstract View getView(MyActivity activity);
    }

    // Bitmap素材类
    public static class BitmapMedia extends ImageMedia
    {
        private final Bitmap mBitmap;
        public BitmapMedia(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        protected void setPhoto(Context context, PhotoView photoView) {
            photoView.setImageBitmap(mBitmap);
        }
    }

    // Drawable素材类
    public static class DrawableMedia extends ImageMedia {

        private final Drawable mDrawable;

        public DrawableMedia(@NonNull Drawable drawable) {
            mDrawable = drawable;
        }

        @Override
        protected void setPhoto(Context context, PhotoView photoView) {
            photoView.setImageDrawable(mDrawable);
        }
    }

    // Url素材类
    public static class UrlMedia extends ImageMedia
    {
        private final String url;
        public UrlMedia(@NonNull String url) {
            this.url = url;
        }

        @Override
        protected void setPhoto(Context context, PhotoView photoView) {
            // Glide ties the load to the context's lifecycle and fills the PhotoView
            // asynchronously, so the page can appear before the image.
            Glide.with(context).load(url).into(photoView);
        }
    }

    // 图片素材基类
    public static abstract class ImageMedia extends Media {
        /**
         * The listeners read this field at click time, so they act on whichever PhotoView this
         * object's getView inflated most recently.
         */
        private PhotoView mPhotoView;

        @Override
        public View getView(MyActivity activity) {
            View v = View.inflate(activity, R.layout.layout_image_view, null);
            mPhotoView = v.findViewById(R.id.photo_image);

            // 点击缩小按钮
            v.findViewById(R.id.button_zoom_out).setOnClickListener(v1 -> {
                // Each tap shrinks by 10%, but never below the minimum: at scale 1.0 with minimum
                // 1.0, 0.9 is raised back to 1.0.
                double suitScale = mPhotoView.getScale() * 0.9;
                if(mPhotoView.getMinimumScale() > suitScale) {
                    suitScale = mPhotoView.getMinimumScale();
                }
                mPhotoView.setScale((float) suitScale);
            });

            // 点击放大按钮
            v.findViewById(R.id.button_zoom_in).setOnClickListener(v2 -> {
                // Each tap grows by 10%, capped at the maximum: 2.9 becomes 3.19, which is clamped
                // to a maximum of 3.0.
                double suitScale = mPhotoView.getScale() * 1.1;
                if(mPhotoView.getMaximumScale() < suitScale) {
                    suitScale = mPhotoView.getMaximumScale();
                }
                mPhotoView.setScale((float) suitScale);
            });

            // 点击还原按钮，恢复到最小缩放
            v.findViewById(R.id.button_zoom).setOnClickListener(v3 -> mPhotoView.setScale(mPhotoView.getMinimumScale()));

            // The image is set after the buttons are wired, and the activity is passed as the
            // context Glide needs in UrlMedia.
            setPhoto(activity, mPhotoView);
            return v;
        }

        /**
         * Implementations place their image into the given PhotoView.
         */
        protected abstract void setPhoto(Context context, PhotoView photoView);
    }
}
