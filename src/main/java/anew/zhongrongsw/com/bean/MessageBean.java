/*
 * Read-only holder of one message: its id, its text and its send time, with getters only.
 */
package anew.zhongrongsw.com.bean;

import java.util.Date;

public class MessageBean {
    private String id;
    private String content;
    private Date sendTime;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public Date getSendTime() {
        return sendTime;
    }
}
