/* Stand-in for the Hyphenate EaseUI library, a chat service: no chat server is reached; it keeps
 * the logged-in user and the user profile provider. */
package com.hyphenate.easeui;

import android.content.Context;
import android.util.Log;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {

    private static final String TAG = "EaseUI";
    private static final EaseUI INSTANCE = new EaseUI();

    private boolean mDebugMode;
    private EaseUserProfileProvider mUserProfileProvider;
    private String mCurrentUser;

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing to set up: there is no chat server here, and no options are read.
     */
    public void init(Context context, Object options) {
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProfileProvider) {
        mUserProfileProvider = userProfileProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return mUserProfileProvider;
    }

    public void login(String username, String password) {
        mCurrentUser = username;
        if (mDebugMode) Log.d(TAG, "login " + username);
    }

    public void logout(boolean unbindToken) {
        if (mDebugMode) Log.d(TAG, "logout " + mCurrentUser);
        mCurrentUser = null;
    }

    /**
     * @return the logged-in user name, or null
     */
    public String getCurrentUser() {
        return mCurrentUser;
    }

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
