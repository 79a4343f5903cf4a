/*
 * Shows the user's orders in tabs, one page per order status filter, and has a button that opens
 * MeServiceActivity.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import anew.zhongrongsw.com.adapter.page.OrderPagerAdapter;
import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.enums.EConst;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ViewUtil;

/**
 * 我的订单Activity
 */
public class MeOrederActivity extends MyActivity {

    @ViewUtil.Bind(R.id.tab_loyout)
    private TabLayout mTabLayout;
    @ViewUtil.Bind(R.id.view_page)
    private ViewPager mViewPager;

    private OrderPagerAdapter mPageAdapter;

    public static AppIntent createIntent(){
        return new AppIntent(MeOrederActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_order);
        isCheckLogin();

        // Pages are added in tab order. The first tab passes a null status, and each of the others
        // passes the EConst order status that matches its title.
        mPageAdapter = new OrderPagerAdapter(this);
        mPageAdapter.addPage("全部", null);
        mPageAdapter.addPage("审核中", EConst.ORDER_STATUS_AUDIT);
        mPageAdapter.addPage("已通过", EConst.ORDER_STATUS_PASS);
        mPageAdapter.addPage("已放款", EConst.ORDER_STATUS_MAKE_LOANS);
        mPageAdapter.addPage("已拒绝", EConst.ORDER_STATUS_REJECT);

        mViewPager.setAdapter(mPageAdapter);
        // setupWithViewPager takes the tab titles from the adapter and keeps the tabs and pages in
        // step.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    public void onHeadset(View view){
        // Opens MeServiceActivity with the fixed argument "admin".
        startActivity(MeServiceActivity.createIntent("admin"));
    }
}
