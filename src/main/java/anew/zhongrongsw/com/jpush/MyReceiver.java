package anew.zhongrongsw.com.jpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import anew.zhongrongsw.com.bean.JPushMsgBean;
import anew.zhongrongsw.com.enums.EEvent;
import anew.zhongrongsw.com.event.MessageEvent;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.BadgeUtil;
import anew.zhongrongsw.com.zhongrongsw.MainActivity;
import anew.zhongrongsw.com.zhongrongsw.MeMessageActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import cn.jiguang.api.JCoreInterface;

import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    public static int count;
    private static final String TAG = MyReceiver.class.getSimpleName();

    private Context mContext;

    //    徽章
    private static int mMsgCount;
    /**
     * isAppAlive compares this against process names. The app's main process carries its package
     * name.
     */
    private static final String PACK_NAME = "anew.zhongrongsw.com.zhongrongsw";

    /**
     * 消息类型
     */
    private static final String MSG_TYPE_DEFUALT = "1";//默认消息

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept for the helper methods below. It is only meaningful during this onReceive call.
        this.mContext = context;

        // A switch on a null String throws NullPointerException, hence this early return.
        if (intent.getAction() == null) return;

        Bundle bundle = intent.getExtras();

        switch (intent.getAction()) {
            case "cn.jpush.android.intent.REGISTRATION":
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                logDebug("接收Registration Id : " + regId);
                break;
            case "cn.jpush.android.intent.MESSAGE_RECEIVED":
                // Any parse, handling or badge error is logged here instead of crashing the
                // receiver.
                try {
                    String message = bundle.getString("cn.jpush.android.MESSAGE");
                    logDebug("接收到推送下来的自定义消息: " + message);

                    // Gson returns null for a null message, and onMessageReceived ignores null.
                    JPushMsgBean jPushMsg = new Gson().fromJson(message, JPushMsgBean.class);
                    onMessageReceived(jPushMsg);

                    // The count is static, so it lasts across receiver instances while the process
                    // lives. It rises for every message, even unhandled types. The first message
                    // shows a badge of 1.
                    BadgeUtil.setBadgeCount(context, ++mMsgCount, R.mipmap.ic_launcher);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                break;
            case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":
                logDebug("接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
                break;
            case "cn.jpush.android.intent.NOTIFICATION_OPENED":
                try {
                    String message = bundle.getString("cn.jpush.android.EXTRA");
                    logDebug("用户点击打开了通知" + message);

                    JPushMsgBean jPushMsg = new Gson().fromJson(message, JPushMsgBean.class);
                    // This runs before the badge reset, so a bad message leaves the badge as it
                    // was.
                    onNotificationOpened(jPushMsg);

                    //徽章
                    mMsgCount = 0;
                    BadgeUtil.resetBadgeCount(context, R.mipmap.ic_launcher);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                break;
            case "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK":
                logDebug("用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
                break;
            case "cn.jpush.android.intent.CONNECTION":
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                logDebug(intent.getAction() + " connected state change to " + connected);
                break;
            default:
                logDebug("Unhandled intent - " + intent.getAction());
                break;
        }
    }

    private void logDebug(String msg) {
        // Debug output appears only when the push SDK is in debug mode.
        if (JCoreInterface.getDebugMode()) Log.d(TAG, msg);
    }

    /**
     * Returns true when any running process has exactly this name.
     */
    public boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(packageName)) {
                Log.i(TAG, String.format("the %s is running, isAppAlive return true", packageName));
                return true;
            }
        }
        Log.i(TAG, String.format("the %s is not running, isAppAlive return false", packageName));
        return false;
    }

    /**
     * 处理打开通知
     */
    private void onNotificationOpened(JPushMsgBean jPushMsg) {
        if (null == jPushMsg || null == jPushMsg.getType()) return;

        // If the app is not running, it is only launched and the message type is not acted on. If
        // it is running, MainActivity comes to the front and activities above it are cleared, then
        // type "1" opens the message list on top.
        if (!isAppAlive(mContext, PACK_NAME)) {
            Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(PACK_NAME);
            // Starting an activity from a receiver context requires FLAG_ACTIVITY_NEW_TASK.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mContext.startActivity(launchIntent);
        } else {
            AppIntent appIntent = MainActivity.createIntent();
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            appIntent.setContext(mContext);
            mContext.startActivity(appIntent);

            switch (jPushMsg.getType()) {
                case MSG_TYPE_DEFUALT: {
                    AppIntent intent = MeMessageActivity.createIntent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setContext(mContext);
                    mContext.startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * 处理接收消息
     */
    private void onMessageReceived(JPushMsgBean jPushMsg) {
        if (null == jPushMsg || null == jPushMsg.getType()) return;

        // Only type "1" is handled. It asks subscribers to reload the unread count.
        switch (jPushMsg.getType()) {
            case MSG_TYPE_DEFUALT: {
                EventBus.getDefault().post(new MessageEvent(EEvent.UpdateMsgCount));
                break;
            }
        }

    }
}
