/*
 * Turns city names into a sorted ListView of letter title rows and city rows. setCityList gives
 * each name an uppercase pinyin spelling and adds one title row per first letter. It then sorts
 * everything by pinyin, so each title row lands just before its cities. getView picks the layout
 * by whether a row has a name, and getSelection maps a letter to a row index for jumping.
 */
package anew.zhongrongsw.com.adapter.list;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import anew.zhongrongsw.com.bean.CityBean;
import anew.zhongrongsw.com.util.PinYinUtil;
import anew.zhongrongsw.com.zhongrongsw.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CityListAdapter extends BaseAdapter {

    private List<NameAndPinyin> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final NameAndPinyin data = mList.get(i);
        // Title rows carry a null name, so the title layout is used and the row shows its letter;
        // city rows show the city name.
        view = View.inflate(viewGroup.getContext(), data.name == null
                ? R.layout.layout_city_title : R.layout.layout_city_name, null);
        ((TextView) view).setText(data.name == null ? data.pinyin : data.name);

        // If the next row is a title, this row is the last city in its group and gets a white
        // background. The size check keeps i + 1 in range on the final row.
        if (mList.size() - 1 > i && mList.get(i + 1).name == null) {
            view.setBackground(new ColorDrawable(ContextCompat.getColor(viewGroup.getContext(), R.color.colorWhite)));
        }

        // Only city rows are clickable; title rows get no listener. The listener is read at click
        // time, so one set after binding still applies.
        if (data.name != null) {
            view.setOnClickListener(view1 -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(data.name);
                }
            });
        }

        return view;
    }

    /**
     * Rebuilds the whole list from the given cities; the list argument must not be null. Entries
     * whose name is empty are dropped.
     */
    public void setCityList(List<CityBean> list) {

        Set<String> letters = new ArraySet<>();
        List<NameAndPinyin> nameList = new ArrayList<>();
        for (CityBean cityBean : list) {

            if (TextUtils.isEmpty(cityBean.getName())) {
                continue;
            }

            // A null spelling becomes "#", which also yields a "#" title row. Because '#' sorts
            // before uppercase letters, that group comes first.
            String pinyin = PinYinUtil.getChineseSpell(cityBean.getName(), true, true);
            pinyin = pinyin == null ? "#" : pinyin.toUpperCase();
            // Only the first character goes into the set, so cities sharing a first letter produce
            // one title row; the ArraySet drops duplicate letters.
            if (!TextUtils.isEmpty(pinyin) && !letters.contains(pinyin)) {
                letters.add(pinyin.substring(0, 1));
            }

            NameAndPinyin data = new NameAndPinyin();
            data.name = cityBean.getName();
            data.pinyin = pinyin;
            nameList.add(data);
        }

        for (String letter : letters) {
            NameAndPinyin data = new NameAndPinyin();
            data.name = null;
            data.pinyin = letter;
            nameList.add(data);
        }

        // A title such as "B" is a prefix of "BEIJING", and String.compareTo ranks a prefix first.
        // This places every title directly above its group.
        Collections.sort(nameList, (first, second) -> first.pinyin.compareTo(second.pinyin));
        mList = nameList;
        notifyDataSetChanged();
    }

    /**
     * Finds the first row whose pinyin equals letter exactly, for example a title letter. Returns 0
     * if there is none, so the list scrolls to the top.
     */
    public int getSelection(String letter) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).pinyin.equals(letter)) {
                return i;
            }
        }
        return 0;
    }

    private class NameAndPinyin {
        /**
         * 城市名，标题项为 null
         */
        private String name;
        /**
         * 拼音（标题项为首字母）
         */
        private String pinyin;
    }

    public interface OnItemClickListener {
        void onClick(String city);
    }

    public OnItemClickListener getmOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
