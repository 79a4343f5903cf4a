/* Stand-in for the JPush SDK's JPushInterface, a push service: keeps init, debug mode (in
 * JCoreInterface) and the alias in static state that tests read. No push server is reached;
 * pushes reach the app's receiver as "cn.jpush.android.intent.*" broadcasts. */
package cn.jpush.android.api;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;

public class JPushInterface {

    private static boolean sInited;
    private static String sAlias;

    public static void setDebugMode(boolean debugMode) {
        JCoreInterface.setDebugMode(debugMode);
    }

    public static void init(Context context) {
        sInited = true;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        sAlias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        sAlias = null;
    }

    public static boolean isInited() {
        return sInited;
    }

    public static String getAlias() {
        return sAlias;
    }
}
