/* Stand-in for the UMeng common SDK's UMConfigure: analytics can't be had here, so nothing is sent;
 * it keeps the log switch, which the share stand-ins follow. */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;
    private static final String TAG = "UMConfigure";
    private static boolean sLogEnabled;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i(TAG, "analytics stand-in, nothing is sent: app key " + appKey + ", channel " + channel);
    }

    public static void setLogEnabled(boolean logEnabled) {
        sLogEnabled = logEnabled;
    }

    public static boolean isDebugLog() {
        return sLogEnabled;
    }
}
