/*
 * RecyclerView decoration that reserves a gap after each item except the last and paints a
 * drawable into that gap. getItemOffsets adds mSize pixels to the bottom or right of each item.
 * onDraw fills exactly that gap for each visible child, following the child's margin and
 * translation so the line moves with item animations. Both public constructors pass through the
 * private one, which clamps the size at zero.
 */
package anew.zhongrongsw.com.other;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider between items, not after the last one. Orientation 0 puts a horizontal line
 * below each item of a vertical list; any other value puts a vertical line right of each item.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final Drawable mDivider;
    private final int mSize;

    /**
     * The line is the drawable at its intrinsic height (or width).
     */
    public RecyclerViewDivider(int orientation, Drawable divider) {
        // A drawable with no intrinsic size reports -1, which the private constructor clamps to 0,
        // giving no gap and no visible line.
        this(orientation, divider, 0 == orientation ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth());
    }

    public RecyclerViewDivider(int orientation, int size, int color) {
        this(orientation, new ColorDrawable(color), size);
    }

    private RecyclerViewDivider(int orientation, Drawable divider, int size) {
        mOrientation = orientation;
        mDivider = divider;
        mSize = Math.max(size, 0);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (0 == mOrientation) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (0 == mOrientation) {
                // Starts just past the child's bottom margin, inside the offset from
                // getItemOffsets. For example, bottom 200, margin 8 and translation 0 give a line
                // from 208 to 208 + mSize, spanning the list's width inside its padding.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop(), left + mSize, parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With no adapter, no child counts as last, so every child gets a gap.
        return adapter != null && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
    }
}
