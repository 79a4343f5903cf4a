/*
 * Holds one int message count, which reads 0 until setMsg_count is called.
 */
package anew.zhongrongsw.com.bean;

public class MsgCountBean {
    private int msg_count;

    public int getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }
}
