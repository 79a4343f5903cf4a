/*
 * Holds one serializable banner entry with an id, title, image URL and link target. Each setter
 * returns the same object, so fields can be set in a chain such as new
 * BannerBean().setId(a).setTitle(b).setHref(c).
 */
package anew.zhongrongsw.com.bean;

import java.io.Serializable;

public class BannerBean implements Serializable{
    private String id;
    private String title;
    private String imgUrl;
    private String href;

    public String getId() {
        return id;
    }

    public BannerBean setId(String id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public BannerBean setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public BannerBean setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public String getHref() {
        return href;
    }

    public BannerBean setHref(String href) {
        this.href = href;
        return this;
    }
}
