/*
 * One question item: id, title, body, reader count and update time, all read-only except the
 * reader count.
 */
package anew.zhongrongsw.com.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Kept in the index page cache, so it is Serializable. faqBody is HTML.
 */
public class QuestionBean implements Serializable{
    private String id;
    private String title;
    private String faqBody;
    private int readers;
    private Date updateTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFaqBody() {
        return faqBody;
    }

    public int getReaders() {
        return readers;
    }

    /**
     * The only setter, so a shown count can change while every other field stays as loaded.
     */
    public void setReaders(int readers) {
        this.readers = readers;
    }

    public Date getUpdateTime() {
        return updateTime;
    }
}
