package anew.zhongrongsw.com.bean;

/**
 * toString gives the title, which is the text the loan type picker shows.
 */
public class MainTypeBean {
    private String mainTypeID;
    private String title;
    private String thumbImgUrl;

    public String getMainTypeID() {
        return mainTypeID;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbImgUrl() {
        return thumbImgUrl;
    }

    @Override
    public String toString() {
        return title;
    }
}
