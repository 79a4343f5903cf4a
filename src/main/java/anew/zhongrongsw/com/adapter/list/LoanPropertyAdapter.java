/*
 * Shows loan type attributes as name and value rows, bound from the list kept in
 * BaseRecyclerViewAdapter. All rows share one click listener, which HotLoansAdapter sets so that
 * any attribute tap opens the owning loan.
 */
package anew.zhongrongsw.com.adapter.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.LoanTypeAttrsBean;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.zhongrongsw.R;

public class LoanPropertyAdapter extends BaseRecyclerViewAdapter<LoanTypeAttrsBean, LoanPropertyAdapter.ViewHolder> {

    private MyActivity mActivity;

    /**
     * A single listener shared by every row, so a tap cannot tell which attribute was chosen.
     */
    private View.OnClickListener mOnClickListener;

    public LoanPropertyAdapter(MyActivity activity) {
        this.mActivity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.layout_loan_property, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        LoanTypeAttrsBean data = getPositionData(i);
        if (data == null) {
            return;
        }

        viewHolder.mTextTitle.setText(data.getAttrName());
        viewHolder.mTextInterest.setText(data.getAttrVal());

        // The listener is attached only while binding. Rows bound before setmOnClickListener keep
        // the old listener until they are bound again.
        viewHolder.itemView.setOnClickListener(mOnClickListener);

    }

    public View.OnClickListener getmOnClickListener() {
        return mOnClickListener;
    }

    /**
     * Takes effect only on rows bound afterwards; passing null leaves newly bound rows with no tap
     * handler.
     */
    public void setmOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        @ViewUtil.Bind(R.id.text_title)
        private TextView mTextTitle;
        @ViewUtil.Bind(R.id.text_interest)
        private TextView mTextInterest;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Fills mTextTitle and mTextInterest from their annotated IDs before onBindViewHolder
            // writes to them.
            ViewUtil.initBindView(this, itemView);
        }
    }

}
