package anew.zhongrongsw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyApplication;
import anew.zhongrongsw.com.bean.UserInfoBean;
import anew.zhongrongsw.com.fragment.MeFragment;
import anew.zhongrongsw.com.zhongrongsw.LoadingActivity;
import anew.zhongrongsw.com.zhongrongsw.MainActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Helpers the tests share: the server, screens, waiting for the app's asynchronous replies on the
 * main looper, and reading and typing text.
 */
public final class TestSupport {
    private static StubServer sServer;
    private static final List<ActivityController<?>> sOpened = new ArrayList<>();

    private TestSupport() {
    }

    /**
     * Starts a fresh stand-in server on the port the manifest names, in place of the last one.
     */
    public static StubServer startServer() throws IOException {
        stopServer();
        sServer = StubServer.start(18080);
        return sServer;
    }

    public static void stopServer() {
        if (sServer != null) sServer.stop();
        sServer = null;
    }

    /**
     * Builds a screen and shows it, as the system starts an activity.
     */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        sOpened.add(controller);
        return controller.get();
    }

    /**
     * The controller of a screen that open built, to take it on through its life: paused and
     * resumed, or recreated as a configuration change does.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> controller : sOpened) {
            if (controller.get() == activity) return (ActivityController<T>) controller;
        }
        throw new AssertionError("not opened: " + activity);
    }

    /**
     * Starts at the launcher screen and grants what it asks for, as the device's user would.
     */
    public static LoadingActivity launchAndGrant() {
        LoadingActivity loading = open(LoadingActivity.class, null);
        ShadowActivity shadow = shadowOf(loading);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotNull(request);
        shadow.getNextStartedActivity(); // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        loading.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        ShadowLooper.idleMainLooper();
        return loading;
    }

    /**
     * Destroys the screens that open built: the EventBus outlives a test, so they must unregister.
     */
    public static void closeScreens() {
        for (ActivityController<?> controller : sOpened) controller.destroy();
        sOpened.clear();
    }

    /**
     * The next activity that the screen started, checked to be of the given class.
     */
    public static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Logs the server's seeded demo user in through the app's own login call, as a finished
     * login screen leaves the app.
     */
    public static UserInfoBean loginDemo() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        AtomicReference<UserInfoBean> user = new AtomicReference<>();
        app.getNetApi().login(null, "demo", "demo123", null, null, null, null, null)
                .onResponse((result, call) -> user.set(result.getData()))
                .onFailure((e, call) -> fail(e.getMessage())).enqueue();
        waitFor(() -> user.get() != null);
        app.setUserInfo(user.get());
        return user.get();
    }

    /**
     * Opens the home screen for a logged-in user, and waits for the auto-login that its first
     * location report starts with the saved token: its reply replaces the user and has the screens
     * check the login again.
     */
    public static MainActivity openHome() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        UserInfoBean loggedIn = app.getUserInfo();
        MainActivity main = open(MainActivity.class, null);
        await(() -> app.getUserInfo() != loggedIn && !app.ismIsAutoLogining());
        return main;
    }

    /**
     * Switches the home screen to the Me tab and returns its view once the tab's own requests have
     * been answered: the user's info replaces the cached user, and the unread count shows (the
     * demo user has an unread message).
     */
    public static View meTab(MainActivity main) {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        UserInfoBean cached = app.getUserInfo();
        main.findViewById(R.id.button_my).performClick();
        await(() -> meFragment(main) != null && app.getUserInfo() != cached
                && meFragment(main).getView().findViewById(R.id.text_count).getVisibility() == View.VISIBLE);
        return meFragment(main).getView();
    }

    private static Fragment meFragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment && fragment.isVisible()) return fragment;
        }
        return null;
    }

    /**
     * Waits as waitFor does, while the main looper's clock runs on, so sounds end and delayed work
     * runs.
     */
    public static void await(BooleanSupplier condition) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /**
     * Lets the next frame lay the views out.
     */
    public static void frame() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static void setText(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /**
     * Runs the main looper until the condition holds; replies of the network arrive there.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
