package anew.zhongrongsw.com.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Kept in the index page cache, so it is Serializable. readers is the view count; setReaders lets
 * a list show a new count without reloading.
 */
public class NewsBean implements Serializable{
    private String id;
    private String title;
    private String roundup;
    private String content;
    private String sourceName;
    private String imgUrl;
    private int readers;
    private Date updateTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getRoundup() {
        return roundup;
    }

    public String getContent() {
        return content;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getReaders() {
        return readers;
    }

    public void setReaders(int readers) {
        this.readers = readers;
    }

    public Date getUpdateTime() {
        return updateTime;
    }
}
