package anew.zhongrongsw.com.bean;

import java.util.Date;

/**
 * signType is 0 for sign in and 1 for sign out. The coordinates stay null when no location was
 * known.
 */
public class SignLogBean {
    private int signType;
    private Double longitude;
    private Double latitude;
    private Date loginTime;

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }
}
