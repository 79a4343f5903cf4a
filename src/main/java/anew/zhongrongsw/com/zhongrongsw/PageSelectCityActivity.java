/*
 * Lets the user pick a city from a list loaded over the network and returns the choice to the
 * calling activity. A side letter bar scrolls the list to the position the adapter gives for a
 * letter and shows that letter in an overlay text view. Tapping a city sets the result and
 * finishes the activity. The retry button on the empty layout and onCreate both call the same
 * loader.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import anew.zhongrongsw.com.adapter.list.CityListAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ViewUtil;
import anew.zhongrongsw.com.widget.NotNetworkAndDataLayout;
import anew.zhongrongsw.com.widget.SideLetterBar;

public class PageSelectCityActivity extends MyActivity {

    /**
     * Result extra key under which the chosen city name is returned.
     */
    public static final String RESULT_CITY = "result_city";

    public static AppIntent createIntent() {
        return new AppIntent(PageSelectCityActivity.class);
    }

    @ViewUtil.Bind(R.id.list_city)
    private ListView mListCity;
    @ViewUtil.Bind(R.id.side_city)
    private SideLetterBar mSideCity;
    @ViewUtil.Bind(R.id.text_city)
    private TextView mTextCity;
    @ViewUtil.Bind(R.id.layout_not_data_net)
    private NotNetworkAndDataLayout mNotDataNet;

    private CityListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_select_city);
        mListCity.setAdapter(mAdapter = new CityListAdapter());
        mAdapter.setmOnItemClickListener(this::onItemClick);

        mSideCity.setOnLetterChangedListener(this::onLetterChanged);

        mNotDataNet.setmOnRetryClickListener(view -> getData());

        getData();
    }

    /**
     * A null letter hides the overlay. Any other letter scrolls the list to the adapter's position
     * for that letter and shows the letter.
     */
    private void onLetterChanged(String letter) {
        if (letter == null) {
            mTextCity.setVisibility(View.GONE);
        } else {
            mListCity.setSelection(mAdapter.getSelection(letter));
            mTextCity.setText(letter);
            mTextCity.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the city with RESULT_OK and closes the picker.
     */
    private void onItemClick(String city) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_CITY, city);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * On success this clears the no-network state and hands the list to the adapter. On failure it
     * shows the no-network layout, whose retry calls this again, plus a toast.
     */
    private void getData() {
        getNetApi().citys().onResponse((result, call) -> {
            mNotDataNet.setNotNetwork(false);
            mAdapter.setCityList(result.getData());
        }).onFailure((ex, call) -> {
            mNotDataNet.setNotNetwork(true);
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }).enqueue(this);
    }
}
