/*
 * Drives the news, bulletin and FAQ screens under Robolectric against the server that TestSupport
 * starts, checking list paging, pull-to-refresh modes, rendered article HTML, reader counts,
 * sharing, empty and failed states, and the attributes read by three custom views. Each test opens
 * a screen, waits for its adapter or web view to fill, then follows the intent that screen started
 * into the next one through next(). The helpers keep no state between calls: pull() fakes a drag
 * gesture, html() reads the last HTML handed to the web view, and share() with assertShared()
 * drive the share dialog.
 */
package anew.zhongrongsw.com;

import static anew.zhongrongsw.com.TestSupport.frame;
import static anew.zhongrongsw.com.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import anew.zhongrongsw.com.adapter.list.PageQuestionAdapter;
import anew.zhongrongsw.com.dialog.ShareDialog;
import anew.zhongrongsw.com.widget.GradientTextView;
import anew.zhongrongsw.com.widget.MyBanner;
import anew.zhongrongsw.com.widget.MyFrameLayout;
import anew.zhongrongsw.com.widget.PullToRefreshX5WebView;
import anew.zhongrongsw.com.zhongrongsw.MainActivity;
import anew.zhongrongsw.com.zhongrongsw.PageBulletinActivity;
import anew.zhongrongsw.com.zhongrongsw.PageBulletinInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.PageNewsActivity;
import anew.zhongrongsw.com.zhongrongsw.PageNewsInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.PageQuestionActivity;
import anew.zhongrongsw.com.zhongrongsw.PageQuestionInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /**
     * Runs after every test, failed ones included, so a screen or server left open by one test
     * does not carry into the next.
     */
    @After
    public void tearDown() {
        TestSupport.closeScreens();
        TestSupport.stopServer();
    }

    /**
     * The home list must show its 3 items before the hot-news link is tapped; the same home list
     * is read again later for the reader count of its first row.
     */
    @Test
    public void newsPagesReloadAppendAndTheArticleCountsItsReaderAndShares() throws Exception {
        StubServer server = TestSupport.startServer();
        MainActivity main = TestSupport.open(MainActivity.class, null);
        RecyclerView homeNews = main.findViewById(R.id.list_news);
        waitFor(() -> homeNews.getAdapter().getItemCount() == 3);
        main.findViewById(R.id.text_hot_news).performClick();
        PageNewsActivity list = TestSupport.open(PageNewsActivity.class, next(main));
        PullToRefreshBase<RecyclerView> pull = list.findViewById(R.id.pull_refresh);
        RecyclerView rows = pull.getRefreshableView();
        // The first page holds 20 rows and both pull directions start enabled.
        waitFor(() -> rows.getAdapter().getItemCount() == 20);
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
        // Scrolling to the last of the 20 rows puts the list at its end, where a pull from the end
        // asks for the next page.
        rows.scrollToPosition(19);
        frame();
        pull(pull, false);
        // The next page adds only 4 rows (20 to 24), and the test expects pull from the end to be
        // switched off after that short page.
        waitFor(() -> rows.getAdapter().getItemCount() == 24);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
        rows.scrollToPosition(0);
        frame();
        // A pull from the start reloads the first page, so the list drops back to 20 rows and pull
        // from the end is turned back on.
        pull(pull, true);
        waitFor(() -> rows.getAdapter().getItemCount() == 20);
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

        frame();
        // Taps the first row of the reloaded list; the article HTML must carry its title,
        // category, a reader count of 120 and its body.
        rows.getChildAt(0).performClick();
        PageNewsInfoActivity info = TestSupport.open(PageNewsInfoActivity.class, next(list));
        waitFor(() -> html(info) != null);
        assertTrue(html(info).contains("<h3> 贷款市场利率报价解读（第24期）</h3>"));
        assertTrue(html(info).contains("<span>行业资讯</span>"));
        assertTrue(html(info).contains("120</span>"));
        assertTrue(html(info).contains("<p>本期贷款市场报价利率保持稳定。</p>"));
        frame();
        // The first home row now reads 121, one more than the 120 rendered in the article, so
        // opening the article counted a reader and the home list shows it.
        assertEquals("121", ((TextView) homeNews.getChildAt(0).findViewById(R.id.text_readers)).getText().toString());
        PullToRefreshX5WebView page = info.findViewById(R.id.pull_refresh);
        page.getRefreshableView().setClickable(true); // takes the touch, as a device's web view does
        // Pulling the article page down reloads it, and the fresh HTML carries the new count of
        // 121.
        pull(page, true);
        waitFor(() -> html(info).contains("121</span>"));

        ShareDialog dialog = share(info);
        // The share URL is the server's base URL plus the article id and an articlesNum value; the
        // content is the article's summary line.
        assertEquals(server.url() + "wechat/share/articlesDetail?articlesId=n24&articlesNum=2", dialog.getShareUrl());
        assertEquals("本期贷款市场报价利率保持稳定，个人消费贷款成本维持低位。", dialog.getShareContent());
        assertShared(dialog, R.id.button_friends);
    }

    @Test
    public void bulletinOpensFromItsListRendersAndSharesItsText() throws Exception {
        StubServer server = TestSupport.startServer();
        PageBulletinActivity list = TestSupport.open(PageBulletinActivity.class, null);
        PullToRefreshBase<RecyclerView> pull = list.findViewById(R.id.pull_refresh);
        RecyclerView rows = pull.getRefreshableView();
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
        frame();
        assertEquals("谨防冒充平台工作人员诈骗", ((TextView) rows.getChildAt(1).findViewById(R.id.text_title)).getText());
        // The time text of the second row is kept so the detail page can be checked to render the
        // same string.
        String time = ((TextView) rows.getChildAt(1).findViewById(R.id.text_content)).getText().toString();
        rows.getChildAt(1).performClick();
        PageBulletinInfoActivity info = TestSupport.open(PageBulletinInfoActivity.class, next(list));
        waitFor(() -> html(info) != null);
        assertTrue(time, html(info).contains(time)); // the afternoon time reads as on the page
        assertTrue(html(info).contains("<h3> 谨防冒充平台工作人员诈骗</h3>"));
        assertTrue(html(info).contains("<p>平台不会以任何理由要求借款人提前支付保证金、手续费等费用，请提高警惕。</p>"));

        ShareDialog dialog = share(info);
        assertEquals(server.url() + "wechat/share/articlesDetail?articlesId=b2&articlesNum=1", dialog.getShareUrl());
        assertEquals("平台不会以任何理由要求您提前支付费用。", dialog.getShareContent()); // the summary
        // Fifteen copies of the 17-character bold block strip down to 150 digits; setShareContent
        // is expected to drop all tags, keep the first 100 characters and add an ellipsis.
        StringBuilder longText = new StringBuilder("<p>");
        for (int i = 0; i < 15; i++) longText.append("<b>0123456789</b>");
        dialog.setShareContent(longText + "</p>");
        assertEquals(longText.toString().replaceAll("<.*?>", "").substring(0, 100) + "...", dialog.getShareContent());
        assertShared(dialog, R.id.button_wechat);
    }

    /**
     * FAQ loads 10 rows per page; after the last row is reached, a pull from the end adds the
     * final 2 (10 to 12) and pull from the end is switched off.
     */
    @Test
    public void faqPagesByTenAndTheAnswerCountsItsReaderAndShares() throws Exception {
        StubServer server = TestSupport.startServer();
        PageQuestionActivity list = TestSupport.open(PageQuestionActivity.class, null);
        PullToRefreshBase<RecyclerView> pull = list.findViewById(R.id.pull_refresh);
        RecyclerView rows = pull.getRefreshableView();
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        rows.scrollToPosition(9);
        frame();
        pull(pull, false);
        waitFor(() -> rows.getAdapter().getItemCount() == 12);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

        rows.scrollToPosition(0);
        frame();
        rows.getChildAt(0).performClick();
        PageQuestionInfoActivity info = TestSupport.open(PageQuestionInfoActivity.class, next(list));
        waitFor(() -> html(info) != null);
        assertTrue(html(info).contains("<h3> 如何注册成为经纪人？</h3>"));
        assertTrue(html(info).contains("填写用户名、手机号、短信验证码和密码即可。</p>"));
        // The reader count is read from the adapter's data rather than a row view: 231 for the
        // first question once it has been opened.
        assertEquals(231, ((PageQuestionAdapter) rows.getAdapter()).getList().get(0).getReaders());

        ShareDialog dialog = share(info);
        assertEquals(server.url() + "wechat/share/articlesDetail?articlesId=q1&articlesNum=3", dialog.getShareUrl());
        assertEquals("在登录页点击“注册”，填写用户名、手机号、短信验证码和密码即可。", dialog.getShareContent());
        assertShared(dialog, R.id.button_blog);
    }

    @Test
    public void emptyAndFailedPagesShowTheirViewsAndRetryLoads() throws Exception {
        // Clearing the server's content makes the list load zero items, which must show the
        // no-data text and hide the list, not the network-failure text.
        TestSupport.startServer().clearContent();
        PageQuestionActivity empty = TestSupport.open(PageQuestionActivity.class, null);
        waitFor(() -> empty.findViewById(R.id.layout_not_data_net).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.pull_refresh).getVisibility());
        assertTrue(isShown(empty, "暂无数据"));
        assertFalse(isShown(empty, "网络连接失败"));

        // With the server stopped, loads fail: the bulletin list shows the network-error toast and
        // the failure text, and hides its list.
        TestSupport.stopServer();
        PageBulletinActivity failed = TestSupport.open(PageBulletinActivity.class, null);
        // Waits for the retry button to exist in the view tree at all, not for a visibility
        // change.
        waitFor(() -> failed.findViewById(R.id.button_retry) != null);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertTrue(isShown(failed, "网络连接失败"));
        assertEquals(View.GONE, failed.findViewById(R.id.pull_refresh).getVisibility());
        // The article is opened straight from its intent for id n1, without a list, and must show
        // the same failure text.
        PageNewsInfoActivity article = TestSupport.open(PageNewsInfoActivity.class,
                PageNewsInfoActivity.createIntent("n1"));
        waitFor(() -> article.findViewById(R.id.button_retry) != null);
        assertTrue(isShown(article, "网络连接失败"));

        // A fresh server and a tap on retry must load the 3 bulletins, show the list again and
        // hide the no-data/failure layout.
        TestSupport.startServer();
        failed.findViewById(R.id.button_retry).performClick();
        PullToRefreshBase<RecyclerView> pull = failed.findViewById(R.id.pull_refresh);
        waitFor(() -> pull.getRefreshableView().getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, pull.getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.layout_not_data_net).getVisibility());
    }

    @Test
    public void customViewsReadTheirAttributesByIndex() {
        Activity activity = TestSupport.open(Activity.class, null);
        AttributeSet colours = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.startColor, "#FF0000").addAttribute(R.attr.endColor, "#0000FF").build();
        GradientTextView text = new GradientTextView(activity, colours);
        assertEquals(0xFFFF0000, text.getmGradientStartColor());
        assertEquals(0xFF0000FF, text.getmGradientEndColor());

        AttributeSet scale = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.consultType, "View_Width").addAttribute(R.attr.designValue, "100px").build();
        MyFrameLayout frame = new MyFrameLayout(activity, scale);
        frame.setLayoutParams(new FrameLayout.LayoutParams(50, FrameLayout.LayoutParams.WRAP_CONTENT));
        frame.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        // k = view width / design value = 3 scales only the explicit width
        assertEquals(900, frame.getMeasuredWidth());
        // Height is not scaled: it stays at the 200 AT_MOST limit rather than being multiplied by
        // k.
        assertEquals(200, frame.getMeasuredHeight());

        // built in code, the banner has its carousel as from a layout
        MyBanner banner = new MyBanner(activity);
        // An empty banner list hides the carousel view.
        banner.setmBannerBean(Collections.emptyList());
        assertEquals(View.GONE, banner.findViewById(R.id.banner_base).getVisibility());
    }

    /**
     * Taps the share button of the title bar and returns the dialog it opens.
     */
    private static ShareDialog share(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "分享", View.FIND_VIEWS_WITH_TEXT);
        // Only the first view whose text matches is tapped; with no match, get(0) throws and the
        // test fails there.
        found.get(0).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Taps the given platform button and expects the success toast and a closed dialog.
     */
    private static void assertShared(ShareDialog dialog, int platform) {
        dialog.findViewById(platform).performClick();
        // Idling the main looper runs the tasks the click posted, so the toast and the dismissal
        // are in place before the asserts.
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    /**
     * Only the first match counts; isShown() is false if it or any ancestor is not visible, so
     * text inside a GONE layout reads as not shown.
     */
    private static boolean isShown(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty() && found.get(0).isShown();
    }

    /**
     * The HTML last rendered into the screen's web view, or null.
     */
    private static String html(Activity activity) {
        // The X5 view's inner view is cast to the platform WebView to reach Robolectric's shadow,
        // which records the last loadDataWithBaseURL call; before the screen loads data there is
        // none, which is what the waits on html(...) != null rely on.
        PullToRefreshX5WebView pull = activity.findViewById(R.id.pull_refresh);
        ShadowWebView.LoadDataWithBaseURL last =
                shadowOf((android.webkit.WebView) pull.getRefreshableView().getView()).getLastLoadDataWithBaseURL();
        return last == null ? null : last.data;
    }

    /**
     * Robolectric takes the intent off its started-activity queue when returning it, so each call
     * gives the next unread start, or null.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Drags the list down (pull from start) or up (pull from end) past its loading view and lets go.
     */
    private static void pull(View view, boolean down) {
        // Starts at the view's centre and moves in 40 steps of 10 px, 400 px in all, downward for
        // a pull from the start and upward for one from the end; every event carries time 0.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 40; i++) {
            y += down ? 10 : -10;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
