/*
 * Shows RecordBean repayment entries as rows with a title and instalment counter, amount, borrower
 * name, loan date and a coloured status. onBindViewHolder builds the title as a
 * SpannableStringBuilder so only the counter suffix gets the warning colour, then fills the other
 * views. setStatus maps the numeric status codes -1 to 2 onto labels and colours. Entries come
 * from the base adapter through getPositionData.
 */
package anew.zhongrongsw.com.adapter.list;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.RecordBean;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.util.ViewUtil.Bind;
import anew.zhongrongsw.com.zhongrongsw.R;

import java.text.SimpleDateFormat;

public class MeRefundRemindAdapter extends BaseRecyclerViewAdapter<RecordBean, MeRefundRemindAdapter.ViewHolder> {

    private final MyActivity mActivity;
    /**
     * Date only, with no time part, shared by every instance because it is static.
     */
    private final static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd");

    public MeRefundRemindAdapter(MyActivity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.layout_me_refund_remind, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecordBean recordBean = getPositionData(position);
        // A null record returns early and leaves the row's previous contents in place.
        if (recordBean == null)
            return;

        // With no title, no counter suffix is built at all, even if the numbers are set.
        if (recordBean.getLoanTitle() != null) {
            // For title "Car", loan number 3 and cycle 12 this builds "Car(3/12)", nine characters
            // long.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(recordBean.getLoanTitle())
                    .append("(").append(String.valueOf(recordBean.getLoanNumber()))
                    .append("/").append(String.valueOf(recordBean.getLoanCycle())).append(")");
            // The span runs from the title's length to the end, so in the example it covers
            // indexes 3 to 9, colouring only "(3/12)"; EXCLUSIVE_EXCLUSIVE keeps text inserted at
            // either edge from taking the colour.
            stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorOrderStatusWarning)),
                    recordBean.getLoanTitle().length(), stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mTextTitle.setText(stringBuilder);
        } else {
            // Clearing the text is needed because a recycled view would otherwise keep the title
            // of an earlier record.
            holder.mTextTitle.setText("");
        }

        holder.mTextMoney.setText(recordBean.getLoanMoney());
        holder.mTextName.setText(recordBean.getLoanUserName());
        holder.mTextDate.setText(mDateFormat.format(recordBean.getLoanTime()));
        // The status view field is spelled mTextStaus and is bound to text_status.
        this.setStatus(holder.mTextStaus, recordBean.getStatus());
    }

    /**
     * Maps -1, 0, 1 and 2 to the deleted, not yet due, overdue and repaid labels; deleted and
     * overdue use the warning colour, not yet due the pass colour, repaid the normal colour. Any
     * other value leaves the view's earlier text and colour unchanged.
     */
    private void setStatus(TextView textView, int status) {
        switch (status) {
            case -1:
                textView.setText("已删除");
                textView.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrderStatusWarning));
                break;
            case 0:
                textView.setText("未到期");
                textView.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrderStatusPass));
                break;
            case 1:
                textView.setText("已逾期");
                textView.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrderStatusWarning));
                break;
            case 2:
                textView.setText("已还款");
                textView.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrderStatusNormal));
                break;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.text_title)
        private TextView mTextTitle;

        @Bind(R.id.text_money)
        private TextView mTextMoney;

        @Bind(R.id.text_date)
        private TextView mTextDate;

        @Bind(R.id.text_status)
        private TextView mTextStaus;

        @Bind(R.id.text_name)
        private TextView mTextName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewUtil.initBindView(this, itemView);
        }
    }
}
