/*
 * Shows a paged list of records from the recordList call in a pull-to-refresh RecyclerView, with a
 * count badge above it. onCreate sets up the list and makes the first load. onRefreshData, the
 * retry button and pull-down all reload page 1, while pull-up advances mPage and appends. Every
 * response goes through getListRequest, which replaces or appends adapter content, toggles the
 * empty and no-network views, and limits the gesture to pull-down once a page comes back shorter
 * than PAGE_SIZE. The badge is set from the response count and also from Message-type ReadersEvent
 * posts delivered on the main thread.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import anew.zhongrongsw.com.adapter.list.MeRefundRemindAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.RecordBean;
import anew.zhongrongsw.com.event.ReadersEvent;
import anew.zhongrongsw.com.network.NetCall;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.other.RecyclerViewDivider;
import anew.zhongrongsw.com.util.DensityUtil;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.widget.NotNetworkAndDataLayout;
import anew.zhongrongsw.com.widget.PullToRefreshRecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 回款提醒界面
 */
public class MeRefundRemindActivity extends MyActivity {

    /**
     * Builds the launch intent; no extras are needed because loading always starts at page 1.
     */
    public static AppIntent createIntent() {
        return new AppIntent(MeRefundRemindActivity.class);
    }

    @ViewUtil.Bind(R.id.text_count)
    private TextView mTextCount;

    @ViewUtil.Bind(R.id.pull_refresh)
    private PullToRefreshRecyclerView mPullRefresh;

    @ViewUtil.Bind(R.id.layout_not_data_net)
    private NotNetworkAndDataLayout mNotDataNet;

    private MeRefundRemindAdapter mAdapter;

    private static final int PAGE_SIZE = 20;
    /**
     * 1-based number of the last page requested; reset to 1 on every refresh and pre-incremented
     * by the pull-up listener, so the second page requested is 2.
     */
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_refund_remind);

        int color = ContextCompat.getColor(this, R.color.colorBackground);

        RecyclerView view = mPullRefresh.getRefreshableView();
        view.addItemDecoration(new RecyclerViewDivider(0, DensityUtil.dip2px(this, 10), color));
        view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        int padding = DensityUtil.dip2px(this, 10);
        view.setPadding(padding, padding, padding, padding);
        // With clipToPadding off, items scroll through the 10dp padding instead of being cut off
        // at its edge.
        view.setClipToPadding(false);
        this.mAdapter = new MeRefundRemindAdapter(this);
        view.setAdapter(mAdapter);
        // Both pull directions start enabled; getListRequest narrows this to pull-down only when
        // the server returns a short or empty page.
        mPullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefresh.setOnRefreshListener(onRefreshListener);

        // Retry after an error or an empty result reloads from page 1 by the same path as
        // onRefreshData.
        mNotDataNet.setmOnRetryClickListener(v -> onRefreshData());


        onRefreshData();
    }

    @Override
    protected void onRefreshData() {
        // Resets paging before the request, so a later pull-up asks for page 2. The activity is
        // passed as the OnProgress argument here, while gesture-triggered loads pass null.
        this.mPage = 1;
        getListRequest(1, this);
    }

    /**
     * Requests one page of PAGE_SIZE records. Page 1 replaces the adapter list; any later page is
     * first passed through distinct, so records whose id is already in the adapter are dropped
     * before appending.
     */
    private void getListRequest(final int page, NetCall.OnProgress progress) {
        getNetApi().recordList(page, PAGE_SIZE)
                .onResponse((result, call) -> {
                    // The badge shows the total count from the response and is hidden when that
                    // count is 0.
                    mTextCount.setText(String.valueOf(result.getCount()));
                    mTextCount.setVisibility(result.getCount() > 0 ? View.VISIBLE : View.GONE);
                    if (result.getData().size() > 0) {
                        if (1 != page) {
                            mAdapter.addList(distinct(result.getData()));
                        } else {
                            mAdapter.setList(result.getData());
                        }
                        this.mNotDataNet.setNotData(false);

                        // A page with fewer than PAGE_SIZE items, e.g. 7 of 20, is treated as the
                        // last one and pull-up is turned off; a full page of 20 keeps it on.
                        if (PAGE_SIZE > result.getData().size()) {
                            mPullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mPullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    } else {
                        // An empty later page leaves the current list shown; only an empty first
                        // page brings up the no-data view.
                        if (1 == page) {
                            this.mNotDataNet.setNotData(true);
                        }
                        mPullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // Ends the pull gesture's spinner after either branch; the failure path does
                    // the same.
                    mPullRefresh.onRefreshComplete();
                })
                .onFailure((e, call) -> {
                    // On failure the current items stay, but the error text is shown, the
                    // no-network view is set and the badge is hidden.
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    mPullRefresh.onRefreshComplete();
                    this.mNotDataNet.setNotNetwork(true);

                    mTextCount.setVisibility(View.GONE);
                }).enqueue(progress);
    }

    private PullToRefreshBase.OnRefreshListener2<RecyclerView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // Resets mPage to 1 and passes that value in one expression.
            getListRequest(MeRefundRemindActivity.this.mPage = 1, null);

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // Pre-increment advances mPage before the call, e.g. from 1 to 2 for the second page.
            getListRequest(++MeRefundRemindActivity.this.mPage, null);
        }
    };

    /**
     * Returns the items of datas whose id equals no id already in the adapter, keeping their
     * order. Each incoming item is compared against the whole adapter list; items repeated within
     * datas itself are all kept, since only the adapter list is checked.
     */
    private List<RecordBean> distinct(List<RecordBean> datas) {
        List<RecordBean> results = new ArrayList<>();
        for (RecordBean data : datas) {
            boolean isNew = true;
            for (RecordBean item : mAdapter.getList()) {
                if (item.getId().equals(data.getId())) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                results.add(data);
            }
        }
        return results;
    }

    /**
     * Opens the message screen; the View parameter lets it serve as a click handler.
     */
    public void onMessageCountClick(View view) {
        startActivity(MeMessageActivity.createIntent());
    }

    /**
     * Only Message-type events update the badge, using the event's readers value; other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadersEvent(ReadersEvent event) {
        if (ReadersEvent.Type.Message == event.getType()) {
            mTextCount.setText(String.valueOf(event.getReaders()));
            mTextCount.setVisibility(event.getReaders() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
