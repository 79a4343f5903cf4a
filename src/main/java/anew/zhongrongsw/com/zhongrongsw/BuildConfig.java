package anew.zhongrongsw.com.zhongrongsw;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "anew.zhongrongsw.com.zhongrongsw";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "release_app";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "V1.0.4";
}
