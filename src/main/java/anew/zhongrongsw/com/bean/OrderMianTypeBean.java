/*
 * Read-only holder of a single title string, with no setter.
 */
package anew.zhongrongsw.com.bean;

public class OrderMianTypeBean {
    private String title;

    public String getTitle() {
        return title;
    }
}
