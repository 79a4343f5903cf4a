/*
 * Home-screen fragment that shows a banner, a vertical bulletin ticker, short news and question
 * lists, a city label and a sign-in/sign-out button. onCreateView binds views, wires clicks and
 * adapters and starts location. It then calls readCache, which fills the adapters from a Cache
 * object stored under "inedx_cache", and getData, which requests fresh data. Each response
 * replaces one Cache field, updates its adapter and rewrites the whole file. EventBus subscribers
 * set the city from the first located city and patch reader counts in the lists. The sign label is
 * derived from the user's sign logs in showSign, on every onStart and after each successful sign
 * request.
 */
package anew.zhongrongsw.com.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import anew.zhongrongsw.com.adapter.list.IndexBannerAdapter;
import anew.zhongrongsw.com.adapter.list.IndexNewsAdapter;
import anew.zhongrongsw.com.adapter.list.IndexQuestionAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.app.MyApplication;
import anew.zhongrongsw.com.app.MyFragment;
import anew.zhongrongsw.com.bean.BannerBean;
import anew.zhongrongsw.com.bean.NewsBean;
import anew.zhongrongsw.com.bean.QuestionBean;
import anew.zhongrongsw.com.bean.SignLogBean;
import anew.zhongrongsw.com.bean.UserInfoBean;
import anew.zhongrongsw.com.enums.EConst;
import anew.zhongrongsw.com.event.LocationEvent;
import anew.zhongrongsw.com.event.ReadersEvent;
import anew.zhongrongsw.com.other.RecyclerViewDivider;
import anew.zhongrongsw.com.util.FileUtils;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.widget.MyBanner;
import anew.zhongrongsw.com.zhongrongsw.LoginActivity;
import anew.zhongrongsw.com.zhongrongsw.MainActivity;
import anew.zhongrongsw.com.zhongrongsw.PageBulletinActivity;
import anew.zhongrongsw.com.zhongrongsw.PageNewsActivity;
import anew.zhongrongsw.com.zhongrongsw.PageQuestionActivity;
import anew.zhongrongsw.com.zhongrongsw.PageSelectCityActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.baidu.location.BDLocation;
import com.taobao.library.VerticalBannerView;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndexFragment extends MyFragment {

    private static final String TAG = IndexFragment.class.getSimpleName();
    /**
     * Request code for the city picker; onActivityResult only reacts to this code.
     */
    private static final int REQUEST_SELECT_CITY = 1;

    /**
     * The arguments Bundle is empty, so the fragment carries no configuration and all of its state
     * comes from the host activity and the network.
     */
    public static IndexFragment newInstance() {
        Bundle args = new Bundle();

        IndexFragment fragment = new IndexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onCreateView by casting the host activity. Every other method dereferences it, so
     * none of them may run before onCreateView.
     */
    private MyActivity mActivity;

    // 轮播
    private IndexBannerAdapter mBannerAdapter;
    private IndexNewsAdapter mNewsAdapter;
    private IndexQuestionAdapter mQuestionAdapter;

    @ViewUtil.Bind(R.id.text_addresss)
    private TextView mTextAddress;

    @ViewUtil.Bind(R.id.text_sign)
    private TextView mTextSign;

    @ViewUtil.Bind(R.id.text_bulletin)
    private TextView mTextBulletin;

    @ViewUtil.Bind(R.id.text_question)
    private TextView mTextQuestion;

    @ViewUtil.Bind(R.id.text_hot_news)
    private TextView mTextHotNews;

    @ViewUtil.Bind(R.id.button_loan)
    private Button mButtonLoan;

    @ViewUtil.Bind(R.id.banner)
    private MyBanner mBanner;

    @ViewUtil.Bind(R.id.vertical_banner)
    private VerticalBannerView mVerticalBanner;

    @ViewUtil.Bind(R.id.list_news)
    private RecyclerView mListNews;

    @ViewUtil.Bind(R.id.list_question)
    private RecyclerView mListQuestion;

    /**
     * Null until readCache finds a stored object, or until getData creates an empty one. The
     * network callbacks fill its fields one by one, and saveCache persists the object as it
     * stands.
     */
    private Cache mCache;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_index, container, false);
        // The @Bind fields are used immediately below, so binding has to happen before any
        // listener or adapter is set.
        ViewUtil.initBindView(this, view);
        mActivity = (MyActivity) getActivity();

        mTextSign.setOnClickListener(v -> {
            onTextSign();
        });
        mTextBulletin.setOnClickListener(v -> startActivity(PageBulletinActivity.createIntent()));

        mTextQuestion.setOnClickListener(v -> startActivity(PageQuestionActivity.createIntent()));

        mTextHotNews.setOnClickListener(v -> startActivity(PageNewsActivity.createIntent()));

        // The loan button only does something when the host is a MainActivity; under any other
        // MyActivity the click is ignored.
        mButtonLoan.setOnClickListener(v -> {
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).selectLoan();
            }
        });

        mTextAddress.setOnClickListener(v -> {
            startActivityForResult(PageSelectCityActivity.createIntent(), REQUEST_SELECT_CITY);
        });

        // One divider drawable is shared by both the news list and the question list.
        Drawable lineDrawable = ContextCompat.getDrawable(mActivity, R.drawable.line_news_list);
        mListNews.addItemDecoration(new RecyclerViewDivider(0, lineDrawable));
        mListNews.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListNews.setNestedScrollingEnabled(false);
        mNewsAdapter = new IndexNewsAdapter(mActivity);
        mListNews.setAdapter(mNewsAdapter);

        mListQuestion.addItemDecoration(new RecyclerViewDivider(0, lineDrawable));
        mListQuestion.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListQuestion.setNestedScrollingEnabled(false);
        mQuestionAdapter = new IndexQuestionAdapter(mActivity);
        mListQuestion.setAdapter(mQuestionAdapter);

        mBannerAdapter = new IndexBannerAdapter(mActivity);
        mVerticalBanner.setAdapter(mBannerAdapter);
        // The ticker is started only after its adapter is attached, so it has something to cycle
        // once data arrives.
        mVerticalBanner.start();

        mActivity.getMyApplication().startLocation(0, false);

        // readCache must come before getData. getData checks whether mCache is still null to
        // choose the context it passes to enqueue, and the cached lists are shown first and then
        // overwritten by the network results.
        readCache();
        getData();

        return view;
    }


    /**
     * A logged-out user gets a dialog that offers the login screen. If both logs exist the user
     * only gets a toast. Otherwise a sign-in or sign-out request is sent with the last known
     * position.
     */
    private void onTextSign() {
        MyApplication myApplication = mActivity.getMyApplication();

        if (myApplication.getUserInfo() == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("提示");
            builder.setMessage("您尚未登录，请登录");
            builder.setNegativeButton("取消", (dialog, which)
                    -> dialog.dismiss());
            builder.setPositiveButton("确定", (dialog, which) ->
                    mActivity.startActivity(LoginActivity.createIntent()));

            builder.create().show();
            return;
        }

        // With both a sign-in and a sign-out log present, nothing is sent. The toast reuses the
        // current label text, so it names whichever action the label shows.
        if (myApplication.getUserInfo().getSignInLog() != null && myApplication.getUserInfo().getSignOutLog() != null) {
            Toast.makeText(mActivity, "今天已" + mTextSign.getText() + "了哦！", Toast.LENGTH_SHORT).show();
            return;
        }

        // The last known location may be null, for example when no fix has been obtained yet; both
        // coordinates are then sent as null.
        BDLocation bdLocation = myApplication.getmLocationClient().getLastKnownLocation();

        final SignLogBean bean = new SignLogBean();
        // The action is chosen by comparing the label text. If it shows the mian_sing string, the
        // request is SIGN_TYPE_SIGN; any other text makes it SIGN_TYPE_UN_SIGN.
        bean.setSignType(mTextSign.getText().equals(getString(R.string.mian_sing)) ? EConst.SIGN_TYPE_SIGN : EConst.SIGN_TYPE_UN_SIGN);
        bean.setLongitude(bdLocation == null ? null : bdLocation.getLongitude());
        bean.setLatitude(bdLocation == null ? null : bdLocation.getLatitude());
        // This local timestamp, not a server time, is what showSign later compares to decide which
        // log came last.
        bean.setLoginTime(new Date());

        mActivity.getNetApi().sign(bean.getSignType(), bean.getLongitude(), bean.getLatitude())
                .onResponse((result, call) -> {
                    UserInfoBean userInfoBean = mActivity.getMyApplication().getUserInfo();
                    if (bean.getSignType() == EConst.SIGN_TYPE_SIGN) {
                        userInfoBean.setSignInLog(bean);
                        Toast.makeText(mActivity, "签到成功", Toast.LENGTH_SHORT).show();
                    } else {
                        userInfoBean.setSignOutLog(bean);
                        Toast.makeText(mActivity, "退签成功", Toast.LENGTH_SHORT).show();
                    }

                    showSign(userInfoBean);
                })
                .onFailure((throwable, call) -> {
                    Toast.makeText(mActivity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                })
                .enqueue(mActivity);
    }

    /**
     * A cast or read failure is only logged, which leaves whatever was shown before. A null result
     * means no cache file, and getData will then create a fresh Cache.
     */
    private void readCache() {
        try {
            mCache = (Cache) FileUtils.readObject(mActivity, "inedx_cache");
            if (mCache == null) {
                return;
            }

            // Each section is applied only if present, because the file can be saved after just
            // some of the responses have arrived.
            if (mCache.mBanner != null) {
                mBanner.setmBannerBean(mCache.mBanner);
            }

            if (mCache.mBulletin != null) {
                mBannerAdapter.setData(mCache.mBulletin);
            }

            if (mCache.mNews != null) {
                mNewsAdapter.setList(mCache.mNews);
            }

            if (mCache.mQuestion != null) {
                mQuestionAdapter.setList(mCache.mQuestion);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void getData() {
        // The context stays null whenever a cache was loaded, so the activity is passed to the
        // three enqueue calls only on a first load with nothing cached.
        MyActivity context = null;
        if (mCache == null) {
            mCache = new Cache();
            context = mActivity;
        }

        // The loaded banner list is stored into the cache.
        mBanner.loadBanner(null, banners -> {
            mCache.mBanner = banners;
            saveCache();
        }, EConst.BANNER_HOME);

        // Every callback below writes into the shared mCache and saves it, so one full load
        // rewrites the cache file up to four times. The last response to arrive produces the final
        // file.
        mActivity.getNetApi().getNewsList(EConst.TYPE_BULLETUN, null, 1)
                .onResponse((result, call) -> {
                    mCache.mBulletin = result.getData();
                    mBannerAdapter.setData(result.getData());
                    saveCache();
                })
                .enqueue(context);

        mActivity.getNetApi().getNewsList(EConst.TYPE_NEWS, null, 3)
                .onResponse((result, call) -> {
                    mCache.mNews = result.getData();
                    mNewsAdapter.setList(result.getData());
                    saveCache();
                })
                .enqueue(context);

        mActivity.getNetApi().getQuestionList(null, 3)
                .onResponse((result, call) -> {
                    mCache.mQuestion = result.getData();
                    mQuestionAdapter.setList(result.getData());
                    saveCache();
                })
                .enqueue(context);
    }

    /**
     * Writes the whole Cache object under the same key that readCache reads.
     */
    private void saveCache() {
        FileUtils.saveObject(mActivity, mCache, "inedx_cache");
    }

    /**
     * Only the first usable fix sets the city. The location must be non-null with a non-empty city
     * name, and no default city may exist yet. For example, once the user has picked a city in the
     * selector, later fixes leave it untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationEvent locationEvent) {
        MyApplication myApplication = mActivity.getMyApplication();

        if (locationEvent.getBdLocation() != null
                && !TextUtils.isEmpty(locationEvent.getBdLocation().getCity())
                && myApplication.getmDefaultCity() == null) {
            myApplication.setmDefaultCity(locationEvent.getBdLocation().getCity());
            mTextAddress.setText(myApplication.getmDefaultCity());
        }
    }

    /**
     * The list matching the event type is scanned for the first bean with the same id. That bean's
     * readers count is replaced and the whole list is redrawn. A null id matches nothing, and
     * other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadersEvent(ReadersEvent readersEvent) {
        if (ReadersEvent.Type.Anew == readersEvent.getType()) {
            List<NewsBean> list = mNewsAdapter.getList();
            for (NewsBean bean : list) {
                if (readersEvent.getId() != null
                        && readersEvent.getId().equals(bean.getId())) {
                    bean.setReaders(readersEvent.getReaders());
                    mNewsAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if (ReadersEvent.Type.Question == readersEvent.getType()) {
            List<QuestionBean> list = mQuestionAdapter.getList();
            for (QuestionBean bean : list) {
                if (readersEvent.getId() != null
                        && readersEvent.getId().equals(bean.getId())) {
                    bean.setReaders(readersEvent.getReaders());
                    mQuestionAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the city picker is handled. Its "result_city" extra
        // overwrites the default city, even one set earlier from location.
        if (REQUEST_SELECT_CITY == requestCode && Activity.RESULT_OK == resultCode) {
            mActivity.getMyApplication().setmDefaultCity(data.getStringExtra("result_city"));
            mTextAddress.setText(mActivity.getMyApplication().getmDefaultCity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing on every start makes the label follow login state, for instance after
        // returning from LoginActivity.
        onRefreshData();
    }

    /**
     * A logged-out user always sees the sign-in label. Otherwise the label is worked out from the
     * stored logs.
     */
    @Override
    public void onRefreshData() {
        if (mActivity.getMyApplication().getUserInfo() == null) {
            mTextSign.setText(R.string.mian_sing);
        } else {
            showSign(mActivity.getMyApplication().getUserInfo());
        }
    }

    /**
     * With no sign-in log the label offers sign-in, and with a sign-in but no sign-out it offers
     * sign-out. With both, the timestamps decide: sign-in at 09:00 and sign-out at 18:00 gives
     * 09:00 < 18:00, so it offers sign-in again. Equal times or a later sign-in offer sign-out.
     */
    private void showSign(UserInfoBean userInfoBean) {
        if (userInfoBean.getSignInLog() == null) {
            mTextSign.setText(R.string.mian_sing);
        } else {

            if (userInfoBean.getSignOutLog() == null) {
                mTextSign.setText(R.string.mian_un_sign);
            } else {
                if (userInfoBean.getSignInLog().getLoginTime().getTime()
                        < userInfoBean.getSignOutLog().getLoginTime().getTime()) {
                    mTextSign.setText(R.string.mian_sing);
                } else {
                    mTextSign.setText(R.string.mian_un_sign);
                }
            }
        }
    }

    /**
     * Snapshot of the four home-screen lists, persisted through FileUtils. Any field may be null
     * when its response never arrived before a save, so readCache null-checks each one.
     */
    public static class Cache implements Serializable {
        public List<BannerBean> mBanner;
        public List<NewsBean> mBulletin;
        public List<NewsBean> mNews;
        public List<QuestionBean> mQuestion;
    }
}
