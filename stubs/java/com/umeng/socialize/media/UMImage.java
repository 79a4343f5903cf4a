/* Stand-in for the UMeng share SDK's UMImage: a share thumbnail from a resource id or a URL. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final Object mSource;

    public UMImage(Context context, int resId) {
        mSource = resId;
    }

    public UMImage(Context context, String url) {
        mSource = url;
    }

    @Override
    public String toString() {
        return String.valueOf(mSource);
    }
}
