/*
 * Robolectric tests of the loan flow against a StubServer started before and stopped after each
 * test. They cover the loans tab, a category list with pull to refresh and pull for more, a loan's
 * detail page and its login gate, an application with image uploads and an order, the orders list
 * by status with the service chat, and the city, loan type and loan pickers. Several tests change
 * the server's data under its monitor to set up a case, and some stop and restart the server to
 * test failures. Shared helpers let posted work run, drag pull lists, find dialogs, pickers and
 * views by text or type, and write PNG files. MediaProvider plays the device's media provider for
 * the camera step.
 */
package anew.zhongrongsw.com;

import static anew.zhongrongsw.com.TestSupport.setText;
import static anew.zhongrongsw.com.TestSupport.text;
import static anew.zhongrongsw.com.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import anew.zhongrongsw.com.adapter.list.LoanConditionAdapter;
import anew.zhongrongsw.com.adapter.list.MeOrderAdapter;
import anew.zhongrongsw.com.adapter.list.UpdateImageAdapter;
import anew.zhongrongsw.com.app.MyApplication;
import anew.zhongrongsw.com.bean.LoanTypeInfoBean;
import anew.zhongrongsw.com.bean.OrderBean;
import anew.zhongrongsw.com.dialog.SelectCityDialog;
import anew.zhongrongsw.com.dialog.SelectLoanDialog;
import anew.zhongrongsw.com.dialog.SelectLoanTypeDialog;
import anew.zhongrongsw.com.enums.ESex;
import anew.zhongrongsw.com.fragment.LoansFragment;
import anew.zhongrongsw.com.widget.MyBanner;
import anew.zhongrongsw.com.widget.PullToRefreshRecyclerView;
import anew.zhongrongsw.com.zhongrongsw.LoansActivity;
import anew.zhongrongsw.com.zhongrongsw.LoansAuditActivity;
import anew.zhongrongsw.com.zhongrongsw.LoansListActivity;
import anew.zhongrongsw.com.zhongrongsw.LoginActivity;
import anew.zhongrongsw.com.zhongrongsw.MainActivity;
import anew.zhongrongsw.com.zhongrongsw.MeOrederActivity;
import anew.zhongrongsw.com.zhongrongsw.MeServiceActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.hyphenate.easeui.ui.EaseChatFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoanJobsTest {
    /**
     * Phone number of the demo user; server.user(DEMO_PHONE) is how tests reach that user's orders
     * on the stub server.
     */
    private static final String DEMO_PHONE = "13800138000";
    /**
     * Reassigned when a test restarts the server, so later lookups read the running instance.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
        TestSupport.stopServer();
    }

    @Test
    public void loansTabShowsCityContentAndOpensLoans() {
        // The default city is set before MainActivity opens, so the loans tab loads 深圳市's content.
        app().setmDefaultCity("深圳市");
        MainActivity main = TestSupport.open(MainActivity.class, null);
        main.findViewById(R.id.button_loan).performClick();
        settle();
        // The frame's fragment view is only a fallback; the loop replaces it with the
        // LoansFragment's view, because the manager holds more than one tab fragment.
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.frame_mian).getView();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoansFragment) tab = fragment.getView();
        }
        RecyclerView products = tab.findViewById(R.id.list_product);
        RecyclerView hot = tab.findViewById(R.id.list_hot_loans);
        RecyclerView news = tab.findViewById(R.id.list_news);
        MyBanner banner = tab.findViewById(R.id.banner);
        // The counts are those of the stub's data for this city: three product types, two hot
        // loans, three news items and two banner entries.
        waitFor(() -> products.getAdapter().getItemCount() == 3 && hot.getAdapter().getItemCount() == 2
                && news.getAdapter().getItemCount() == 3 && banner.getmBannerBean().size() == 2);
        settle();
        assertEquals("工薪贷最快当天放款", banner.getmBannerBean().get(0).getTitle());
        assertEquals(4, ((GridLayoutManager) products.getLayoutManager()).getSpanCount());

        // Child 1 is the second product type. Its icon is waited for before the click, which must
        // start LoansListActivity with MainTypeId "2".
        View product = products.getChildAt(1);
        assertEquals("抵押贷款", text(product, R.id.text_name));
        waitFor(() -> ((ImageView) product.findViewById(R.id.image_ico)).getDrawable() != null);
        product.performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(LoansListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("2", list.getStringExtra("MainTypeId"));

        View card = hot.getChildAt(1);
        assertEquals("房产抵押贷", text(card, R.id.text_title));
        // Each hot-loan card has its own attribute list. Clicking the third attribute opens the
        // card's loan, 21, and the first card opens loan 11.
        View attr = ((RecyclerView) card.findViewById(R.id.list_attrs)).getChildAt(2);
        assertEquals("最高额度", text(attr, R.id.text_title));
        assertEquals("1000万", text(attr, R.id.text_interest));
        attr.performClick();
        assertEquals("21", startedLoan(main));
        hot.getChildAt(0).performClick();
        assertEquals("11", startedLoan(main));
    }

    @Test
    public void categoryListRefreshesAndShowsNoDataWhenEmpty() {
        LoansListActivity list = TestSupport.open(LoansListActivity.class,
                LoansListActivity.createIntent("2"));
        PullToRefreshRecyclerView pull = list.findViewById(R.id.pull_refresh);
        RecyclerView loans = pull.getRefreshableView();
        // Category 2 starts with two loans, so the list allows only a pull from the start and the
        // no-data layout stays hidden.
        waitFor(() -> loans.getAdapter().getItemCount() == 2);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
        assertEquals(View.GONE, list.findViewById(R.id.layout_not_data_net).getVisibility());
        settle();
        // drag(pull, 1) pulls down; the list must report refreshing at once and, when done, still
        // hold the same two loans in order.
        drag(pull, 1);
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());
        assertEquals(2, loans.getAdapter().getItemCount());
        settle();
        assertEquals("车辆抵押贷", text(loans.getChildAt(1), R.id.text_title));

        // twenty products: the reply is the whole list, so a pull-up lists them once
        synchronized (mServer) {
            // Eighteen copies of loan 22 with ids 2x0 to 2x17 are added under the server's
            // monitor, which together with the two already there makes twenty in the category.
            for (int i = 0; i < 18; i++) {
                JsonObject copy = mServer.loans().get("22").deepCopy();
                copy.addProperty("loanID", "2x" + i);
                mServer.loans().put("2x" + i, copy);
            }
        }
        drag(pull, 1);
        waitFor(() -> loans.getAdapter().getItemCount() == 20 && !pull.isRefreshing());
        // With twenty loans the mode widens to BOTH. Scrolling to the last row lets the upward
        // drag count as pulling from the end, and the list must still hold twenty with no repeats.
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
        loans.scrollToPosition(19);
        settle();
        drag(pull, -1);
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());
        assertEquals(20, loans.getAdapter().getItemCount());

        // Category 9 has no loans, so the no-data layout shows and the pull list is hidden.
        LoansListActivity empty = TestSupport.open(LoansListActivity.class,
                LoansListActivity.createIntent("9"));
        View noData = empty.findViewById(R.id.layout_not_data_net);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.pull_refresh).getVisibility());
    }

    @Test
    public void loanDetailShowsInfoAndApplyPassesLoginGate() {
        LoansActivity detail = openLoan("21");
        assertEquals("房产抵押贷", text(detail, R.id.text_title));
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.recvcler_property)).getAdapter().getItemCount());
        String materials = text(detail, R.id.text_materials);
        // The materials text must contain 房产证 with no <p> tag left, so the markup is rendered
        // rather than shown raw; the message argument prints the text if this fails.
        assertTrue(materials, materials.contains("房产证") && !materials.contains("<p>"));
        assertTrue(text(detail, R.id.text_condition).contains("信用记录良好"));
        ImageView flow = detail.findViewById(R.id.image_process);
        waitFor(() -> flow.getDrawable() instanceof BitmapDrawable);
        // The bitmap's description must not name loan_process, the resource the placeholder image
        // uses, so the flow image came from the server.
        assertFalse(bitmapOf(flow).contains("loan_process"));

        // Applying while logged out starts LoginActivity. After logging in, a RESULT_OK keeps the
        // detail open, and a second click starts LoansAuditActivity with loan 21 as a serializable
        // extra.
        detail.findViewById(R.id.button_loan).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        TestSupport.loginDemo();
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.button_loan).performClick();
        Intent audit = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoansAuditActivity.class.getName(), audit.getComponent().getClassName());
        assertEquals("21", ((LoanTypeInfoBean) audit.getSerializableExtra("extra_loan_product")).getLoanID());

        // no flow image online: the placeholder shows
        ImageView none = openLoan("31").findViewById(R.id.image_process);
        waitFor(() -> none.getDrawable() instanceof BitmapDrawable);
        assertTrue(bitmapOf(none).contains("mipmap/loan_process"));
    }

    @Test
    public void applicationUploadsImagesOnceAndPlacesOrder() throws Exception {
        // The user logs in first so that applying goes straight to the audit screen. MediaProvider
        // is registered under MediaStore's authority so the camera step can get a content Uri.
        TestSupport.loginDemo();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        LoansActivity detail = openLoan("11");
        detail.findViewById(R.id.button_loan).performClick();
        Intent auditIntent = shadowOf(detail).getNextStartedActivity();
        LoansAuditActivity audit = TestSupport.open(LoansAuditActivity.class, auditIntent);
        View submit = audit.findViewById(R.id.button_loan);
        setText(audit, R.id.edit_name, "张三");
        audit.findViewById(R.id.radio_man).performClick();
        setText(audit, R.id.edit_address, "深圳市南山区");
        // The phone has only ten digits so that the submit is refused later with the input_phone
        // toast; with no images yet the button stays disabled.
        setText(audit, R.id.edit_phone, "1380013800");
        setText(audit, R.id.edit_money, "50000");
        settle();
        assertFalse(submit.isEnabled());
        RecyclerView conditions = audit.findViewById(R.id.recvcler_condition);
        // This list is held for the whole test. Each LoanCondition owns an image adapter whose
        // list shows what was picked and whether it has been uploaded.
        List<LoanConditionAdapter.LoanCondition> list = ((LoanConditionAdapter) conditions.getAdapter()).getList();
        View idcard = conditions.getChildAt(0);
        assertEquals("身份证", text(idcard, R.id.text_title));

        // sample images: two pages with a counter
        idcard.findViewById(R.id.button_image).performClick();
        Dialog samples = shownDialog();
        // text_count shows page/total and follows the pager's current item.
        assertEquals("1/2", text(samples.getWindow().getDecorView(), R.id.text_count));
        ((ViewPager) samples.findViewById(R.id.view_page)).setCurrentItem(1);
        assertEquals("2/2", text(samples.getWindow().getDecorView(), R.id.text_count));
        samples.findViewById(R.id.button_close).performClick();

        // gallery pick, scaled down to 1024
        slot(idcard, 0).findViewById(R.id.update_image).performClick();
        shownDialog().findViewById(R.id.button_pictrue).performClick();
        Intent pick = shadowOf(audit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 2048×1536 PNG is returned as the pick. Scaled to fit 1024 it would be 1024×768; the
        // check only requires both sides to be at most 1024.
        File picked = writeImage(new File(audit.getCacheDir(), "picked.png"), 2048, 1536);
        shadowOf(audit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle();
        UpdateImageAdapter.Images image = list.get(0).getAdapter().getList().get(0);
        assertTrue(image.getmBitmap().getWidth() <= 1024 && image.getmBitmap().getHeight() <= 1024);
        // Only one of the two conditions has an image, so submit stays disabled.
        assertFalse(submit.isEnabled());

        // the picked image previews, with the zoom buttons on its photo view
        slot(idcard, 0).findViewById(R.id.update_image).performClick();
        Dialog select = shownDialog();
        select.findViewById(R.id.button_preview).performClick();
        Dialog preview = shownDialog();
        assertEquals("1/1", text(preview.getWindow().getDecorView(), R.id.text_count));
        PhotoView photo = preview.findViewById(R.id.photo_image);
        // One zoom-in gives 1.1. Two zoom-outs must stop at the photo view's minimum scale, not
        // below it, and after another zoom-in, button_zoom brings the scale back to that minimum.
        preview.findViewById(R.id.button_zoom_in).performClick();
        assertEquals(1.1f, photo.getScale(), 0.001f);
        preview.findViewById(R.id.button_zoom_out).performClick();
        preview.findViewById(R.id.button_zoom_out).performClick();
        assertEquals(photo.getMinimumScale(), photo.getScale(), 0.001f);
        preview.findViewById(R.id.button_zoom_in).performClick();
        preview.findViewById(R.id.button_zoom).performClick();
        assertEquals(photo.getMinimumScale(), photo.getScale(), 0.001f);
        preview.cancel();
        select.cancel();

        // camera shot, deleted and taken again, on the second condition below the picked image
        View income = conditions.getChildAt(1);
        // The loop runs twice. The first shot is deleted, leaving no image and one child (the
        // empty slot) in the recycler; the second shot stays, which fills both conditions and
        // enables submit.
        for (int shot = 0; shot < 2; shot++) {
            slot(income, 0).findViewById(R.id.update_image).performClick();
            shownDialog().findViewById(R.id.button_photo_video).performClick();
            Intent camera = shadowOf(audit).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // EXTRA_OUTPUT must be a content Uri. MediaProvider.call stores the path it was given
            // in sScanned, and the 640×480 image is written there before the camera result is
            // delivered.
            assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
            writeImage(new File(MediaProvider.sScanned), 640, 480);
            shadowOf(audit).receiveResult(camera, Activity.RESULT_OK, null);
            settle();
            assertEquals(1, list.get(1).getAdapter().getList().size());
            if (shot == 0) {
                slot(income, 0).findViewById(R.id.button_delete).performClick();
                settle();
                assertEquals(0, list.get(1).getAdapter().getList().size());
                assertEquals(1, ((RecyclerView) income.findViewById(R.id.recycler_image)).getChildCount());
            }
        }
        assertTrue(submit.isEnabled());

        // The ten-digit phone makes submit show the input_phone toast and leaves the button
        // enabled; the phone is corrected next.
        submit.performClick();
        assertEquals(audit.getString(R.string.input_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());
        setText(audit, R.id.edit_phone, "13912345678");

        // the network is down: the failed uploads leave the button for a retry
        TestSupport.stopServer();
        submit.performClick();
        // The button comes back enabled once the uploads have failed, so waiting on isEnabled
        // waits for that failure.
        waitFor(submit::isEnabled);
        mServer = TestSupport.startServer();

        // the session is lost: uploads go through, the order fails
        app().setUserInfo(null);
        submit.performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(submit.isEnabled());
        // Each condition's first image must now be marked as uploaded with its URL, and the two
        // URLs differ, so each image had its own upload.
        List<String> urls = new ArrayList<>();
        for (LoanConditionAdapter.LoanCondition condition : list) {
            UpdateImageAdapter.Images uploaded = condition.getAdapter().getList().get(0);
            assertTrue(uploaded.ismIsUpdate());
            urls.add(uploaded.getmUrl());
        }
        assertNotEquals(urls.get(0), urls.get(1));

        // a retry after logging in places the order without sending the images again
        TestSupport.loginDemo();
        submit.performClick();
        waitFor(audit::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The order carries the earlier URLs under the keys idcard and income, so the images were
        // not sent again. For example, uploads ending in /7 and /8 fit an order id of 9.
        StubServer.Order order = mServer.user(DEMO_PHONE).orders.get(0);
        assertEquals(urls.get(0), order.conditions.get("idcard"));
        assertEquals(urls.get(1), order.conditions.get("income"));
        // the two uploads run side by side: no id was taken between the later one and the order
        assertEquals(Integer.parseInt(order.id) - 1, Math.max(Integer.parseInt(urls.get(0).replaceAll(".*/", "")),
                Integer.parseInt(urls.get(1).replaceAll(".*/", ""))));
        // The rest of the form arrives as entered: the name 张三 and the ordinal of ESex.Man from
        // the radio button.
        assertEquals("张三", order.loanUserName);
        assertEquals(ESex.Man.ordinal(), order.loanUserSex);
        // The audit screen finishes with RESULT_OK, and once that result is handed to the detail
        // screen, the detail finishes too.
        assertEquals(Activity.RESULT_OK, shadowOf(audit).getResultCode());
        shadowOf(detail).receiveResult(auditIntent, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void ordersListByStatusFiveAtATimeAndOpenService() {
        // Opened while logged out, the orders screen starts LoginActivity and finishes itself when
        // the login is cancelled.
        MeOrederActivity gate = TestSupport.open(MeOrederActivity.class, null);
        Intent login = shadowOf(gate).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(gate).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(gate.isFinishing());

        TestSupport.loginDemo();
        // Five orders get statuses 1, 3, 8, 2 and 4, ids s0 to s4 and order numbers ORDER0 to
        // ORDER4; the order placed next is the sixth, at index 5.
        int[] seeded = {1, 3, 8, 2, 4};
        for (int i = 0; i < seeded.length; i++) {
            StubServer.Order order = new StubServer.Order();
            order.id = "s" + i;
            order.orderId = "ORDER" + i;
            order.status = seeded[i];
            mServer.user(DEMO_PHONE).orders.add(order);
        }
        Map<String, String> images = new HashMap<>();
        images.put("idcard", "a");
        images.put("house", "b");
        AtomicReference<String> placed = new AtomicReference<>();
        // onResponse reads the sixth order's number from the server, and waitFor holds the test
        // until that callback has set placed.
        app().getNetApi().createOrder("21", "王五", 1, "广州市", "13912345678", "300000", null, images)
                .onResponse((result, call) -> placed.set(mServer.user(DEMO_PHONE).orders.get(5).orderId)).enqueue();
        waitFor(() -> placed.get() != null);

        MeOrederActivity orders = TestSupport.open(MeOrederActivity.class, null);
        ViewPager pager = orders.findViewById(R.id.view_page);
        android.support.design.widget.TabLayout tabs = orders.findViewById(R.id.tab_loyout);
        String[] titles = {"全部", "审核中", "已通过", "已放款", "已拒绝"};
        // The status tabs expect the new order under 审核中, ORDER0 (status 1) under 已通过, ORDER1
        // (status 3) under 已放款 and ORDER2 (status 8) under 已拒绝. 全部 shows the newest five, which
        // leaves ORDER0 for a pull-up.
        String[][] expected = {{placed.get(), "ORDER4", "ORDER3", "ORDER2", "ORDER1"}, {placed.get()},
                {"ORDER0"}, {"ORDER1"}, {"ORDER2"}};
        for (int tab = 0; tab < titles.length; tab++) {
            assertEquals(titles[tab], tabs.getTabAt(tab).getText());
            pager.setCurrentItem(tab, false);
            settle();
            PullToRefreshRecyclerView pull = currentPage(pager).findViewById(R.id.pull_refresh);
            MeOrderAdapter adapter = (MeOrderAdapter) pull.getRefreshableView().getAdapter();
            // A copy of tab for the lambda, which needs an effectively final variable.
            int index = tab;
            waitFor(() -> adapter.getItemCount() == expected[index].length);
            for (int i = 0; i < expected[tab].length; i++) {
                assertEquals(expected[tab][i], adapter.getList().get(i).getOrderId());
            }
            // Only 全部, with a full page of five, can load more, so only that tab allows pulling
            // both ways.
            assertEquals(tab == 0 ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
        }

        // "all": pulled up for the next five, labels and colours per status
        pager.setCurrentItem(0, false);
        settle();
        PullToRefreshRecyclerView all = currentPage(pager).findViewById(R.id.pull_refresh);
        MeOrderAdapter adapter = (MeOrderAdapter) all.getRefreshableView().getAdapter();
        all.getRefreshableView().scrollToPosition(4);
        settle();
        // Pulling up from row 4 loads the sixth order, ORDER0. Nothing is left after it, so the
        // mode narrows to pull from start.
        drag(all, -1);
        assertTrue(all.isRefreshing());
        waitFor(() -> adapter.getItemCount() == 6);
        assertEquals("ORDER0", adapter.getLastData().getOrderId());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, all.getMode());
        // Rows run newest first: the new order, then statuses 4, 2, 8, 3 and 1. Status 4 reads
        // 拒绝放款, 2 and 8 both read 已拒绝, and all three use the warning colour. A holder is bound for
        // each position because not every row is on screen.
        String[] labels = {"审核中", "拒绝放款", "已拒绝", "已拒绝", "已放款", "已通过"};
        int[] colours = {R.color.colorOrderStatusNormal, R.color.colorOrderStatusWarning, R.color.colorOrderStatusWarning,
                R.color.colorOrderStatusWarning, R.color.colorOrderStatusPass, R.color.colorOrderStatusPass};
        for (int i = 0; i < labels.length; i++) {
            MeOrderAdapter.ViewHolder holder = adapter.createViewHolder(all.getRefreshableView(), 0);
            adapter.bindViewHolder(holder, i);
            TextView status = holder.itemView.findViewById(R.id.text_status);
            assertEquals(labels[i], status.getText().toString());
            assertEquals(ContextCompat.getColor(orders, colours[i]), status.getCurrentTextColor());
        }
        OrderBean first = adapter.getList().get(0);
        assertEquals("王五", first.getLoanUserName());
        assertEquals("抵押贷款", first.getMainLoanType().getTitle());

        // onHeadset with a null view starts MeServiceActivity. The chat must show 演示用户 → admin,
        // and after a recreate exactly one EaseChatFragment is present and still shows it.
        orders.onHeadset(null);
        Intent service = shadowOf(orders).getNextStartedActivity();
        assertEquals(MeServiceActivity.class.getName(), service.getComponent().getClassName());
        MeServiceActivity chat = TestSupport.open(MeServiceActivity.class, service);
        assertNotNull(findText(chat.findViewById(R.id.frame_message), "演示用户 \u2192 admin"));
        // recreated, the screen gets its chat back, once
        MeServiceActivity again = TestSupport.controller(chat).recreate().get();
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof EaseChatFragment).count());
        assertNotNull(findText(again.findViewById(R.id.frame_message), "演示用户 \u2192 admin"));
    }

    @Test
    public void pickersLoadListsAndHandOnTheChosenEntry() {
        MainActivity host = TestSupport.open(MainActivity.class, null);
        AtomicReference<String> chosen = new AtomicReference<>();

        SelectCityDialog city = new SelectCityDialog(host);
        city.setmOnSelectListener((name, id) -> chosen.set(name + "/" + id));
        // no city served yet: a message, and the next show asks again
        ReflectionHelpers.setStaticField(SelectCityDialog.class, "mItems", null);
        JsonArray cities;
        // The cities are copied and then removed under the server's monitor so the first show
        // finds none; they are put back before the second show.
        synchronized (mServer) {
            cities = mServer.cities().deepCopy();
            while (mServer.cities().size() > 0) mServer.cities().remove(0);
        }
        city.show();
        waitFor(() -> "当前无可选城市".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (mServer) {
            mServer.cities().addAll(cities);
        }
        city.show();
        NumberPicker picker = picker();
        // The picker opens at index 7; choosing index 3 hands on 深圳市 and 440300 as name/id.
        assertEquals(7, picker.getValue());
        picker.setValue(3);
        submitPicker();
        assertEquals("深圳市/440300", chosen.get());

        // The loan types for 440300 open at index 1, and confirming hands on main type 2. The
        // loans of type 2 also open at index 1, which is loan 22.
        SelectLoanTypeDialog type = new SelectLoanTypeDialog(host, "440300");
        type.setmOnSelectListener(bean -> chosen.set(bean.getMainTypeID()));
        type.show();
        assertEquals(1, picker().getValue());
        submitPicker();
        assertEquals("2", chosen.get());

        SelectLoanDialog loan = new SelectLoanDialog(host, "2");
        loan.setmOnSelectListener(bean -> chosen.set(bean.getLoanID()));
        loan.show();
        assertEquals(1, picker().getValue());
        submitPicker();
        assertEquals("22", chosen.get());

        // a city the server does not serve has no loan types
        int pickers = ShadowDialog.getShownDialogs().size();
        new SelectLoanTypeDialog(host, "999999").show();
        waitFor(() -> "当前城市无可选贷款大类".equals(ShadowToast.getTextOfLatestToast()));
        // nor has a type without products any
        new SelectLoanDialog(host, "9").show();
        waitFor(() -> "当前无可选贷款产品".equals(ShadowToast.getTextOfLatestToast()));
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(pickers, ShadowDialog.getShownDialogs().size())) {
            assertNull(findType(dialog.getWindow().getDecorView(), NumberPicker.class));
        }
    }

    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Lets posted work, layout passes and animations run.
     */
    private static void settle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static LoansActivity openLoan(String loanId) {
        // Returns only once the property list has rows, that is, once the loan's details have
        // arrived.
        LoansActivity detail = TestSupport.open(LoansActivity.class, LoansActivity.createIntent(loanId));
        waitFor(() -> ((RecyclerView) detail.findViewById(R.id.recvcler_property)).getAdapter().getItemCount() > 0);
        return detail;
    }

    private static String bitmapOf(ImageView view) {
        // The shadow bitmap's description names where the bitmap came from, which lets tests tell
        // the mipmap/loan_process resource from a downloaded image.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription();
    }

    private static String startedLoan(Activity activity) {
        // Checks that the started screen is LoansActivity and returns its loanID extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoansActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("loanID");
    }

    private static View slot(View condition, int position) {
        // Settles first so the image recycler has laid out its slots before a child is taken by
        // position.
        settle();
        return ((RecyclerView) condition.findViewById(R.id.recycler_image)).getChildAt(position);
    }

    private static Dialog shownDialog() {
        settle();
        // The latest dialog must be showing, so a click that failed to open one fails here rather
        // than at a later step.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static NumberPicker picker() {
        // Waits for a showing dialog that holds a NumberPicker, because a picker dialog may gain
        // its picker only after its list loads.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class) != null);
        return findType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
    }

    /**
     * A finger drags the list down (1: refresh) or up (-1: more) and lets go.
     */
    private static void drag(PullToRefreshRecyclerView pull, int direction) {
        // All events share one time stamp and start from the centre. The moves go 20, 40, 60 and
        // then 400 px, and the release is at 400 px; on an 800 px list that ends at y = 800
        // pulling down or y = 0 pulling up.
        float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step : new int[]{20, 40, 60, 400}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y + direction * step, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y + direction * 400, 0));
    }

    private static void submitPicker() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Presses the button labelled 确定 in the latest dialog and checks that the dialog closed.
        findText(dialog.getWindow().getDecorView(), "确定").performClick();
        assertFalse(dialog.isShowing());
    }

    private static View findText(View root, String text) {
        // A depth-first search that returns the first visible TextView with exactly this text, or
        // null. Hidden matches are skipped, so a view left in the layout but not shown does not
        // count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.getVisibility() == View.VISIBLE) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends View> T findType(View root, Class<T> type) {
        // A depth-first search that returns the first view of the given type, the root included,
        // or null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findType(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one shown; for
            // example, a 1080 px pager on item 2 has scroll 2160, and that page's left is 2160.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    /**
     * The device's media provider: it gives a camera's output file a content Uri.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * The path handed to call, which the test reads to know where to write the camera image;
         * it is static so the test can reach it without the provider instance.
         */
        static String sScanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            sScanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static File writeImage(File file, int width, int height) throws Exception {
        // Creates the parent folders and then writes a black RGB PNG of the given size with
        // ImageIO; the file is returned so callers can pass it on.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
