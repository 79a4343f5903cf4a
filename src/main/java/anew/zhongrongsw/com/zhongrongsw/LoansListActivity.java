/*
 * Lists the loan products of one main type in a pull-to-refresh list, with a layout for no data or
 * no network that offers a retry. The type ID comes from the "MainTypeId" extra, and onCreate sets
 * up the list and starts the first load. getListRequest fetches loanTypeList for that ID and
 * either replaces or appends the adapter items, depending on lastID. It then sets the pull mode so
 * pull-up stays on only after a reply of at least PAGE_SIZE items. Every caller passes null for
 * lastID, so each load replaces the list.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import anew.zhongrongsw.com.adapter.list.HotLoansAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.network.NetCall;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.other.RecyclerViewDivider;
import anew.zhongrongsw.com.util.DensityUtil;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.widget.NotNetworkAndDataLayout;
import anew.zhongrongsw.com.widget.PullToRefreshRecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class LoansListActivity extends MyActivity {
    /**
     * Reply size that keeps pull-up enabled: 12 items is below 20, so the mode becomes
     * PULL_FROM_START; 20 or more keeps BOTH.
     */
    private static final int PAGE_SIZE = 20;


    @ViewUtil.Bind(R.id.pull_refresh)
    private PullToRefreshRecyclerView mPullRefresh;
    @ViewUtil.Bind(R.id.layout_not_data_net)
    private NotNetworkAndDataLayout   mNotDataNet;

    private String           mMainTypeId;
    private HotLoansAdapter mAdapter;

    public static AppIntent createIntent(String mainTypeId) {
        AppIntent appIntent = new AppIntent(LoansListActivity.class);
        appIntent.putExtra("MainTypeId", mainTypeId);
        return  appIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loans_list);
        mMainTypeId = getIntent().getStringExtra("MainTypeId");

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.line_news_list);
        RecyclerView recyclerView = mPullRefresh.getRefreshableView();

        // Draws the line_news_list drawable as a divider between items.
        recyclerView.addItemDecoration(new RecyclerViewDivider(0, drawable));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        // 15dp of padding, converted to pixels, at top and bottom; with clipToPadding off, items
        // scroll into that padding instead of being cut off at its edge.
        int padding = DensityUtil.dip2px(this, 15f);
        recyclerView.setPadding(0,padding, 0, padding);
        recyclerView.setClipToPadding(false);

        recyclerView.setAdapter(mAdapter = new HotLoansAdapter(this));

        // Starts with both pulls on; each response narrows this from the reply size.
        mPullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefresh.setOnRefreshListener(onRefreshListener);

        // The retry and the first load pass the activity as the progress listener, while the
        // pull-to-refresh callbacks pass null.
        mNotDataNet.setmOnRetryClickListener(v -> getListRequest(null, this));

        getListRequest(null, this);
    }

    private PullToRefreshBase.OnRefreshListener2<RecyclerView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            getListRequest(null, null);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // The request sends just mMainTypeId and its reply is the whole list, not a next page,
            // so a pull-up reloads the list as a pull-down does.
            getListRequest(null, null);
        }
    };

    private void getListRequest(String lastID, NetCall.OnProgress onProgress) {
        getNetApi().loanTypeList(mMainTypeId).onResponse((response, call) -> {
            // A non-empty reply clears the no-data state; the pull mode is then chosen from its
            // size.
            if (response.getData().size() > 0) {
                if (lastID != null) {
                    mAdapter.addList(response.getData());
                } else {
                    mAdapter.setList(response.getData());
                }
                mNotDataNet.setNotData(false);

                if (PAGE_SIZE > response.getData().size()) {
                    mPullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mPullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                }
            } else {
                // An empty reply shows the no-data layout only on a replacing load; the adapter
                // keeps its earlier items.
                if (lastID == null) {
                    mNotDataNet.setNotData(true);
                }
                mPullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // Ends the refresh indicator; the failure branch does this too, so a pull never stays
            // stuck.
            mPullRefresh.onRefreshComplete();
        }).onFailure((error, call) -> {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
            mPullRefresh.onRefreshComplete();
            // Any failure shows the no-network layout, whose retry reloads the list from the
            // start.
            mNotDataNet.setNotNetwork(true);
        }).enqueue(onProgress);
    }
}
