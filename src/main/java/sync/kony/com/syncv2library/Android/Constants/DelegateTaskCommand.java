package sync.kony.com.syncv2library.Android.Constants;

/**
 * Command handed to the delegate invoker task.
 */
public enum DelegateTaskCommand {
    DataUpload, DataDownload
}
