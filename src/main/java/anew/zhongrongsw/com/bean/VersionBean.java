package anew.zhongrongsw.com.bean;

/**
 * The newest app version. force means the update cannot be skipped.
 */
public class VersionBean {
    private String appVersion;
    private String appContent;
    private String appUrl;
    private boolean force;

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppContent() {
        return appContent;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public boolean isForce() {
        return force;
    }
}
