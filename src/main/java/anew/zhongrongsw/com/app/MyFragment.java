package anew.zhongrongsw.com.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import anew.zhongrongsw.com.enums.EEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * fragment基类
 */
public class MyFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the fragment's whole life, for the subclasses' own @Subscribe methods, and
        // undone in onDestroy. MainActivity hands MessageEvents on to the fragments.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void onMessageEvent(EEvent eventMessage) {
        if (EEvent.RefreshData.equals(eventMessage)) {
            onRefreshData();
        }
    }

    // 刷新界面数据
    protected void onRefreshData() {
    }
}
