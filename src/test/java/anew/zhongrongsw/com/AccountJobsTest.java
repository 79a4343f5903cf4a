/*
 * Robolectric tests that drive the account screens against a stub server, which each test starts
 * fresh. The tests cover registration, password login, login with a saved token after a location
 * fix, password reset, phone change, binding a third-party account, and logout. They check three
 * kinds of state: the user held by `MyApplication`, the `user_token` and `user_info` preferences,
 * and the records the server keeps per phone. Buttons are found by their visible label with a tree
 * search of the window. After each activity finishes, its result is fed back to the screen that
 * started it.
 */
package anew.zhongrongsw.com;

import static anew.zhongrongsw.com.TestSupport.open;
import static anew.zhongrongsw.com.TestSupport.setText;
import static anew.zhongrongsw.com.TestSupport.started;
import static anew.zhongrongsw.com.TestSupport.text;
import static anew.zhongrongsw.com.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyApplication;
import anew.zhongrongsw.com.bean.UserInfoBean;
import anew.zhongrongsw.com.zhongrongsw.LoginActivity;
import anew.zhongrongsw.com.zhongrongsw.LoginBindUserActivity;
import anew.zhongrongsw.com.zhongrongsw.LoginPassActivity;
import anew.zhongrongsw.com.zhongrongsw.LoginPhoneActivity;
import anew.zhongrongsw.com.zhongrongsw.LoginPortocolActivity;
import anew.zhongrongsw.com.zhongrongsw.LoginRegisterActivity;
import anew.zhongrongsw.com.zhongrongsw.MainActivity;
import anew.zhongrongsw.com.zhongrongsw.MeSettingActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.umeng.socialize.UMShareAPI;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The phone of the account that logs in as "demo"/"demo123" on the stub server.
     */
    private static final String DEMO_PHONE = "13800138000";

    private StubServer mServer;
    private MyApplication mApp;

    @Before
    public void setUp() throws Exception {
        // Kept so tests can read the SMS codes and user records the server holds.
        mServer = TestSupport.startServer();
        mApp = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Screens close before the server stops. The third-party account id is cleared so it does
        // not carry over into later tests.
        TestSupport.closeScreens();
        UMShareAPI.setAccountId(null);
        TestSupport.stopServer();
    }

    @Test
    public void registerFromLoginStoresUserAndFinishesLogin() {
        LoginActivity login = open(LoginActivity.class, null);
        // Fails with the label as its message if no clickable view shows this text.
        click(login, "注册新用户");
        // The intent is kept so its result can later be delivered back to the login screen.
        Intent registerIntent = started(login, LoginRegisterActivity.class);
        LoginRegisterActivity register = open(LoginRegisterActivity.class, registerIntent);
        setText(register, R.id.edit_user_name, "newbie");
        setText(register, R.id.edit_phone, "13900000001");
        TextView getCode = register.findViewById(R.id.button_get_verify_code);
        click(register, "获取验证码");
        // The code request is answered off the main thread, so the test polls for the countdown to
        // start at 60.
        waitFor(() -> "60秒后重发".contentEquals(getCode.getText()));
        assertFalse(getCode.isEnabled());
        // Advancing the main looper one second ticks the countdown from 60 to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重发", getCode.getText().toString());

        click(register, "《用户协议》");
        // The agreement screen is opened from the intent that the register screen started.
        LoginPortocolActivity protocol = open(LoginPortocolActivity.class, started(register, LoginPortocolActivity.class));
        WebView web = protocol.findViewById(R.id.web_View);
        // The agreement text arrives asynchronously and is loaded into the `WebView` through
        // `loadDataWithBaseURL`.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户服务协议"));

        // Uses the code the server issued for this phone under the purpose "register".
        setText(register, R.id.edit_verify_code, mServer.smsCode("13900000001", "register"));
        setText(register, R.id.edit_pass, "abc123");
        ((CheckBox) register.findViewById(R.id.check_portocol)).setChecked(true);
        click(register, "注册");
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("13900000001", mApp.getUserInfo().getPhone());
        assertEquals("newbie", mServer.user("13900000001").loginId);

        // Delivering `RESULT_OK` from registration makes the login screen finish with `RESULT_OK`
        // as well.
        shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /**
     * Each failed check stops the registration. The toasts come in this order: user name, then
     * phone format, then agreement checkbox.
     */
    @Test
    public void registerMistakesShowTheirToasts() {
        LoginRegisterActivity register = open(LoginRegisterActivity.class, null);
        click(register, "注册");
        assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
        setText(register, R.id.edit_user_name, "newbie");
        setText(register, R.id.edit_phone, "1390000");
        click(register, "注册");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A 7-digit phone keeps the code button disabled; the 11-digit phone below enables it.
        assertFalse(register.findViewById(R.id.button_get_verify_code).isEnabled());
        setText(register, R.id.edit_phone, "13900000001");
        assertTrue(register.findViewById(R.id.button_get_verify_code).isEnabled());
        setText(register, R.id.edit_verify_code, "123456");
        setText(register, R.id.edit_pass, "abc123");
        click(register, "注册");
        assertEquals("注册新用户需要同意用户协议", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // No account was created because the unchecked agreement stopped the request before it
        // reached the server.
        assertNull(mServer.user("13900000001"));
    }

    @Test
    public void passwordLoginSavesUserAndLetsWaitingScreenProceed() {
        LoginPhoneActivity waiting = open(LoginPhoneActivity.class, null);
        // With nobody logged in, this screen opens the login screen instead of showing its
        // content.
        Intent loginIntent = started(waiting, LoginActivity.class);
        LoginActivity login = open(LoginActivity.class, loginIntent);
        setText(login, R.id.edit_user_name, "demo");
        setText(login, R.id.edit_pass, "demo123");
        click(login, "登录");
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfoBean user = mApp.getUserInfo();
        assertEquals(DEMO_PHONE, user.getPhone());
        // The saved token must match the token of the logged-in user.
        assertEquals(user.getToken(), prefs("user_token").getString("UserToken", null));
        SharedPreferences info = prefs("user_info");
        assertEquals("demo", info.getString("userName", null));
        assertEquals(DEMO_PHONE, info.getString("phone", null));
        assertEquals(user.getHeadImgUrl(), info.getString("headIco", null));
        // The default passed is `true`, so this proves that `false` was actually stored.
        assertFalse(info.getBoolean("isFaceLogin", true));
        // RefreshData reached the screen that waited for the login
        assertTrue(text(waiting, R.id.text_phone).endsWith(DEMO_PHONE));
        // Unlike the login screen, the waiting screen stays open after a successful login result.
        shadowOf(waiting).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertFalse(waiting.isFinishing());
        // A new login screen prefills the last user name from the saved preferences.
        assertEquals("demo", text(open(LoginActivity.class, null), R.id.edit_user_name));
    }

    @Test
    public void passwordLoginMistakesShowTheirToasts() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, "登录");
        assertEquals("请输入用户名或手机", ShadowToast.getTextOfLatestToast());
        setText(login, R.id.edit_user_name, "demo");
        click(login, "登录");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        setText(login, R.id.edit_pass, "wrong1");
        click(login, "登录");
        // The wrong-password message comes from the server's reply, so the test waits for it.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(mApp.getUserInfo());
    }

    @Test
    public void savedTokenLogsInAfterFirstLocationFix() {
        // A real token is taken from a demo login, and then only the saved preference holds it.
        String token = TestSupport.loginDemo().getToken();
        mApp.setUserInfo(null);
        prefs("user_token").edit().putString("UserToken", token).commit();
        // The permission and an enabled network provider with a last known fix let `startLocation`
        // obtain a position.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        LoginPhoneActivity waiting;
        // the server answers nothing while the test holds its lock, so the screen opens mid-login
        synchronized (mServer) {
            mApp.startLocation(0, false);
            // Runs the queued location callback that begins the token login.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(mApp.ismIsAutoLogining());
            // a screen behind the login gate waits for the auto-login instead of opening the login
            waiting = open(LoginPhoneActivity.class, null);
            // The gate opened no login screen while the auto-login flag was set.
            assertNull(shadowOf(waiting).getNextStartedActivity());
        }
        // Once the lock is released, the server answers; the user is restored and the waiting
        // screen shows the phone.
        waitFor(() -> mApp.getUserInfo() != null && text(waiting, R.id.text_phone).endsWith(DEMO_PHONE));
        assertEquals(token, mApp.getUserInfo().getToken());
        assertFalse(mApp.ismIsAutoLogining());
    }

    @Test
    public void forgotPasswordResetsAndLogsIn() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, "忘记密码");
        Intent passIntent = started(login, LoginPassActivity.class);
        LoginPassActivity pass = open(LoginPassActivity.class, passIntent);
        setText(pass, R.id.edit_phone, DEMO_PHONE);
        click(pass, "获取验证码");
        // The code exists on the server only after its request is handled, under the purpose
        // "pwd".
        waitFor(() -> mServer.smsCode(DEMO_PHONE, "pwd") != null);
        setText(pass, R.id.edit_verify_code, mServer.smsCode(DEMO_PHONE, "pwd"));
        // The first step switches to the layout for entering the new password.
        click(pass, "下一步");
        assertEquals(View.VISIBLE, pass.findViewById(R.id.layout_affirm).getVisibility());
        // Back on the second step returns to the first step without finishing the screen.
        pass.onBackPressed();
        assertEquals(View.VISIBLE, pass.findViewById(R.id.layout_old).getVisibility());
        assertEquals(View.GONE, pass.findViewById(R.id.layout_affirm).getVisibility());
        assertFalse(pass.isFinishing());
        click(pass, "下一步");
        setText(pass, R.id.edit_pass, "newpass1");
        // Mismatched entries are refused before any request with this toast.
        setText(pass, R.id.edit_pass1, "newpass2");
        click(pass, "提交");
        assertEquals("两次输入的密码不同", ShadowToast.getTextOfLatestToast());
        setText(pass, R.id.edit_pass1, "newpass1");
        click(pass, "提交");
        waitFor(pass::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pass).getResultCode());
        assertEquals(DEMO_PHONE, mApp.getUserInfo().getPhone());
        // The server now holds the new password for the account.
        assertEquals("newpass1", mServer.user(DEMO_PHONE).password);
        shadowOf(login).receiveResult(passIntent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void changePhoneStoresNewPhone() {
        TestSupport.loginDemo();
        LoginPhoneActivity phone = open(LoginPhoneActivity.class, null);
        assertTrue(text(phone, R.id.text_phone).endsWith(DEMO_PHONE));
        // The old phone's code is requested under "resetPhone2" and the new phone's under
        // "resetPhone", as the wait below shows.
        phone.findViewById(R.id.button_get_verify_code_old).performClick();
        setText(phone, R.id.edit_phone, "13900000002");
        phone.findViewById(R.id.button_get_verify_code_new).performClick();
        waitFor(() -> mServer.smsCode(DEMO_PHONE, "resetPhone2") != null && mServer.smsCode("13900000002", "resetPhone") != null);
        setText(phone, R.id.edit_verify_code_old, mServer.smsCode(DEMO_PHONE, "resetPhone2"));
        setText(phone, R.id.edit_verify_code_new, mServer.smsCode("13900000002", "resetPhone"));
        click(phone, "提交");
        waitFor(phone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertEquals("13900000002", mApp.getUserInfo().getPhone());
        // The account record now sits under the new phone with the same login id.
        assertEquals("demo", mServer.user("13900000002").loginId);
    }

    @Test
    public void thirdPartyIdBindsToRegisteredPhoneThenLogsInDirectly() {
        // Every third-party authorization in this test yields this account id until `tearDown`
        // clears it.
        UMShareAPI.setAccountId("third-1");
        LoginActivity login = open(LoginActivity.class, null);
        // Each pair is a button label and the `bind_type` extra it must send.
        String[][] buttons = {{"微信", "WeChat"}, {"QQ", "QQ"}, {"微博", "Sina"}};
        Intent bindIntent = null;
        // An id not yet bound opens the bind screen for each provider; the loop leaves
        // `bindIntent` holding the last one, "Sina".
        for (String[] button : buttons) {
            click(login, button[0]);
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            bindIntent = started(login, LoginBindUserActivity.class);
            assertEquals(button[1], bindIntent.getStringExtra("bind_type"));
            assertEquals("third-1", bindIntent.getStringExtra("open_id"));
        }

        // a phone nobody registered: the dialog offers registration
        LoginBindUserActivity unknown = open(LoginBindUserActivity.class, bindIntent);
        setText(unknown, R.id.edit_phone, "13900000003");
        click(unknown, "获取验证码");
        // The dialog appears once the server reports the phone as unknown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started(unknown, LoginRegisterActivity.class);
        assertTrue(unknown.isFinishing());

        // A second bind screen from the same "Sina" intent, this time with the registered phone.
        LoginBindUserActivity bind = open(LoginBindUserActivity.class, bindIntent);
        setText(bind, R.id.edit_phone, DEMO_PHONE);
        click(bind, "获取验证码");
        // Binding uses codes issued under the purpose "login".
        waitFor(() -> mServer.smsCode(DEMO_PHONE, "login") != null);
        setText(bind, R.id.edit_verify_code, mServer.smsCode(DEMO_PHONE, "login"));
        click(bind, "绑定");
        waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals(DEMO_PHONE, mApp.getUserInfo().getPhone());
        shadowOf(login).receiveResult(bindIntent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        // Now that the id is bound, the same provider logs in at once without starting a bind
        // screen.
        mApp.setUserInfo(null);
        LoginActivity again = open(LoginActivity.class, null);
        click(again, "微博");
        waitFor(again::isFinishing);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(DEMO_PHONE, mApp.getUserInfo().getPhone());
    }

    @Test
    public void logoutClearsUserAndLoginGateClosesScreenWhenBackedOut() {
        TestSupport.loginDemo();
        LoginPhoneActivity open = open(LoginPhoneActivity.class, null);
        MeSettingActivity setting = open(MeSettingActivity.class, null);
        // Logout clears the user and the token, finishes open gated screens and returns to the
        // main screen.
        click(setting, "退出登录");
        assertNull(mApp.getUserInfo());
        assertNull(prefs("user_token").getString("UserToken", null));
        assertTrue(open.isFinishing());
        started(setting, MainActivity.class);

        LoginPhoneActivity gated = open(LoginPhoneActivity.class, null);
        Intent loginIntent = started(gated, LoginActivity.class);
        // A cancelled login makes the gated screen finish.
        shadowOf(gated).receiveResult(loginIntent, Activity.RESULT_CANCELED, null);
        assertTrue(gated.isFinishing());
    }

    /**
     * Reads the preference files by the same names the app writes.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Clicks the view with this text that the layout wires to a handler.
     */
    private static void click(Activity activity, String label) {
        // Searches the whole window, starting from the decor view.
        View view = find(activity.getWindow().getDecorView(), label);
        assertNotNull(label, view);
        view.performClick();
    }

    /**
     * Depth-first search in layout order, where the first match wins. A `TextView` matches only if
     * it has a click listener, so plain labels with the same text are skipped. `contentEquals`
     * compares styled text by its characters.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && view.hasOnClickListeners() && label.contentEquals(((TextView) view).getText())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }
}
