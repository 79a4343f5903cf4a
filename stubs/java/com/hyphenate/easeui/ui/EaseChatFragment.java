/* Stand-in for the Hyphenate EaseUI library's EaseChatFragment: no chat server is reached; it
 * shows a title bar with whom the chat is with (argument "userId") and who chats, built in code. */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * Unlike the library's fragment, which shows a message list and an input bar, this stub shows two
 * lines of text and reads only the userId argument.
 */
public class EaseChatFragment extends Fragment {

    private TextView mTitleBar;
    private boolean mTitleBarHidden;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String toChatUsername = getArguments() == null ? null : getArguments().getString("userId");
        String me = EaseUI.getInstance().getCurrentUser();
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        EaseUser user = provider == null || me == null ? null : provider.getUser(me);
        if (user != null && user.getNickname() != null) me = user.getNickname();

        mTitleBar = new TextView(getContext());
        mTitleBar.setText(toChatUsername);
        mTitleBar.setVisibility(mTitleBarHidden ? View.GONE : View.VISIBLE);
        TextView chat = new TextView(getContext());
        chat.setText(me + " \u2192 " + toChatUsername);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mTitleBar);
        root.addView(chat);
        return root;
    }

    public void hideTitleBar() {
        mTitleBarHidden = true;
        if (mTitleBar != null) mTitleBar.setVisibility(View.GONE);
    }
}
