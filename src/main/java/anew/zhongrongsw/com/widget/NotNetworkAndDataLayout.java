/*
 * A vertical LinearLayout that switches a screen among three states: real data, a "no data"
 * placeholder and a "no network" placeholder. The data view is another view, found by the id in
 * the dataView attribute anywhere under the root view. The two placeholders are inflated on first
 * use and added as children. setNotData and setNotNetwork each set all three visibilities. The
 * container itself is visible only while a placeholder is showing. The retry listener must be set
 * before the no-network view is first inflated, because it is wired only at that moment.
 */
package anew.zhongrongsw.com.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import anew.zhongrongsw.com.zhongrongsw.R;

public class NotNetworkAndDataLayout extends LinearLayout {

    /**
     * Resource id from the dataView attribute. The one-argument constructor leaves it at the int
     * default of 0.
     */
    private int mDataViewId;
    /**
     * Looked up from the root view on first need and cached. If the lookup fails it stays null and
     * is tried again on the next call.
     */
    private View mDataView;
    /**
     * Inflated lazily on the first visibility change, even when that change hides it, and kept as
     * a child from then on.
     */
    private View mNotDataView;
    /**
     * Inflated lazily like the no-data view. Its retry button is wired only during that first
     * inflation.
     */
    private View mNotNetworkView;
    /**
     * Read only when the no-network view is first inflated. Setting it later has no effect on the
     * button.
     */
    private View.OnClickListener mOnRetryClickListener;

    /**
     * Skips the attribute read and the setup below, so orientation and visibility keep the
     * LinearLayout defaults.
     */
    public NotNetworkAndDataLayout(Context context) {
        super(context);
    }

    public NotNetworkAndDataLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotNetworkAndDataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Vertical so the added placeholders stack. The container starts GONE until a state method
        // shows it.
        this.setOrientation(LinearLayout.VERTICAL);
        setVisibility(GONE);
        // With no id set this is NO_ID, and then no data view is toggled; only the placeholders
        // change.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NotNetworkAndDataLayout);
        mDataViewId = typedArray.getResourceId(R.styleable.NotNetworkAndDataLayout_dataView, View.NO_ID);
        typedArray.recycle();
    }

    /**
     * True shows only the no-data placeholder and the container. False shows the data view and
     * hides both placeholders and the container. Because both placeholder setters run either way,
     * the first call inflates both placeholders.
     */
    public void setNotData(boolean isNotData) {
        if (isNotData) {
            setDataViewVisibility(GONE);
            setNotDataViewVisibility(VISIBLE);
            setNotNetworkViewVisibility(GONE);
            setVisibility(VISIBLE) ;
        } else {
            setDataViewVisibility(VISIBLE);
            setNotDataViewVisibility(GONE);
            setNotNetworkViewVisibility(GONE);
            setVisibility(GONE) ;
        }
    }

    /**
     * Mirror of setNotData, with the no-network placeholder shown instead. False leads to the same
     * data-visible state.
     */
    public void setNotNetwork(boolean isNotNetwork) {
        if (isNotNetwork) {
            setDataViewVisibility(GONE);
            setNotDataViewVisibility(GONE);
            setNotNetworkViewVisibility(VISIBLE);
            setVisibility(VISIBLE) ;
        } else {
            setDataViewVisibility(VISIBLE);
            setNotDataViewVisibility(GONE);
            setNotNetworkViewVisibility(GONE);
            setVisibility(GONE) ;
        }
    }

    private void setNotNetworkViewVisibility(int visibility) {
        if (null == mNotNetworkView) {
            // Inflating with a null root drops the XML root's layout params, and addView then
            // applies the default LinearLayout params.
            mNotNetworkView = View.inflate(getContext(), R.layout.layout_not_network, null);
            this.addView(mNotNetworkView);

            View vRetry = mNotNetworkView.findViewById(R.id.button_retry);
            if (null != vRetry && null != mOnRetryClickListener) {
                // The stored listener receives this layout, not the button, as its view argument.
                vRetry.setOnClickListener(view -> mOnRetryClickListener.onClick(this));
            }
        }

        mNotNetworkView.setVisibility(visibility);
    }

    private void setNotDataViewVisibility(int visibility) {
        if (null == mNotDataView) {
            mNotDataView = View.inflate(getContext(), R.layout.layout_not_data, null);
            this.addView(mNotDataView);
        }

        mNotDataView.setVisibility(visibility);
    }

    private void setDataViewVisibility(int visibility) {
        if (null == mDataView) {
            // getRootView spans the whole attached hierarchy, so the data view can sit outside
            // this layout.
            mDataView = getRootView().findViewById(mDataViewId);
        }

        if (null != mDataView) {
            mDataView.setVisibility(visibility);
        }
    }

    public View.OnClickListener getmOnRetryClickListener() {
        return mOnRetryClickListener;
    }

    public void setmOnRetryClickListener(View.OnClickListener aOnClickListener) {
        this.mOnRetryClickListener = aOnClickListener;
    }
}
