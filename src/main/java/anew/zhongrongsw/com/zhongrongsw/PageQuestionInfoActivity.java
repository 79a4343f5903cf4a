/*
 * Shows one FAQ entry, looked up by the id passed in the intent, as a local HTML page inside a
 * pull-to-refresh X5 web view. onCreate sets up the web view and starts the first request, and
 * each pull from the top repeats the same request. A successful response fills the HTML template
 * with the title, update time and body, switches the empty-state layout, and posts a readers
 * event. The last loaded entry is kept in mData, which the share button later reads to fill in a
 * share dialog.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.QuestionBean;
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

import java.text.SimpleDateFormat;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public class PageQuestionInfoActivity extends MyActivity {

    /**
     * Intent extra key for the question id. It is the class's simple name, so createIntent,
     * onCreate and onRefreshView all use the same key.
     */
    private static final String PAGE_QUESTION_ID = PageQuestionInfoActivity.class.getSimpleName();

    /**
     * The activity reads this id back on every load, including refreshes.
     */
    public static AppIntent createIntent(String questionId) {
        AppIntent intent = new AppIntent(PageQuestionInfoActivity.class);
        intent.putExtra(PAGE_QUESTION_ID, questionId);
        return intent;
    }

    /**
     * Formats update times with a four-digit year, slashes between date parts and 24-hour time.
     */
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * onShareClick replaces ${server_url} and ${articlesId}. The articlesNum parameter is always
     * 3.
     */
    private static final String SHARE_URL = "${server_url}/wechat/share/articlesDetail?articlesId=${articlesId}&articlesNum=3";

    /**
     * Page template with three placeholders, ${title}, ${datetime} and ${content_text}, which
     * getDataResponse fills with String.replace. The max-width rule keeps every element, including
     * images in the body, within the screen width.
     */
    private static final String WEB_BASE_TEXT = "<!DOCTYPE html>\n" +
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
            "            max-width: 10px !important;\n" +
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
            "    <p><span>${datetime}</span></p>\n" +
            "</div>\n" +
            "<div class=\"content-laoyout\">\n" +
            "   ${content_text}</div>\n" +
            "</body>\n" +
            "</html>";

    @ViewUtil.Bind(R.id.pull_refresh)
    private PullToRefreshX5WebView mPullToRefresh;
    @ViewUtil.Bind(R.id.layout_not_data_net)
    private NotNetworkAndDataLayout mNotDataNet;

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    /**
     * Last entry received. It is null before the first response and after a response with no data,
     * and it keeps its old value when a request fails.
     */
    private QuestionBean mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_question_info);
        // Only a pull down from the top starts a refresh, which goes to onRefreshView.
        mPullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefresh.setOnRefreshListener(this::onRefreshView);

        WebSettings settings = mPullToRefresh.getRefreshableView().getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //启用 DOM 存储
        settings.setDomStorageEnabled(true);

        settings.setSupportZoom(true);
        // Fixes text zoom at 100 percent, so the user's system font size does not rescale the page
        // text.
        settings.setTextZoom(100);
        settings.setBuiltInZoomControls(false);
        // Together with overview mode, this lays the page out by its viewport meta tag and fits it
        // to the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);


        // The first load passes the activity as the progress handler. Refreshes pass null instead.
        getDataResponse(getIntent().getStringExtra(PAGE_QUESTION_ID), this);
    }

    private void onRefreshView(PullToRefreshBase<WebView> refreshView) {
        getDataResponse(getIntent().getStringExtra(PAGE_QUESTION_ID), null);
    }

    /**
     * Requests the entry and renders it. The same code serves the first load and every refresh, so
     * both share the same success and failure handling.
     */
    private void getDataResponse(String id, NetCall.OnProgress progress) {
        getNetApi().faqInfo(id).onResponse((result, call) -> {
            mData = result.getData();
            if (mData != null) {
                // Null fields become empty strings. The title is HTML-escaped, so "A<B" becomes
                // "A&lt;B", while the body goes in raw because it is HTML markup. The base URL is
                // null.
                mPullToRefresh.getRefreshableView().loadDataWithBaseURL(null, WEB_BASE_TEXT
                        .replace("${title}", mData.getTitle() == null ? "" : TextUtils.htmlEncode(mData.getTitle()))
                        .replace("${datetime}", mData.getUpdateTime() == null ? "" : DATE_FORMAT.format(mData.getUpdateTime()))
                        .replace("${content_text}", mData.getFaqBody() == null ? "" : mData.getFaqBody()), "text/html", "utf-8", null);
                mNotDataNet.setNotData(false);
                // Tells subscribers the reader count, including this view. For example, readers 41
                // is posted as 42.
                EventBus.getDefault().post(new ReadersEvent(ReadersEvent.Type.Question, mData.getId(), mData.getReaders() + 1));
            } else {
                mNotDataNet.setNotData(true);
            }
            // Runs on both branches so the pull header always stops spinning.
            mPullToRefresh.onRefreshComplete();
        }).onFailure((ex, call) -> {
            // On failure the error message is shown in a toast, refreshing stops, and the
            // no-network layout appears. mData is not cleared.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            mPullToRefresh.onRefreshComplete();
            mNotDataNet.setNotNetwork(true);
        }).enqueue(progress);
    }

    /**
     * Does nothing until an entry with a body has loaded. A null id or null server url becomes an
     * empty string, so server url S with id 7 gives
     * S/wechat/share/articlesDetail?articlesId=7&articlesNum=3.
     */
    public void onShareClick(View view) {
        if (mData != null && mData.getFaqBody() != null) {
            ShareDialog dialog = new ShareDialog(this);
            dialog.setShareTitle(mData.getTitle());
            dialog.setShareContent(mData.getFaqBody());
            dialog.setShareUrl(SHARE_URL
                    .replace("${articlesId}", mData.getId() == null ? "" : mData.getId())
                    .replace("${server_url}", getMyApplication().getmServerUrl() == null ? "" : getMyApplication().getmServerUrl()));
            dialog.show();
        }
    }

    private void getHtml(String url){
        OkHttpClient client = new OkHttpClient();

    }

}
