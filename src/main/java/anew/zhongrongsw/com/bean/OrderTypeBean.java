/*
 * Holds one title string, exposed only through a getter, never set here.
 */
package anew.zhongrongsw.com.bean;

public class OrderTypeBean {
    private String title;

    public String getTitle() {
        return title;
    }
}
