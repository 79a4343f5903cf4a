/*
 * Robolectric tests of the main screen's home tab, of the city chosen from a location fix, and of
 * the daily sign-in, each run against a StubServer from TestSupport that is torn down after every
 * test together with the open screens. Each test opens an activity, hands waitFor a condition on
 * views filled from the server, then clicks views and checks the intents, toasts or fragments that
 * follow. The first test stops the server to check what a later start shows. The second stops and
 * restarts it to reach the retry path. CityGeocoder is a shadow installed only for the location
 * test, while newest and assertStarted are shared view and intent helpers.
 */
package anew.zhongrongsw.com;

import static anew.zhongrongsw.com.TestSupport.frame;
import static anew.zhongrongsw.com.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyApplication;
import anew.zhongrongsw.com.fragment.IndexFragment;
import anew.zhongrongsw.com.fragment.LoansFragment;
import anew.zhongrongsw.com.zhongrongsw.LoginActivity;
import anew.zhongrongsw.com.zhongrongsw.MainActivity;
import anew.zhongrongsw.com.zhongrongsw.PageBulletinActivity;
import anew.zhongrongsw.com.zhongrongsw.PageBulletinInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.PageNewsActivity;
import anew.zhongrongsw.com.zhongrongsw.PageNewsInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.PageQuestionActivity;
import anew.zhongrongsw.com.zhongrongsw.PageQuestionInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.PageSelectCityActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * JUnit runs this after each test, pass or fail, so the screens and server one test left
     * behind are handed to TestSupport before the next test begins.
     */
    @After
    public void tearDown() {
        TestSupport.closeScreens();
        TestSupport.stopServer();
    }

    @Test
    public void homeTabShowsServerContentOpensItAndKeepsItForTheNextStart() throws Exception {
        StubServer server = TestSupport.startServer();
        MainActivity main = TestSupport.open(MainActivity.class, null);
        View home = main.getSupportFragmentManager().findFragmentById(R.id.frame_mian).getView();
        RecyclerView news = home.findViewById(R.id.list_news);
        RecyclerView questions = home.findViewById(R.id.list_question);
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner_base)).getChildAt(0);
        TextView bulletin = newest(home);
        // The condition covers everything the tab fills from the server: three news rows, three
        // question rows, two banner pages and the newest bulletin title. The banner's adapter is
        // null-checked first because the pager may not have one yet.
        waitFor(() -> news.getAdapter().getItemCount() == 3 && questions.getAdapter().getItemCount() == 3
                && banner.getAdapter() != null && banner.getAdapter().getCount() == 2
                && "关于系统升级维护的公告".equals(bulletin.getText().toString()));
        // Child rows are read only after frame(), since getChildAt returns null for rows that are
        // not yet laid out.
        frame();
        assertEquals("贷款市场利率报价解读（第24期）", ((TextView) news.getChildAt(0).findViewById(R.id.text_title)).getText());
        assertEquals("如何注册成为经纪人？", ((TextView) questions.getChildAt(0).findViewById(R.id.text_title)).getText());

        // The expected link is built from server.url(), so the assertion holds whatever address
        // the stub server was given.
        banner.getChildAt(0).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.url() + "banner/1.html", link.getDataString());
        banner.getChildAt(1).performClick(); // the second banner has no link
        // getNextStartedActivity returns null when nothing was started since the last call, which
        // is how the banner without a link is checked.
        assertNull(shadowOf(main).getNextStartedActivity());
        bulletin.performClick();
        // Each assertStarted consumes the next started intent, so every click must stay paired
        // with its check in this order.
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
        // The looper is idled so the tab switch runs; afterwards LoansFragment must be visible and
        // IndexFragment hidden rather than removed.
        home.findViewById(R.id.button_loan).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof LoansFragment && f.isVisible()));
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof IndexFragment && f.isHidden()));
        // recreated, the screen gets its tabs back: one fragment a tab, the loans tab still shown
        List<Fragment> tabs = TestSupport.controller(main).recreate().get().getSupportFragmentManager().getFragments();
        // Counting by type catches a recreate that adds tab fragments again on top of the restored
        // ones, since a second IndexFragment would fail here.
        assertEquals(1, tabs.stream().filter(f -> f instanceof IndexFragment).count());
        assertEquals(1, tabs.stream().filter(f -> f instanceof LoansFragment && f.isVisible()).count());

        // the next start shows the saved content before (here: without) the server's answer
        TestSupport.stopServer();
        MainActivity next = TestSupport.open(MainActivity.class, null);
        View cached = next.getSupportFragmentManager().findFragmentById(R.id.frame_mian).getView();
        RecyclerView cachedNews = cached.findViewById(R.id.list_news);
        RecyclerView cachedQuestions = cached.findViewById(R.id.list_question);
        // There is no waitFor here: with no server running there is nothing to wait on, so the
        // content must already be in place after one frame.
        frame();
        assertEquals(3, cachedNews.getChildCount());
        assertEquals(3, cachedQuestions.getChildCount());
        ViewPager cachedBanner = (ViewPager) ((ViewGroup) cached.findViewById(R.id.banner_base)).getChildAt(0);
        assertEquals(2, cachedBanner.getAdapter().getCount());
        assertEquals("关于系统升级维护的公告", newest(cached).getText().toString());
    }

    @Test
    @Config(shadows = HomeJobsTest.CityGeocoder.class)
    public void firstFixSetsTheCityAndTheCityListReturnsAnother() throws Exception {
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // The permissions, the enabled GPS provider and the last-known fix are all set before
        // MainActivity opens, because the waitFor below expects the city derived from that fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = TestSupport.open(MainActivity.class, null);
        TextView address = main.findViewById(R.id.text_addresss);
        waitFor(() -> "北京市".equals(address.getText().toString()));

        // a failed load offers a retry
        TestSupport.stopServer();
        address.performClick();
        // The address view starts PageSelectCityActivity for a result; the same request intent is
        // used to open that screen here and later to hand its result back to main.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PageSelectCityActivity.class.getName(), request.getComponent().getClassName());
        PageSelectCityActivity select = TestSupport.open(PageSelectCityActivity.class, request);
        ListView list = select.findViewById(R.id.list_city);
        // The retry button is looked up inside the condition, because it may only appear once the
        // failed load has been handled.
        waitFor(() -> select.findViewById(R.id.button_retry) != null);
        assertEquals(View.VISIBLE, select.findViewById(R.id.layout_not_data_net).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        TestSupport.startServer();
        select.findViewById(R.id.button_retry).performClick();
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(View.GONE, select.findViewById(R.id.layout_not_data_net).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // Rows are read through the adapter's getView, so the text covers every row, including the
        // letter headers such as B and C, and not only the rows on screen.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append(' ');
        }
        assertEquals("B 北京市 C 长沙市 成都市 G 广州市 H 杭州市 N 南京市 Q 青岛市 S 上海市 深圳市 T 天津市 W 武汉市 X 厦门市 西安市 Z 郑州市 ",
                rows.toString());

        // the side bar jumps to a letter and shows it enlarged while touched
        frame();
        View side = select.findViewById(R.id.side_city);
        TextView letter = select.findViewById(R.id.text_city);
        // The side bar is treated as 27 equal bands, "#" followed by A to Z, and the centre of the
        // ninth band lies at 8.5/27 of its height; for a 270 px bar that is y = 85.
        float y = side.getHeight() * 8.5f / 27; // "#", A..H: H is the ninth
        side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("H", letter.getText().toString());
        frame();
        // After a frame the first visible row is the H header, which shows the jump scrolled the
        // list to that section.
        assertEquals("H", ((TextView) list.getChildAt(0)).getText().toString());
        side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals(View.GONE, letter.getVisibility());

        // Child 1 is the first city under the H header, 杭州市. The click must finish the screen with
        // RESULT_OK, and its result intent is passed to main through receiveResult.
        list.getChildAt(1).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("杭州市", address.getText().toString());

        // asked for a fix every 2 s, the location service reports again each interval
        MyApplication myApp = (MyApplication) app;
        // The expected count of three fits a 2000 ms interval over 5 s of looper time: one report
        // at the start and one each at 2 and 4 s.
        AtomicInteger fixes = new AtomicInteger();
        myApp.getmLocationClient().registerLocationListener(location -> fixes.incrementAndGet());
        myApp.startLocation(2000, false);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(3, fixes.get());
        // Location requests are stopped so that updates do not carry on past the test.
        myApp.stopLocation();
    }

    @Test
    public void signInThenOutThenRefusedAndLoggedOutIsOfferedTheLogin() throws Exception {
        StubServer server = TestSupport.startServer();
        MainActivity main = TestSupport.open(MainActivity.class, null);
        TextView sign = main.findViewById(R.id.text_sign);
        // While logged out, signing shows a dialog; its positive button leads to LoginActivity
        // once the looper has run.
        sign.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // After the demo login the text reads 签到, and each click flips it between 签到 and 退签 once
        // the server answers, with a toast for each change.
        TestSupport.loginDemo();
        assertEquals("签到", sign.getText().toString());
        sign.performClick();
        waitFor(() -> "退签".equals(sign.getText().toString()));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        sign.performClick();
        waitFor(() -> "签到".equals(sign.getText().toString()));
        assertEquals("退签成功", ShadowToast.getTextOfLatestToast());
        // A third click, made after signing out, is refused with a toast. The server holds two
        // sign records: type 0 for the sign-in and type 1 for the sign-out.
        sign.performClick();
        assertEquals("今天已签到了哦！", ShadowToast.getTextOfLatestToast());
        StubServer.User demo = server.user("13800138000");
        assertEquals(2, demo.signLogs.size());
        assertEquals(0, demo.signInLog.signType);
        assertEquals(1, demo.signOutLog.signType);
    }

    /**
     * The device's geocoder: every place lies in Beijing.
     */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * The arguments and maxResults are ignored, and the list holds a single Address, so the
         * locality read from the first result is the one the test waits for.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("北京市");
            return Collections.singletonList(address);
        }
    }

    /**
     * The vertical banner's item on top (the one drawn last).
     */
    private static TextView newest(View home) {
        // On an empty banner the index is -1 and getChildAt yields null, so callers read this only
        // after content has been shown.
        ViewGroup vertical = home.findViewById(R.id.vertical_banner);
        return (TextView) vertical.getChildAt(vertical.getChildCount() - 1);
    }

    /**
     * A null id skips the extra check, because the list screens are started without one; otherwise
     * the value of the first extra key is compared, whatever that key is called.
     */
    private static void assertStarted(Activity from, Class<?> target, String id) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        // the detail screens take the id as their only extra
        if (id != null) assertEquals(id, intent.getExtras().getString(intent.getExtras().keySet().iterator().next()));
    }
}
