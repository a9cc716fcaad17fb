package sync.kony.com.syncv2library.Android.Exceptions;

/**
 * Top Level Base Exception for the sync library, with an error code, a domain and optional user info.
 */
public class BaseException extends Exception {

    private int errorCode;

    private String domain;

    private Object userInfo;

    public BaseException(int errorCode, String domain, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
        this.domain = domain;
    }

    public BaseException(int errorCode, String domain, String detailMessage, Throwable cause) {
        super(detailMessage, cause);
        this.errorCode = errorCode;
        this.domain = domain;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDomain() {
        return domain;
    }

    public Object getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Object userInfo) {
        this.userInfo = userInfo;
    }

}
