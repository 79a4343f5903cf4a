/*
 * Shows a paged list of questions with the same pull-to-refresh flow as the news list, 10 items
 * per page, requested with no type argument. getListRequest replaces the list on first-page loads
 * and appends on pull-up, and it turns pull-up off once a short or empty page arrives. The
 * activity also receives ReadersEvent on the main thread and patches the read count of the
 * matching question, so counts change without a reload.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import anew.zhongrongsw.com.adapter.list.PageQuestionAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.QuestionBean;
import anew.zhongrongsw.com.event.ReadersEvent;
import anew.zhongrongsw.com.network.NetCall;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.other.RecyclerViewDivider;
import anew.zhongrongsw.com.util.DensityUtil;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.widget.NotNetworkAndDataLayout;
import anew.zhongrongsw.com.widget.PullToRefreshRecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * 问题列表Activity
 * </p>
 */
public class PageQuestionActivity extends MyActivity {

    // 每页请求条数
    private static final int PAGE_SIZE = 10;

    // RecyclerView
    @ViewUtil.Bind(R.id.pull_refresh)
    private PullToRefreshRecyclerView mPullRefresh;
    // 无网络，无数据布局
    @ViewUtil.Bind(R.id.layout_not_data_net)
    private NotNetworkAndDataLayout mNotDataNet;

    // 列表Adapter
    private PageQuestionAdapter mAdapter;


    /**
     * Takes no extras; the list always opens on its first page.
     */
    public static AppIntent createIntent() {
        return new AppIntent(PageQuestionActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置Content View
        setContentView(R.layout.activity_page_question);

        // 设置列表分割线
        Drawable lineDivider = ContextCompat.getDrawable(this, R.drawable.line_news_list);
        RecyclerView recyclerView = mPullRefresh.getRefreshableView();
        recyclerView.addItemDecoration(new RecyclerViewDivider(0, lineDivider));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        int paddingSize = DensityUtil.dip2px(this, 15f);
        recyclerView.setPadding(0, paddingSize, 0, paddingSize);
        recyclerView.setClipToPadding(false);

        // 设置Adapter
        mAdapter = new PageQuestionAdapter(this);
        recyclerView.setAdapter(mAdapter);

        // 设置下拉刷新
        mPullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefresh.setOnRefreshListener(onRefreshListener);

        // Retry reloads the first page with the activity as the progress callback, the same as the
        // initial load.
        mNotDataNet.setmOnRetryClickListener(v -> getListRequest(null, PageQuestionActivity.this));

        // 获取数据
        getListRequest(null, PageQuestionActivity.this);
    }


    // 下拉刷新事件
    private PullToRefreshBase.OnRefreshListener2<RecyclerView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            getListRequest(null, null);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // The last item's id is the paging cursor. With nothing loaded, it sends null, and the
            // result replaces the list.
            getListRequest(mAdapter.getLastData() == null ? null : mAdapter.getLastData().getId(), null);
        }
    };


    // 获取列表数据源
    private void getListRequest(String lastId, NetCall.OnProgress progress) {
        getNetApi()
                .getQuestionList(lastId, PAGE_SIZE)
                .onResponse((response, call) -> {
                    if (response.getData().size() > 0) {
                        // Non-null lastId means a pull-up page, which is appended; null means a
                        // first page, which replaces the adapter contents.
                        if (lastId != null)
                            mAdapter.addList(response.getData());
                        else
                            mAdapter.setList(response.getData());

                        mNotDataNet.setNotData(false);

                        // For example, 4 questions returned against PAGE_SIZE 10 disables pull-up,
                        // while a full 10 keeps both directions enabled.
                        if (PAGE_SIZE > response.getData().size())
                            mPullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        else
                            mPullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        // An empty pull-up page leaves the loaded questions visible; only an empty
                        // first page shows the no-data view.
                        if (lastId == null) mNotDataNet.setNotData(true);
                        mPullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    mPullRefresh.onRefreshComplete();
                })
                .onFailure((e, call) -> {
                    Toast.makeText(PageQuestionActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    mPullRefresh.onRefreshComplete();
                    // On failure the refresh header is released before the no-network layout is
                    // shown.
                    mNotDataNet.setNotNetwork(true);
                })
                .enqueue(progress);
    }


    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the adapter can be changed and
     * notified directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadersEvent(ReadersEvent event) {
        // Only Question events apply. Events of any other type, such as the Anew events posted by
        // the news detail screen, are ignored.
        if (ReadersEvent.Type.Question == event.getType()) {
            for (QuestionBean data : mAdapter.getList()) {
                // A null event id matches nothing. Only the first question with an equal id is
                // updated, and the loop returns, so duplicate ids after it stay unchanged.
                if (event.getId() != null && event.getId().equals(data.getId())) {
                    data.setReaders(event.getReaders());
                    // The whole list is rebound rather than a single position, because the loop
                    // does not track the index of the match.
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

}
