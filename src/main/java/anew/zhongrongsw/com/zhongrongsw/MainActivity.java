/*
 * Hosts the bottom tab bar. Three tabs share one container: switching hides the other fragments
 * and either adds the chosen one on first use or shows it again. The message tab instead opens a
 * separate screen and snaps the selection back. mRodionId remembers the current tab so that
 * reselecting it does nothing. Refreshes and events reaching the activity are forwarded to
 * whichever fragments exist.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.enums.EEvent;
import anew.zhongrongsw.com.fragment.IndexFragment;
import anew.zhongrongsw.com.fragment.LoansFragment;
import anew.zhongrongsw.com.fragment.MeFragment;
import anew.zhongrongsw.com.other.AppIntent;
import anew.zhongrongsw.com.util.ViewUtil;

public class MainActivity extends MyActivity {
    public static AppIntent createIntent() {
        return new AppIntent(MainActivity.class);
    }

    @ViewUtil.Bind(R.id.radio_main)
    private RadioGroup mRadionMain;

    /**
     * Id of the tab currently shown. The value 0 matches no tab, so the first selection always
     * runs its transaction.
     */
    private int mRodionId = 0;
    private IndexFragment mIndexFragment = null;
    private MeFragment mMeFragment = null;
    private LoansFragment mLoansFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A recreated screen gets its tabs back from the fragment manager, so none is added twice.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IndexFragment) mIndexFragment = (IndexFragment) fragment;
            if (fragment instanceof LoansFragment) mLoansFragment = (LoansFragment) fragment;
            if (fragment instanceof MeFragment) mMeFragment = (MeFragment) fragment;
        }

        mRadionMain.setOnCheckedChangeListener(this::radionMainCheckedChangeListener);
        // The listener is not called for this initial selection, so it is run directly to show the
        // home tab; this does not check the radio button.
        radionMainCheckedChangeListener(mRadionMain, R.id.button_index);
    }

    /**
     * Each tab case builds one transaction that hides the two other tab fragments if they exist,
     * adds its own fragment on first use or shows it, and commits without animation. Example: home
     * is current and loan is tapped, so home is hidden, the loan fragment is created and added,
     * and mRodionId becomes the loan id.
     */
    private void radionMainCheckedChangeListener(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.button_index:
                if (checkedId != mRodionId) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    if (mMeFragment != null) {
                        ft.hide(mMeFragment);
                    }
                    if (mLoansFragment != null) {
                        ft.hide(mLoansFragment);
                    }

                    if (mIndexFragment == null) {
                        mIndexFragment = IndexFragment.newInstance();
                        ft.add(R.id.frame_mian, mIndexFragment);
                    } else {
                        ft.show(mIndexFragment);
                    }

                    ft.setTransition(FragmentTransaction.TRANSIT_NONE).commit();
                }
                break;
            case R.id.button_loan:
                if (checkedId != mRodionId) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    if (mMeFragment != null) {
                        ft.hide(mMeFragment);
                    }
                    if (mIndexFragment != null) {
                        ft.hide(mIndexFragment);
                    }

                    if (mLoansFragment == null) {
                        mLoansFragment = LoansFragment.newInstance();
                        ft.add(R.id.frame_mian, mLoansFragment);
                    } else {
                        ft.show(mLoansFragment);
                    }

                    ft.setTransition(FragmentTransaction.TRANSIT_NONE).commit();
                }
                break;
            case R.id.button_my:
                if (checkedId != mRodionId) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    if (mIndexFragment != null) {
                        ft.hide(mIndexFragment);
                    }
                    if (mLoansFragment != null) {
                        ft.hide(mLoansFragment);
                    }

                    if (mMeFragment == null) {
                        mMeFragment = MeFragment.newInstance();
                        ft.add(R.id.frame_mian, mMeFragment);
                    } else {
                        ft.show(mMeFragment);
                    }
                    // The Me tab refreshes its data every time it is switched to, not only when it
                    // is first created.
                    mMeFragment.onRefreshData();

                    ft.setTransition(FragmentTransaction.TRANSIT_NONE).commit();
                }
                break;
            case R.id.button_msg:
                // Rechecking the previous id fires this listener again with an id equal to
                // mRodionId, which does nothing. The return means the message id is never stored
                // as the current tab.
                startActivity(MeMessageActivity.createIntent());
                mRadionMain.check(mRodionId);
                return;
        }

        mRodionId = checkedId;
    }

    @Override
    protected void onRefreshData() {
        super.onRefreshData();

        if (mMeFragment != null) {
            mMeFragment.onRefreshData();
        }
        if (mIndexFragment != null) {
            mIndexFragment.onRefreshData();
        }
    }

    @Override
    protected void onMessageEvent(EEvent event) {
        super.onMessageEvent(event);

        if (mMeFragment != null) {
            mMeFragment.onMessageEvent(event);
        }
    }

    /**
     * Checking the loan button fires the tab listener, which switches the visible fragment.
     */
    public void selectLoan() {
        mRadionMain.check(R.id.button_loan);
    }
}
