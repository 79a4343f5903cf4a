/*
 * Supplies the rows of a vertical banner. Each row is a TextView showing a news title, and tapping
 * it opens PageBulletinInfoActivity with that item's ID.
 */
package anew.zhongrongsw.com.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.NewsBean;
import anew.zhongrongsw.com.zhongrongsw.PageBulletinInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.taobao.library.BaseBannerAdapter;
import com.taobao.library.VerticalBannerView;

public class IndexBannerAdapter extends BaseBannerAdapter<NewsBean> {

    private final MyActivity mActivity;

    public IndexBannerAdapter(MyActivity activity) {
        // The superclass is given one default-constructed NewsBean as its starting data.
        super(new NewsBean[]{new NewsBean()});
        this.mActivity = activity;
    }

    @Override
    public View getView(VerticalBannerView bannerView) {
        // The inflated layout's root is cast to TextView in setItem, so it must be a TextView.
        return LayoutInflater.from(mActivity).inflate(R.layout.layout_index_banner, null);
    }

    @Override
    public void setItem(View view, NewsBean data) {

        ((TextView) view).setText(data.getTitle());
        // The click listener is replaced each time a view is given new data, so a tap opens the
        // news item now shown.
        view.setOnClickListener(view1 -> {
            mActivity.startActivity(PageBulletinInfoActivity.createIntent(data.getId()));
        });
    }
}
