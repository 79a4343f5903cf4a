/*
 * Fetches one bulletin by the id passed in the launch intent and renders it in a pull-to-refresh
 * X5 WebView. getDataResponse fills the HTML template WEB_BASE_TEXT with the title, formatted
 * update time and content, then loads the result as a string; pull-down repeats the same request.
 * The response's NewsBean is kept in mData, which onShareClick reads to fill a ShareDialog. The
 * no-data and no-network views reflect a missing item or a failed call.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.NewsBean;
import anew.zhongrongsw.com.dialog.ShareDialog;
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

/**
 * 公告详情
 */
public class PageBulletinInfoActivity extends MyActivity {
    /**
     * Extra key is the class's simple name; createIntent writes it and both loads in this activity
     * read it.
     */
    private static final String PAGE_BULLETIN_ID = PageBulletinInfoActivity.class.getSimpleName();

    public static AppIntent createIntent(String id) {
        AppIntent intent = new AppIntent(PageBulletinInfoActivity.class);
        intent.putExtra(PAGE_BULLETIN_ID, id);
        return intent;
    }

    /**
     * Formats the update time with the year first, slashes between date parts and a 24-hour clock.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    @ViewUtil.Bind(R.id.pull_refresh)
    private PullToRefreshX5WebView mPullToRefresh;

    @ViewUtil.Bind(R.id.layout_not_data_net)
    private NotNetworkAndDataLayout mNotDataNet;

    /**
     * Set from every successful response, including one whose data is null, and read by
     * onShareClick.
     */
    private NewsBean mData;
    /**
     * Share link template; onShareClick replaces its two placeholders with the article id and the
     * application's server URL, turning a null value into an empty string.
     */
    private static final String SHARE_URL = "${server_url}/wechat/share/articlesDetail?articlesId=${articlesId}&articlesNum=1";

    /**
     * Page template: the CSS caps every element's width at the page width and styles a title block
     * and a content block. ${title}, ${datetime} and ${content_text} are replaced in
     * getDataResponse, and the content is inserted as raw HTML.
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
            "    ${content_text}\n" +
            "</div>\n" +
            "</body>\n" +
            "</html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is added to the window before super.onCreate and setContentView, so it is in
        // place before any view is attached.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_bulletin_info);

        // Only pull-down is offered, since a single item has nothing to page.
        mPullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefresh.setOnRefreshListener(this::onRefreshView);
        WebSettings webSettings = mPullToRefresh.getRefreshableView().getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        // X5 webView
        webSettings.setSupportZoom(true);
        // Text zoom is pinned at 100 percent so the template's pixel font sizes render as written.
        webSettings.setTextZoom(100);
        webSettings.setBuiltInZoomControls(false);
        // Wide viewport with overview mode lets the template's viewport meta tag size the page to
        // the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);


        // The id is null if the intent lacks the extra; it is passed to getNewsInfo unchanged.
        getDataResponse(getIntent().getStringExtra(PAGE_BULLETIN_ID), this);
    }

    /**
     * Pull-down handler: reloads the same id from the intent, with a null progress argument.
     */
    private void onRefreshView(PullToRefreshBase<WebView> refreshView) {
        getDataResponse(getIntent().getStringExtra(PAGE_BULLETIN_ID), null);
    }

    /**
     * On success a non-null NewsBean is rendered, each null field becoming an empty string before
     * substitution so no placeholder text or null shows; null data shows the no-data view instead.
     * The refresh spinner is stopped on every outcome.
     */
    private void getDataResponse(String id, NetCall.OnProgress progress) {
        getNetApi().getNewsInfo(id)
                .onResponse((result, call) -> {
                    mData = result.getData();
                    if (mData != null) {
                        // A null base URL with UTF-8 encoding loads the filled template directly
                        // from the string.
                        mPullToRefresh.getRefreshableView()
                                .loadDataWithBaseURL(null,
                                        WEB_BASE_TEXT
                                                .replace("${title}", mData.getTitle() == null ? "" : mData.getTitle())
                                                .replace("${datetime}", mData.getUpdateTime() == null ? "" : DATE_FORMAT.format(mData.getUpdateTime()))
                                                .replace("${content_text}", mData.getContent() == null ? "" : mData.getContent()),
                                        "text/html", "utf-8", null);
                        this.mNotDataNet.setNotData(false);
                    } else {
                        this.mNotDataNet.setNotData(true);
                    }
                    mPullToRefresh.onRefreshComplete();
                })
                .onFailure((e, call) -> {
                    // Failure shows the error text and the no-network view, leaving any page
                    // already rendered in the WebView.
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    mPullToRefresh.onRefreshComplete();
                    this.mNotDataNet.setNotNetwork(true);
                })
                .enqueue(progress);
    }

    public void onShareClick(View view) {
        // Sharing needs a loaded bulletin with a non-null roundup, which becomes the share text;
        // otherwise the click does nothing.
        if (mData != null && mData.getRoundup() != null) {
            ShareDialog dialog = new ShareDialog(this);
            dialog.setShareTitle(mData.getTitle());
            dialog.setShareContent(mData.getRoundup());
            // The article id is substituted before the server URL; each null value becomes an
            // empty string.
            dialog.setShareUrl(SHARE_URL
                    .replace("${articlesId}", mData.getId() == null ? "" : mData.getId())
                    .replace("${server_url}", getMyApplication().getmServerUrl() == null ? "" : getMyApplication().getmServerUrl()));

            dialog.show();
        }
    }

   private WebViewClient mWebViewClient = new WebViewClient() {
       @Override
       public boolean shouldOverrideUrlLoading(WebView view, String s) {
          view.loadUrl(s);
          return true;
       }
   };
private void getHtml(String html){
    OkHttpClient httpClient = new OkHttpClient();
}

}
