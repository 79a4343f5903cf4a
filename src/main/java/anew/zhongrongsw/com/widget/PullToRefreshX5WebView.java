/*
 * Wraps the com.tencent.smtt.sdk WebView in the handmark PullToRefreshBase. Every constructor
 * installs two defaults: a refresh listener that reloads the page, and a chrome client that ends
 * the refresh once loading progress reaches 100. The pull edges come from the web scroll position
 * compared with the content height times the scale. On API 9 and above, an inner WebView subclass
 * passes its overscroll to OverscrollHelper so over-scrolling can drive the pull. State save and
 * restore also carry the WebView's own state.
 */
package anew.zhongrongsw.com.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;

import anew.zhongrongsw.com.zhongrongsw.R;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class PullToRefreshX5WebView extends PullToRefreshBase<WebView> {
    /**
     * Shared across all instances. It keeps no state and reloads whichever view it is given.
     */
    private static final OnRefreshListener<WebView> defaultOnRefreshListener = new OnRefreshListener<WebView>() {
        @Override
        public void onRefresh(PullToRefreshBase<WebView> refreshView) {
            refreshView.getRefreshableView().reload();
        }
    };

    /**
     * An instance field because it must call onRefreshComplete on this wrapper. Replacing the
     * chrome client later removes this automatic completion.
     */
    private final WebChromeClient defaultWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (100 == newProgress) {
                // This runs for any load that reaches 100, including loads that were not started
                // by a pull.
                onRefreshComplete();
            }
        }
    };

    public PullToRefreshX5WebView(Context context) {
        super(context);
        // All four constructors repeat these two calls. A listener set afterward replaces the
        // default reload.
        setOnRefreshListener(defaultOnRefreshListener);
        getRefreshableView().setWebChromeClient(defaultWebChromeClient);
    }

    public PullToRefreshX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(defaultOnRefreshListener);
        getRefreshableView().setWebChromeClient(defaultWebChromeClient);
    }

    public PullToRefreshX5WebView(Context context, Mode mode) {
        super(context, mode);
        setOnRefreshListener(defaultOnRefreshListener);
        getRefreshableView().setWebChromeClient(defaultWebChromeClient);
    }

    public PullToRefreshX5WebView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        setOnRefreshListener(defaultOnRefreshListener);
        getRefreshableView().setWebChromeClient(defaultWebChromeClient);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        WebView webView;
        // GINGERBREAD is API 9, the level the inner subclass targets for its overscroll hook.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            webView = new InternalWebViewSDK9(context, attrs);
        } else {
            webView = new WebView(context, attrs);
        }

        webView.setId(R.id.webview);
        return webView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Ready only when the page is scrolled exactly to its top.
        return 0 == getRefreshableView().getWebScrollY();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // For example, a content height of 1000 at scale 2.0 gives 2000. With a view height of
        // 800, the end counts as reached once the scroll Y is at least 1200.
        float exactContentHeight = (float)Math.floor(getRefreshableView().getContentHeight() * getRefreshableView().getScale());
        return getRefreshableView().getWebScrollY() >= exactContentHeight - getRefreshableView().getHeight();
    }

    @Override
    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
        // The base class restores its state first, then the WebView restores its own from the same
        // bundle.
        super.onPtrRestoreInstanceState(savedInstanceState);
        getRefreshableView().restoreState(savedInstanceState);
    }

    @Override
    protected void onPtrSaveInstanceState(Bundle saveState) {
        // Saves in the same order as the restore, with the base class first and then the WebView.
        super.onPtrSaveInstanceState(saveState);
        getRefreshableView().saveState(saveState);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    final class InternalWebViewSDK9 extends WebView {

        /**
         * Passed to OverscrollHelper as its fuzzy threshold.
         */
        static final int OVERSCROLL_FUZZY_THRESHOLD = 2;
        /**
         * Passed to OverscrollHelper as its scale factor.
         */
        static final float OVERSCROLL_SCALE_FACTOR = 1.5f;

        public InternalWebViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            // The WebView's own overscroll runs first and its result is returned unchanged. The
            // helper only adds the pull-to-refresh reaction.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(PullToRefreshX5WebView.this, deltaX, scrollX, deltaY, scrollY, getScrollRange(), OVERSCROLL_FUZZY_THRESHOLD, OVERSCROLL_SCALE_FACTOR, isTouchEvent);
            return returnValue;
        }

        // 缩放后的内容高度减去可见区域高度，最小为 0
        private int getScrollRange() {
            // For example, a content height of 1000 at scale 1.5 gives 1500. With a height of 900
            // and no padding, the range is 600. Content shorter than the view gives 0.
            return (int)Math.max(0, Math.floor(getRefreshableView().getContentHeight() * getRefreshableView().getScale()) - (getHeight() - getPaddingBottom() - getPaddingTop()));
        }
    }

}
