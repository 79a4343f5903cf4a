/*
 * A FrameLayout that inflates one layout and shows either an image or a text hint in the same
 * space, plus a progress bar for a loading state. mImg is the shared state: setImageDrawable
 * stores it and picks which of image and hint is visible, and onStopLoad reads it again to restore
 * that choice after onStartLoad hid both. XML attributes set the hint's padding, line count, text
 * and top icon, and the image.
 */
package anew.zhongrongsw.com.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import anew.zhongrongsw.com.util.DensityUtil;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.zhongrongsw.R;

public class UpdateImageView extends FrameLayout {

    @ViewUtil.Bind(R.id.image_img)
    private ImageView mImageImg;
    @ViewUtil.Bind(R.id.text_hint)
    private TextView mTextHint;
    @ViewUtil.Bind(R.id.progress_bar)
    private ProgressBar mProgressBar;
    private Drawable mIco;
    private Drawable mImg;

    public UpdateImageView(@NonNull Context context) {
        this(context, null, 0);
    }

    public UpdateImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdateImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final View view = View.inflate(context, R.layout.widget_update_image_view, null);
        addView(view);
        // The bound fields are used only after this call on the inflated view, so it must stay
        // ahead of every use of them.
        ViewUtil.initBindView(this, view);

        // Without attributes, the visibility set in the layout file stays as it is.
        if (attrs == null) return;

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UpdateImageView);
        // mImg has not been assigned yet, so these lines show the hint. setImageDrawable below
        // then recomputes both visibilities from the XML image.
        mImageImg.setImageDrawable(mImg);
        mImageImg.setVisibility(null == mImg ? GONE : VISIBLE);
        mTextHint.setVisibility(null == mImg ? VISIBLE : GONE);
        // Falls back to 10dp converted to pixels when the attribute is absent. The line count
        // below defaults to 2.
        mTextHint.setCompoundDrawablePadding(typedArray.getDimensionPixelSize(R.styleable.UpdateImageView_drawablePadding, DensityUtil.dip2px(context, 10.0F)));
        mTextHint.setLines(typedArray.getInt(R.styleable.UpdateImageView_lineCount, 2));
        setImageDrawable(typedArray.getDrawable(R.styleable.UpdateImageView_image));
        mTextHint.setText(typedArray.getText(R.styleable.UpdateImageView_text));
        // setIco skips null, so an absent attribute leaves the hint with no top drawable.
        setIco(typedArray.getDrawable(R.styleable.UpdateImageView_uiIcon));
        typedArray.recycle();
    }

    public void setHint(CharSequence text) {
        mTextHint.setText(text);
    }

    public CharSequence getHint() {
        return mTextHint.getText();
    }

    /**
     * For example, null is stored, hides the image and shows the hint; a non-null drawable does
     * the reverse.
     */
    public void setImageDrawable(Drawable drawable) {
        mImageImg.setImageDrawable(mImg = drawable);
        mImageImg.setVisibility(null == drawable ? GONE : VISIBLE);
        mTextHint.setVisibility(null == drawable ? VISIBLE : GONE);
    }

    public void setIco(Drawable ico) {
        if (null != ico) {
            // setCompoundDrawables draws with the bounds already on the drawable, unlike the
            // WithIntrinsicBounds variant, so the bounds are set to its minimum size first. A null
            // icon is ignored, so the current icon can't be cleared here.
            ico.setBounds(0, 0, ico.getMinimumWidth(), ico.getMinimumHeight());
            mIco = ico;
            mTextHint.setCompoundDrawables(null, ico, null, null);
        }
    }

    public Drawable getIco() {
        return mIco;
    }

    public Drawable getmImg() {
        return mImg;
    }

    public ImageView getImageView() {
        return mImageImg;
    }

    public void setDrawablePadding(int padding) {
        mTextHint.setCompoundDrawablePadding(padding);
    }

    public int getDrawablePadding() {
        return mTextHint.getCompoundDrawablePadding();
    }

    public void setLineCount(int count) {
        mTextHint.setLines(count);
    }

    public int getLineCount() {
        return mTextHint.getLineCount();
    }

    public void onStartLoad() {
        // The view is disabled while the progress bar shows; onStopLoad re-enables it and restores
        // the image or hint.
        setEnabled(false);
        mProgressBar.setVisibility(VISIBLE);
        mTextHint.setVisibility(GONE);
        mImageImg.setVisibility(GONE);
    }

    public void onStopLoad() {
        setEnabled(true);
        mProgressBar.setVisibility(GONE);
        mImageImg.setVisibility(null == mImg ? GONE : VISIBLE);
        mTextHint.setVisibility(null == mImg ? VISIBLE : GONE);
    }
}
