/* Stand-in for the JPush core SDK's JCoreInterface: keeps the push service's debug mode. */
package cn.jiguang.api;

public class JCoreInterface {

    private static boolean sDebugMode;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static boolean getDebugMode() {
        return sDebugMode;
    }
}
