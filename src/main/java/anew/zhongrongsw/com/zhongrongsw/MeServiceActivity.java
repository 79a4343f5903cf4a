/*
 * Hosts a chat fragment in R.id.frame_message, handing it the launch extras, including userId, as
 * its arguments. The fragment's title bar is hidden each time the screen starts.
 */
package anew.zhongrongsw.com.zhongrongsw;

import android.os.Bundle;

import anew.zhongrongsw.com.app.MyActivity;
import anew.zhongrongsw.com.other.AppIntent;

import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * 在线客服
 */
public class MeServiceActivity extends MyActivity {

    /**
     * The userId extra reaches the chat fragment because onCreate passes all intent extras as
     * fragment arguments.
     */
    public static AppIntent createIntent(String userId) {
        AppIntent intent = new AppIntent(MeServiceActivity.class);
        intent.putExtra("userId", userId);
        return intent;
    }

    private EaseChatFragment mChatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_me_service);

        // A recreated screen gets its chat fragment back from the fragment manager.
        mChatFragment = (EaseChatFragment) getSupportFragmentManager().findFragmentById(R.id.frame_message);
        if (mChatFragment != null) return;
        mChatFragment = new EaseChatFragment();
        mChatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frame_message, mChatFragment)
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start and needs the mChatFragment that onCreate either found or added.
        mChatFragment.hideTitleBar();
    }
}
