/* Stand-in for the UMeng share SDK's ShareAction, a share service: share() reports success to the
 * callback on the main thread (and logs the share when UMConfigure's log is on). */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private static final String TAG = "ShareAction";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SHARE_MEDIA mPlatform;
    private UMWeb mWeb;
    private UMShareListener mCallback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setCallback(UMShareListener callback) {
        mCallback = callback;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public void share() {
        SHARE_MEDIA platform = mPlatform;
        UMShareListener callback = mCallback;
        if (UMConfigure.isDebugLog()) Log.i(TAG, "share to " + platform + ": " + mWeb);
        if (callback == null) return;
        callback.onStart(platform);
        mHandler.post(() -> callback.onResult(platform));
    }
}
