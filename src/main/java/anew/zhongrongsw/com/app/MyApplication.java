/*
 * Acts as the process-wide hub for app startup and session state. onCreate runs only in the main
 * process and sets up crash reporting, the network API, the auth parameters, chat, push,
 * analytics, location and the web engine, in that order. The first location fix triggers one
 * auto-login from the stored token. setUserInfo then moves the shared AuthBean, chat login, push
 * alias and saved token between users. While a user is set, refreshUserData keeps a daily refresh
 * cycle going, with mHandler serving both as the timer and as the flag that a refresh is pending.
 */
package anew.zhongrongsw.com.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import anew.zhongrongsw.com.bean.AuthBean;
import anew.zhongrongsw.com.bean.UserInfoBean;
import anew.zhongrongsw.com.enums.EEvent;
import anew.zhongrongsw.com.event.LocationEvent;
import anew.zhongrongsw.com.event.MessageEvent;
import anew.zhongrongsw.com.network.NetInterface;
import anew.zhongrongsw.com.network.NetRetrofit;
import anew.zhongrongsw.com.network.NetTest;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.sina.helper.MD5;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;
import org.greenrobot.eventbus.EventBus;

/**
 * provide APP Global Function
 */

@ReportsCrashes(formUri = "http://203.0.113.10:5984/acra-example/_design/acra-storage/_update/report", httpMethod = HttpSender.Method.PUT, reportType = HttpSender.Type.JSON, formUriBasicAuthLogin = "admin", formUriBasicAuthPassword = "ACRA_PASSWORD_PLACEHOLDER", logcatArguments = {"-t", "200", "-v", "time", "*:D", "SettingsProvider:S", "ACRA:S", "BufferQueueProducer:S", "BufferQueueConsumer:S"}, customReportContent = {ReportField.REPORT_ID, ReportField.PACKAGE_NAME, ReportField.STACK_TRACE_HASH, ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT, ReportField.DEVICE_ID, ReportField.ENVIRONMENT, ReportField.SETTINGS_GLOBAL, ReportField.AVAILABLE_MEM_SIZE, ReportField.TOTAL_MEM_SIZE, ReportField.CRASH_CONFIGURATION, ReportField.BUILD, ReportField.USER_APP_START_DATE, ReportField.USER_CRASH_DATE, ReportField.INSTALLATION_ID, ReportField.USER_IP, ReportField.THREAD_DETAILS}, mode = ReportingInteractionMode.SILENT)
public class MyApplication extends Application {
    private static final String TAG = MyApplication.class.getSimpleName();
    private AuthBean mAuthBean = new AuthBean();//需要授权的用户参数对象
    private NetInterface mNetApi;//网络连接模块
    private String mDefaultCity = null;//切换的当前城市
    // Counts callers that started location with a nonzero interval; stopLocation stops the client
    // only when this drops to zero or below.
    private int mLocationCount = 0;//位置监听计数
    private boolean mIsDebug;//调试模式，false为线上
    private LocationClient mLocationClient;//位置监听
    private boolean mIsStart = true;//判断软件是否第一次启动
    private UserInfoBean userInfo;//当前用户信息
    private boolean mIsAutoLogining = false;//当前是否正在进行的自动登录
    private boolean misAutoLogin = false;//是否已触发自动登录
    // Non-null means a refresh is scheduled or in flight; setting it to null is how logout and the
    // callbacks cancel the cycle.
    private Handler mHandler = null;//延时执行类
    // Read from the manifest meta-data key Network_Interface_Server in initNet.
    private String mServerUrl;

    @Override
    public void onCreate() {
        // MultiDex is installed before any other setup so later classes can load from secondary
        // dex files.
        super.onCreate();
        MultiDex.install(this);
        // Other processes of the same app (with a name differing from the package) return here and
        // skip all SDK setup; if the pid is not found the name is null and setup still runs.
        String processName = getProcessName(this, android.os.Process.myPid());
        if (processName != null && !processName.equals(this.getPackageName())) {
            return;
        }
        // Computed first because initNet, initUM, initJpush and initEaseUI read it. initNet runs
        // before initLocation because the location listener calls autoLogin, which needs
        // getNetApi.
        mIsDebug = isApkInDebug();
        initACRA();
        initNet();
        initAuthBean();
        initEaseUI();
        initJpush();
        initUM();
        initLocation();
        this.initQbSdk();

    }

    private void initACRA() {
        // Crash reporting is skipped entirely on builds whose display string contains userdebug.
        if (!Build.DISPLAY.contains("userdebug")) {
            try {
                //获取当前包的信息
                PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                //取得当前app的名称资源ID
                int stringId = packageInfo.applicationInfo.labelRes;
                // 初始化错误报告
                ACRA.init(this, new ConfigurationBuilder(this).setFormUri(String.valueOf(getPackageManager()
                        .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.get("ACRA_FORM_URI"))));
                //更新自定义内容
                ACRA.getErrorReporter().putCustomData("Zhongrong Build", this.getResources().getString(stringId));
            } catch (Exception e) {
                // Any failure (missing package info, missing meta-data bundle, missing label) is
                // only logged, so the app starts without crash reporting.
                Log.e(TAG, e.toString(), e);
            }
        }
    }
    private void initQbSdk() {
        // The callback only logs whether the X5 core loaded; startup does not wait for it.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean is_x5_core) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败
                Log.e(TAG,"加载X5内核" + (is_x5_core ? "成功" : "失败"));
            }
        });
    }
    /**
     * 获得位置监听对象
     * @return 位置监听
     */
    public LocationClient getmLocationClient() {
        return mLocationClient;
    }

    /**
     * 启用位置监听
     */
    private void initLocation() {
        // Only creates and configures the client; nothing is received until startLocation calls
        // start.
        mLocationClient = new LocationClient(this);
        LocationClientOption option = mLocationClient.getLocOption();
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        // 注册位置监听
        mLocationClient.registerLocationListener(location -> {
            // Live fixes are posted with false, unlike the cached fix that startLocation posts
            // with true.
            EventBus.getDefault().post(new LocationEvent(location, false));
            //当位置监听成功时，进行自动登录操作
            if (!misAutoLogin) {
                // The flag is set before calling so that only the first fix after startup attempts
                // auto-login; later fixes only post events.
                misAutoLogin = true;
                autoLogin();
            }
        });
    }

    /**
     * 定位启动
     * @param scanSpan 定位间隔
     */
    public void startLocation(int scanSpan, boolean isLast) {
        LocationClientOption option = mLocationClient.getLocOption();
        // Keeps the shortest requested interval: with 5000 set, a request of 2000 lowers it to
        // 2000, while a request of 10000 leaves 5000; an unset interval of 0 takes any request.
        if (option.scanSpan == 0 || option.scanSpan > scanSpan) {
            option.scanSpan = scanSpan;
            mLocationClient.setLocOption(option);
        }
        mLocationClient.start();
        // A request with interval 0 starts the client but is not counted, yet stopLocation always
        // decrements.
        if (scanSpan != 0) mLocationCount++;
        //push last location for base view
        if (isLast) {
            // Posts the client's cached fix right away so a screen can show something before the
            // next update arrives.
            EventBus.getDefault().post(new LocationEvent(mLocationClient.getLastKnownLocation(), true));
        }
    }

    /**
     * stop location server
     */
    public void stopLocation() {
        // With two counted starts, the first stop leaves the count at 1 and the client running;
        // the second reaches 0, resets the interval to 0 and stops it.
        mLocationCount--;
        if (mLocationCount <= 0) {
            LocationClientOption option = mLocationClient.getLocOption();
            option.scanSpan = 0;
            mLocationClient.setLocOption(mLocationClient.getLocOption());
            mLocationClient.stop();
        }
    }

    /**
     * 启用网络连接
     */
    private void initNet() {
        try {
            // Throws if the package is not found; a missing meta-data bundle raises a
            // NullPointerException; both are only logged, leaving mNetApi null.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            mServerUrl = String.valueOf(info.metaData.get("Network_Interface_Server"));
            NetRetrofit.setmIsDebug(mIsDebug);
            // Debug builds pass a NetTest instance to the factory and release builds pass null.
            // The same mAuthBean object is handed over here before initAuthBean fills in its
            // fields.
            mNetApi = NetRetrofit.create(mServerUrl, mAuthBean, mIsDebug ? new NetTest() : null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public String getmServerUrl() {
        return mServerUrl;
    }

    public String getmDefaultCity() {
        return mDefaultCity;
    }

    public void setmDefaultCity(String defaultCity) {
        mDefaultCity = defaultCity;
    }

    /**
     * 启动统计
     */
    private void initUM() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The app key and every platform key below come from manifest meta-data;
            // String.valueOf turns a missing entry into the text "null" instead of failing.
            UMConfigure.init(this, String.valueOf(applicationInfo.metaData.get("com.umeng.commonsdk.APP_KEY")), "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
            UMConfigure.setLogEnabled(mIsDebug);
            //微信 appid appsecret
            PlatformConfig.setWeixin(String.valueOf(applicationInfo.metaData.get("com.umeng.commonsdk.WECHAT_APP_KEY")),
                    String.valueOf(applicationInfo.metaData.get("com.umeng.commonsdk.WECHAT_APP_SECRET")));
            //QQ zone key secret
            PlatformConfig.setQQZone(String.valueOf(applicationInfo.metaData.get("com.umeng.commonsdk.QQ_APP_KEY")),
                    String.valueOf(applicationInfo.metaData.get("com.umeng.commonsdk.QQ_APP_SECRET")));
            PlatformConfig.setSinaWeibo(String.valueOf(applicationInfo.metaData.get("com.umeng.commonsdk.WEIBO_APP_KEY")),
                    String.valueOf(applicationInfo.metaData.get("com.umeng.commonsdk.WEIBO_APP_SECRET")),
                    String.valueOf(applicationInfo.metaData.get("com.umeng.commonsdk.WEIBO_CALL_URL")));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 执行判断当前是否属于测试模式
     * @return 是否测试模式
     */
    public boolean isApkInDebug() {
        try {
            ApplicationInfo info = this.getApplicationInfo();
            // True when the manifest marks the app debuggable, which is normally set for debug
            // builds and cleared for release builds.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 极光推送启动
     */
    private void initJpush() {
        JPushInterface.setDebugMode(mIsDebug);
        JPushInterface.init(this);
    }

    /**
     * 包信息赋值
     */
    @SuppressLint("MissingPermission")
    public void initAuthBean() {
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            //获取imei设备识别码
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // Fields are set in order, so if getDeviceId throws, for example without the
            // phone-state permission, os, version and app version are already set and only the
            // IMEI stays unset.
            mAuthBean.setOs("android");
            mAuthBean.setOs_version(Build.VERSION.RELEASE);
            mAuthBean.setApp_version(packageInfo.versionName);
            mAuthBean.setImei(tm.getDeviceId());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 环信启动
     */
    private void initEaseUI() {
        EaseUI.getInstance().init(this, null);
        EaseUI.getInstance().setDebugMode(mIsDebug);
        // The provider ignores the requested username and returns the current user's profile for
        // any name, or null when nobody is logged in.
        EaseUI.getInstance().setUserProfileProvider(username -> {
            if (userInfo == null) return null;
            EaseUser user = new EaseUser(userInfo.getHuanXinName());
            user.setAvatar(userInfo.getHeadImgUrl());
            user.setNickname(userInfo.getNickName());
            return user;
        });
    }

    public NetInterface getNetApi() {
        return mNetApi;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    /**
     * 更新信息
     * @param userInfo 用户信息
     */
    public void setUserInfo(UserInfoBean userInfo) {
        // A non-null user updates the auth parameters; the token is copied and saved only when
        // non-empty, so an update without a token keeps the previous one.
        if (userInfo != null) {
            mAuthBean.setUser_id(userInfo.getId());
            if (!TextUtils.isEmpty(userInfo.getToken())) {
                mAuthBean.setToken(userInfo.getToken());
                saveUserToken(userInfo.getToken(), userInfo.getTokenTime());
            }
            // Compares against the previous user, because the field is only replaced at the end:
            // first login logs into chat, a different id logs out and back in, and the same id
            // does neither.
            if (this.userInfo == null) {
                EaseUI.getInstance().login(userInfo.getHuanXinName(), "HUANXIN_PASSWORD_PLACEHOLDER");
                // The push alias is the MD5 hex digest of the user id, not the raw id.
                JPushInterface.setAlias(this, 0, MD5.hexdigest(userInfo.getId()));
            } else if (!userInfo.getId().equals(this.userInfo.getId())) {
                EaseUI.getInstance().logout(true);
                EaseUI.getInstance().login(userInfo.getHuanXinName(), "HUANXIN_PASSWORD_PLACEHOLDER");
                JPushInterface.setAlias(this, 0, MD5.hexdigest(userInfo.getId()));
            }
            //启动定时刷新数据
            if (mHandler == null) refreshUserData(true);
        } else {
            // A null user clears the token in memory and on disk, leaves chat, removes the push
            // alias, and cancels any pending refresh.
            mAuthBean.setToken(null);
            saveUserToken(null, null);
            EaseUI.getInstance().logout(true);
            JPushInterface.deleteAlias(this, 0);
            //关闭定时刷新数据
            mHandler = null;
        }
        this.userInfo = userInfo;
    }

    /**
     * 保存登录Token
     * @param userToken 登录token
     * @param tokenTime token时间
     */
    public void saveUserToken(String userToken, Date tokenTime) {
        SharedPreferences.Editor editor = getSharedPreferences("user_token", MODE_PRIVATE).edit();
        editor.putString("UserToken", userToken);
        // A null time is stored as 0 so the entry always exists; commit writes synchronously
        // before returning.
        editor.putLong("TokenTime", tokenTime == null ? 0 : tokenTime.getTime());
        editor.commit();
    }

    /**
     * 自动进行登录操作
     */
    public void autoLogin() {
        SharedPreferences preferences = getSharedPreferences("user_token", MODE_PRIVATE);
        String userToken = preferences.getString("UserToken", null);
        // With no stored token nothing is sent and no AutoLogin event is posted, so listeners only
        // hear of attempts that started.
        if (TextUtils.isEmpty(userToken)) return;
        BDLocation bLocation = mLocationClient == null ? null : mLocationClient.getLastKnownLocation();
        //执行自动登录
        mIsAutoLogining = true;
        // Longitude and latitude are sent as null when no last-known fix exists.
        getNetApi().login(userToken, null, null, null, null, null, bLocation == null ? null : bLocation.getLongitude(), bLocation == null ? null : bLocation.getLatitude()).onResponse((result, call) -> {
            // A response with null data goes through the logout path of setUserInfo.
            setUserInfo(result.getData());
            mIsAutoLogining = false;
            EventBus.getDefault().post(new MessageEvent(EEvent.AutoLogin));
        }).onFailure((error, call) -> {
            Log.e(TAG, error.getMessage(), error);
            // Both outcomes clear the in-progress flag and post the same AutoLogin event, so
            // listeners must check getUserInfo to tell success from failure.
            mIsAutoLogining = false;
            EventBus.getDefault().post(new MessageEvent(EEvent.AutoLogin));
        }).enqueue();
    }

    public AuthBean getmAuthBean() {
        return mAuthBean;
    }

    public void setmAuthBean(AuthBean mAuthBean) {
        this.mAuthBean = mAuthBean;
    }

    public boolean ismIsStart() {
        return mIsStart;
    }

    public void setmIsStart(boolean mIsStart) {
        this.mIsStart = mIsStart;
    }

    public boolean ismIsAutoLogining() {
        return mIsAutoLogining;
    }

    public void setmIsAutoLogining(boolean mIsAutoLogining) {
        this.mIsAutoLogining = mIsAutoLogining;
    }

    public String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        // Null is returned both when the system gives no process list and when no entry matches
        // the pid.
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * 自动更新个人信息
     * @param nextDay 是否在次日0点后更新，否则立即执行
     */
    public void refreshUserData(boolean nextDay) {
        // Only one refresh may be pending; further calls are ignored until mHandler is cleared.
        if (mHandler != null) return;
        long delayTime = 0;
        if (nextDay) {
            //延时到次日0点后
            Calendar calNow = Calendar.getInstance();
            long currentTime = calNow.getTimeInMillis();
            calNow.set(Calendar.HOUR_OF_DAY, 0);
            calNow.add(Calendar.DAY_OF_MONTH, 1);
            // Only the hour is reset, so minutes and seconds carry over: at 14:25:10 the target is
            // 00:25:10 the next day, giving a delay of about 10 hours (36,000,000 ms) plus 3000
            // ms.
            delayTime = calNow.getTimeInMillis() - currentTime + 3000;
        }
        mHandler = new Handler();
        //到期后获取最新用户信息
        mHandler.postDelayed(() -> {
            // A logout during the wait has cleared mHandler, so the request is not sent.
            if (mHandler == null) return;
            getNetApi().userInfo(userInfo.getId()).onResponse((result, call) -> {
                // a logout meanwhile keeps the user logged out
                if (mHandler == null) return;
                mHandler = null;
                setUserInfo(result.getData());
                EventBus.getDefault().post(new MessageEvent(EEvent.RefreshData));
            }).onFailure((error, call) -> {
                //60秒后刷新
                // A logout meanwhile (mHandler null, later userInfo null) ends the refresh.
                if (mHandler == null) return;
                // The retry is posted on the old handler before it is dropped. Clearing mHandler
                // lets the retry's refreshUserData(false) pass its guard and fetch immediately,
                // unless a new cycle was started in the meantime.
                mHandler.postDelayed(() -> {
                    if (userInfo != null) refreshUserData(false);
                }, 60000);
                mHandler = null;
            }).enqueue();
        }, delayTime);
    }
}
