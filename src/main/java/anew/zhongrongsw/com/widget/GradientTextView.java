/*
 * Paints the text of an AppCompatTextView with a horizontal two-color gradient. The start and end
 * colors come from the startColor and endColor XML attributes, or from the chained setters, and
 * default to black and white. Nothing is drawn by hand: onLayout installs a LinearGradient shader
 * on the view's own text paint, spanning from the left edge to the current width. The setters only
 * store a color. A new color shows only after the next layout pass in which the view's bounds
 * changed, because only that pass rebuilds the shader.
 */
package anew.zhongrongsw.com.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import anew.zhongrongsw.com.zhongrongsw.R;

public class GradientTextView extends AppCompatTextView {
    // 渐变图像
    private LinearGradient mLinearGradient;

    // 渐变图片矩阵
    private Matrix mGradientMatrix;

    // 画笔
    private Paint mPaint;

    // 显示文字宽度
    private int mViewWidth = 0;

    // 偏移量
    private int mTranslate = 0;

    // 动画状态
    private boolean mAnimating = true;

    // 坐标
    private Rect mTextBound = new Rect();

    // 渐变起始色
    private int mGradientStartColor = Color.BLACK;
    // 渐变结束色
    private int mGradientEndColor = Color.WHITE;

    /**
     * Reads no attributes, so the colors keep their field defaults, black to white.
     */
    public GradientTextView(Context context) {
        super(context);
    }

    /**
     * Both colors are read from the same TypedArray before recycle() releases it, so any further
     * read has to come before that call.
     */
    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView);

        // A missing attribute falls back to black or white.
        mGradientStartColor = typedArray.getColor(R.styleable.GradientTextView_startColor, Color.BLACK);

        mGradientEndColor = typedArray.getColor(R.styleable.GradientTextView_endColor, Color.WHITE);
        typedArray.recycle();

    }

    /**
     * Passes defStyleAttr 0, so only the XML attributes and the theme supply the colors.
     */
    public GradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The shader is rebuilt only when the bounds changed, because its end point is tied to the
        // width. For example, with a width of 300 the start color sits at x=0, the end color at
        // x=300 and an even blend at x=150. CLAMP repeats the edge colors past either end.
        if (changed){
            // 生成渐变效果
            getPaint().setShader(new LinearGradient(0, 0, getWidth(), 0, mGradientStartColor, mGradientEndColor, Shader.TileMode.CLAMP));
        }
    }

    public int getmGradientStartColor() {
        return mGradientStartColor;
    }

    /**
     * Returns this for chaining, but the shader keeps the old color until a layout pass with
     * changed bounds.
     */
    public GradientTextView setmGradientStartColor(int mGradientStartColor) {
        this.mGradientStartColor = mGradientStartColor;
        return this;
    }

    public int getmGradientEndColor() {
        return mGradientEndColor;
    }

    /**
     * Like the start-color setter, this only stores the value, and a layout pass with changed
     * bounds must follow before it shows.
     */
    public GradientTextView setmGradientEndColor(int mGradientEndColor) {
        this.mGradientEndColor = mGradientEndColor;
        return this;
    }
}
