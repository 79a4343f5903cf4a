/*
 * A city picker backed by a network list of cities. The picker widget is built once per instance.
 * show() loads the list only when it is missing or empty and then opens the picker. On confirm,
 * the chosen index is mapped back to a city's name and id for the listener. The static cityToId
 * uses the same request to resolve a city name to its id without showing any UI, and it refreshes
 * the shared static list as a side effect. Network failures are reported with a long toast of the
 * exception message.
 */
package anew.zhongrongsw.com.dialog;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.bean.CityBean;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.List;

public class SelectCityDialog {

    private final MyActivity myActivity;
    /**
     * This list is static, so it is shared by every instance and by cityToId. show() fetches only
     * while it is still null or empty, and each cityToId call overwrites it.
     */
    private static List<CityBean> mItems;

    private final OptionsPickerView<CityBean> mPickerView;
    private OnSelectListener mOnSelectListener;

    public SelectCityDialog(@NonNull MyActivity myActivity) {
        this.myActivity = myActivity;
        // The confirm callback receives the selected indices. Only options1 is used, because the
        // picker is filled with a single flat list.
        mPickerView = new OptionsPickerBuilder(myActivity, this::onOptionsSelectListener)
                .setTitleText("选择城市")
                .setCancelText("取消")
                .setSubmitText("确定")
                .setOutSideCancelable(false)
                .build();
    }

    private void onOptionsSelectListener(int options1, int options2, int options3, View v) {
        if (mOnSelectListener != null) {
            // options1 indexes the shared static list, so it refers to whatever list was loaded
            // most recently.
            CityBean bean = mItems.get(options1);
            mOnSelectListener.OnSelectListener(bean.getName(), bean.getId());
        }
    }

    public OnSelectListener getmOnSelectListener() {
        return mOnSelectListener;
    }

    public void setmOnSelectListener(OnSelectListener mOnSelectListener) {
        this.mOnSelectListener = mOnSelectListener;
    }
    public void show() {
        if (mItems == null || mItems.isEmpty()) {
            myActivity.getNetApi().citys().onResponse((result, call) -> {
                mItems = result.getData();
                // An empty result shows a message, and the next show() fetches again.
                if (mItems.size() == 0) {
                    Toast.makeText(myActivity, "当前无可选城市", Toast.LENGTH_SHORT).show();
                } else {
                    showDialog();
                }
            }).onFailure((e, call) -> {
                Toast.makeText(myActivity, e.getMessage(), Toast.LENGTH_LONG).show();
            }).enqueue(myActivity);
        } else {
            showDialog();
        }
    }

    private void showDialog(){
        mPickerView.setPicker(mItems);
        // The picker opens on the middle entry. For example, 7 cities give 7/2 = 3, the fourth
        // city.
        mPickerView.setSelectOptions(mItems.size()/2);
        mPickerView.show();
    }

    /**
     * Only an exact, case-sensitive name match counts, and the first matching entry wins. A null
     * listener or null name still refreshes the list but reports nothing.
     */
    public static void cityToId(MyActivity activity, String cityName, OnSelectListener listener) {
        activity.getNetApi().citys().onResponse((result, call) -> {
            mItems = result.getData();
            if (listener != null && cityName != null) {
                for (CityBean bean : mItems) {
                    if (cityName.equals(bean.getName())) {
                        listener.OnSelectListener(cityName, bean.getId());
                        return;
                    }
                }
                // no matching city: report the name without an id
                listener.OnSelectListener(cityName, null);
            }
        }).onFailure((e, call) -> {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }).enqueue(activity);
    }

    public interface OnSelectListener {
        void OnSelectListener(String cityName, String cityId);
    }

}
