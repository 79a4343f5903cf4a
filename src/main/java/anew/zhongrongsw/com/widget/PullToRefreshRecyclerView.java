/*
 * Adapts the handmark PullToRefreshBase to a vertically scrolling RecyclerView. The RecyclerView
 * is built from the same attributes, and the pull gesture is allowed only at the content edges.
 * The start edge counts as reached when the first adapter item is laid out with its top exactly at
 * the top padding, or when there are no children. The end edge counts as reached when the last
 * laid-out child is the adapter's last item and its bottom lies within the RecyclerView's bottom.
 */
package anew.zhongrongsw.com.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        // Passing attrs means the XML attributes of this wrapper are also applied to the inner
        // RecyclerView.
        return new RecyclerView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Last child currently laid out, which is usually the lowest visible row.
        View itemView = getRefreshableView().getChildAt(getRefreshableView().getChildCount() - 1);

        // For example, with 20 items, a last visible position of 17 means more rows follow, so the
        // result is false. A position of 19 goes on to the bottom check.
        if (getRefreshableView().getChildAdapterPosition(itemView) < getRefreshableView().getAdapter().getItemCount() - 1) {
            return false;
        }

        return null != itemView && null != getRefreshableView() && itemView.getBottom() <= getRefreshableView().getBottom();
    }

    @Override
    protected boolean isReadyForPullStart() {
        // An empty list counts as being at the top, so pull-to-refresh is allowed.
        if (0 >= getRefreshableView().getChildCount()) {
            return true;
        }

        View itemView = getRefreshableView().getChildAt(0);

        // If the first visible child isn't adapter position 0, the list is scrolled down.
        if (0 != getRefreshableView().getChildAdapterPosition(itemView)) {
            return false;
        }

        // Requires exact alignment. With paddingTop 8, a top of 8 is ready, while a top of 0 means
        // the item is scrolled partly off.
        return itemView.getTop() == getRefreshableView().getPaddingTop();
    }
}
