/*
 * Declares what a sync session works with on an object or object service: identity, endpoint and
 * version, delta context, and separate upload and download members. Upload members gather objects,
 * build a request, parse the response and persist the resulting updates. Download members build a
 * request from the delta context list, parse the response into a SyncBatch and persist changes
 * with a SyncContext. Progress listeners can be subscribed, checked for and notified.
 */
package sync.kony.com.syncv2library.Android.Interfaces.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSOperationType;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

/**
 * An object or object service that a sync session runs on.
 */
public interface ISyncableObject {
    String getObjectServiceName();

    String getFullyQualifiedName();

    ArrayList<String> getObjectNames();

    SyncLevel getSyncLevel();

    boolean isSyncPermittedNow();

    /**
     * Unlike the name getters above, the endpoint and version lookups can fail with
     * OfflineObjectsException.
     */
    String getEndPointURLString() throws OfflineObjectsException;

    String version() throws OfflineObjectsException;

    KSOperationType getOperationType();

    /**
     * Settable state telling the implementation whether the download it persists is an initial or
     * an incremental get.
     */
    void setOperationType(KSOperationType operationType);

    void prepareForSession();

    List<HashMap<String, Object>> getDeltaContext() throws OfflineObjectsException;

    void persistDeltaContext(SyncContext syncContext) throws OfflineObjectsException;

    /**
     * objectsToUpload and createUploadRequest take the same SyncBatch and batch parameter map, so
     * one batch's statistics can be shared between the two calls.
     */
    ArrayList<SDKObject> objectsToUpload(SyncBatch uploadStats, HashMap<String, Object> batchParams) throws OfflineObjectsException;

    List<SDKObject> getObjectsToPersist();

    /**
     * Takes a syncable object as an explicit argument besides the receiver.
     */
    HashMap<String, Object> createUploadRequest(ISyncableObject syncObject, SyncBatch uploadStats, HashMap<String, Object> batchParams) throws OfflineObjectsException;

    HashMap<String, Object> parseUploadResponse(String response) throws OfflineObjectsException;

    void onObjectsUpload(List<SDKObject> objects, UploadResponseMetadata responseMetadata);

    void persistUpdatesFromUploadResponse() throws OfflineObjectsException;

    HashMap<String, Object> createDownloadRequest(Map<String, Object> context) throws OfflineObjectsException;

    /**
     * Takes a list of delta context maps, the same shape that getDeltaContext returns.
     */
    String buildDownloadRequestBodyParam(List<HashMap<String, Object>> deltaContextList) throws OfflineObjectsException;

    HashMap<String, Object> parseDownloadResponse(String response, SyncBatch downloadStats) throws OfflineObjectsException;

    void persistDownloadChangesWithDeltaContext(SyncContext syncContext) throws OfflineObjectsException;

    void subscribeForSyncProgressEvents(ISyncProgressEventListener listener);

    void unsubscribeForSyncProgressEvents();

    boolean areThereAnyListenersForSyncProgressEvents();

    /**
     * The emitting syncable object is passed explicitly along with the phase, state and context.
     */
    void syncProgressEventNotification(ISyncableObject syncObject, SyncSessionPhase syncPhase, SyncSessionState state, HashMap<String, Object> context);
}
