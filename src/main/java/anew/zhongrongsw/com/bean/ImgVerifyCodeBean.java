package anew.zhongrongsw.com.bean;

/**
 * The reply to drawImgValidateCode, which the app never calls.
 */
public class ImgVerifyCodeBean {
}
