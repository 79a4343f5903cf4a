/*
 * Holds the name of the app's custom push-message permission as a constant.
 */
package anew.zhongrongsw.com.zhongrongsw;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "anew.zhongrongsw.com.zhongrongsw.permission.JPUSH_MESSAGE";
    }
}
