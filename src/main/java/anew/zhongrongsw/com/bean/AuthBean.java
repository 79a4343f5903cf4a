package anew.zhongrongsw.com.bean;

/**
 * Sent as JSON with every request. Field names are the JSON names, so they keep their
 * underscores. clone is shallow, which is enough because every field is a String or a long.
 */
public class AuthBean implements Cloneable {
    private String imei;
    private String os;
    private String os_version;
    private String app_version;
    private String user_id;
    private String token;
    private long time_stamp;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    @Override
    public AuthBean clone() {
        try {
            return (AuthBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen: this class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
