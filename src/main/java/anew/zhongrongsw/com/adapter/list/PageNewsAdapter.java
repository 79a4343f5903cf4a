/*
 * Lists NewsBean articles with title, source name, date, reader count, summary and a head image
 * loaded by Glide. onBindViewHolder reads each bean by position from the base adapter and fills
 * all six bound views. A fresh click listener is set on every bind, and a tap starts
 * PageNewsInfoActivity with the article's id. Binding a row is the only work; the adapter keeps no
 * state of its own beyond the activity.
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
import anew.zhongrongsw.com.util.ViewUtil.Bind;
import anew.zhongrongsw.com.zhongrongsw.PageNewsInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;

public class PageNewsAdapter extends BaseRecyclerViewAdapter<NewsBean, PageNewsAdapter.ViewHolder> {

    private final MyActivity mActivity;
    /**
     * Date only, static and shared by all instances.
     */
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd");

    public PageNewsAdapter(@NonNull MyActivity activity) {
        mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.layout_index_news, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NewsBean newsBean = getPositionData(position);
        if (newsBean == null)
            return;

        holder.mTextTitle.setText(newsBean.getTitle());
        holder.mTextDate.setText(mDateFormat.format(newsBean.getUpdateTime()));
        // String.valueOf turns the count into text, so it never reaches TextView.setText(int),
        // which would read an int as a string resource id.
        holder.mTextReaders.setText(String.valueOf(newsBean.getReaders()));
        holder.mTextContent.setText(newsBean.getRoundup());
        // The view bound to text_type shows the article's source name.
        holder.mTextType.setText(newsBean.getSourceName());
        // Glide is given the activity, so the load follows its lifecycle; loading into the same
        // ImageView again replaces the request left over from a recycled row.
        Glide.with(mActivity).load(newsBean.getImgUrl()).into(holder.mImageHead);

        // The listener captures this bean, so a recycled row opens the article it currently shows.
        holder.itemView.setOnClickListener(v -> {
            mActivity.startActivity(PageNewsInfoActivity.createIntent(newsBean.getId()));
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.text_title)
        private TextView mTextTitle;

        @Bind(R.id.text_type)
        private TextView mTextType;

        @Bind(R.id.text_date)
        private TextView mTextDate;

        @Bind(R.id.text_readers)
        private TextView mTextReaders;

        @Bind(R.id.text_content)
        private TextView mTextContent;

        @Bind(R.id.image_head)
        private ImageView mImageHead;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewUtil.initBindView(this, itemView);
        }
    }
}
