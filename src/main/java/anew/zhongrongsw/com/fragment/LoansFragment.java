/*
 * Loans tab fragment with a banner, a four-column grid of product types, a hot-loans list and a
 * short news list. onCreateView builds the three lists, then turns the application's default city
 * into a city id through SelectCityDialog.cityToId. getData runs only from that callback, so the
 * product and hot-loans requests always receive the resolved mCityId. A ReadersEvent subscriber
 * keeps news reader counts in step with changes made elsewhere.
 */
package anew.zhongrongsw.com.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import anew.zhongrongsw.com.adapter.list.HotLoansAdapter;
import anew.zhongrongsw.com.adapter.list.IndexNewsAdapter;
import anew.zhongrongsw.com.adapter.list.LansProductAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.app.MyFragment;
import anew.zhongrongsw.com.bean.NewsBean;
import anew.zhongrongsw.com.dialog.SelectCityDialog;
import anew.zhongrongsw.com.enums.EConst;
import anew.zhongrongsw.com.event.ReadersEvent;
import anew.zhongrongsw.com.other.RecyclerViewDivider;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.widget.MyBanner;
import anew.zhongrongsw.com.zhongrongsw.PageNewsActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoansFragment extends MyFragment {

    public static LoansFragment newInstance() {
        Bundle args = new Bundle();
        LoansFragment fragment = new LoansFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private MyActivity mActivity;
    private HotLoansAdapter mHotLoansAdapter;
    private LansProductAdapter mProductAdapter;
    private IndexNewsAdapter mNewsAdapter;
    /**
     * Null until the cityToId callback delivers a value; getData passes it to both city-filtered
     * requests.
     */
    private String mCityId;

    @ViewUtil.Bind(R.id.banner)
    private MyBanner mBanner;

    @ViewUtil.Bind(R.id.list_product)
    private RecyclerView mListProduct;

    @ViewUtil.Bind(R.id.list_hot_loans)
    private RecyclerView mListHotLoans;

    @ViewUtil.Bind(R.id.list_news)
    private RecyclerView mListNews;

    @ViewUtil.Bind(R.id.text_hot_news)
    private TextView mTextHotNews;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_loans_product, container, false);
        ViewUtil.initBindView(this, view);
        mActivity = (MyActivity) getActivity();

        // Product types are laid out four per row.
        mListProduct.setLayoutManager(new GridLayoutManager(mActivity, 4));
        mListProduct.setNestedScrollingEnabled(false);
        mProductAdapter = new LansProductAdapter(mActivity);
        mListProduct.setAdapter(mProductAdapter);

        Drawable lineDrawable = ContextCompat.getDrawable(mActivity, R.drawable.line_news_list);
        mListHotLoans.addItemDecoration(new RecyclerViewDivider(0, lineDrawable));
        mListHotLoans.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mListHotLoans.setNestedScrollingEnabled(false);
        mHotLoansAdapter = new HotLoansAdapter(mActivity);
        mListHotLoans.setAdapter(mHotLoansAdapter);

        mListNews.addItemDecoration(new RecyclerViewDivider(0, lineDrawable));
        mListNews.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mListNews.setNestedScrollingEnabled(false);
        mNewsAdapter = new IndexNewsAdapter(mActivity);
        mListNews.setAdapter(mNewsAdapter);

        mTextHotNews.setOnClickListener(v -> startActivity(PageNewsActivity.createIntent()));

        // No data is requested when the view is created; everything waits for this callback to
        // supply the city id.
        SelectCityDialog.cityToId(   mActivity,mActivity.getMyApplication().getmDefaultCity(), (city, cityId) -> {
            mCityId = cityId;
            getData();
        });

        return view;
    }

    /**
     * The banner is loaded without callbacks, so nothing about it is kept. Product types and hot
     * loans are filtered by mCityId and toast their failure message. The news request has no
     * failure handler, so an error just leaves that list as it was.
     */
    protected void getData() {
        mBanner.loadBanner(null,null,EConst.BANNER_LOANS);

        mActivity.getNetApi().mainTypeList(mCityId)
                .onResponse((result, call) -> {
                    mProductAdapter.setList(result.getData());
                })
                .onFailure((throwable, call) -> Toast.makeText(mActivity, throwable.getMessage(), Toast.LENGTH_LONG).show())
                .enqueue(mActivity);

        mActivity.getNetApi().hotLoans(mCityId)
                .onResponse((result, call) -> {
                    mHotLoansAdapter.setList(result.getData());
                })
                .onFailure((throwable, call) -> Toast.makeText(mActivity, throwable.getMessage(), Toast.LENGTH_LONG).show())
                .enqueue(mActivity);

        mActivity.getNetApi().getNewsList(EConst.TYPE_NEWS, null, 3)
                .onResponse((result, call) -> {
                    mNewsAdapter.setList(result.getData());
                })
                .enqueue(mActivity);
    }

    /**
     * Only news events are handled, because this screen has no question list. The first bean with
     * a matching, non-null id gets the new readers count, and the list is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadersEvent(ReadersEvent readersEvent){
        if(ReadersEvent.Type.Anew == readersEvent.getType()){
            List<NewsBean> list = mNewsAdapter.getList();
            for(NewsBean bean:list){
                if(readersEvent.getId() != null
                        &&readersEvent.getId().equals(bean.getId())){
                    bean.setReaders(readersEvent.getReaders());
                    mNewsAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
