/*
 * Shows order lists as ViewPager tabs, one tab per order status, each tab a ready-made PageView.
 * Each PageView wraps a pull-to-refresh RecyclerView and fetches orders for its status in pages of
 * PAGE_SIZE. Paging uses the id of the last loaded order as the sinceId cursor. Pulling down
 * reloads from the start and pulling up appends the next page. Pull-up is disabled once a short
 * page arrives. Empty and failed loads switch the tab's no-data or no-network layout on.
 */
package anew.zhongrongsw.com.adapter.page;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import anew.zhongrongsw.com.adapter.list.MeOrderAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.network.NetCall;
import anew.zhongrongsw.com.other.RecyclerViewDivider;
import anew.zhongrongsw.com.util.DensityUtil;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.widget.NotNetworkAndDataLayout;
import anew.zhongrongsw.com.widget.PullToRefreshRecyclerView;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单ViewPage适配器
 */
public class OrderPagerAdapter extends PagerAdapter {
    /**
     * Also serves as the end-of-data test: a reply with fewer than 5 orders means there is no
     * further page.
     */
    private static final int PAGE_SIZE = 5;

    private MyActivity mActivity;
    /**
     * Pages are built up front and kept, so instantiateItem re-adds the same view instead of
     * building a new one.
     */
    private List<PageView> mViewList = new ArrayList<>();

    public OrderPagerAdapter(MyActivity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PageView pv = mViewList.get(position);
        // Reusing a view requires destroyItem to have removed it first, since Android throws when
        // a view that already has a parent is added again.
        container.addView(pv);
        return pv;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public void addPage(String title, Integer orderStatus) {
        // The PageView constructor starts its first request at once, so each call queries the
        // server even for a tab not yet shown.
        mViewList.add(new PageView(title, orderStatus));
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mViewList.get(position).mTitle;
    }

    // 页对象
    protected class PageView extends FrameLayout {
        /**
         * Filled by ViewUtil.initBindView from the inflated layout; they are null until that call.
         */
        @ViewUtil.Bind(R.id.layout_not_data_net)
        private NotNetworkAndDataLayout mNotDataNet;
        @ViewUtil.Bind(R.id.pull_refresh)
        private PullToRefreshRecyclerView mPullRefresh;

        private String mTitle;
        private MeOrderAdapter mAdapter;
        /**
         * Passed unchanged as the status filter of every orderList request for this tab.
         */
        private Integer mOrderStatus;

        public PageView(String title, Integer orderStatus) {
            super(mActivity);
            mOrderStatus = orderStatus;
            mTitle = title;
            this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            View v = View.inflate(mActivity, R.layout.frame_me_order, null);
            // Binding must happen here, before the constructor below dereferences mPullRefresh and
            // mNotDataNet.
            ViewUtil.initBindView(this, v);
            this.addView(v);

            // UI相关
            int backGroundColor = ContextCompat.getColor(mActivity, R.color.colorBackground);
            RecyclerView recyclerView = mPullRefresh.getRefreshableView();
            // Draws a 10dp gap in the background colour between order cards.
            recyclerView.addItemDecoration(new RecyclerViewDivider(0, DensityUtil.dip2px(mActivity, 10), backGroundColor));
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));

            int padding = DensityUtil.dip2px(mActivity, 15);
            recyclerView.setPadding(0, padding, 0, padding);
            // With clipping off, the 15dp top and bottom padding scrolls with the list instead of
            // cutting items off at the edges.
            recyclerView.setClipToPadding(false);
            mAdapter = new MeOrderAdapter(mActivity);
            recyclerView.setAdapter(mAdapter);
            mPullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
            mPullRefresh.setOnRefreshListener(onRefreshListener);
            // Retry reloads from the first page and shows the activity's progress dialog.
            mNotDataNet.setmOnRetryClickListener(v1 -> getListRequest(null, mActivity));

            // The first load passes the activity so a progress dialog shows; gesture-driven loads
            // pass null because the pull header already shows progress.
            getListRequest(null, mActivity);
        }

        // 获取订单列表，sinceId为空时从头加载
        private void getListRequest(String sinceId, NetCall.OnProgress onProgress) {
            // Only status, cursor and page size are set; the other four filters are null.
            mActivity.getNetApi().orderList(mOrderStatus, null, null, null, null, sinceId, PAGE_SIZE)
                    .onResponse((bean, call) -> {
                        Log.e("ORDER_DATA", mAdapter + "===" + mOrderStatus + String.valueOf(bean.getData()));
                        // A non-empty first page (sinceId null) replaces the list, while a later
                        // page is appended.
                        if (bean.getData().size() > 0) {
                            if (sinceId != null) {
                                mAdapter.addList(bean.getData());
                            } else {
                                mAdapter.setList(bean.getData());
                            }
                            mNotDataNet.setNotData(false);
                            // Example: 3 orders is below 5, so only pull-down remains; exactly 5
                            // keeps pull-up, and an empty follow-up request then turns it off.
                            if (PAGE_SIZE > bean.getData().size()) {
                                mPullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                mPullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            // An empty follow-up page keeps the orders already shown; only an
                            // empty first page shows the no-data state.
                            if (sinceId == null) {
                                mNotDataNet.setNotData(true);
                            }
                            mPullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // Ends the pull spinner on every success path, since the spinner otherwise
                        // stays up.
                        mPullRefresh.onRefreshComplete();

                    }).onFailure((e, call) -> {
                Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
                mPullRefresh.onRefreshComplete();
                // Failure shows the no-network state even when orders from earlier pages are on
                // screen.
                mNotDataNet.setNotNetwork(true);
            }).enqueue(onProgress);


        }

        // 刷新事件
        private PullToRefreshBase.OnRefreshListener2<RecyclerView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getListRequest(null, null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The cursor is the last loaded order's id; with no orders loaded it falls back to
                // reloading from the start.
                getListRequest((mAdapter.getLastData() == null) ? null : mAdapter.getLastData().getId(), null);
            }
        };
    }
}
