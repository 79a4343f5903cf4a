/*
 * Shows a list of MessageBean entries in a RecyclerView, one row per entry, each inflated from
 * layout_me_message and filled with the formatted send time and the message content.
 * onBindViewHolder reads the entry for a position from BaseRecyclerViewAdapter through
 * getPositionData. The private @Bind fields of ViewHolder are assigned nowhere else in this file,
 * so they rely on ViewUtil.initBindView in the holder's constructor.
 */
package anew.zhongrongsw.com.adapter.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.MessageBean;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.util.ViewUtil.Bind;
import anew.zhongrongsw.com.zhongrongsw.R;

import java.text.SimpleDateFormat;

public class MeMessageAdapter extends BaseRecyclerViewAdapter<MessageBean, MeMessageAdapter.ViewHolder> {

    private final MyActivity mActivity;
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public MeMessageAdapter(MyActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.layout_me_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry returns early, so the row keeps whatever text it showed before.
        MessageBean messageBean = getPositionData(position);
        if (messageBean == null)
            return;

        holder.mTextDate.setText(mDateFormat.format(messageBean.getSendTime()));
        holder.mTextContent.setText(messageBean.getContent());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.text_date)
        private TextView mTextDate;

        @Bind(R.id.text_content)
        private TextView mTextContent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewUtil.initBindView(this, itemView);
        }
    }
}
