/*
 * A picker of top-level loan types for one city id, which is fixed when the object is built. Each
 * show() requests the type list for that city, stores it in place of the previous list, and opens
 * the picker, or shows a toast when the list is empty. Selecting an entry passes the matching bean
 * to the listener. Request failures show the exception message in a long toast.
 */
package anew.zhongrongsw.com.dialog;

import android.view.View;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.MainTypeBean;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.List;

public class SelectLoanTypeDialog {

    private final MyActivity myActivity;

    private final String mCityId;
    private List<MainTypeBean> mItems = null;

    private final OptionsPickerView<MainTypeBean> mPickerView;
    private OnSelectListener mOnSelectListener;

    public SelectLoanTypeDialog(MyActivity myActivity, String cityId) {
        this.myActivity = myActivity;
        this.mCityId = cityId;
        // The picker is built once per instance. Its confirm callback maps the chosen index back
        // into mItems.
        mPickerView = new OptionsPickerBuilder(myActivity, this::onOptionsSelectListener)
                .setTitleText("贷款大类")
                .setCancelText("取消")
                .setSubmitText("确定")
                .setOutSideCancelable(false)
                .build();
    }

    private void onOptionsSelectListener(int options1, int options2, int options3, View v) {
        if (mOnSelectListener != null) {
            // options1 is the index within mItems as it was last loaded. The other two index
            // columns are unused.
            MainTypeBean bean = mItems.get(options1);
            mOnSelectListener.OnSelectListener(bean);
        }
    }

    public OnSelectListener getmOnSelectListener() {
        return mOnSelectListener;
    }

    public void setmOnSelectListener(OnSelectListener mOnSelectListener) {
        this.mOnSelectListener = mOnSelectListener;
    }

    public void show() {
        // The list is fetched on every call, so each show reflects the latest server data.
        myActivity.getNetApi().mainTypeList(mCityId).onResponse((result, call) -> {
            mItems = result.getData();
            if (mItems.size() == 0) {
                Toast.makeText(myActivity, "当前城市无可选贷款大类", Toast.LENGTH_SHORT).show();
            } else {
                showDialog();
            }
        }).onFailure((e, call) -> {
            Toast.makeText(myActivity, e.getMessage(), Toast.LENGTH_LONG).show();
        }).enqueue(myActivity);
    }

    private void showDialog() {
        mPickerView.setPicker(mItems);
        // The picker opens at the middle entry. For example, 6 types give 6/2 = 3, the fourth
        // type.
        mPickerView.setSelectOptions(mItems.size() / 2);
        mPickerView.show();
    }

    public interface OnSelectListener {
        void OnSelectListener(MainTypeBean bean);
    }

}
