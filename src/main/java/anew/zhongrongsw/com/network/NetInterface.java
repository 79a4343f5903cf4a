package anew.zhongrongsw.com.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import anew.zhongrongsw.com.bean.BannerBean;
import anew.zhongrongsw.com.bean.CityBean;
import anew.zhongrongsw.com.bean.CreateOrderBean;
import anew.zhongrongsw.com.bean.FaceTokenBean;
import anew.zhongrongsw.com.bean.ImgVerifyCodeBean;
import anew.zhongrongsw.com.bean.LoanTypeInfoBean;
import anew.zhongrongsw.com.bean.MainTypeBean;
import anew.zhongrongsw.com.bean.MessageBean;
import anew.zhongrongsw.com.bean.MsgCountBean;
import anew.zhongrongsw.com.bean.NewsBean;
import anew.zhongrongsw.com.bean.OrderBean;
import anew.zhongrongsw.com.bean.ProtocolDocBean;
import anew.zhongrongsw.com.bean.QuestionBean;
import anew.zhongrongsw.com.bean.RecordBean;
import anew.zhongrongsw.com.bean.UpdateFileBean;
import anew.zhongrongsw.com.bean.UserInfoBean;
import anew.zhongrongsw.com.bean.VersionBean;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 描述:网络请求接口
 */
public interface NetInterface {
    /**
     * 用户注册
     *
     * @param loginId
     * @param phone
     * @param password
     * @param validateCode
     * @param nickName
     * @param beInvitedCode
     * @return
     */
    @FormUrlEncoded
    @POST("/api/user/register")
    NetCall<UserInfoBean> register(@Field("loginId") @NonNull String loginId,
                                   @Field("phone") @NonNull String phone,
                                   @Field("password") @NonNull String password,
                                   @Field("validateCode") @NonNull String validateCode,
                                   @Field("nickName") @Nullable String nickName,
                                   @Field("beInvitedCode") @Nullable String beInvitedCode);

    /**
     * 实名认证
     *
     * @param realName
     * @param idCard
     * @param idCardImg1
     * @param idCardImg2
     * @param idCardImg3
     * @param idCardImg4
     * @return
     */
    @FormUrlEncoded
    @POST("/api/user/validationIdCard")
    NetCall<UserInfoBean> validationIdCard(@Field("realName") @NonNull String realName,
                                           @Field("idCard") @NonNull String idCard,
                                           @Field("idCardImg1") @NonNull String idCardImg1,
                                           @Field("idCardImg2") @NonNull String idCardImg2,
                                           @Field("idCardImg3") @NonNull String idCardImg3,
                                           @Field("idCardImg4") @NonNull String idCardImg4);

    /**
     * 工作认证
     *
     * @param companyName
     * @param deptName
     * @param workCardUrl
     * @return
     */
    @FormUrlEncoded
    @POST("/api/user/validationCompany")
    NetCall<UserInfoBean> validationCompany(@Field("companyName") @NonNull String companyName,
                                            @Field("deptName") @NonNull String deptName,
                                            @Field("workCardUrl") @NonNull String workCardUrl);

    /**
     * 获取验证码
     *
     * @param phone
     * @param type
     * @return
     */
    @FormUrlEncoded
    @POST("/api/sms/getValidateCode")
    NetCall<Object> getValidateCode(@Field("phone") @NonNull String phone,
                                    @Field("type") @NonNull String type);

    /**
     * 登录
     *
     * @param token
     * @param loginId
     * @param password
     * @param openid
     * @param qq
     * @param blogId
     * @param longitude
     * @param latitude
     * @return
     */
    @FormUrlEncoded
    @POST("/api/user/login")
    NetCall<UserInfoBean> login(@Field("token") String token,
                                @Field("username") String loginId,
                                @Field("password") String password,
                                @Field("openid") String openid,
                                @Field("qq") String qq,
                                @Field("blogId") String blogId,
                                @Field("longitude") Double longitude,
                                @Field("latitude") Double latitude);

    /**
     * 绑定第三方账号
     *
     * @param userName
     * @param authCode
     * @param loginId
     * @param openid
     * @param qq
     * @param blogId
     * @return
     */
    @FormUrlEncoded
    @POST("/api/user/bindingThird")
    NetCall<UserInfoBean> bindingThird(@Field("userName") String userName,
                                       @Field("authCode") String authCode,
                                       @Field("loginId") String loginId,
                                       @Field("openid") String openid,
                                       @Field("qq") String qq,
                                       @Field("blogId") String blogId);

    /**
     * 上传文件
     *
     * @param file
     * @return
     */
    @Multipart
    @POST("/api/user/uploadFile")
    NetCall<UpdateFileBean> uploadFile(@Part("file\";filename=\"test.jpg") @NonNull RequestBody file);

    /**
     * 获取用户信息
     *
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("/api/user/userInfo")
    NetCall<UserInfoBean> userInfo(@Field("id") @NonNull String id);

    /**
     * 重置电话
     *
     * @param phone
     * @param validateCode
     * @param phone2
     * @param validateCode2
     * @return
     */
    @FormUrlEncoded
    @POST("/api/user/resetPhone")
    NetCall<UserInfoBean> resetPhone(@Field("phone") @NonNull String phone,
                                     @Field("validateCode") @NonNull String validateCode,
                                     @Field("phone2") @NonNull String phone2,
                                     @Field("validateCode2") @NonNull String validateCode2);

    /**
     * 重置密码
     *
     * @param phone
     * @param password
     * @param validateCode
     * @return
     */
    @FormUrlEncoded
    @POST("/api/user/resetPwd")
    NetCall<UserInfoBean> resetPasswrod(@Field("phone") @NonNull String phone,
                                        @Field("password") @NonNull String password,
                                        @Field("validateCode") @NonNull String validateCode);

    /**
     * 修改个人信息
     *
     * @param myId
     * @param nickName
     * @param headImgUrl
     * @param email
     * @return
     */
    @FormUrlEncoded
    @POST("/api/user/resetUserInfo")
    NetCall<UserInfoBean> resetUserInfo(@Field(value = "myId") @Nullable String myId,
                                        @Field("nickName") @NonNull String nickName,
                                        @Field("headImgUrl") @Nullable String headImgUrl,
                                        @Field("email") @Nullable String email);

    /**
     * 意见反馈
     *
     * @param content
     * @return
     */
    @FormUrlEncoded
    @POST("/api/user/feedBack")
    NetCall<Object> feedBack(@Field("content") String content);

    /**
     * 查询协议文档
     */
    @POST("/api/user/protocolDoc")
    NetCall<ProtocolDocBean> protocolDoc();

    /**
     * 人脸探测-文件上传
     *
     * @param file
     * @return
     */
    @Multipart
    @POST("/api/face/faceDetectImage")
    NetCall<FaceTokenBean> faceDetectImage(@Part("file\";filename=\"test.jpg") @NonNull RequestBody file);

    /**
     * 人脸注册
     *
     * @param faceTokens
     * @return
     */
    @FormUrlEncoded
    @POST("/api/face/addFace")
    NetCall<Object> addFace(@Field("faceTokens") @NonNull String faceTokens);

    /*
     * 人脸探测-图片探测
     */
    @FormUrlEncoded
    @POST("/api/face/faceDetect")
    NetCall<FaceTokenBean> faceDetect(@Field("faceImgUrl") @NonNull String faceImgUrl);

    /*
     * 人脸登录
     */
    @FormUrlEncoded
    @POST("/api/face/compareFace")
    NetCall<UserInfoBean> compareFace(@Field("loginId") @NonNull String loginId,
                                      @Field("faceToken") @NonNull String faceToken,
                                      @Field("longitude") Double longitude,
                                      @Field("latitude") Double latitude);

    /**
     * 用户打卡
     *
     * @param signType
     * @param longitude
     * @param latitude
     * @return
     */
    @FormUrlEncoded
    @POST("/api/user/sign")
    NetCall<Object> sign(@Field("signType") @NonNull int signType,
                         @Field("longitude") Double longitude,
                         @Field("latitude") Double latitude);

    /**
     * 审批列表
     *
     * @param orderStatus
     * @param mainTypeId
     * @param loanTypeId
     * @param startTime
     * @param loanUserName
     * @param lastId
     * @param pageSize
     * @return
     */
    @FormUrlEncoded
    @POST("/api/order/orderList")
    NetCall<List<OrderBean>> orderList(@Field("orderStatus") @NonNull Integer orderStatus,
                                       @Field("mainTypeId") @NonNull String mainTypeId,
                                       @Field("loanTypeId") @NonNull String loanTypeId,
                                       @Field("startTime") @NonNull Integer startTime,
                                       @Field("loanUserName") @NonNull String loanUserName,
                                       @Field("lastId") @NonNull String lastId,
                                       @Field("pageSize") @NonNull Integer pageSize);

    /**
     * 新建订单
     *
     * @param loanId
     * @param loanUserName
     * @param loanUserSex
     * @param loanUserAddress
     * @param loanUserPhone
     * @param loanMoney
     * @param remark
     * @param fields
     * @return
     */
    @FormUrlEncoded
    @POST("/api/order/createOrder")
    NetCall<List<CreateOrderBean>> createOrder(@Field("loanId") @NonNull String loanId,
                                               @Field("loanUserName") @NonNull String loanUserName,
                                               @Field("loanUserSex") @NonNull int loanUserSex,
                                               @Field("loanUserAddress") @NonNull String loanUserAddress,
                                               @Field("loanUserPhone") @NonNull String loanUserPhone,
                                               @Field("loanMoney") @NonNull String loanMoney,
                                               @Field("remark") @NonNull String remark,
                                               @FieldMap Map<String, String> fields);

    /**
     * 获取banner列表
     *
     * @param cityId
     * @param layoutId
     * @return
     */
    @FormUrlEncoded
    @POST("/api/index/banners")
    NetCall<List<BannerBean>> banners(@Field("cityId") String cityId,
                                      @Field("layoutId") int layoutId);

    /**
     * 获取图片验证码
     *
     * @return
     */
    @POST("/api/sms/drawImgValidateCode")
    NetCall<ImgVerifyCodeBean> drawImgValidateCode();

    /**
     * 获取新闻列表
     *
     * @param type
     * @param lastId
     * @param pageSize
     * @return
     */
    @FormUrlEncoded
    @POST("/api/index/news")
    NetCall<List<NewsBean>> getNewsList(@Field("type") int type,
                                        @Field("lastId") String lastId,
                                        @Field("pageSize") Integer pageSize);

    /**
     * 获取新闻详情
     *
     * @param newsId
     * @return
     */
    @FormUrlEncoded
    @POST("/api/index/newsInfo")
    NetCall<NewsBean> getNewsInfo(@Field("newsId") String newsId);

    /**
     * 检查App新版本
     *
     * @param currentVersion
     * @return
     */
    @FormUrlEncoded
    @POST("/api/index/checkAppVersion")
    NetCall<VersionBean> checkAppVersion(@Field("currentVersion") String currentVersion);

    /**
     * 获取城市列表
     *
     * @return
     */
    @POST("/api/index/citys")
    NetCall<List<CityBean>> citys();

    /**
     * 获取热门贷款列表
     *
     * @param cityId
     * @return
     */
    @FormUrlEncoded
    @POST("/api/index/hotLoans")
    NetCall<List<LoanTypeInfoBean>> hotLoans(@Field("cityId") String cityId);

    /**
     * 消息数量
     *
     * @param status
     * @return
     */
    @FormUrlEncoded
    @POST("/api/message/msgCount")
    NetCall<MsgCountBean> msgCount(@Field("status") Integer status);

    /**
     * 消息列表
     *
     * @param pageNum
     * @param pageSize
     * @return
     */
    @FormUrlEncoded
    @POST("/api/message/msgList")
    NetCall<List<MessageBean>> msgList(@Field("pageNum") int pageNum, @Field("pageSize") Integer pageSize);

    /**
     * 批量更新消息状态
     *
     * @param msgIds
     * @param status
     * @return
     */
    @FormUrlEncoded
    @POST("/api/message/updateMsgStatus")
    NetCall<Object> updateMsgStatus(@Field("msgIds") String msgIds, @Field("status") Integer status);

    /**
     * 获取常见问题列表
     *
     * @param lastId
     * @param pageSize
     * @return
     */
    @FormUrlEncoded
    @POST("/api/index/faqs")
    NetCall<List<QuestionBean>> getQuestionList(@Field("lastId") String lastId,
                                                @Field("pageSize") Integer pageSize);

    /**
     * 获取常见问题详情
     *
     * @param faqId
     * @return
     */
    @FormUrlEncoded
    @POST("/api/index/faqInfo")
    NetCall<QuestionBean> faqInfo(@Field("faqId") String faqId);

    /**
     * 业务大类列表
     *
     * @param cityId
     * @return
     */
    @FormUrlEncoded
    @POST("/api/order/mainTypeList")
    NetCall<List<MainTypeBean>> mainTypeList(@Field("cityId") String cityId);

    /**
     * 具体贷款种类列表
     *
     * @param mainTypeId
     * @return
     */
    @FormUrlEncoded
    @POST("/api/order/loanTypeList")
    NetCall<List<LoanTypeInfoBean>> loanTypeList(@Field("mainTypeId") @NonNull String mainTypeId);

    /**
     * 具体贷款信息
     *
     * @param loanId
     * @return
     */
    @FormUrlEncoded
    @POST("/api/order/loanTypeInfo")
    NetCall<LoanTypeInfoBean> loanTypeInfo(@Field("loanId") @NonNull String loanId);

    /**
     * 客户记录列表
     *
     * @param pageNum
     * @param pageSize
     * @return
     */
    @FormUrlEncoded
    @POST("/api/order/recordList")
    NetCall<List<RecordBean>> recordList(@Field("pageNum") int pageNum, @Field("pageSize") Integer pageSize);
}
