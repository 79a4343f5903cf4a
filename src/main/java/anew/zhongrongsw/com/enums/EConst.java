/*
 * Integer codes that must match values used by the server: message, order, refund and
 * authentication statuses, banner placements, news and notice types, and server error codes.
 * Several groups reuse the same numbers, so a value only means something alongside the field it is
 * compared with.
 */
package anew.zhongrongsw.com.enums;

public class EConst {
    /**
     * 消息状态：已删除
     */
    public static final Integer MSG_STATUS_DELETE = -1;

    /**
     * Banner placement codes: home page and loans page.
     */
    public static final int BANNER_HOME = 1;
    public static final int BANNER_LOANS = 2;

    /**
     * 公告类型 1=公告 0=新闻
     */
    public static final int TYPE_BULLETUN = 1;
    public static final int TYPE_NEWS = 0;

    /**
     * 通过定义的消息状态（0=未读，1=已读,2=全部）
     */
    public static final int MSG_STATUS_UNREAD = 0;
    public static final int MSG_STATUS_READ = 1;
    public static final int MSG_STATUS_ALL = 2;

    /**
     * 认证状态（-1=未认证，0=待审核,1=通过,2=拒绝）
     */
    public static final int AUTH_STATUS_NOT = -1;
    public static final int AUTH_STATUS_AUDIT = 0;
    public static final int AUTH_STATUS_PASS = 1;
    public static final int AUTH_STATUS_REJECT = 2;


    /**
     * 0 means signed and 1 means unsigned.
     */
    public static final int SIGN_TYPE_SIGN = 0;
    public static final int SIGN_TYPE_UN_SIGN = 1;

    /**
     * 订单的状态(0=待审核,2=审核不通过,1=审核通过,3=打款中（票投金额确定后）,8=已拒绝（订单已被拒绝）,4=已拒款（客户拒绝打款，客户未收到钱）)
     */
    public static final int ORDER_STATUS_AUDIT = 0;
    public static final int ORDER_STATUS_NOT_PASS = 2;
    public static final int ORDER_STATUS_PASS = 1;
    public static final int ORDER_STATUS_MAKE_LOANS = 3;
    public static final int ORDER_STATUS_REJECT_LOANS = 4;
    public static final int ORDER_STATUS_REJECT = 8;
    public static final int ORDER_STATUS_DELETE = -1;

    /**
     * 赎回订单的状态（0=待审核,2=审核不通过,1=审核通过,-1=删除）
     */
    public static final int REFUND_STATUS_AUDIT = 0;
    public static final int REFUND_STATUS_NOT_PASS = 2;
    public static final int REFUND_STATUS_PASS = 1;
    public static final int REFUND_STATUS_DELETE = -1;

    /**
     * 未绑定用户
     */
    public static final int SERVER_ERORR_NOT_USER = 1003;

    /**
     * 未绑定微信
     */
    public static final int SERVER_ERORR_NOT_BIND_WECHAT = 1008;


    /**
     * 未绑定QQ
     */
    public static final int SERVER_ERORR_NOT_BIND_QQ = 1009;


    /**
     * 未绑定微博
     */
    public static final int SERVER_ERORR_NOT_BIND_SINA = 1010;

    /**
     * 新闻类型（1=活动，2=新闻，4=公告）
     */
    public static final int NEWS_TYPE_Activity = 1;
    public static final int NEWS_TYPE_NEWS = 2;
    public static final int NEWS_TYPE_BULLETUN = 4;

}
