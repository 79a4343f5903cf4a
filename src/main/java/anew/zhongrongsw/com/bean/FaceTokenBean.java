/*
 * Holds a token string and seven float readings named for head, eye and mouth measures and a
 * reliability value. It has only plain getters and setters with no checks. An unset float reads as
 * 0.0f, so a real zero cannot be told apart from a value that was never set.
 */
package anew.zhongrongsw.com.bean;

public class FaceTokenBean {
    private String faceToken;
    /**
     * The setters accept any float, including negative values or NaN, because this class enforces
     * no range.
     */
    private float headHitch;
    private float headRoll;
    private float headYaw;
    private float eyeLeftClose;
    private float eyeRightClose;
    private float reliability;
    private float mouthOpen;

    public String getFaceToken() {
        return faceToken;
    }

    public void setFaceToken(String faceToken) {
        this.faceToken = faceToken;
    }

    public float getHeadHitch() {
        return headHitch;
    }

    public void setHeadHitch(float headHitch) {
        this.headHitch = headHitch;
    }

    public float getHeadRoll() {
        return headRoll;
    }

    public void setHeadRoll(float headRoll) {
        this.headRoll = headRoll;
    }

    public float getHeadYaw() {
        return headYaw;
    }

    public void setHeadYaw(float headYaw) {
        this.headYaw = headYaw;
    }

    public float getEyeLeftClose() {
        return eyeLeftClose;
    }

    public void setEyeLeftClose(float eyeLeftClose) {
        this.eyeLeftClose = eyeLeftClose;
    }

    public float getEyeRightClose() {
        return eyeRightClose;
    }

    public void setEyeRightClose(float eyeRightClose) {
        this.eyeRightClose = eyeRightClose;
    }

    public float getReliability() {
        return reliability;
    }

    public void setReliability(float reliability) {
        this.reliability = reliability;
    }

    public float getMouthOpen() {
        return mouthOpen;
    }

    public void setMouthOpen(float mouthOpen) {
        this.mouthOpen = mouthOpen;
    }
}
