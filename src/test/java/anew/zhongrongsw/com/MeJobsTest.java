/*
 * Drives the Me tab and the screens it opens under Robolectric against a StubServer: each test
 * changes the server-side user record, works the screens, then checks what they show and what the
 * server stored. Each test logs the demo user in through home() and waits with await for the app's
 * asynchronous replies. setUp registers the test on the default EventBus so that its two
 * subscribers record every unread-count reply in mCounts and snapshot the user held at each
 * RefreshUserBaseInfo. Tests wait on the size of mCounts to know how many count requests have
 * finished. pickPicture, pull, swipeLeft and touch imitate gallery choices and finger gestures.
 */
package anew.zhongrongsw.com;

import static anew.zhongrongsw.com.TestSupport.await;
import static anew.zhongrongsw.com.TestSupport.meTab;
import static anew.zhongrongsw.com.TestSupport.open;
import static anew.zhongrongsw.com.TestSupport.started;
import static anew.zhongrongsw.com.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyApplication;
import anew.zhongrongsw.com.bean.UserInfoBean;
import anew.zhongrongsw.com.dialog.ShareDialog;
import anew.zhongrongsw.com.enums.EEvent;
import anew.zhongrongsw.com.event.MessageEvent;
import anew.zhongrongsw.com.event.ReadersEvent;
import anew.zhongrongsw.com.widget.PullToRefreshRecyclerView;
import anew.zhongrongsw.com.widget.UpdateImageView;
import anew.zhongrongsw.com.zhongrongsw.LoginPortocolActivity;
import anew.zhongrongsw.com.zhongrongsw.MainActivity;
import anew.zhongrongsw.com.zhongrongsw.MeClipImageActivity;
import anew.zhongrongsw.com.zhongrongsw.MeEnterpriseActivity;
import anew.zhongrongsw.com.zhongrongsw.MeFeedbackActivity;
import anew.zhongrongsw.com.zhongrongsw.MeIdentityActivity;
import anew.zhongrongsw.com.zhongrongsw.MeInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.MeMessageActivity;
import anew.zhongrongsw.com.zhongrongsw.MeRefundRemindActivity;
import anew.zhongrongsw.com.zhongrongsw.MeSettingActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * The personal jobs of the Me tab: profile, identity, enterprise, messages, reminders, settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    /**
     * The phone number whose server-side user record setUp fetches into mUser.
     */
    private static final String PHONE = "13800138000";

    /**
     * Holds the picture files that pickPicture writes; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private StubServer mServer;
    /**
     * The record the server answers from: fields set before or during a test change later replies,
     * and the asserts read it back to see what a submit stored.
     */
    private StubServer.User mUser;
    private MyApplication mApp;
    /**
     * The unread counts that the app's count replies posted, in the order they landed: one entry
     * a reply, so a test can wait for the reply of each count request it starts.
     */
    private final List<Integer> mCounts = new ArrayList<>();
    /**
     * The user that the app held when RefreshUserBaseInfo was last posted.
     */
    private UserInfoBean mUserAtRefresh;

    @Before
    public void setUp() throws IOException {
        mServer = TestSupport.startServer();
        mUser = mServer.user(PHONE);
        mApp = (MyApplication) RuntimeEnvironment.getApplication();
        // Registration comes after mApp is set because onMessageEvent reads mApp; without it
        // neither subscriber runs and no wait on mCounts is ever met.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregisters first so that events posted while screens close do not reach this test's
        // fields.
        EventBus.getDefault().unregister(this);
        TestSupport.closeScreens();
        TestSupport.stopServer();
    }

    @Test
    public void meTabShowsUserBadgeReloadsSharesAndGatesAuthInAuditOrPassed() {
        // A head image URL makes the tab load a picture, which the await below waits for; authName
        // 0 and authCompany 1 set up the two entry states checked at the end.
        mUser.headImgUrl = mServer.url() + "img/head.png";
        mUser.authName = 0;
        mUser.authCompany = 1;
        MainActivity main = home();
        View me = meTab(main);
        TextView name = me.findViewById(R.id.text_name), count = me.findViewById(R.id.text_count);
        ImageView head = me.findViewById(R.id.image_head);
        await(() -> head.getDrawable() != null);
        assertEquals("演示用户", name.getText().toString());
        assertEquals(main.getString(R.string.brokers) + "JJ0001", text(me, R.id.text_broker_number));
        assertEquals("1", count.getText().toString());

        mUser.nickName = "小王";
        // Posting RefreshUserBaseInfo reloads both the user info and the unread count, so the wait
        // needs the new name and a second count reply after the one from opening the tab.
        EventBus.getDefault().post(new MessageEvent(EEvent.RefreshUserBaseInfo));
        await(() -> "小王".equals(name.getText().toString()) && mCounts.size() == 2);
        // Marking message 0 read leaves no unread, so the third count reply hides the badge rather
        // than showing 0, while the name set above stays.
        mUser.messages.get(0).status = 1;
        EventBus.getDefault().post(new MessageEvent(EEvent.UpdateMsgCount));
        await(() -> mCounts.size() == 3);
        assertEquals(View.GONE, count.getVisibility());
        assertEquals("小王", name.getText().toString());

        me.findViewById(R.id.text_share).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The share URL joins the app's server URL with the demo user's invited code and member
        // id.
        assertEquals(mApp.getmServerUrl() + "/wechat/share/personal?invitedCode=DEMO01&memId=1", share.getShareUrl());

        // With authName 0 the identity entry shows not_auth_for, and with authCompany 1 the
        // enterprise entry shows not_auth_pass; neither starts a screen, as the assertNull
        // confirms.
        me.findViewById(R.id.text_identity).performClick();
        assertEquals(main.getString(R.string.not_auth_for), ShadowToast.getTextOfLatestToast());
        me.findViewById(R.id.text_enterprise).performClick();
        assertEquals(main.getString(R.string.not_auth_pass), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void profileCropsNewHeadAndSavesIt() throws IOException {
        MainActivity main = home();
        View me = meTab(main);
        me.findViewById(R.id.layout_user_info).performClick();
        MeInfoActivity info = open(MeInfoActivity.class, started(main, MeInfoActivity.class));
        EditText nickName = info.findViewById(R.id.edit_nickname), broker = info.findViewById(R.id.edit_broker_number);
        assertEquals("演示用户", nickName.getText().toString());
        assertEquals("JJ0001", broker.getText().toString());
        assertFalse(broker.isEnabled());
        assertEquals("DEMO01", text(info, R.id.text_invitation_code));

        // pickPicture returns a 400x300 picture, yet the head shown after the crop is 750x750.
        pickPicture(info, info.findViewById(R.id.image_head));
        Intent clipIntent = started(info, MeClipImageActivity.class);
        MeClipImageActivity clip = open(MeClipImageActivity.class, clipIntent);
        clip.onSaveClick(null);
        // Robolectric does not deliver a finished activity's result to its starter, so the clip
        // screen's result code is passed back by hand with receiveResult.
        shadowOf(info).receiveResult(clipIntent, shadowOf(clip).getResultCode(), null);
        Bitmap head = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.image_head)).getDrawable()).getBitmap();
        assertEquals(750, head.getWidth());
        assertEquals(750, head.getHeight());

        // A name made only of a space is refused, so the check runs on trimmed text.
        nickName.setText(" ");
        info.onSaveClick(null);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        nickName.setText("小王");
        info.onSaveClick(null);
        // The screen finishes only once the save has succeeded; by then the server holds the new
        // name and a head uploaded under files/.
        await(info::isFinishing);
        assertEquals("小王", mUser.nickName);
        assertTrue(mUser.headImgUrl.startsWith(mServer.url() + "files/"));
        // the save's RefreshUserBaseInfo reloads the tab's user info and count
        await(() -> mApp.getUserInfo() != mUserAtRefresh && mCounts.size() == 2);
        // The wait above is met once the app holds a different user object from the one it held at
        // the refresh, meaning a reload has landed, so the tab name can be read.
        assertEquals("小王", text(me, R.id.text_name));
    }

    @Test
    public void identityChecksIdCardAndSidesThenUploadsAndSubmits() throws IOException {
        MainActivity main = home();
        meTab(main).findViewById(R.id.text_identity).performClick();
        MeIdentityActivity identity = open(MeIdentityActivity.class, started(main, MeIdentityActivity.class));
        ((EditText) identity.findViewById(R.id.edit_real_name)).setText("张三");
        EditText idCard = identity.findViewById(R.id.edit_idcard);
        // These digits fail the app's id check with input_idcard, while the same number ending in
        // X passes it.
        idCard.setText("110105194912310021");
        identity.onSubmit(null);
        assertEquals(identity.getString(R.string.input_idcard), ShadowToast.getTextOfLatestToast());
        idCard.setText("11010519491231002X");
        identity.onSubmit(null);
        // Once the number is valid, the next rule asks for the front picture.
        assertEquals(identity.getString(R.string.update_idcard_front), ShadowToast.getTextOfLatestToast());

        // Only the front and back pictures are given, so the hand-held picture fields stay null on
        // the server.
        pickPicture(identity, identity.findViewById(R.id.image_front));
        pickPicture(identity, identity.findViewById(R.id.image_versa));
        identity.onSubmit(null);
        await(identity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // authName is 0 both in the server record and in the app's user after the submit.
        assertEquals(0, mUser.authName);
        assertEquals("11010519491231002X", mUser.idCard);
        assertTrue(mUser.idCardImg2.startsWith(mServer.url() + "files/"));
        assertNull(mUser.idCardImg3);
        assertEquals(0, mApp.getUserInfo().getAuthName());

        // sent again without new pictures, the stored hand-held pictures stay
        mUser.idCardImg3 = mServer.url() + "files/h3";
        mUser.idCardImg4 = mServer.url() + "files/h4";
        // loginDemo runs again before the second screen opens, so the app's user reflects the
        // record changed just above.
        TestSupport.loginDemo();
        MeIdentityActivity again = open(MeIdentityActivity.class, MeIdentityActivity.createIntent());
        // Submitting with no new pictures must leave idCardImg3 and idCardImg4 as stored.
        again.onSubmit(null);
        await(again::isFinishing);
        assertEquals(mServer.url() + "files/h3", mUser.idCardImg3);
        assertEquals(mServer.url() + "files/h4", mUser.idCardImg4);
    }

    @Test
    public void enterpriseNeedsBadgeThenUploadsAndShowsItAgain() throws IOException {
        MainActivity main = home();
        meTab(main).findViewById(R.id.text_enterprise).performClick();
        MeEnterpriseActivity enterprise = open(MeEnterpriseActivity.class, started(main, MeEnterpriseActivity.class));
        ((EditText) enterprise.findViewById(R.id.edit_company)).setText("示例科技");
        ((EditText) enterprise.findViewById(R.id.edit_department)).setText("市场部");
        // Company and department alone are refused until a badge picture is chosen.
        enterprise.onSubmit(null);
        assertEquals(enterprise.getString(R.string.update_badge_image), ShadowToast.getTextOfLatestToast());

        pickPicture(enterprise, enterprise.findViewById(R.id.image_badge));
        enterprise.onSubmit(null);
        await(enterprise::isFinishing);
        assertEquals("市场部", mUser.deptName);
        assertTrue(mUser.workCardUrl.startsWith(mServer.url() + "files/"));
        // authCompany becomes 0 in the app's user after the submit.
        assertEquals(0, mApp.getUserInfo().getAuthCompany());

        // A fresh screen is filled from the saved record: the company text at once, and the badge
        // once its download lands in getmImg.
        MeEnterpriseActivity again = open(MeEnterpriseActivity.class, MeEnterpriseActivity.createIntent());
        assertEquals("示例科技", text(again, R.id.edit_company));
        UpdateImageView badge = again.findViewById(R.id.image_badge);
        await(() -> badge.getmImg() != null);
    }

    @Test
    public void messagesPageFromOneMarkReadDeleteBySwipeAndShowNoData() {
        // Messages m2 to m26 plus the record's existing unread message make 26 unread, split by
        // the page size of 20 into 20 and 6.
        for (int i = 2; i <= 26; i++) {
            StubServer.Message message = new StubServer.Message();
            message.id = "m" + i;
            message.content = "消息" + i;
            mUser.messages.add(message);
        }
        MainActivity main = home();
        TextView badge = meTab(main).findViewById(R.id.text_count);
        assertEquals("26", badge.getText().toString());
        main.findViewById(R.id.button_msg).performClick();
        MeMessageActivity messages = open(MeMessageActivity.class, started(main, MeMessageActivity.class));
        PullToRefreshRecyclerView pull = messages.findViewById(R.id.pull_refresh_message);
        RecyclerView list = pull.getRefreshableView();
        // each page read marks its messages read, and the tab's count reloads
        await(() -> list.getAdapter().getItemCount() == 20 && mCounts.size() == 2);
        // 26 minus the 20 read on page 1 leaves 6, and m26, the last added, is listed first.
        assertEquals("6", badge.getText().toString());
        assertEquals("消息26", text(row(list, 0), R.id.text_content));

        // Pulling up loads page 2, the last 6 messages, and reads them; the third count reply is 0
        // and the badge hides, and row 24 holds m2, the oldest added.
        pull(pull, true);
        await(() -> list.getAdapter().getItemCount() == 26 && mCounts.size() == 3);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals("消息2", text(row(list, 24), R.id.text_content));

        // Swiping row 0, which holds m26, removes it from the list and sets that message's status
        // to -1 on the server; m26 sits at index 25 after the record's first message.
        swipeLeft(list, 0);
        await(() -> list.getAdapter().getItemCount() == 25);
        assertEquals(-1, mUser.messages.get(25).status);

        // a new message of 15:30:05: pull-down lists page 1 as it is, times read 24-hour
        StubServer.Message newest = new StubServer.Message();
        newest.id = "m27";
        newest.content = "消息27";
        // A local-time calendar, so the expected text matches in whatever time zone the test runs.
        newest.sendTime = new GregorianCalendar(2019, Calendar.JULY, 2, 15, 30, 5).getTimeInMillis();
        mUser.messages.add(newest);
        // Pulling down reloads page 1 only, so 20 rows show and a fourth count reply arrives.
        pull(pull, false);
        await(() -> list.getAdapter().getItemCount() == 20 && mCounts.size() == 4);
        assertEquals("消息27", text(row(list, 0), R.id.text_content));
        assertEquals("2019/07/02 15:30:05", text(row(list, 0), R.id.text_date));

        // With no messages at all, the no-data layout shows and the list is hidden.
        mUser.messages.clear();
        pull(pull, false);
        View noData = messages.findViewById(R.id.layout_not_data_net);
        await(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pull.getVisibility());
    }

    @Test
    public void refundRemindersShowRowsBadgeAndNextPageOnPullUp() {
        // The 24 added records all have status 2; with the record's own record that makes 25, so
        // page 1 holds 20 and page 2 holds the last 5.
        for (int i = 2; i <= 25; i++) {
            StubServer.Record record = new StubServer.Record();
            record.id = "r" + i;
            record.status = 2;
            mUser.records.add(record);
        }
        MainActivity main = home();
        meTab(main).findViewById(R.id.layout_refund_remind).performClick();
        MeRefundRemindActivity remind = open(MeRefundRemindActivity.class, started(main, MeRefundRemindActivity.class));
        PullToRefreshRecyclerView pull = remind.findViewById(R.id.pull_refresh);
        RecyclerView list = pull.getRefreshableView();
        await(() -> list.getAdapter().getItemCount() == 20);
        View first = row(list, 0);
        assertEquals("工薪贷(3/12)", text(first, R.id.text_title));
        assertEquals("50000", text(first, R.id.text_money));
        assertEquals("张三", text(first, R.id.text_name));
        // The expected date uses the same pattern in the JVM's time zone, so the check holds in
        // any zone.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(1556640000000L)), text(first, R.id.text_date));
        assertEquals("未到期", text(first, R.id.text_status));
        // The unread-message badge shows on this screen too.
        assertEquals("1", text(remind, R.id.text_count));
        assertEquals(View.VISIBLE, remind.findViewById(R.id.text_count).getVisibility());

        pull(pull, true);
        await(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("已还款", text(row(list, 24), R.id.text_status));
        // Pulling down goes back to page 1 alone, 20 rows.
        pull(pull, false);
        await(() -> list.getAdapter().getItemCount() == 20);

        remind.onMessageCountClick(null);
        // started is used here only for its check on the next screen launched.
        started(remind, MeMessageActivity.class);
    }

    @Test
    public void settingsShowVersionSendFeedbackAndProtocol() {
        MainActivity main = home();
        meTab(main).findViewById(R.id.button_setting).performClick();
        MeSettingActivity setting = open(MeSettingActivity.class, started(main, MeSettingActivity.class));
        assertEquals("V1.0.4", text(setting, R.id.text_version));

        setting.onFeedback(null);
        MeFeedbackActivity feedback = open(MeFeedbackActivity.class, started(setting, MeFeedbackActivity.class));
        EditText edit = feedback.findViewById(R.id.edit_feedback);
        edit.setText("   ");
        // The counter counts raw characters, so 3 spaces give 3/200, while submit refuses the
        // blank text.
        assertEquals("3/200", text(feedback, R.id.text_count));
        feedback.onSubmit(null);
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        edit.setText("希望增加更多产品");
        feedback.onSubmit(null);
        await(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.submit_succeed), ShadowToast.getTextOfLatestToast());

        setting.onProtocol(null);
        LoginPortocolActivity protocol = open(LoginPortocolActivity.class, started(setting, LoginPortocolActivity.class));
        WebView web = protocol.findViewById(R.id.web_View);
        // The protocol text is loaded with loadDataWithBaseURL, so the shadow's last such call
        // holds its HTML.
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户服务协议"));
    }

    /**
     * Logs the demo user in and opens the home screen.
     */
    private MainActivity home() {
        TestSupport.loginDemo();
        return TestSupport.openHome();
    }

    @Subscribe
    public void onReadersEvent(ReadersEvent event) {
        // Only Message-type counts are kept, one entry per reply in posting order; EventBus's
        // default mode runs this on the posting thread.
        if (ReadersEvent.Type.Message == event.getType()) mCounts.add(event.getReaders());
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // The snapshot is taken when the event is posted, before any reload replaces the app's
        // user, so a different object seen later marks a finished reload.
        if (EEvent.RefreshUserBaseInfo == event.getMsgType()) mUserAtRefresh = mApp.getUserInfo();
    }


    /**
     * Taps the picture view, chooses the gallery, and has the gallery return a picture file.
     */
    private void pickPicture(Activity activity, View target) throws IOException {
        // assertTrue requires a click listener; the click opens a chooser dialog whose picture
        // button starts an ACTION_PICK for result.
        assertTrue(target.performClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_pictrue).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 400x300 PNG is written so the app can decode it, and its file URI comes back as
        // the gallery's RESULT_OK data.
        File file = mFolder.newFile();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView binds holders only for rows on screen, so it scrolls first and waits for
        // layout to create the holder.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Drags the list past its end (up) or its start (down) and lets go, as a finger would.
     */
    private static void pull(PullToRefreshRecyclerView view, boolean up) {
        // Shows the last row for up or the first for down, so the list sits at the edge the pull
        // works from.
        row(view.getRefreshableView(), up ? view.getRefreshableView().getAdapter().getItemCount() - 1 : 0);
        // Up moves y from 300 to 0, 300 px upward in all; down moves y from 50 to 400, 350 px
        // downward, both at x 100.
        float[] path = up ? new float[]{300, 280, 270, 0} : new float[]{50, 70, 80, 400};
        // Every event shares one downTime so the view reads them as a single gesture.
        long time = SystemClock.uptimeMillis();
        touch(view, time, MotionEvent.ACTION_DOWN, 100, path[0]);
        for (int i = 1; i < path.length; i++) touch(view, time, MotionEvent.ACTION_MOVE, 100, path[i]);
        touch(view, time, MotionEvent.ACTION_UP, 100, path[path.length - 1]);
    }

    /**
     * Swipes the row at this position to the left, as a finger would.
     */
    private static void swipeLeft(RecyclerView list, int position) {
        View item = row(list, position);
        // y is the row's vertical middle, so each event lands on that row.
        float y = item.getTop() + item.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        touch(list, time, MotionEvent.ACTION_DOWN, 280, y);
        // The moves run x = 260, 220, 180, 140, 100, 60, 20, seven steps of 40 px, which with the
        // down at 280 makes 260 px to the left.
        for (float x = 260; x >= 20; x -= 40) touch(list, time, MotionEvent.ACTION_MOVE, x, y);
        touch(list, time, MotionEvent.ACTION_UP, 20, y);
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // The event time is the current clock, while downTime stays the gesture's start; meta
        // state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Idling 16 ms, about one frame, runs queued main-thread work so the view reacts before
        // the next event.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }
}
