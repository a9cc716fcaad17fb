package sync.kony.com.syncv2library.Android.Interfaces.Metadata;

/**
 * Error code and message of a server response.
 */
public interface IBaseResponseMetadata {
    int getErrorCode();

    String getErrorMessage();
}
