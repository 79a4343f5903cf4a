/* Stand-in for the UMeng share SDK's UMWeb: a web link to share with title, text and thumbnail. */
package com.umeng.socialize.media;

public class UMWeb {

    private final String mUrl;
    private UMImage mThumb;
    private String mTitle;
    private String mDescription;

    public UMWeb(String url) {
        mUrl = url;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public String toString() {
        return mTitle + " (" + mDescription + ") " + mUrl + " thumb " + mThumb;
    }
}
