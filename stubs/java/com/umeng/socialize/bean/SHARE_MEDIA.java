/* Stand-in for the UMeng share SDK's SHARE_MEDIA: the platforms the app signs in with or shares to. */
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA;

    public String getName() {
        return name().toLowerCase(Locale.US);
    }
}
