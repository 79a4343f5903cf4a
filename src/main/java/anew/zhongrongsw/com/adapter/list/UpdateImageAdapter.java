/*
 * Shows a list of images with a delete button on each one, plus a trailing empty "add" slot while
 * the optional maximum is not reached. Each Images entry holds either a Bitmap, shown directly, or
 * a URL that Glide loads. Taps on any slot, including the add slot, go to an OnItemClickListener
 * with the position. A delete tap removes the entry from the base adapter's list and rebinds every
 * row. super.getItemCount is the real entry count, and the overridden getItemCount adds the extra
 * slot.
 */
package anew.zhongrongsw.com.adapter.list;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.util.ImageUtil;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.util.ViewUtil.Bind;
import anew.zhongrongsw.com.widget.UpdateImageView;
import anew.zhongrongsw.com.zhongrongsw.R;

import com.bumptech.glide.Glide;

public class UpdateImageAdapter extends BaseRecyclerViewAdapter<UpdateImageAdapter.Images, UpdateImageAdapter.ViewHolder> {

    /**
     * Null means no limit. With a maximum of 3, two images give three rows (the last one is the
     * add slot), and three images give three rows with no add slot.
     */
    private Integer mMaxCount = null;
    private OnItemClickListener mItemClickListener = null;
    private MyActivity mActivity = null;

    public UpdateImageAdapter(MyActivity activity) {
        this.mActivity = activity;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.layout_update_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A load still running for this row's last image would paint over what it shows now.
        Glide.with(mActivity).clear(ImageUtil.UpdateImageViewTarger(holder.mImageView));
        // Positions at or beyond the real entry count can only be the trailing add slot.
        if (super.getItemCount() > position) {
            Images images = this.getPositionData(position);
            // A bitmap takes precedence; the URL is loaded only when no bitmap is set.
            if (images.mBitmap == null)
                Glide.with(mActivity).load(images.mUrl).into(ImageUtil.UpdateImageViewTarger(holder.mImageView));
            else
                holder.mImageView.setImageDrawable(new BitmapDrawable(null, images.mBitmap));

            holder.mButtonDelete.setVisibility(View.VISIBLE);
            // The delete button is shown again here because a recycled add-slot holder had it set
            // to GONE.
            holder.mButtonDelete.setOnClickListener(v -> {
                // The position was captured at bind time. notifyDataSetChanged rebinds every row,
                // so each listener gets its new index after the removal and the add slot can come
                // back.
                this.getList().remove(position);
                this.notifyDataSetChanged();
            });
        } else {
            // trailing "add image" slot
            holder.mButtonDelete.setVisibility(View.GONE);
            // Clears any image left from the view's earlier use as a filled slot.
            holder.mImageView.setImageDrawable(null);
        }

        // Set for both filled slots and the add slot, so the listener tells them apart by
        // comparing the position with the entry count.
        holder.mImageView.setOnClickListener(v -> {
            if (this.mItemClickListener != null)
                this.mItemClickListener.onClick(this, position);
        });
    }

    @Override
    public int getItemCount() {
        // Example with max 4: three entries give 4 rows and four entries give 4 rows; with a null
        // max, three entries always give 4 rows.
        return mMaxCount != null && super.getItemCount() >= mMaxCount ? super.getItemCount() : super.getItemCount() + 1;
    }

    public Integer getmMaxCount() {
        return mMaxCount;
    }

    public void setmMaxCount(Integer mMaxCount) {
        this.mMaxCount = mMaxCount;
    }

    public OnItemClickListener getmItemClickListener() {
        return mItemClickListener;
    }

    public void setmItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.update_image)
        private UpdateImageView mImageView;

        @Bind(R.id.button_delete)
        private ImageButton mButtonDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewUtil.initBindView(this, itemView);
        }
    }

    /**
     * The position may equal the entry count, and then it is the add slot, not an entry.
     */
    public interface OnItemClickListener {
        void onClick(UpdateImageAdapter updateImageAdapter, int position);
    }

    /**
     * One image entry: a URL for an image already stored remotely or a local Bitmap, plus an
     * update flag; setIsUpdate and setmIsUpdate both write the same field.
     */
    public static class Images {

        private boolean mIsUpdate;

        public String getmUrl() {
            return mUrl;
        }

        public void setmUrl(String mUrl) {
            this.mUrl = mUrl;
        }

        public Bitmap getmBitmap() {
            return mBitmap;
        }

        public void setmBitmap(Bitmap mBitmap) {
            this.mBitmap = mBitmap;
        }

        private String mUrl = null;

        private Bitmap mBitmap = null;

        public void setIsUpdate(boolean isUpdate) {
            this.mIsUpdate = isUpdate;
        }

        public boolean ismIsUpdate() {
            return mIsUpdate;
        }

        public void setmIsUpdate(boolean mIsUpdate) {
            this.mIsUpdate = mIsUpdate;
        }
    }
}
