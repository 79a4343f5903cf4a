/*
 * Lists QuestionBean entries with a title and an HTML-rendered body. Tapping a row starts
 * PageQuestionInfoActivity with the question's id. Each bind reads the bean by position from the
 * base adapter, sets both texts and replaces the click listener.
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
import anew.zhongrongsw.com.util.ViewUtil.Bind;
import anew.zhongrongsw.com.zhongrongsw.PageQuestionInfoActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

public class PageQuestionAdapter extends BaseRecyclerViewAdapter<QuestionBean, PageQuestionAdapter.ViewHolder> {

    private final MyActivity mActivity;

    public PageQuestionAdapter(@NonNull MyActivity activity) {
        mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.layout_page_question, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        QuestionBean questionBean = getPositionData(position);
        // A null bean returns early; the row keeps what it showed before.
        if (questionBean == null)
            return;

        holder.mTextTitle.setText(questionBean.getTitle());
        // The FAQ body is parsed as HTML into styled text; a null body passes null, which TextView
        // shows as empty text.
        holder.mTextContent.setText(questionBean.getFaqBody() == null ? null : Html.fromHtml(questionBean.getFaqBody()));
        // The listener is set on every bind so the captured bean always matches the row.
        holder.itemView.setOnClickListener(v -> {
            mActivity.startActivity(PageQuestionInfoActivity.createIntent(questionBean.getId()));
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
