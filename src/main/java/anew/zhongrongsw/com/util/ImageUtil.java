package anew.zhongrongsw.com.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import anew.zhongrongsw.com.widget.UpdateImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap scaling and encoding, and Glide options and targets.
 */
public class ImageUtil {

    /**
     * Head icons are shown cropped to a circle.
     */
    public static RequestOptions headIcoCrop() {
        return RequestOptions.circleCropTransform();
    }

    /**
     * Glide target that shows the progress bar of view while loading and the image when done.
     */
    public static CustomViewTarget<UpdateImageView, Drawable> UpdateImageViewTarger(UpdateImageView view) {
        return new CustomViewTarget<UpdateImageView, Drawable>(view) {
            @Override
            protected void onResourceLoading(@Nullable Drawable placeholder) {
                view.onStartLoad();
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.setImageDrawable(resource);
                view.onStopLoad();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                view.onStopLoad();
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                view.setImageDrawable(placeholder);
                view.onStopLoad();
            }
        };
    }

    /**
     * Scales bitmap down, keeping its aspect ratio, to fit within maxWidth by maxHeight; a smaller
     * bitmap keeps its size. A null config keeps the bitmap's own.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, float maxWidth, float maxHeight, Bitmap.Config config) {
        float scale = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
        Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        return config == null || config == result.getConfig() ? result : result.copy(config, false);
    }

    /**
     * PNG when the bitmap has transparency, else JPEG at quality 90.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
