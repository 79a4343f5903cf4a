/*
 * Shows hot loan types as cards, each with a title and a nested, non-scrolling list of attributes.
 * Each card's view holder owns its own LoanPropertyAdapter, and binding refills it with that
 * loan's attributes. Tapping either the card or any attribute row opens LoansActivity for the same
 * loan ID.
 */
package anew.zhongrongsw.com.adapter.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.LoanTypeInfoBean;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.zhongrongsw.LoansActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

public class HotLoansAdapter extends BaseRecyclerViewAdapter<LoanTypeInfoBean, HotLoansAdapter.ViewHolder> {

    private MyActivity mActivity;

    public HotLoansAdapter(MyActivity activity) {
        this.mActivity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.layout_hot_loans, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        LoanTypeInfoBean data = getPositionData(i);
        if (data == null) {
            return;
        }

        viewHolder.mTextTitle.setText(data.getTitle());
        // The nested adapter belongs to this recycled holder, so each bind replaces its list with
        // the current loan's attributes. A null attribute list leaves the previous card's rows in
        // place.
        viewHolder.mPropertyAdapter.setList(data.getLoanTypeAttrs());
        // The listener is set again on every bind so attribute taps open the loan now shown, not
        // the loan this holder showed earlier.
        viewHolder.mPropertyAdapter.setmOnClickListener(view -> {
            mActivity.startActivity(LoansActivity.createIntent(data.getLoanID()));
        });

        viewHolder.itemView.setOnClickListener(view -> {
            mActivity.startActivity(LoansActivity.createIntent(data.getLoanID()));
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @ViewUtil.Bind(R.id.text_title)
        private TextView mTextTitle;
        @ViewUtil.Bind(R.id.list_attrs)
        private RecyclerView mListAttrs;
        private final LoanPropertyAdapter mPropertyAdapter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // The annotated view fields are filled here, so it must run before mListAttrs is used
            // below.
            ViewUtil.initBindView(this, itemView);

            mListAttrs.setLayoutManager(new LinearLayoutManager(mActivity));
            // Nested scrolling is turned off so the attribute list does not scroll by itself
            // inside the outer list.
            mListAttrs.setNestedScrollingEnabled(false);
            mListAttrs.setAdapter(mPropertyAdapter = new LoanPropertyAdapter(mActivity));
        }
    }
}
