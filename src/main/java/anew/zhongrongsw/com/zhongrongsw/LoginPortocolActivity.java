/*
 * Shows the user agreement. On creation it turns off zooming in the web view and requests the
 * agreement document. It then renders the returned HTML content in place, or shows the error
 * message in a toast if the request fails.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ViewUtil;

public class LoginPortocolActivity extends MyActivity {

    public static AppIntent createIntent() {
        return new AppIntent(LoginPortocolActivity.class);
    }

    @ViewUtil.Bind(R.id.web_View)
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_portocol);
        WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        getData();
    }

    /**
     * Called once from onCreate, after the view is bound. The request is queued against this
     * activity, and the returned content string is loaded as UTF-8 HTML with no base URL.
     */
    private void getData() {
        getNetApi().protocolDoc()
                .onResponse((data, call) -> {
                    mWebView.loadDataWithBaseURL(null, data.getData().getContent(), "text/html", "UTF-8", null);
                })
                .onFailure((e, call) -> {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                })
                .enqueue(this);
    }
}
