/*
 * Lists bulletin news items from getNewsList in a pull-to-refresh RecyclerView, paging by the id
 * of the last loaded item instead of a page number. A null lastId means a fresh load: the first
 * request, retry and pull-down use it and replace the adapter list. Pull-up passes the last item's
 * id and appends. getListRequest handles every response, toggling the empty and no-network views
 * and limiting the gesture to pull-down once a page returns fewer than PAGE_SIZE items.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import anew.zhongrongsw.com.adapter.list.PageBulluetinAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.enums.EConst;
import anew.zhongrongsw.com.network.NetCall;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.other.RecyclerViewDivider;
import anew.zhongrongsw.com.util.DensityUtil;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.widget.NotNetworkAndDataLayout;
import anew.zhongrongsw.com.widget.PullToRefreshRecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 平台公告
 */
public class PageBulletinActivity extends MyActivity {

    public static AppIntent createIntent() {
        return new AppIntent(PageBulletinActivity.class);
    }

    @ViewUtil.Bind(R.id.pull_refresh)
    private PullToRefreshRecyclerView mPullRefresh;

    @ViewUtil.Bind(R.id.layout_not_data_net)
    private NotNetworkAndDataLayout mNotDataNet;

    private PageBulluetinAdapter mAdapter;

    private static final int PAGE_SIZE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_page_bulletin);

        Drawable lineDivider = ContextCompat.getDrawable(this, R.drawable.line_news_list);
        RecyclerView view = mPullRefresh.getRefreshableView();
        view.addItemDecoration(new RecyclerViewDivider(0, lineDivider));
        view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        int padding = DensityUtil.dip2px(this, 15);
        // Only vertical 15dp padding; with clipToPadding off, items scroll through it rather than
        // being clipped.
        view.setPadding(0, padding, 0, padding);
        view.setClipToPadding(false);

        this.mAdapter = new PageBulluetinAdapter(this);
        view.setAdapter(mAdapter);
        // Both directions start enabled; getListRequest narrows this to pull-down once the list
        // runs out.
        mPullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefresh.setOnRefreshListener(onRefreshListener);

        // Retry repeats the initial fresh load, passing the activity as the progress argument as
        // onCreate does.
        mNotDataNet.setmOnRetryClickListener(v -> getListRequest(null, this));

        getListRequest(null, this);
    }

    /**
     * lastId selects the mode: null replaces the list, and an empty result then shows the no-data
     * view; a non-null id appends the result as received, with no id filtering.
     */
    private void getListRequest(String lastId, NetCall.OnProgress progress) {
        getNetApi()
                .getNewsList(EConst.TYPE_BULLETUN, lastId, PAGE_SIZE)
                .onResponse((result, call) -> {
                    if (result.getData().size() > 0) {
                        if (lastId != null) {
                            mAdapter.addList(result.getData());
                        } else {
                            mAdapter.setList(result.getData());
                        }
                        this.mNotDataNet.setNotData(false);

                        // Fewer than PAGE_SIZE items, e.g. 12 of 20, marks the end and turns
                        // pull-up off; a full page of 20 turns it back on.
                        if (PAGE_SIZE > result.getData().size()) {
                            mPullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mPullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    } else {
                        // An empty append keeps the current list visible and only disables
                        // pull-up.
                        if (lastId == null) {
                            this.mNotDataNet.setNotData(true);
                        }
                        mPullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    mPullRefresh.onRefreshComplete();
                })
                .onFailure((e, call) -> {
                    // Failure keeps the current items but shows the error text and the no-network
                    // view.
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    mPullRefresh.onRefreshComplete();
                    this.mNotDataNet.setNotNetwork(true);
                })
                .enqueue(progress);
    }

    private PullToRefreshBase.OnRefreshListener2<RecyclerView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            getListRequest(null, null);

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // When the adapter has no last item, pull-up falls back to a fresh load with a null
            // lastId, which replaces the list.
            getListRequest(mAdapter.getLastData() == null ? null : mAdapter.getLastData().getId(), null);
        }
    };
}
