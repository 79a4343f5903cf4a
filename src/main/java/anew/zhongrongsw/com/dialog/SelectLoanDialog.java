/*
 * A picker of loan products for one loan type id, which is fixed when the object is built. Each
 * show() requests the product list for that id, stores it, and opens the picker, or shows a toast
 * if the list is empty. On confirm, the selected bean is handed to the listener. Failures show the
 * exception message in a long toast.
 */
package anew.zhongrongsw.com.dialog;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.LoanTypeInfoBean;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.List;

public class SelectLoanDialog {

    private final MyActivity myActivity;

    private final String mLoanTypeId;
    private List<LoanTypeInfoBean> mItems = null;

    private final OptionsPickerView<LoanTypeInfoBean> mPickerView;
    private OnSelectListener mOnSelectListener;

    public SelectLoanDialog(@NonNull MyActivity myActivity, @NonNull String loanTypeId) {
        this.myActivity = myActivity;
        this.mLoanTypeId = loanTypeId;
        // The picker is built once and reused on every show. Its confirm callback gets indices
        // into the list that was loaded most recently.
        mPickerView = new OptionsPickerBuilder(myActivity, this::onOptionsSelectListener)
                .setTitleText("贷款产品")
                .setCancelText("取消")
                .setSubmitText("确定")
                .setOutSideCancelable(false)
                .build();
    }

    private void onOptionsSelectListener(int options1, int options2, int options3, View v) {
        if (mOnSelectListener != null) {
            // Only the first-column index is used, since the picker holds a single flat list of
            // beans.
            LoanTypeInfoBean bean = mItems.get(options1);
            mOnSelectListener.OnSelectListener(bean);
        }
    }

    public OnSelectListener getmOnSelectListener() {
        return mOnSelectListener;
    }

    public void setmOnSelectListener(OnSelectListener mOnSelectListener) {
        this.mOnSelectListener = mOnSelectListener;
    }

    /**
     * The list for mLoanTypeId is fetched again on every show and replaces the previous one. An
     * empty result shows a message instead of opening the picker.
     */
    public void show() {
        myActivity.getNetApi().loanTypeList(mLoanTypeId).onResponse((result, call) -> {
            mItems = result.getData();
            if (mItems.size() == 0) {
                Toast.makeText(myActivity, "当前无可选贷款产品", Toast.LENGTH_SHORT).show();
            } else {
                showDialog();
            }
        }).onFailure((e, call) -> {
            Toast.makeText(myActivity, e.getMessage(), Toast.LENGTH_LONG).show();
        }).enqueue(myActivity);
    }

    private void showDialog(){
        mPickerView.setPicker(mItems);
        // The initial selection is the middle entry. For example, 5 products give 5/2 = 2, the
        // third product; 4 products also give 2.
        mPickerView.setSelectOptions(mItems.size()/2);
        mPickerView.show();
    }

    public interface OnSelectListener {
        void OnSelectListener(LoanTypeInfoBean bean);
    }

}
