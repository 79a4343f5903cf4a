/*
 * Holds one document body, exposed only through a getter, never set.
 */
package anew.zhongrongsw.com.bean;

/**
 * content is HTML.
 */
public class ProtocolDocBean {
    private String content;

    public String getContent() {
        return content;
    }
}
