package anew.zhongrongsw.com.enums;

/**
 * Constant names are lower-case, so name() yields exactly these strings; renaming one changes that
 * text.
 */
public enum EVerifyCodeType {
    register,     // 注册
    pwd,          // 发送修改密码验证码
    resetPhone,   // 修改电话
    resetPhone2,  // 修改电话
    login,        // 登录
}
