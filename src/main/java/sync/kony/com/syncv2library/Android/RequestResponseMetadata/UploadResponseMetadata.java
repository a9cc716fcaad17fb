package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IBaseResponseMetadata;

/**
 * Top-level status of an upload response; 0 and no message mean the upload was accepted.
 */
public class UploadResponseMetadata implements IBaseResponseMetadata {
    private int errorCode;
    private String errorMessage;

    public UploadResponseMetadata() {
    }

    public UploadResponseMetadata(int errorCode, String errorMessage) {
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
