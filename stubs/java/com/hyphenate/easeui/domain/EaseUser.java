/* Stand-in for the Hyphenate EaseUI library's EaseUser: a chat user's name, nickname and avatar. */
package com.hyphenate.easeui.domain;

public class EaseUser {

    private final String mUsername;
    private String mNickname;
    private String mAvatar;

    public EaseUser(String username) {
        mUsername = username;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }
}
