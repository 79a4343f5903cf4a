/*
 * Shows one news article. It fetches the article by the id carried in the intent, fills the HTML
 * template with the article's fields, and loads the result into a pull-to-refresh X5 WebView.
 * onCreate configures the WebView and makes the first request, and pulling down repeats the same
 * request. A successful load keeps the article in mData, which the share button later reads, and
 * posts a ReadersEvent with the read count plus one. A failure shows a toast and the no-network
 * layout.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.NewsBean;
import anew.zhongrongsw.com.dialog.ShareDialog;
import anew.zhongrongsw.com.event.ReadersEvent;
import anew.zhongrongsw.com.network.NetCall;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.widget.NotNetworkAndDataLayout;
import anew.zhongrongsw.com.widget.PullToRefreshX5WebView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.media.UMImage;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 新闻详情Activity
 * </p>
 */
public class PageNewsInfoActivity extends MyActivity {

    // Intent Key
    private static final String PAGE_NEWS_ID = PageBulletinInfoActivity.class.getSimpleName();

    // 分享链接模版
    private static final String SHARE_URL = "${server_url}/wechat/share/articlesDetail?articlesId=${articlesId}&articlesNum=2";

    // 正文模版
    private static final String WEB_BASE_TEXT =
            "<!DOCTYPE html>\n" +
                    "<html lang=\"en\">\n" +
                    "<head>\n" +
                    "    <meta charset=\"UTF-8\">\n" +
                    "    <meta name=\"viewport\"\n" +
                    "          content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no\">\n" +
                    "\n" +
                    "    <style type=\"text/css\">\n" +
                    "        * {\n" +
                    "            max-width:100% !important;\n" +
                    "        }\n" +
                    "\n" +
                    "        body {\n" +
                    "            background: #f6f9fb !important;\n" +
                    "        }\n" +
                    "\n" +
                    "        .title-layout {\n" +
                    "            margin-top: 10px !important;\n" +
                    "            background: #ffffff !important;\n" +
                    "            padding: 8px 15px 0 15px !important;\n" +
                    "        }\n" +
                    "\n" +
                    "        .title-layout h3 {\n" +
                    "            font-size: 15px !important;\n" +
                    "            color: #444252 !important;\n" +
                    "            line-height: 23px !important;\n" +
                    "        }\n" +
                    "\n" +
                    "        .title-layout p {\n" +
                    "            font-size: 10px !important;\n" +
                    "            color: #8d8e91 !important;\n" +
                    "            line-height: 10px !important;\n" +
                    "            padding-top: 4px !important;\n" +
                    "            padding-bottom: 8px !important;\n" +
                    "            border-bottom: #eeeeee 1px solid !important;\n" +
                    "        }\n" +
                    "\n" +
                    "        .title-layout p span {\n" +
                    "            padding-right: 30px !important;\n" +
                    "        }\n" +
                    "\n" +
                    "        .title-layout p img {\n" +
                    "            width: 15px !important;\n" +
                    "            max-height: 10px !important;\n" +
                    "            padding-right: 5px !important;\n" +
                    "        }\n" +
                    "\n" +
                    "        .content-laoyout {\n" +
                    "            padding: 15px !important;\n" +
                    "            background: #ffffff;\n" +
                    "        }\n" +
                    "\n" +
                    "        .content-laoyout iframe {\n" +
                    "            border: none;\n" +
                    "            width: 100%;\n" +
                    "        }\n" +
                    "    </style>\n" +
                    "    <title>Title</title>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "<div class=\"title-layout\">\n" +
                    "    <h3> ${title}</h3>\n" +
                    "    <p><span>${type}</span>       <span><img src=\"file:///android_res/mipmap/currency_watch_number.png\">${readers}</span>       <span>${datetime}</span>    </p>\n" +
                    "</div>\n" +
                    "<div class=\"content-laoyout\">\n" +
                    "    ${content_text}\n" +
                    "</div>\n" +
                    "</body>\n" +
                    "</html>";

    // 日期格式
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");

    // WebView
    @ViewUtil.Bind(R.id.pull_refresh)
    private PullToRefreshX5WebView mPullToRefresh;
    // 无网络，无数据布局
    @ViewUtil.Bind(R.id.layout_not_data_net)
    private NotNetworkAndDataLayout mNotDataNet;

    // 新闻详情
    private NewsBean mData;


    /**
     * The id is stored under PAGE_NEWS_ID. onCreate and every refresh read it back with that
     * same key.
     */
    public static AppIntent createIntent(String id) {
        AppIntent intent = new AppIntent(PageNewsInfoActivity.class);
        intent.putExtra(PAGE_NEWS_ID, id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is added before super.onCreate and setContentView, so hardware acceleration is
        // already set on the window when the WebView layout is attached.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        super.onCreate(savedInstanceState);

        // 设置Content View
        setContentView(R.layout.activity_page_news_info);

        // 设置WebView
        mPullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The mode set above is PULL_FROM_START, so the only gesture is pull-down, and it reloads
        // the same article.
        mPullToRefresh.setOnRefreshListener(this::onRefreshView);
        // The custom client keeps tapped links inside this WebView (see shouldOverrideUrlLoading
        // below).
        mPullToRefresh.getRefreshableView().setWebViewClient(mWebViewClient);
        WebSettings settings = mPullToRefresh.getRefreshableView().getSettings();
        // 是否支持缩放
        settings.setSupportZoom(true);
        // 设置字体编码
        settings.setDefaultTextEncodingName("UTF-8");
        // 是否使用内置的缩放机制
        settings.setBuiltInZoomControls(false);
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 此方法用于获取/设置webView中文本的缩放百分比,单位是百分比
        settings.setTextZoom(100);
        // 自适应屏幕
        settings.setUseWideViewPort(true);
        // With a wide viewport and overview mode, the page is laid out at its viewport width and
        // fitted to the screen; the template's viewport meta sets that width to the device width
        // and fixes the scale at 1.0.
        settings.setLoadWithOverviewMode(true);
        // The content block is filled with markup from the server, so any scripts in that markup
        // run only because JavaScript is enabled here.
        settings.setJavaScriptEnabled(true);
        // 是否开启WebView DOM存储API功能
        settings.setDomStorageEnabled(true);

        // The first load passes the activity as the progress callback, while pull-down refreshes
        // pass null.
        getDataResponse(getIntent().getStringExtra(PAGE_NEWS_ID), PageNewsInfoActivity.this);
    }


    // 获取数据源
    private void getDataResponse(String id, NetCall.OnProgress progress) {
        getNetApi()
                .getNewsInfo(id)
                .onResponse((response, call) -> {
                    // mData is overwritten on every response, including with null, and a null
                    // value also makes onShareClick do nothing.
                    mData = response.getData();
                    if (mData != null) {
                        mPullToRefresh.getRefreshableView().loadDataWithBaseURL(
                                null,
                                WEB_BASE_TEXT.replace("${title}", mData.getTitle() == null ? "" : TextUtils.htmlEncode(mData.getTitle()))
                                        .replace("${datetime}", mData.getUpdateTime() == null ? "" : DATE_FORMAT.format(mData.getUpdateTime()))
                                        .replace("${type}", mData.getSourceName() == null ? "" : TextUtils.htmlEncode(mData.getSourceName()))
                                        .replace("${readers}", String.valueOf(mData.getReaders()))
                                        .replace("${content_text}", mData.getContent() == null ? "" : mData.getContent()),
                                "text/html",
                                "utf-8",
                                null
                        );

                        mNotDataNet.setNotData(false);
                        // The event carries getReaders() + 1 (for example, 41 becomes 42) with
                        // type Anew; PageQuestionActivity reacts only to the Question type, so its
                        // list ignores this event.
                        EventBus.getDefault()
                                .post(new ReadersEvent(ReadersEvent.Type.Anew, mData.getId(), mData.getReaders() + 1));
                    } else {
                        // Without data, only the no-data layout changes, and the WebView keeps
                        // whatever it last loaded.
                        mNotDataNet.setNotData(true);
                    }
                    // Called in both branches so the pull header is always released after a
                    // response.
                    mPullToRefresh.onRefreshComplete();
                })
                .onFailure((e, call) -> {
                    Toast.makeText(PageNewsInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    mPullToRefresh.onRefreshComplete();
                    mNotDataNet.setNotNetwork(true);
                })
                .enqueue(progress);
    }


    // 设置WebViewClient
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is loaded in this same WebView, and returning true marks the navigation as
            // handled, so tapped links stay in this activity.
            view.loadUrl(url);
            return true;
        }
    };


    // PullToRefreshView刷新
    private void onRefreshView(PullToRefreshBase<WebView> refreshView) {
        // The article id is read back from the intent on every refresh, and null is passed as the
        // progress callback.
        getDataResponse(getIntent().getStringExtra(PAGE_NEWS_ID), null);
    }

    @SuppressWarnings("unused")
    public void onShareClick(View v) {
        // 两个条件都达到才生成分享弹出框
        if (mData != null && mData.getRoundup() != null) {
            ShareDialog dialog = new ShareDialog(PageNewsInfoActivity.this);
            // The title becomes the share title, and the roundup checked above becomes the share
            // text.
            dialog.setShareTitle(mData.getTitle());
            dialog.setShareContent(mData.getRoundup());
            // articlesId is substituted first and server_url second; a null id or a null server
            // URL leaves an empty string in its place.
            dialog.setShareUrl(SHARE_URL.replace("${articlesId}", mData.getId() == null ? "" : mData.getId())
                    .replace("${server_url}", getMyApplication().getmServerUrl() == null ? "" : getMyApplication().getmServerUrl()));
            // The share image is built from the article's image URL.
            dialog.setImage(new UMImage(PageNewsInfoActivity.this, mData.getImgUrl()));
            dialog.show();
        }
    }

}
