/*
 * Lists news items on the index page, each with a title, an update date, a reader count, a
 * summary, a source name and a thumbnail. Rows are bound from the list held by
 * BaseRecyclerViewAdapter. Tapping a row opens PageNewsInfoActivity with the item's ID.
 */
package anew.zhongrongsw.com.adapter.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.NewsBean;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.zhongrongsw.PageNewsInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;

public class IndexNewsAdapter extends BaseRecyclerViewAdapter<NewsBean, IndexNewsAdapter.ViewHolder> {

    /**
     * One formatter is shared by every instance. It prints a four-digit year, month and day
     * separated by slashes.
     */
    private final static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd");

    private final MyActivity mActivity;

    public IndexNewsAdapter(MyActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.layout_index_news, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        NewsBean data = getPositionData(i);
        // If a position holds a null entry, the row is left bound as it was.
        if (data == null) {
            return;
        }

        viewHolder.mTextTitle.setText(data.getTitle());
        // getUpdateTime is passed straight to format, which accepts a Date or a Number such as
        // epoch milliseconds.
        viewHolder.mTextDate.setText(mDateFormat.format(data.getUpdateTime()));
        // The count goes through String.valueOf because setText with a bare int is read as a
        // resource ID.
        viewHolder.mTextReaders.setText(String.valueOf(data.getReaders()));
        viewHolder.mTextContent.setText(data.getRoundup());
        viewHolder.mTextType.setText(data.getSourceName());
        // Glide loads the image into the row's ImageView, tied to the activity's lifecycle.
        Glide.with(mActivity).load(data.getImgUrl())
                .into(viewHolder.mImageHead);

        // The lambda captures this bind's data, so a recycled row opens the item it currently
        // shows.
        viewHolder.itemView.setOnClickListener(view -> {
            mActivity.startActivity(PageNewsInfoActivity.createIntent(data.getId()));

        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @ViewUtil.Bind(R.id.image_head)
        private ImageView mImageHead;
        @ViewUtil.Bind(R.id.text_title)
        private TextView mTextTitle;
        @ViewUtil.Bind(R.id.text_readers)
        private TextView mTextReaders;
        @ViewUtil.Bind(R.id.text_date)
        private TextView mTextDate;
        @ViewUtil.Bind(R.id.text_type)
        private TextView mTextType;
        @ViewUtil.Bind(R.id.text_content)
        private TextView mTextContent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ViewUtil.initBindView(this, itemView);
        }
    }
}
