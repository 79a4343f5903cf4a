/* Stand-in for the heqian ClipImage library's ClipImageView: an image view whose getClipImage()
 * crops the centre of the shown bitmap to the clip size, in a circle or a rounded rectangle. */
package com.heqian.clipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ClipImageView extends ImageView {

    /**
     * Clip shapes by value: 0 circle, 1 rounded rectangle.
     */
    private static final int TYPE_CIRCLE = 0;

    private int mClipWidth = 256;
    private int mClipHeight = 256;
    private int mType = TYPE_CIRCLE;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setmClipWidth(int clipWidth) {
        mClipWidth = clipWidth;
    }

    public void setmClipHeight(int clipHeight) {
        mClipHeight = clipHeight;
    }

    public void setmType(int type) {
        mType = type;
    }

    /**
     * @return the cropped bitmap, or null when no bitmap is shown
     */
    public Bitmap getClipImage() {
        if (!(getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap source = ((BitmapDrawable) getDrawable()).getBitmap();
        // The largest centred part of the source with the clip's aspect ratio.
        float scale = Math.max((float) mClipWidth / source.getWidth(), (float) mClipHeight / source.getHeight());
        int width = Math.round(mClipWidth / scale);
        int height = Math.round(mClipHeight / scale);
        int left = (source.getWidth() - width) / 2;
        int top = (source.getHeight() - height) / 2;

        Bitmap clip = Bitmap.createBitmap(mClipWidth, mClipHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clip);
        RectF bounds = new RectF(0, 0, mClipWidth, mClipHeight);
        Path path = new Path();
        float radius = Math.min(mClipWidth, mClipHeight) / 2f;
        if (mType == TYPE_CIRCLE) {
            path.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
        } else {
            path.addRoundRect(bounds, radius / 4, radius / 4, Path.Direction.CW);
        }
        canvas.clipPath(path);
        canvas.drawBitmap(source, new Rect(left, top, left + width, top + height), bounds,
                new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return clip;
    }
}
