/*
 * Lists loan conditions, each with a title, a button that shows example images in a
 * MediaViewDialog, and a four-column grid of user images. Each condition owns its own
 * UpdateImageAdapter. A grid tap records which adapter and position were chosen and reports the
 * tapped image, or null, to the outside listener. The caller later hands a bitmap back through
 * setImage, which writes it into the recorded slot, so setImage must come after a grid tap.
 */
package anew.zhongrongsw.com.adapter.list;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import anew.zhongrongsw.com.adapter.page.MediaViewAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.LoanConditionBean;
import anew.zhongrongsw.com.dialog.MediaViewDialog;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.zhongrongsw.R;

import java.util.ArrayList;
import java.util.List;

public class LoanConditionAdapter extends RecyclerView.Adapter<LoanConditionAdapter.ViewHolder> {

    /**
     * Holds LoanCondition wrappers, not the beans passed to setList, so each condition keeps its
     * image adapter across rebinds.
     */
    private List<LoanCondition> mList = new ArrayList<>();
    private MyActivity mActivity;

    /**
     * Set by the latest grid tap and read by setImage; both stay unset until the first tap.
     */
    private UpdateImageAdapter mSelectAdapter;
    private OnItemClickListener mOnUpdateCLickListener = null;
    private int mSelectIndex;

    public LoanConditionAdapter(MyActivity activity) {
        this.mActivity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.layout_loan_condition, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        LoanCondition data = mList.get(i);
        if (data == null) return;

        viewHolder.mTextTitle.setText(data.getTitle());
        viewHolder.mButtonImage.setOnClickListener(view -> onButtonImageClick(data));

        // The grid shows the condition's own adapter, so images picked for one condition stay with
        // it when rows are recycled.
        viewHolder.mRecyclerImage.setAdapter(data.adapter);
        data.adapter.setmItemClickListener((adapter, position) -> {

            mSelectAdapter = adapter;
            mSelectIndex = position;

            if (mOnUpdateCLickListener != null) {
                // A tap at or past the end of the image list reports null. For example, with two
                // images, tapping position 2 passes null, and setImage then appends a new entry.
                mOnUpdateCLickListener.onClick(adapter.getList().size() > position
                        ? adapter.getPositionData(position) : null);
            }

        });

    }

    private void onButtonImageClick(LoanCondition data) {

        MediaViewDialog mediaViewDialog = new MediaViewDialog(mActivity);

        List<MediaViewAdapter.Media> list = new ArrayList<>();
        // A null list of example URLs would throw here; an empty one opens the dialog with nothing
        // to show.
        for (String url : data.getExampleImgUrls()) {
            list.add(new MediaViewAdapter.UrlMedia(url));
        }

        mediaViewDialog.setmDrawableList(list);
        mediaViewDialog.show();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Clears and rebuilds every wrapper, so images already chosen in the old image adapters are
     * dropped. A null argument keeps the current conditions.
     */
    public void setList(List<LoanConditionBean> list) {
        if (list != null) {

            mList.clear();
            for (LoanConditionBean data : list) {
                mList.add(new LoanCondition(
                        data.getConditionID(),
                        data.getTitle(),
                        data.getExampleImgUrls()
                ));
            }

            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @ViewUtil.Bind(R.id.button_image)
        private Button mButtonImage;
        @ViewUtil.Bind(R.id.text_title)
        private TextView mTextTitle;
        @ViewUtil.Bind(R.id.recycler_image)
        private RecyclerView mRecyclerImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ViewUtil.initBindView(this, itemView);
            // The image grid has four columns and does not scroll on its own inside the outer
            // list.
            mRecyclerImage.setLayoutManager(new GridLayoutManager(mActivity, 4));
            mRecyclerImage.setNestedScrollingEnabled(false);
        }

    }

    public class LoanCondition extends LoanConditionBean {

        private UpdateImageAdapter adapter;

        /**
         * Copies the bean's fields into this wrapper and creates the per-condition image adapter,
         * with 9 passed as its max count.
         */
        public LoanCondition(String conditionID, String title, List<String> exampleImgUrls) {
            setConditionID(conditionID);
            setTitle(title);
            setExampleImgUrls(exampleImgUrls);

            adapter = new UpdateImageAdapter(mActivity);
            adapter.setmMaxCount(9);

        }

        public UpdateImageAdapter getAdapter() {
            return adapter;
        }
    }

    public interface OnItemClickListener {
        void onClick(UpdateImageAdapter.Images image);
    }

    public OnItemClickListener getmOnUpdateCLickListener() {
        return mOnUpdateCLickListener;
    }

    public void setmOnUpdateCLickListener(OnItemClickListener mOnUpdateCLickListener) {
        this.mOnUpdateCLickListener = mOnUpdateCLickListener;
    }

    /**
     * Needs an earlier grid tap, or mSelectAdapter is null. If the recorded index is at or past
     * the list size, a new Images entry is appended; for example, size 3 and index 3 appends a
     * fourth. Otherwise the existing entry at that index gets the bitmap.
     */
    public void setImage(Bitmap bitmap) {

        UpdateImageAdapter.Images images;

        if (mSelectAdapter.getList().size() <= mSelectIndex) {
            mSelectAdapter.getList().add(images = new UpdateImageAdapter.Images());
        } else {
            images = mSelectAdapter.getPositionData(mSelectIndex);
        }

        images.setmBitmap(bitmap);
        mSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live wrapper list, so callers can read each condition's chosen images through
     * getAdapter.
     */
    public List<LoanCondition> getList() {
        return mList;
    }
}
