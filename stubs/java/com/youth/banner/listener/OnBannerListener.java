/* Stand-in for the youth Banner library's OnBannerListener: reports the tapped page. */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
