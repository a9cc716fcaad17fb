package sync.kony.com.syncv2library.Android.Exceptions;

/**
 * Error raised by the database layer (query building and execution).
 */
public class SQLiteDatabaseException extends BaseException {

    public SQLiteDatabaseException(int errorCode, String domain, String detailMessage) {
        super(errorCode, domain, detailMessage);
    }

    public SQLiteDatabaseException(int errorCode, String domain, String detailMessage, Throwable cause) {
        super(errorCode, domain, detailMessage, cause);
    }
}
