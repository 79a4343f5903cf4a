/*
 * Shows the user's messages as a paged list: pull down to reload, pull up for the next page, and
 * swipe left to delete a message on the server. getListRequest fetches PAGE_SIZE messages,
 * replaces or extends the adapter's list, and switches the pull modes depending on whether more
 * pages may exist. It then marks every message in the response as read. mPage is shared by the
 * pull listener and onRefreshData. mAdapter must exist before any swipe or response arrives, which
 * onCreate ensures by creating it before it attaches the touch helper and starts loading.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.Toast;

import anew.zhongrongsw.com.adapter.list.MeMessageAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.MessageBean;
import anew.zhongrongsw.com.enums.EConst;
import anew.zhongrongsw.com.enums.EEvent;
import anew.zhongrongsw.com.event.MessageEvent;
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

import org.greenrobot.eventbus.EventBus;

/**
 * 我的消息Activity
 */
public class MeMessageActivity extends MyActivity {

    private static final int PAGE_SIZE = 20;

    @ViewUtil.Bind(R.id.layout_not_data_net)
    private NotNetworkAndDataLayout mNotDataNet;
    @ViewUtil.Bind(R.id.pull_refresh_message)
    private PullToRefreshRecyclerView mPullRefresh;

    private int mPage = 1;
    private MeMessageAdapter mAdapter;
    /**
     * Allows no dragging and only left swipes.
     */
    private ItemTouchHelper mTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // The message leaves the adapter's list only after the server confirms the deletion.
            MessageBean bean = mAdapter.getPositionData(viewHolder.getAdapterPosition());
            // The adapter position may no longer map to an item, for example after the list has
            // changed. Then the swiped row comes back.
            if (null == bean) {
                mAdapter.notifyDataSetChanged();
                return;
            }
            getNetApi().updateMsgStatus(bean.getId(), EConst.MSG_STATUS_DELETE)
                    .onResponse((result, call) -> {
                        mAdapter.getList().remove(bean);
                        mAdapter.notifyDataSetChanged();
                    })
                    .onFailure((e, call) -> {
                        Toast.makeText(MeMessageActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        // the swiped row comes back
                        mAdapter.notifyDataSetChanged();
                    })
                    .enqueue(MeMessageActivity.this);
        }
    });

    public static AppIntent createIntent() {
        return new AppIntent(MeMessageActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_message);

        int color = ContextCompat.getColor(this, R.color.colorBackground);
        RecyclerView view = mPullRefresh.getRefreshableView();
        view.addItemDecoration(new RecyclerViewDivider(0, DensityUtil.dip2px(this, 10), color));
        view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Equal 10dp padding on all sides with clipToPadding off, so rows scroll through the
        // padding instead of being cut off at its edge.
        int padding = DensityUtil.dip2px(this, 10);
        view.setPadding(padding, padding, padding, padding);
        view.setClipToPadding(false);

        mAdapter = new MeMessageAdapter(this);
        view.setAdapter(mAdapter);
        mTouchHelper.attachToRecyclerView(view);

        mPullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefresh.setOnRefreshListener(onRefreshListener);
        // Retry from the empty or no-network view reloads from page 1.
        mNotDataNet.setmOnRetryClickListener(v -> onRefreshData());

        onRefreshData();
    }

    private PullToRefreshBase.OnRefreshListener2<RecyclerView> onRefreshListener
            = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            // Pull-down restarts at page 1 and pull-up asks for the next page. Neither passes a
            // progress callback, unlike onRefreshData, which passes the activity itself.
            mPage = 1;
            getListRequest(mPage, null);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            mPage++;
            getListRequest(mPage, null);
        }
    };

    @Override
    protected void onRefreshData() {
        mPage = 1;
        getListRequest(mPage, this);
    }

    private void getListRequest(int page, NetCall.OnProgress progress) {
        getNetApi().msgList(page, PAGE_SIZE).onResponse((result, call) -> {
            // A non-empty page 1 replaces the list. Later pages are appended without the messages
            // whose ids are already shown.
            if (result.getData().size() > 0) {
                if (1 != page) {
                    mAdapter.addList(distinct(result.getData()));
                } else {
                    mAdapter.setList(result.getData());
                }

                mNotDataNet.setNotData(false);

                // A page shorter than PAGE_SIZE is taken as the last one, so pull-up is turned
                // off. For example, 13 results leave only pull-down, while a full 20 keeps both.
                if (PAGE_SIZE > result.getData().size()) {
                    mPullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mPullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                }
            } else {
                // An empty later page keeps the list that is shown; only an empty page 1 shows the
                // no-data view.
                if (1 == page) {
                    mNotDataNet.setNotData(true);
                }
                mPullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            mPullRefresh.onRefreshComplete();
            // Every message in the response is marked read, including any that distinct dropped.
            updateMsgStatus(result.getData());

        }).onFailure((e, call) -> {
            Toast.makeText(MeMessageActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            mPullRefresh.onRefreshComplete();
            mNotDataNet.setNotNetwork(true);
        }).enqueue(progress);
    }

    /**
     * 过滤掉已在列表中的消息
     */
    private List<MessageBean> distinct(List<MessageBean> listData) {
        // Compares each new message's id with every message already in the adapter and keeps the
        // order. With A and B shown and A, C returned, only C is kept. Duplicates inside the new
        // page itself are not removed.
        List<MessageBean> list = new ArrayList<>();
        for (MessageBean bean : listData) {
            boolean isAdd = true;
            for (MessageBean item : mAdapter.getList()) {
                if (item.getId().equals(bean.getId())) {
                    isAdd = false;
                    break;
                }
            }

            if (isAdd) list.add(bean);
        }

        return list;
    }

    /**
     * 批量设置消息为已读
     *
     * @param list 消息列表
     */
    private void updateMsgStatus(List<MessageBean> list) {
        // Returns early on an empty list, which also keeps substring(1) from running on an empty
        // buffer.
        if (0 == list.size()) return;
        StringBuffer buffer = new StringBuffer();
        for (MessageBean bean : list) {
            // Each id gets a leading semicolon and substring(1) cuts off the first one, so ids 5
            // and 9 become "5;9".
            buffer.append(";");
            buffer.append(bean.getId());
        }

        // Only success is handled, by posting UpdateMsgCount; a failed status update shows
        // nothing.
        getNetApi().updateMsgStatus(buffer.substring(1), EConst.MSG_STATUS_READ)
                .onResponse((result, call) -> EventBus.getDefault().post(new MessageEvent(EEvent.UpdateMsgCount)))
                .enqueue();
    }
}
