package anew.zhongrongsw.com.enums;

/**
 * Plain tags with no fields; any data must travel separately.
 */
public enum  EEvent {
    /**刷新用户基本信息*/
    RefreshUserBaseInfo,

    /**用户未登录*/
    UserUnLogin,

    /**刷新内容*/
    RefreshData,

    /**更新消息数量*/
    UpdateMsgCount,

    /**自动登录*/
    AutoLogin,
}
