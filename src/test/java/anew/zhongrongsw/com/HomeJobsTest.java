package anew.zhongrongsw.com;

import static anew.zhongrongsw.com.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anew.zhongrongsw.com.fragment.IndexFragment;
import anew.zhongrongsw.com.fragment.LoansFragment;
import anew.zhongrongsw.com.zhongrongsw.MainActivity;
import anew.zhongrongsw.com.zhongrongsw.PageBulletinActivity;
import anew.zhongrongsw.com.zhongrongsw.PageBulletinInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.PageNewsActivity;
import anew.zhongrongsw.com.zhongrongsw.PageNewsInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.PageQuestionActivity;
import anew.zhongrongsw.com.zhongrongsw.PageQuestionInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void homeTabShowsServerContentOpensItAndKeepsItForTheNextStart() throws Exception {
        TestSupport.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.getSupportFragmentManager().findFragmentById(R.id.frame_mian).getView();
        RecyclerView news = home.findViewById(R.id.list_news);
        RecyclerView questions = home.findViewById(R.id.list_question);
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner_base)).getChildAt(0);
        TextView bulletin = newest(home);
        waitFor(() -> news.getAdapter().getItemCount() == 3 && questions.getAdapter().getItemCount() == 3
                && banner.getAdapter() != null && banner.getAdapter().getCount() == 2
                && "关于系统升级维护的公告".equals(bulletin.getText().toString()));
        frame();
        assertEquals("贷款市场利率报价解读（第24期）", ((TextView) news.getChildAt(0).findViewById(R.id.text_title)).getText());
        assertEquals("如何注册成为经纪人？", ((TextView) questions.getChildAt(0).findViewById(R.id.text_title)).getText());

        bulletin.performClick();
        assertStarted(main, PageBulletinInfoActivity.class, "b1");
        news.getChildAt(0).performClick();
        assertStarted(main, PageNewsInfoActivity.class, "n24");
        questions.getChildAt(2).performClick();
        assertStarted(main, PageQuestionInfoActivity.class, "q3");
        home.findViewById(R.id.text_bulletin).performClick();
        assertStarted(main, PageBulletinActivity.class, null);
        home.findViewById(R.id.text_hot_news).performClick();
        assertStarted(main, PageNewsActivity.class, null);
        home.findViewById(R.id.text_question).performClick();
        assertStarted(main, PageQuestionActivity.class, null);
        home.findViewById(R.id.button_loan).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_mian) != null);
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof LoansFragment && f.isVisible()));
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof IndexFragment && f.isHidden()));

        // the next start shows the saved content before (here: without) the server's answer
        TestSupport.stopServer();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        View cached = next.getSupportFragmentManager().findFragmentById(R.id.frame_mian).getView();
        RecyclerView cachedNews = cached.findViewById(R.id.list_news);
        RecyclerView cachedQuestions = cached.findViewById(R.id.list_question);
        frame();
        assertEquals(3, cachedNews.getChildCount());
        assertEquals(3, cachedQuestions.getChildCount());
        ViewPager cachedBanner = (ViewPager) ((ViewGroup) cached.findViewById(R.id.banner_base)).getChildAt(0);
        assertEquals(2, cachedBanner.getAdapter().getCount());
        assertEquals("关于系统升级维护的公告", newest(cached).getText().toString());
    }

    /**
     * Lets the next frame lay the views out (well before the banners turn on).
     */
    private static void frame() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * The vertical banner's item on top (the one drawn last).
     */
    private static TextView newest(View home) {
        ViewGroup vertical = home.findViewById(R.id.vertical_banner);
        return (TextView) vertical.getChildAt(vertical.getChildCount() - 1);
    }

    private static void assertStarted(Activity from, Class<?> target, String id) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        // the detail screens take the id as their only extra
        if (id != null) assertEquals(id, intent.getExtras().getString(intent.getExtras().keySet().iterator().next()));
    }
}
