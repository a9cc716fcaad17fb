package sync.kony.com.syncv2library.Android.Interfaces.Metadata;

/**
 * Metadata of a download response.
 */
public interface IDownloadResponseMetadata extends IBaseResponseMetadata {
}
