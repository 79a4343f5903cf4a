/*
 * Lists questions on the index page with a title, an HTML-rendered body, a reader count and an
 * update date. Rows are bound from the list kept in BaseRecyclerViewAdapter, and tapping one opens
 * PageQuestionInfoActivity with its ID.
 */
package anew.zhongrongsw.com.adapter.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.QuestionBean;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.zhongrongsw.PageQuestionInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import java.text.SimpleDateFormat;

public class IndexQuestionAdapter extends BaseRecyclerViewAdapter<QuestionBean, IndexQuestionAdapter.ViewHolder> {

    private final static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd");

    private final MyActivity mActivity;

    public IndexQuestionAdapter(MyActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.layout_index_question, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        QuestionBean data = getPositionData(i);
        if (data == null) {
            return;
        }

        viewHolder.mTextTitle.setText(data.getTitle());
        // The body is HTML, so it is rendered with Html.fromHtml. A null body clears the text
        // instead of passing null to fromHtml.
        viewHolder.mTextContent.setText(data.getFaqBody() == null ? null : Html.fromHtml(data.getFaqBody()));
        // String.valueOf keeps the count from being taken as a string resource ID.
        viewHolder.mTextReaders.setText(String.valueOf(data.getReaders()));
        // The formatter is shared by all instances and prints the year, month and day separated by
        // slashes.
        viewHolder.mTextDate.setText(mDateFormat.format(data.getUpdateTime()));

        viewHolder.itemView.setOnClickListener(view -> {
            mActivity.startActivity(PageQuestionInfoActivity.createIntent(data.getId()));
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @ViewUtil.Bind(R.id.text_date)
        private TextView mTextDate;
        @ViewUtil.Bind(R.id.text_title)
        private TextView mTextTitle;
        @ViewUtil.Bind(R.id.text_readers)
        private TextView mTextReaders;
        @ViewUtil.Bind(R.id.text_content)
        private TextView mTextContent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Fills the annotated TextView fields from itemView. onBindViewHolder relies on them
            // being set.
            ViewUtil.initBindView(this, itemView);
        }
    }
}
