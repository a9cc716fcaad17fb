package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IDownloadResponseMetadata;

/**
 * Top-level status of a download response; 0 and no message mean the batch was served.
 */
public class DownloadResponseMetadata implements IDownloadResponseMetadata {
    private int errorCode;
    private String errorMessage;

    public DownloadResponseMetadata(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
