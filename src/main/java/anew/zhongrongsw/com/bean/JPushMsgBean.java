package anew.zhongrongsw.com.bean;

/**
 * Parsed from a push message; type "1" is a new message.
 */
public class JPushMsgBean {
    private String type;

    public String getType() {
        return type;
    }
}
