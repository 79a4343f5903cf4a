/*
 * Wraps one EEvent value, fixed at construction and read back through getMsgType, so subscribers
 * can branch on the message type.
 */
package anew.zhongrongsw.com.event;

import anew.zhongrongsw.com.enums.EEvent;

public class MessageEvent {

    private EEvent mMsgType;

    public MessageEvent(EEvent type){
        this.mMsgType = type;
    }

    public EEvent getMsgType() {
        return mMsgType;
    }
}
