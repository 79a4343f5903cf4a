/*
 * Shows loan product categories as rows with a name and an icon loaded through Glide. Tapping a
 * row opens LoansListActivity for that category's main type ID. The data comes from the list kept
 * in BaseRecyclerViewAdapter.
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
import anew.zhongrongsw.com.bean.MainTypeBean;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.zhongrongsw.LoansListActivity;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.bumptech.glide.Glide;

public class LansProductAdapter extends BaseRecyclerViewAdapter<MainTypeBean, LansProductAdapter.ViewHolder> {

    private final MyActivity mActivity;

    public LansProductAdapter(MyActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.layout_lans_product, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        MainTypeBean data = getPositionData(i);
        if (data == null) {
            return;
        }

        viewHolder.mTextName.setText(data.getTitle());
        // The thumbnail is loaded asynchronously into this holder's ImageView, bound to the
        // activity's lifecycle.
        Glide.with(mActivity).load(data.getThumbImgUrl()).into(viewHolder.mImageIco);

        // The listener is rebuilt on every bind so a recycled row opens the category now shown.
        viewHolder.itemView.setOnClickListener(view -> {
            mActivity.startActivity(LoansListActivity.createIntent(data.getMainTypeID()));
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @ViewUtil.Bind(R.id.text_name)
        private TextView mTextName;
        @ViewUtil.Bind(R.id.image_ico)
        private ImageView mImageIco;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Fills mTextName and mImageIco from the annotated IDs before any bind uses them.
            ViewUtil.initBindView(this, itemView);
        }
    }
}
