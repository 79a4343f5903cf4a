/*
 * Shows OrderBean entries as order rows: a coloured status label, the order id as title, the
 * borrower name, the money, and the titles of the main loan type and the loan type.
 * onBindViewHolder takes each bean by position from the base adapter and writes its fields into
 * the ViewHolder's bound TextViews. setStatus turns an EConst order status into a fixed label and
 * one of three colour resources, all looked up through the activity. No state is kept between
 * binds except what the recycled views already show.
 */
package anew.zhongrongsw.com.adapter.list;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.OrderBean;
import anew.zhongrongsw.com.enums.EConst;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.util.ViewUtil.Bind;
import anew.zhongrongsw.com.zhongrongsw.R;

public class MeOrderAdapter extends BaseRecyclerViewAdapter<OrderBean, MeOrderAdapter.ViewHolder> {

    /**
     * Used both as the inflation context and as the context for colour lookups in setStatus.
     */
    private final MyActivity mActivity;

    public MeOrderAdapter(@NonNull MyActivity activity) {
        mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.layout_me_order, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrderBean orderBean = getPositionData(position);
        // A missing bean leaves the recycled row exactly as it was last bound.
        if (orderBean == null)
            return;

        // setStatus has no default branch, so a status matching no case keeps the label text and
        // colour this recycled view had before.
        this.setStatus(holder.mTextStatus, orderBean.getStatus());
        holder.mTextTitle.setText(orderBean.getOrderId());
        holder.mTextBorrower.setText(orderBean.getLoanUserName());
        holder.mTextMoney.setText(orderBean.getReallyLoanMoney());
        // A null main loan type shows empty text instead of throwing on getTitle.
        holder.mTextLoanType.setText(orderBean.getMainLoanType() == null ? "" : orderBean.getMainLoanType().getTitle());
        // Same null rule as above: the loan type's title goes into the product view, and a null
        // loan type clears it.
        holder.mTextLoadProduct.setText(orderBean.getLoanType() == null ? "" : orderBean.getLoanType().getTitle());
    }

    /**
     * Maps each order status to a label and a colour: warning colour for deleted, not passed,
     * loans refused and rejected; normal colour for under audit; pass colour for passed and loans
     * made. ORDER_STATUS_NOT_PASS and ORDER_STATUS_REJECT show the same label text. The case
     * labels need the EConst values to be compile-time int constants.
     */
    private void setStatus(TextView textView, int status) {
        switch (status) {
            case EConst.ORDER_STATUS_DELETE:
                textView.setText("删除");
                textView.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrderStatusWarning));
                break;
            case EConst.ORDER_STATUS_AUDIT:
                textView.setText("审核中");
                textView.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrderStatusNormal));
                break;
            case EConst.ORDER_STATUS_PASS:
                textView.setText("已通过");
                textView.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrderStatusPass));
                break;
            case EConst.ORDER_STATUS_NOT_PASS:
                textView.setText("已拒绝");
                textView.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrderStatusWarning));
                break;
            case EConst.ORDER_STATUS_MAKE_LOANS:
                textView.setText("已放款");
                textView.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrderStatusPass));
                break;
            case EConst.ORDER_STATUS_REJECT_LOANS:
                textView.setText("拒绝放款");
                textView.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrderStatusWarning));
                break;
            case EConst.ORDER_STATUS_REJECT:
                textView.setText("已拒绝");
                textView.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrderStatusWarning));
                break;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.text_status)
        private TextView mTextStatus;

        @Bind(R.id.text_title)
        private TextView mTextTitle;

        @Bind(R.id.text_loan_type)
        private TextView mTextLoanType;

        /**
         * Bound to text_load_product; onBindViewHolder puts the loan type title here.
         */
        @Bind(R.id.text_load_product)
        private TextView mTextLoadProduct;

        @Bind(R.id.text_borrower)
        private TextView mTextBorrower;

        @Bind(R.id.text_money)
        private TextView mTextMoney;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewUtil.initBindView(this, itemView);
        }
    }
}
