/* Stand-in for the UMeng share SDK's UMShareAPI, a sign-in service: getPlatformInfo completes, on
 * the main thread, with the account id set by setAccountId or the system property
 * "umeng.account.id" (as "uid" and "openid"); with none, or an unconfigured platform, it reports
 * an error. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    public static final String ACCOUNT_PROPERTY = "umeng.account.id";
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI sInstance;
    private static String sAccountId;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) sInstance = new UMShareAPI();
        return sInstance;
    }

    /**
     * @param accountId the id the next sign-ins complete with; null falls back to the property
     */
    public static void setAccountId(String accountId) {
        sAccountId = accountId;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String accountId = sAccountId != null ? sAccountId : System.getProperty(ACCOUNT_PROPERTY);
        listener.onStart(platform);
        mHandler.post(() -> {
            if (!PlatformConfig.APP_IDS.containsKey(platform)) {
                listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(platform + " is not configured"));
            } else if (TextUtils.isEmpty(accountId)) {
                listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("no " + platform + " account signed in"));
            } else {
                Map<String, String> data = new HashMap<>();
                data.put("uid", accountId);
                data.put("openid", accountId);
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    /**
     * No third-party app is started here, so no result comes back to hand on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
