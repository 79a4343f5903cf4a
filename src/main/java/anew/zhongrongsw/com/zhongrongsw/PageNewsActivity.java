/*
 * Shows a paged list of news items in a pull-to-refresh RecyclerView, loaded from the network API
 * 20 at a time. onCreate builds the list and starts the first request. Pull-down reloads from the
 * start, pull-up asks for the page after the last loaded item's id, and the retry button on the
 * no-network/no-data layout repeats a first-page load. Every path goes through getListRequest,
 * whose response handler either replaces or appends items. It also switches the pull mode so that
 * loading more is offered only while full pages keep arriving.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import anew.zhongrongsw.com.adapter.list.PageNewsAdapter;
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
 * <p>
 * 新闻列表Activity
 * </p>
 */
public class PageNewsActivity extends MyActivity {

    // 每页请求条数
    private static final int PAGE_SIZE = 20;

    // RecyclerView
    @ViewUtil.Bind(R.id.pull_refresh)
    private PullToRefreshRecyclerView mPullRefresh;
    // 无网络，无数据布局
    @ViewUtil.Bind(R.id.layout_not_data_net)
    private NotNetworkAndDataLayout mNotDataNet;

    // 列表Adapter
    private PageNewsAdapter mAdapter;


    /**
     * Takes no extras; the list always opens on its first page.
     */
    public static AppIntent createIntent() {
        return new AppIntent(PageNewsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置Content View
        setContentView(R.layout.activity_page_news);

        // 设置列表分割线
        Drawable lineDivider = ContextCompat.getDrawable(this, R.drawable.line_news_list);
        RecyclerView recyclerView = mPullRefresh.getRefreshableView();
        recyclerView.addItemDecoration(new RecyclerViewDivider(0, lineDivider));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        int paddingSize = DensityUtil.dip2px(this, 15f);
        // The 15dp top and bottom padding, together with clipToPadding off on the next line, lets
        // items scroll through the padding instead of being cut at its edge, so the gap shows only
        // at the two ends of the list.
        recyclerView.setPadding(0, paddingSize, 0, paddingSize);
        recyclerView.setClipToPadding(false);

        // 设置Adapter
        mAdapter = new PageNewsAdapter(this);
        recyclerView.setAdapter(mAdapter);

        // 设置下拉刷新
        mPullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefresh.setOnRefreshListener(onRefreshListener);

        // Retry restarts from the first page and passes the activity as the progress callback, the
        // same way as the initial load below.
        mNotDataNet.setmOnRetryClickListener(v -> getListRequest(null, PageNewsActivity.this));

        // 获取数据
        getListRequest(null, PageNewsActivity.this);
    }


    // 下拉刷新事件
    private PullToRefreshBase.OnRefreshListener2<RecyclerView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // A null lastId makes the response replace the whole adapter list instead of appending
            // to it.
            getListRequest(null, null);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // The last loaded item's id is the paging cursor. With an empty adapter lastId is
            // null, so the result replaces the list just as a pull-down would.
            getListRequest(mAdapter.getLastData() == null ? null : mAdapter.getLastData().getId(), null);
        }
    };


    // 获取列表数据源
    private void getListRequest(String lastId, NetCall.OnProgress progress) {
        getNetApi()
                .getNewsList(EConst.TYPE_NEWS, lastId, PAGE_SIZE)
                .onResponse((response, call) -> {
                    if (response.getData().size() > 0) {
                        // A non-null lastId marks a pull-up page, which is appended; null marks a
                        // first page, which replaces what was shown.
                        if (lastId != null)
                            mAdapter.addList(response.getData());
                        else
                            mAdapter.setList(response.getData());

                        mNotDataNet.setNotData(false);

                        // A short page means the end has been reached. For example, 7 items
                        // returned against PAGE_SIZE 20 turns pull-up off, while exactly 20 keeps
                        // it on; if the next page then comes back empty, the else branch turns it
                        // off.
                        if (PAGE_SIZE > response.getData().size())
                            mPullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        else
                            mPullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        // An empty page after a pull-up keeps the current items and only disables
                        // pull-up. Only an empty first page shows the no-data view.
                        if (lastId == null) mNotDataNet.setNotData(true);
                        mPullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // Runs on every success path, so the pull header is released whichever gesture
                    // started the request.
                    mPullRefresh.onRefreshComplete();
                })
                .onFailure((e, call) -> {
                    Toast.makeText(PageNewsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    mPullRefresh.onRefreshComplete();
                    // The toast shows the exception's message, and the refresh state is ended
                    // before the no-network layout is shown.
                    mNotDataNet.setNotNetwork(true);
                })
                .enqueue(progress);
    }

}
