/*
 * Robolectric tests of app-wide behavior against a fresh stub server. They cover the update prompt
 * and download at start, push broadcasts and the launcher badge, the nightly user refresh with its
 * one-minute retry, the SDKs initialized at start and tied to login, and where crash reports are
 * sent. Debug-only logging and test answers are checked through an application subclass that marks
 * itself debuggable. `Events` records what is posted on the default `EventBus`. Server records are
 * changed while holding the server's lock.
 */
package anew.zhongrongsw.com;

import static anew.zhongrongsw.com.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyApplication;
import anew.zhongrongsw.com.bean.ImgVerifyCodeBean;
import anew.zhongrongsw.com.bean.UserInfoBean;
import anew.zhongrongsw.com.bean.VersionBean;
import anew.zhongrongsw.com.dialog.DownloadDialog;
import anew.zhongrongsw.com.enums.EEvent;
import anew.zhongrongsw.com.event.MessageEvent;
import anew.zhongrongsw.com.event.ReadersEvent;
import anew.zhongrongsw.com.network.NetInterface;
import anew.zhongrongsw.com.network.NetRetrofit;
import anew.zhongrongsw.com.network.NetTest;
import anew.zhongrongsw.com.zhongrongsw.LoadingActivity;
import anew.zhongrongsw.com.zhongrongsw.MainActivity;
import anew.zhongrongsw.com.zhongrongsw.MeMessageActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hyphenate.easeui.EaseUI;
import com.sun.net.httpserver.HttpServer;
import com.umeng.socialize.sina.helper.MD5;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppWideJobsTest {
    /**
     * The phone of the demo account that `TestSupport.loginDemo` logs into.
     */
    private static final String DEMO_PHONE = "13800138000";
    private StubServer mServer;
    private MyApplication mApp;

    @Before
    public void setUp() throws IOException {
        mServer = TestSupport.startServer();
        mApp = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
        TestSupport.stopServer();
    }

    @Test
    public void newerVersionShowsUpdateDialogAndCancelOpensMain() {
        mServer.version().addProperty("appVersion", "V1.0.10"); // newer than V1.0.4 part by part
        // The reported version is newer, so the update prompt appears instead of the main screen
        // opening.
        LoadingActivity loading = TestSupport.launchAndGrant();
        AlertDialog update = latestDialog(AlertDialog.class);
        // The prompt shows the server's `appContent` text as its message.
        assertEquals(mServer.version().get("appContent").getAsString(), text(update, android.R.id.message));
        // While the prompt is open, three seconds pass without the main screen being opened.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(loading).peekNextStartedActivity());

        // Choosing the negative button dismisses the prompt and opens the main screen.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(update.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateDownloadsWithProgressAndDeletesArchiveNotSignedLikeApp() {
        mServer.version().addProperty("appVersion", "V1.0.5");
        LoadingActivity loading = TestSupport.launchAndGrant();
        // Accepting the update replaces the prompt with the download dialog.
        latestDialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadDialog download = latestDialog(DownloadDialog.class);
        // The download is written as `dazf.apk` in the external cache directory.
        File archive = new File(loading.getExternalCacheDir(), "dazf.apk");
        // Polls until progress reads 100%, the dialog has closed and the archive has been deleted.
        waitFor(() -> "100%".equals(text(download, R.id.text_percent)) && !download.isShowing() && !archive.exists());
        assertEquals(loading.getString(R.string.updating), text(download, R.id.text_title));
        assertEquals("0M", text(download, R.id.text_size));
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.bar_progress)).getProgress());
        // neither an installer nor the main screen is opened
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(loading).peekNextStartedActivity());
    }

    @Test
    public void forcedUpdateNeverOpensMainAndFailedDownloadShowsFailedTitle() {
        mServer.version().addProperty("appVersion", "V1.0.5");
        mServer.version().addProperty("force", true);
        LoadingActivity loading = TestSupport.launchAndGrant();
        AlertDialog update = latestDialog(AlertDialog.class);
        // A forced update hides the cancel button, and back does not dismiss the prompt.
        assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        update.onBackPressed();
        assertTrue(update.isShowing());

        // With the server down, the download started by the positive button fails.
        TestSupport.stopServer();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadDialog download = latestDialog(DownloadDialog.class);
        waitFor(() -> loading.getString(R.string.update_failed).equals(text(download, R.id.text_title)));
        // Even after the failure, a forced update never opens the main screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(loading).peekNextStartedActivity());
    }

    @Test
    public void openedPushShowsMessagesAndResetsBadgeAndNewPushRaisesBadgeAndReloadsMeCount() throws InterruptedException {
        TestSupport.loginDemo();
        MainActivity main = TestSupport.openHome();
        TestSupport.meTab(main);
        // The Me tab starts with the server's single message counted.
        assertEquals("1", TestSupport.text(main, R.id.text_count));

        // Simulates the user opening a push notification of type "1".
        mApp.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"type\":\"1\"}"));
        ShadowLooper.idleMainLooper();
        // started last first: the message list over the main screen brought forward
        assertEquals(MeMessageActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        Intent front = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // The main screen is brought forward with `FLAG_ACTIVITY_CLEAR_TOP` so that screens above
        // it are cleared.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Opening the push resets the launcher badge to 0.
        assertEquals(0, lastBadgeCount());

        // Server records are edited under the server's lock, the same lock that holds back its
        // answers.
        synchronized (mServer) {
            StubServer.Message message = new StubServer.Message();
            message.id = "2";
            message.content = "新消息";
            mServer.user(DEMO_PHONE).messages.add(message);
        }
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // A custom push message of type "1" arrives while the main screen is open.
            mApp.sendBroadcast(push("cn.jpush.android.intent.MESSAGE_RECEIVED", "{\"type\":\"1\"}"));
            // The count on the Me tab is reloaded from the server and rises to 2.
            waitFor(() -> "2".equals(TestSupport.text(main, R.id.text_count)));
            // The received push raises the badge to 1.
            assertEquals(1, lastBadgeCount());
            // the Me tab asks for the count once per push
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            // Exactly one message count was posted, so the push caused one reload.
            assertEquals(Collections.singletonList(2), events.mMessageCounts);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void openedPushLaunchesAppWhenNotRunningAndServiceEventsAreNotLoggedInRelease() {
        // only the push service's own process runs
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo();
        // Only the push service's ":pushcore" process is reported, so the app counts as not
        // running.
        push.processName = mApp.getPackageName() + ":pushcore";
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(push));
        mApp.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"type\":\"1\"}"));
        ShadowLooper.idleMainLooper();
        // Only the launcher screen is started, without the message list.
        Intent launch = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertEquals(0, lastBadgeCount());

        mApp.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", "reg-1"));
        ShadowLooper.idleMainLooper();
        // In a release build, the receiver does not log the registration id.
        assertFalse(hasLog("MyReceiver", "reg-1"));
    }

    @Test
    public void userDataIsRefreshedAfterMidnightAndFailedFetchRetriedAfterMinute() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        UserInfoBean demo = TestSupport.loginDemo();
        try {
            // The nickname is changed on the server only, so a fetch is visible as the new name.
            rename("午夜昵称");
            // The time of the next local midnight.
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.add(Calendar.DAY_OF_MONTH, 1);
            // Runs the main looper up to one second before midnight; no refresh has run yet.
            ShadowLooper.idleMainLooper(midnight.getTimeInMillis() - System.currentTimeMillis() - 1000, TimeUnit.MILLISECONDS);
            assertEquals("演示用户", mApp.getUserInfo().getNickName());
            // Sixty-one minutes cover a fetch due at any point in the hour after midnight.
            ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES); // fetched in the hour after midnight
            waitFor(() -> "午夜昵称".equals(mApp.getUserInfo().getNickName()));
            // A successful refresh posts `RefreshData`.
            assertTrue(events.mEvents.contains(EEvent.RefreshData));

            // the next night the server no longer knows the session: the fetch fails, and is tried again
            rename("重试昵称");
            events.mEvents.clear();
            // An unknown token makes the next night's fetch fail.
            mApp.getmAuthBean().setToken("expired");
            ShadowLooper.shadowMainLooper().runToNextTask(); // the next night's fetch, with no time passing after it
            // Waits until the failure has scheduled its retry one minute out.
            waitFor(AppWideJobsTest::retryWaits);
            // Restoring the token lets the retry, one minute later, succeed.
            mApp.getmAuthBean().setToken(demo.getToken());
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            waitFor(() -> "重试昵称".equals(mApp.getUserInfo().getNickName()));
            assertTrue(events.mEvents.contains(EEvent.RefreshData));

            // a logout while a retry waits ends the refresh
            mApp.getmAuthBean().setToken("expired");
            ShadowLooper.shadowMainLooper().runToNextTask();
            waitFor(AppWideJobsTest::retryWaits);
            // Logging out while the retry waits ends the refresh.
            mApp.setUserInfo(null);
            // After the retry time has passed, no user is restored.
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            assertNull(mApp.getUserInfo());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void startUpServicesAreReadyAndFollowLogin() {
        TelephonyManager telephony = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
        // This device id must reach the auth data as `imei`.
        shadowOf(telephony).setDeviceId("860000000000001");
        TestSupport.launchAndGrant();
        // Serializing with Gson checks the JSON field names that the requests carry.
        JsonObject auth = new Gson().toJsonTree(mApp.getmAuthBean()).getAsJsonObject();
        assertEquals("860000000000001", auth.get("imei").getAsString());
        assertEquals("android", auth.get("os").getAsString());
        assertEquals(Build.VERSION.RELEASE, auth.get("os_version").getAsString());
        assertEquals("V1.0.4", auth.get("app_version").getAsString());

        // The Umeng configuration logged the app key it was started with.
        assertTrue(hasLog("UMConfigure", "UMENG_APP_KEY_PLACEHOLDER"));
        assertTrue(JPushInterface.isInited());
        // Push debug mode is off in a non-debuggable build.
        assertFalse(JCoreInterface.getDebugMode());
        EaseUI chat = EaseUI.getInstance();
        // Before login, chat has no profile for "hx_1".
        assertNull(chat.getUserProfileProvider().getUser("hx_1"));

        UserInfoBean demo = TestSupport.loginDemo();
        // Login signs chat in as the user's chat name and gives "hx_1" the user's nickname.
        assertEquals(demo.getHuanXinName(), chat.getCurrentUser());
        assertEquals(demo.getNickName(), chat.getUserProfileProvider().getUser("hx_1").getNickname());
        // The push alias is the MD5 hex digest of the user id.
        assertEquals(MD5.hexdigest(demo.getId()), JPushInterface.getAlias());
        // Logout clears the chat user, the push alias and the chat profile.
        mApp.setUserInfo(null);
        assertNull(chat.getCurrentUser());
        assertNull(JPushInterface.getAlias());
        assertNull(chat.getUserProfileProvider().getUser("hx_1"));
    }

    @Test
    @Config(application = NewProcessApplication.class)
    public void crashReportGoesToThisMachineNotTheAnnotationsAddress() throws IOException {
        AtomicReference<String> received = new AtomicReference<>();
        // A local collector listens on port 5984, the port the report URI must point to.
        HttpServer collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 5984), 0);
        collector.createContext("/", exchange -> {
            received.set(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            // Answers 201 with a length of -1, which means no response body.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        collector.start();
        try {
            // checked first, so that no report is ever sent elsewhere
            assertTrue(ACRA.getConfig().formUri().startsWith("http://127.0.0.1:5984/"));
            // A silent exception queues a report, and the sending service is started.
            ACRA.getErrorReporter().handleSilentException(new IllegalStateException("test crash"));
            waitFor(() -> shadowOf(mApp).peekNextStartedService() != null);
            // Robolectric records a started service without running it, so the test builds and
            // runs it here.
            Robolectric.buildService(SenderService.class, shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1);
            waitFor(() -> received.get() != null);
            // The report is sent as a PUT to the report update path.
            assertTrue(received.get().startsWith("PUT /acra-example/_design/acra-storage/_update/report/"));
        } finally {
            collector.stop(0);
        }
    }

    @Test
    @Config(application = DebugApplication.class)
    public void debugBuildLogsRequestsConsultsNetTestAndLogsPushEvents() {
        // The debuggable flag turned push debug mode on.
        assertTrue(JCoreInterface.getDebugMode());
        AtomicReference<VersionBean> version = new AtomicReference<>();
        // A real request to the stub server, used to produce request and response logs.
        mApp.getNetApi().checkAppVersion("V1.0.4").onResponse((result, call) -> version.set(result.getData())).enqueue();
        waitFor(() -> version.get() != null);
        // The logged request line includes the `auth` query parameter.
        assertTrue(hasLog("Request", "--> POST " + mServer.url() + "api/index/checkAppVersion?auth="));
        assertTrue(hasLog("Response", "<-- 200"));

        // a NetTest that knows the path answers in place of the network, which is down
        TestSupport.stopServer();
        // Logs are cleared so that the check below sees only requests made from here on.
        ShadowLog.clear();
        NetInterface answered = NetRetrofit.create(mApp.getmServerUrl(), mApp.getmAuthBean(), new NetTest() {
            @Override
            public String getTestText(String path) {
                // Both paths get the same canned reply; any other path is left to the default
                // `NetTest`.
                return "/api/index/checkAppVersion".equals(path) || "/api/sms/drawImgValidateCode".equals(path)
                        ? "{\"error_code\":0,\"data\":{\"appVersion\":\"V9.9.9\"}}" : super.getTestText(path);
            }
        });
        version.set(null);
        answered.checkAppVersion("V1.0.4").onResponse((result, call) -> version.set(result.getData())).enqueue();
        waitFor(() -> version.get() != null);
        // The answer came from the canned reply, not from the server that was stopped.
        assertEquals("V9.9.9", version.get().getAppVersion());
        AtomicReference<ImgVerifyCodeBean> code = new AtomicReference<>();
        answered.drawImgValidateCode().onResponse((result, call) -> code.set(result.getData())).enqueue(); // a form with no field
        waitFor(() -> code.get() != null);
        // No request was logged, so none went to the network.
        assertTrue(ShadowLog.getLogsForTag("Request").isEmpty());

        mApp.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", "reg-1"));
        mApp.sendBroadcast(new Intent("cn.jpush.android.intent.CONNECTION").putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
        ShadowLooper.idleMainLooper();
        // In a debug build, the receiver logs the registration id and the connection change.
        assertTrue(hasLog("MyReceiver", "reg-1"));
        assertTrue(hasLog("MyReceiver", "connected state change to true"));
    }

    /**
     * The app as a debuggable build starts: the flag is set before the app's own onCreate reads it.
     */
    public static class DebugApplication extends MyApplication {
        @Override
        public void onCreate() {
            getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            super.onCreate();
        }
    }

    /**
     * The app as it starts in a new process: ACRA keeps the first application of this JVM in a static
     * field, while a device gives each start a new process.
     */
    public static class NewProcessApplication extends MyApplication {
        @Override
        public void onCreate() {
            ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
            super.onCreate();
        }
    }

    /**
     * Records events posted on the default `EventBus` while registered.
     */
    public static class Events {
        final List<EEvent> mEvents = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            mEvents.add(event.getMsgType());
        }

        final List<Integer> mMessageCounts = new ArrayList<>();

        @Subscribe
        public void onEvent(ReadersEvent event) {
            // Only reader counts of type `Message` are kept.
            if (ReadersEvent.Type.Message == event.getType()) mMessageCounts.add(event.getReaders());
        }
    }

    /**
     * Whether the next task on the main looper is the retry of a failed fetch, a minute away.
     */
    private static boolean retryWaits() {
        // Time from now until the next task on the main looper, e.g. a retry posted 60000 ms ahead
        // gives 60000.
        long retryIn = ShadowLooper.shadowMainLooper().getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        // Allows up to a second of drift below a full minute.
        return retryIn > 59000 && retryIn <= 60000;
    }

    /**
     * The server's records are changed under its lock.
     */
    private void rename(String nickName) {
        synchronized (mServer) {
            mServer.user(DEMO_PHONE).nickName = nickName;
        }
    }

    /**
     * A custom message carries its content as the message; a notification carries it in its extras.
     */
    private static Intent push(String action, String content) {
        return new Intent(action).putExtra(action.endsWith("MESSAGE_RECEIVED") ? "cn.jpush.android.MESSAGE" : "cn.jpush.android.EXTRA", content);
    }

    /**
     * Searches newest first, so the most recent badge broadcast wins; returns -1 if none was sent.
     */
    private int lastBadgeCount() {
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    /**
     * True if any log line under the tag contains the text.
     */
    private static boolean hasLog(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) return true;
        }
        return false;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T latestDialog(Class<T> type) {
        // The dialog may appear after a background reply, so the test polls for the type.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()));
        return (T) ShadowDialog.getLatestDialog();
    }
}
