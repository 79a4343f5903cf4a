package anew.zhongrongsw.com.bean;

/**
 * The reply to createOrder; the app reads none of its content.
 */
public class CreateOrderBean {
}
