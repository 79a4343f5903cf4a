/*
 * Profile of the signed-in user: identity and session token, contact and display data, the two
 * verification statuses with their documents, and today's sign logs. Only faceLogin and the two
 * sign logs can change after loading; every other field has only a getter.
 */
package anew.zhongrongsw.com.bean;

import java.util.Date;

/**
 * authName and authCompany hold the EConst AUTH_STATUS codes. signInLog and signOutLog are
 * today's logs; either is null until that sign happens.
 */
public class UserInfoBean {
    private String id;
    private String token;
    private Date tokenTime;
    private String huanXinName;
    private String phone;
    private String nickName;
    private String headImgUrl;
    private String myId;
    private String myInvitationCode;
    private boolean faceLogin;
    private int authName;
    private String realName;
    private String idCard;
    /**
     * Four image slots held as separate strings; each stays null on its own when not filled.
     */
    private String idCardImg1;
    private String idCardImg2;
    private String idCardImg3;
    private String idCardImg4;
    private int authCompany;
    private String companyName;
    private String deptName;
    private String workCardUrl;
    /**
     * Each log is replaced whole by its setter, so only the latest log of each kind is kept, with
     * no history.
     */
    private SignLogBean signInLog;
    private SignLogBean signOutLog;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public Date getTokenTime() {
        return tokenTime;
    }

    public String getHuanXinName() {
        return huanXinName;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getMyId() {
        return myId;
    }

    public String getMyInvitationCode() {
        return myInvitationCode;
    }

    public boolean isFaceLogin() {
        return faceLogin;
    }

    /**
     * Lets the face login flag change in place without reloading the rest of the profile.
     */
    public void setFaceLogin(boolean faceLogin) {
        this.faceLogin = faceLogin;
    }

    public int getAuthName() {
        return authName;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getIdCardImg1() {
        return idCardImg1;
    }

    public String getIdCardImg2() {
        return idCardImg2;
    }

    public String getIdCardImg3() {
        return idCardImg3;
    }

    public String getIdCardImg4() {
        return idCardImg4;
    }

    public int getAuthCompany() {
        return authCompany;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getWorkCardUrl() {
        return workCardUrl;
    }

    public SignLogBean getSignInLog() {
        return signInLog;
    }

    /**
     * Passing null returns the field to its state before any sign in today.
     */
    public void setSignInLog(SignLogBean signInLog) {
        this.signInLog = signInLog;
    }

    public SignLogBean getSignOutLog() {
        return signOutLog;
    }

    /**
     * The same rule as setSignInLog, applied to the sign-out log.
     */
    public void setSignOutLog(SignLogBean signOutLog) {
        this.signOutLog = signOutLog;
    }
}
