/*
 * Exception with an optional code: NetCall passes the server's error_code, or null for network and
 * parse failures.
 */
package anew.zhongrongsw.com.network;

/**
 * 描述:网络异常
 */
public class NetException extends Exception {
    private final Integer mCode;

    public NetException(String detailMessage, Integer code) {
        super(detailMessage);
        mCode = code;
    }

    public NetException(Throwable throwable, Integer code) {
        super(throwable);
        mCode = code;
    }

    public Integer getCode() {
        return mCode;
    }
}
