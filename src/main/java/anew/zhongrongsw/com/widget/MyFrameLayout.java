/*
 * A FrameLayout that can scale its measured size by a factor k, where k is a reference length
 * divided by a design value in pixels. The reference is either this view's incoming measure spec
 * size or the display size, chosen by ConsultType. Both the ConsultType and the design value come
 * from XML attributes or setters. Scaling runs only when the design value is positive and a type
 * is set; otherwise the view measures as a plain FrameLayout. Only dimensions with an explicit
 * size in the layout params are scaled, and the result is passed on as an EXACTLY spec.
 */
package anew.zhongrongsw.com.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import anew.zhongrongsw.com.zhongrongsw.R;

public class MyFrameLayout extends FrameLayout {
    /**
     * Null means no scaling. Set from the consultType attribute's ordinal or by setConsultType.
     */
    private ConsultType mConsultType = null;

    /**
     * Divisor for k. getDimension converts the XML dimension to pixels, so a dp value is scaled by
     * density before it is stored.
     */
    private float mDesignValue = 0f;

    /**
     * Reads no attributes, so the type stays null and nothing is scaled until both setters have
     * been called.
     */
    public MyFrameLayout(Context context) {
        super(context);
    }

    public MyFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyFrameLayout);

        // An ordinal of ConsultType outside 0..3, or missing, leaves the type null, so measuring
        // stays normal.
        mDesignValue = a.getDimension(R.styleable.MyFrameLayout_designValue, 0f);

        // Defaults to -1 when the attribute is missing, which the range check below rejects.
        int consultTypeIndex = a.getInt(R.styleable.MyFrameLayout_consultType, -1);
        if (-1 < consultTypeIndex && ConsultType.values().length > consultTypeIndex) {
            mConsultType = ConsultType.values()[consultTypeIndex];
        }
        a.recycle();
    }

    public MyFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requiring a positive design value also rules out dividing by zero below.
        if (0f >= mDesignValue || null == mConsultType) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);

            // The switch covers all four constants, so k is always reassigned here. The value 1.0
            // never survives this switch.
            float k = 1.0f;

            // For example, with Display_Width, a 1080 px wide display and a design value of 750, k
            // is 1.44. With View_Width, the spec width itself is divided, so a 300 px spec and a
            // design value of 150 give k=2.
            switch (mConsultType) {
                case View_Width:
                    k = width / mDesignValue;
                    break;
                case View_Height:
                    k = height / mDesignValue;
                    break;
                case Display_Width:
                    k = getContext().getResources().getDisplayMetrics().widthPixels / mDesignValue;
                    break;
                case Display_Height:
                    k = getContext().getResources().getDisplayMetrics().heightPixels / mDesignValue;
                    break;
            }

            ViewGroup.LayoutParams layoutParams = getLayoutParams();

            // MATCH_PARENT and WRAP_CONTENT keep the spec size, while only explicit sizes scale,
            // truncated toward zero. Both dimensions are then forced EXACTLY, so a wrap_content
            // side takes the full spec size.
            if (ViewGroup.LayoutParams.MATCH_PARENT != layoutParams.width && ViewGroup.LayoutParams.WRAP_CONTENT != layoutParams.width) {
                // With k=1.44, an explicit 200 px width becomes (int)288.0, which is 288. With
                // View_Width, width 300 and a design value of 150, the width becomes 600.
                width = (int)(width * k);
            }
            if (ViewGroup.LayoutParams.MATCH_PARENT != layoutParams.height && ViewGroup.LayoutParams.WRAP_CONTENT != layoutParams.height) {
                height = (int)(height * k);
            }

            super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        }
    }

    public ConsultType getConsultType() {
        return mConsultType;
    }

    /**
     * Only stores the value and does not request a new layout, so it takes effect at the next
     * measure pass.
     */
    public void setConsultType(ConsultType consultType) {
        mConsultType = consultType;
    }

    public float getDesignValue() {
        return mDesignValue;
    }

    /**
     * Same as setConsultType: the new value is used at the next measure. A value of zero or less
     * turns scaling off.
     */
    public void setDesignValue(float designValue) {
        mDesignValue = designValue;
    }

    /**
     * Delegates unchanged, but narrows the return type to FrameLayout.LayoutParams.
     */
    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }

    /**
     * 参考依据枚举
     */
    public enum ConsultType {
        /**
         * 显示器宽度为参考
         */
        Display_Width,
        /**
         * 显示器高度为参考
         */
        Display_Height,
        /**
         * 视口宽度为参考
         */
        View_Width,
        /**
         * 视口高度为参考
         */
        View_Height
    }
}
