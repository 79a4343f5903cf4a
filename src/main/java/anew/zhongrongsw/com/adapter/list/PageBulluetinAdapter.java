/*
 * Lists NewsBean bulletins with the title and the formatted update time. Tapping a row starts
 * PageBulletinInfoActivity for that bulletin's id. onBindViewHolder reads each bean from the base
 * adapter by position and sets a new click listener on every bind.
 */
package anew.zhongrongsw.com.adapter.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.NewsBean;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.util.ViewUtil.Bind;
import anew.zhongrongsw.com.zhongrongsw.PageBulletinInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import java.text.SimpleDateFormat;

public class PageBulluetinAdapter extends BaseRecyclerViewAdapter<NewsBean, PageBulluetinAdapter.ViewHolder> {

    private final MyActivity mActivity;
    /**
     * Static and shared; produces date and 24-hour time to the second.
     */
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public PageBulluetinAdapter(@NonNull MyActivity activity) {
        mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.layout_page_bulletin, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NewsBean newsBean = getPositionData(position);
        if (newsBean == null)
            return;

        holder.mTextTitle.setText(newsBean.getTitle());
        // Despite its name, the content view holds the formatted update time, not body text.
        holder.mTextContent.setText(mDateFormat.format(newsBean.getUpdateTime()));
        // The listener is replaced on every bind and captures this bean, so a recycled row always
        // opens the bulletin it currently shows.
        holder.itemView.setOnClickListener(v -> {
            // createIntent takes only the id; the activity starts the intent it returns.
            mActivity.startActivity(PageBulletinInfoActivity.createIntent(newsBean.getId()));
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.text_title)
        private TextView mTextTitle;

        @Bind(R.id.text_content)
        private TextView mTextContent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewUtil.initBindView(this, itemView);
        }
    }
}
