package sync.kony.com.syncv2library.Android.GenericObject;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Constants.Constants;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectMode;
import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Database.KSDatabaseAPI;
import sync.kony.com.syncv2library.Android.Database.KSPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.Interfaces.Capabilities.IOfflineCapabilities;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncListener;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders.IUploadRequestBuilder;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSOperationType;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Operations;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectServiceDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.DeltaContextUtils;
import sync.kony.com.syncv2library.Android.Utils.Factory.UploadRequestBuilderFactory;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.Perf.PerformanceUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.StatsUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class KSSDKObjectService implements ISyncableObject, IOfflineCapabilities {
    private final String TAG = KSSDKObjectService.class.getName();
    /**
     * Holds one instance per object service name. Entries live until clearObjectServiceMap is
     * called.
     */
    private static final HashMap<String, KSSDKObjectService> sdkObjectServicesMap = new HashMap<>(32); // A collection of all Object Services
    private final String name;
    private KSOperationType operationType;
    private KSSyncMetaInfo metaInfo;
    private SDKObjectMode mode;
    private RootMetadataObject metadata;
    private ArrayList<String> objectNames;
    private ArrayList<String> fullyQualifiedNamesForObjects;
    /**
     * Keyed by short object name. It is replaced wholesale by setFilter when
     * a download request is built.
     */
    private Map<String, Object> filter = new HashMap<>(32);
    /**
     * Shared by upload and download. It holds whichever of onObjectsUpload or
     * parseDownloadResponse ran last, and the persist methods write that list.
     */
    private List<SDKObject> sdkObjectsForUploadAndDownload;
    private ExecutorService syncProgressEventNotifier;
    private ISyncProgressEventListener syncProgressEventListner;

    private KSSDKObjectService(String serviceName) throws OfflineObjectsException {
        if (CommonUtils.isNullOrEmptyString(serviceName)) {
            SyncLogger.getSharedInstance().logError(TAG, "Object service name is null or empty");
            throw new OfflineObjectsException(2401, "OfflineObjectsError", "Cannot create Offline Object Service with name as null or empty string");
        }

        this.name = serviceName;
        // Mode is set only here in this class, so the check in startSync passes for instances
        // created through getInstanceByName.
        this.mode = SDKObjectMode.Offline;
        initialize();
    }

    /**
     * Returns an Object Service for the given object service name.
     *
     * @param objectServiceName Name of the object service
     * @return Object Service identified by the input name.
     * @throws OfflineObjectsException exception
     */
    public static KSSDKObjectService getInstanceByName(String objectServiceName) throws OfflineObjectsException {

        // Lookup and creation happen under the class lock, so each name maps to one shared
        // instance, including its filter, listener and cached objects. If the constructor throws,
        // nothing is stored. A null name is not cached; it fails with 2401.
        synchronized (KSSDKObjectService.class) {

            SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:getInstance]", "Get an instance of KSSDKObjectService");

            if (sdkObjectServicesMap.get(objectServiceName) == null) {
                sdkObjectServicesMap.put(objectServiceName, new KSSDKObjectService(objectServiceName));
            }

            return sdkObjectServicesMap.get(objectServiceName);
        }
    }

    /**
     * Removes all the entries in objectServicesMap
     */
    public static void clearObjectServiceMap() {
        synchronized (KSSDKObjectService.class) {
            sdkObjectServicesMap.clear();
        }
    }

    /**
     * Loads the metadata by name
     *
     * @throws OfflineObjectsException if metadata not found for the object service
     */
    private void initialize() throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:initialize]", "Initializing KSSDKObjectService...");

        // Metadata must already be in the setup context under this service name. Otherwise
        // construction fails with 2405 and no instance is cached.
        this.metadata = (RootMetadataObject) SetupManager.getSharedInstance().getSetupContext().get(this.name);
        if (metadata == null) {
            SyncLogger.getSharedInstance().logError("[KSSDKObjectService:initialize]", "Metadata not found for object service: " + this.name);
            throw new OfflineObjectsException(2405, "OfflineObjectsError", String.format("%s: %s", "Invalid object service name", "Metadata not found for object service: " + this.name));
        }

        // This must exist before populateObjectNames runs, because that method appends to it while
        // building objectNames.
        this.fullyQualifiedNamesForObjects = new ArrayList<>(32);
        this.objectNames = populateObjectNames();
        this.metaInfo = new KSSyncMetaInfo(this.name);
        doInitialization();
    }

    /**
     * Do any initialization
     */
    private void doInitialization() {
        initQueues();
        initListeners();
    }

    /**
     * Initialize queues
     */
    private void initQueues() {
        // A single-thread executor runs submitted tasks one at a time in submission order.
        this.syncProgressEventNotifier = Executors.newSingleThreadExecutor();
    }

    /**
     * Initialize listeners
     */
    private void initListeners() {
        this.syncProgressEventListner = null;
    }

    /**
     * Gets the names of the objects that are part of the service from the metadata
     * and collects their fully qualified names.
     *
     * @return Names of the objects that are part of the service.
     */
    private ArrayList<String> populateObjectNames() {

        SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:populateObjectNames]", "Get the fully qualified names of the SDKObjects");

        ArrayList<String> objectNames = new ArrayList<>(32);
        if (this.metadata != null) {
            LinkedHashMap<String, NamespaceMetadata> namespaceMetadataList = metadata.getNamespaceMetadataDictionary();
            if (namespaceMetadataList != null) {
                for (NamespaceMetadata namespaceMetadata : namespaceMetadataList.values()) {
                    if (namespaceMetadata != null) {
                        LinkedHashMap<String, ObjectMetadata> objectMetadataList = namespaceMetadata.getObjectMetadataDictionary();
                        if (objectMetadataList != null) {
                            for (ObjectMetadata objectMetadata : objectMetadataList.values()) {
                                if (objectMetadata != null) {
                                    objectNames.add(objectMetadata.getName());
                                    fullyQualifiedNamesForObjects.add(objectMetadata.getFullyQualifiedName());
                                }
                            }
                        }
                    }
                }
            }
        }

        SyncLogger.getSharedInstance().logDebug("[KSSDKObjectService:populateObjectNames]", objectNames.toString());

        return objectNames;
    }

    /**
     * Gets all objects that are part of this Object Service as SDKObject.
     *
     * @return All objects that are part of this Object Service as SDKObject.
     * @throws OfflineObjectsException exception
     */
    private List<SDKObject> getAllObjects() throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:getAllObjects]", "Get all the sdkObjects");

        List<SDKObject> sdkObjects = new ArrayList<>(32);
        // SDKObjects are created from the short object names, in metadata order.
        for (String objectName : objectNames) {
            sdkObjects.add(new SDKObject(objectName));
        }
        return sdkObjects;
    }

    /**
     * Gets the object identified by the given object name as KSSDKObject.
     *
     * @param name Qualified name
     * @return SDK Object for the given object name
     * @throws OfflineObjectsException exception
     */
    public SDKObject getObjectByName(String name) throws OfflineObjectsException {
        // An empty namespace is passed on to the two-argument overload.
        return getObjectByName(name, "");
    }

    private SDKObject getObjectByName(String objectName, String namespace) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:getObjectByName]", "Initialize a SDKObject for the object " + this.name);

        return new SDKObject(this.name, objectName, namespace, true);
    }

    /**
     * It is used to get the Name of Object Service.
     *
     * @return Name of Object service.
     */
    @Override
    public String getObjectServiceName() {
        return this.name;
    }

    /**
     * It is used to perform object service level sync operation.
     *
     * @param options            Dictionary containing the sync config policy and filters applied for current sync operation.
     * @param completion         Callback for notifying when the sync operation is complete.
     * @param konySyncMFCallback Callback of the sync operation.
     */
    @Override
    public void startSync(Map<String, Object> options, final ICompletionHandler completion, SyncProgressCallback konySyncMFCallback) {

        SyncLogger.getSharedInstance().logTrace("[KSSDKObjectService:getObjectByName]", "Starting Sync Session for Object Service : " + this.name);

        try {
            if (this.mode != SDKObjectMode.Offline) {
                throw new OfflineObjectsException(2905, "OfflineObjectsError", "Sync Mode error");
            }

            validateOptions(options);

            SyncLogger.getSharedInstance().logInfo("[KSSDKObjectService:startSync]", "Starting sync operation for object service: " + this.name);

            SyncEngine.getSharedInstance().startSyncSessionForObject(options, this, completion, konySyncMFCallback);
        } catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError("[KSSDKObjectService:startSync]", "Sync failed with error: " + sbe.getMessage());
            SyncLogger.getSharedInstance().logError("[KSSDKObjectService:startSync]", "Stack trace: " + Log.getStackTraceString(sbe));
            HashMap<String, Object> result = new HashMap<>(32);
            result.put("status", -1);
            completion.completion(result, sbe);
        }
    }

    /**
     * It is used to cancel the sync operation.
     */
    @Override
    public boolean cancelSync() throws OfflineObjectsException {
        return SyncEngine.getSharedInstance().cancelSyncSessionForObject(this);
    }

    /**
     * It is used to validate the sync config policy and scope of the sync session.
     *
     * @param options Sync config policy and scope of the sync session.
     * @throws OfflineObjectsException exception
     */
    private void validateOptions(Map<String, Object> options) throws OfflineObjectsException {

        try {

            validateFilters(options);
            OptionsHelper.validateSyncConfigPolicy(options);

        } catch (OfflineObjectsException sbe) {

            SyncLogger.getSharedInstance().logError(TAG + " : validateOptions", "Invalid options. Error: " + sbe.getMessage());
            throw sbe;

        } catch (RuntimeException e) {

            SyncLogger.getSharedInstance().logError(TAG + " : validateOptions", "Invalid options. Error: " + e.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", e.getMessage()), e);
        }
    }

    /**
     * It is used to validate the filter param send in the current sync session option.
     *
     * @param options Sync config policy and scope of the sync session.
     * @throws OfflineObjectsException if filter is not valid.
     */
    private void validateFilters(Map<String, Object> options) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : validateFilters", "Start.");

        if (options != null && options.containsKey("filter")) {
            Object filterObject = options.get("filter");

            // A "filter" key that is present but null, not a Map, or an empty Map is rejected. If
            // the key is absent, no filter check is done.
            if (!(filterObject instanceof Map) || ((Map) filterObject).isEmpty()) {
                //To catch non-map and empty filter types.
                SyncLogger.getSharedInstance().logError(TAG + " : validateFilters", "Filters sent are either null/empty or of a unexpected datatype.");
                throw new OfflineObjectsException(2472, "OfflineObjectsError", "Filters applied to the current sync operation are invalid");
            }

            Map<String, Object> filterMap = (Map<String, Object>) filterObject;
            for (Map.Entry<String, Object> stringObjectEntry : filterMap.entrySet()) {

                // A key may be either the short or the fully qualified object name. Any other key
                // rejects the whole options map.
                if (!objectNames.contains(stringObjectEntry.getKey()) && !fullyQualifiedNamesForObjects.contains(stringObjectEntry.getKey())) {
                    String errorMessage = stringObjectEntry.getKey() + " sent in filter options doesn't belong to ObjectService " + this.name;
                    SyncLogger.getSharedInstance().logError(TAG + " : validateFilters", errorMessage);
                    throw new OfflineObjectsException(2472, "OfflineObjectsError", String.format("%s: %s", "Filters applied to the current sync operation are invalid", errorMessage));
                }

                Object filterObjectSentForObject = stringObjectEntry.getValue();
                // Each filter must be a non-empty String. A null value fails the instanceof test.
                if( !(filterObjectSentForObject instanceof String) || CommonUtils.isNullOrEmptyString( String.valueOf(filterObjectSentForObject))) {
                    String errorMessage = "Filter sent for object " + stringObjectEntry.getKey() + " is either null/empty string or not a String.";
                    SyncLogger.getSharedInstance().logError(TAG + " : validateFilters", errorMessage);
                    throw new OfflineObjectsException(2472,
                            "OfflineObjectsError", String.format("%s: %s", "Filters applied to the current sync operation are invalid", errorMessage));
                }
            }
        }

        SyncLogger.getSharedInstance().logInfo(TAG + " : validateFilters", "Filters sent in the options are valid.");
    }

    /**
     * It is used to subscribe for the Sync Session updates.
     *
     * @param listener which needs to be notified on Initial Sync Events.
     * @return Subscription of synclistener was successful or not.
     */
    @Override
    public boolean subscribeForSyncSessionUpdates(ISyncListener listener) {
        return false;
    }

    /**
     * It is used to unsubscribe for the Sync Session updates.
     *
     * @param listener which needs unsubscribe for the Sync Session updates.
     * @return Unsubscription of synclistener was successful or not.
     */
    @Override
    public boolean unsubscribeForSyncSessionUpdates(ISyncListener listener) {
        return false;
    }

    /**
     * It is used by the UI Developers to subscribe to progress event notifications during a sync operation.
     *
     * @param listener The listener which needs to be subscribed for sync progress events.
     */
    @Override
    public void subscribeForSyncProgressEvents(ISyncProgressEventListener listener) {
        // Only one progress listener is kept, so a new subscription replaces the previous one.
        this.syncProgressEventListner = listener;
    }

    /**
     * It is used by the UI Developers to stop receiving the sync progress event notifications during a sync operation.
     */
    @Override
    public void unsubscribeForSyncProgressEvents() {
        this.syncProgressEventListner = null;
    }

    /**
     * It is used to unsubscribe all the listeners for Sync events.
     *
     * @return Unsubscription of synclistener was successful or not.
     */
    @Override
    public boolean unsubscribeAllSyncSessionUpdates() {
        return false;
    }

    /**
     * It is used to check whether Sync operation is permitted or not.
     *
     * @return Sync operation is permitted or not.
     */
    @Override
    public boolean isSyncPermittedNow() {
        return true;
    }

    /**
     * It is used to notify the progress of the sync operation.
     *
     * @param syncObject Current syncable object which is being synced.
     * @param phase      Phase of the sync operation.
     * @param state      State of the sync operation.
     * @param context    A dictionary of additional information related to the event.
     */
    @Override
    public void syncProgressEventNotification(ISyncableObject syncObject, SyncSessionPhase phase, SyncSessionState state, HashMap<String, Object> context) {

        // Events go through syncProgressEventNotifier, so delivery happens on its single worker
        // thread.
        SyncUtils.sendSyncProgressEventNotification(syncObject, this.syncProgressEventListner, phase, state, context, this.syncProgressEventNotifier);
    }

    /**
     * It is used to acknowledge progress event handlers available or not.
     *
     * @return Progress event handlers available or not for the Object.
     */
    @Override
    public boolean areThereAnyListenersForSyncProgressEvents() {
        return (this.syncProgressEventListner != null);
    }

    /**
     * Gets all the pending changes for all the objects in the sync scope from delta table and returns an array of SDKObjects for upload.
     *
     * @return Gets all the pending changes for all the objects in the sync scope from delta table and returns an array of SDKObjects for upload.
     * @throws OfflineObjectsException exception
     */
    @Override
    public ArrayList<SDKObject> objectsToUpload(SyncBatch uploadStats, HashMap<String, Object> batchParams) throws OfflineObjectsException {

        // Fresh SDKObjects are built on every call. The time this takes is recorded in uploadStats
        // before the delta changes are read.
        SyncLogger.getSharedInstance().logPerformance("UploadSDKObjectCreate", "Started");
        long uploadSDKObjectCreationStartTime = System.currentTimeMillis();
        List<SDKObject> sdkObjectList = getAllObjects();
        long uploadSDKObjectCreationElapsedTime = PerformanceUtils.getElapsedTime(uploadSDKObjectCreationStartTime);
        StatsUtils.setSDKObjectCreationTimeForGivenStats(uploadStats, uploadSDKObjectCreationElapsedTime);
        SyncLogger.getSharedInstance().logPerformance("UploadSDKObjectCreate", uploadSDKObjectCreationElapsedTime + " ms");

        return KSSyncDatabaseHelper.getDeltaChangesToUpload(sdkObjectList, batchParams);
    }

    /**
     * It is an event triggered by the sync engine which should be used to update the object items with their corresponding objects.
     *
     * @param objects Array of Objects which was uploaded to server.
     * @param md      UploadResponseMetadata object which holds the details of the upload response.
     */
    @Override
    public void onObjectsUpload(List<SDKObject> objects, UploadResponseMetadata md) {
        // These objects are kept so that persistUpdatesFromUploadResponse can write the server's
        // result for them.
        this.sdkObjectsForUploadAndDownload = objects;
    }

    /**
     * Gets the upload request string for the given objects meta info
     *
     * @param syncObject Syncable object for which the upload request needs to be prepared.
     * @return HashMap of key values holding upload request string
     * @throws OfflineObjectsException exception
     */
    @Override
    public HashMap<String, Object> createUploadRequest(ISyncableObject syncObject, SyncBatch uploadStats, HashMap<String, Object> batchParams) throws OfflineObjectsException {

        HashMap<String, Object> uploadRequestParams = new HashMap<>(32);
        IUploadRequestBuilder uploadRequestBuilder = UploadRequestBuilderFactory.getUploadRequestFactory(syncObject, uploadStats, batchParams);
        if (batchParams.get("uploadBatchNumber") == Constants.DEFAULT_BATCH_NUMBER && !uploadRequestBuilder.areThereRecordsToUpload()) {
            uploadRequestParams.put("areThereChangesToUpload", false);
            SyncLogger.getSharedInstance().logInfo("[KSSDKObjectService:createUploadRequest]", "No pending changes found to upload in object service: " + this.name);
        } else {
            // When the skip branch above is taken, no url, header or body is set. Callers must
            // check "areThereChangesToUpload" before reading them.
            uploadRequestParams.put("url", getEndPointURLString());
            Map<String, String> requestHeaders = new HashMap<>(4);
            requestHeaders.put("X-Http-Method-Override", "UPLOAD");
            String version = version();
            // version() throws only when the service is missing from the list. A missing "version"
            // entry returns null, and the header is simply left out.
            if (version != null ) {
                requestHeaders.put("X-Kony-API-Version", version);
            }
            uploadRequestParams.put("requestHeader", requestHeaders);
            uploadRequestParams.put("requestBody", uploadRequestBuilder.getUploadRequestJson());
            uploadRequestParams.put("areThereChangesToUpload", true);
        }

        return uploadRequestParams;
    }

    /**
     * Returns the operation type for the given sync level.
     *
     * @return Operation Type
     */
    @Override
    public KSOperationType getOperationType() {
        return this.operationType;
    }

    /**
     * Sets the operation type for the given sync level.
     *
     * @param operationType Type of the operation for which sync is being performed
     */
    @Override
    public void setOperationType(KSOperationType operationType) {
        this.operationType = operationType;
    }

    /**
     * Returns {@link SyncLevel}.
     *
     * @return {@link SyncLevel}.
     */
    @Override
    public SyncLevel getSyncLevel() {
        return SyncLevel.ObjectService;
    }

    /**
     * Gets the end point url for the given object service.
     *
     * @return Server URL of the given object service
     * @throws OfflineObjectsException exception
     */
    @Override
    public String getEndPointURLString() throws OfflineObjectsException {
        return (String) ((Map) SetupManager.getSharedInstance().getObjectServicesListContext().get(this.name)).get("url");
    }

    /**
     * Gets the version of the object service from the object services list context.
     *
     * @return version of the object service
     * @throws OfflineObjectsException exception
     */
    @Override
    public String version() throws OfflineObjectsException {

        HashMap<String, Map<String, String>> objectServiceList = SetupManager.getSharedInstance().getObjectServicesListContext();

        // Only the absence of the service entry is an error here. The "version" value itself may
        // still be null.
        if (objectServiceList == null || !objectServiceList.containsKey(this.name)) {

            throw new OfflineObjectsException(2464, "OfflineObjectsError", String.format("%s: %s", "Object Service version cannot be null/empty", this.name));
        }
        return objectServiceList.get(this.name).get("version");
    }

    /**
     * Returns the qualified name of the Sync Object
     *
     * @return Fully qualified name
     */
    @Override
    public String getFullyQualifiedName() {
        // At object service level, the fully qualified name is just the service name.
        return this.name;
    }

    /**
     * Returns the object names for the given sync level in case of a sync session at object service level.
     *
     * @return All the object names that are part of this object service
     */
    @Override
    public ArrayList<String> getObjectNames() {
        // This returns the fully qualified names, and the list is the internal field, not a copy.
        return this.fullyQualifiedNamesForObjects;
    }

    /**
     * It returns the Sync Meta Info
     *
     * @return object for KSSyncMetaInfo class
     */
    public KSSyncMetaInfo getMetaInfo() {
        return metaInfo;
    }

    /**
     * No preparation is needed for an object service.
     */
    @Override
    public void prepareForSession() {
    }

    /**
     * Gets all the objects that needs to be persisted in the database.
     *
     * @return list of objects that needs to be persisted to the database
     */
    @Override
    public List<SDKObject> getObjectsToPersist() {
        return this.sdkObjectsForUploadAndDownload;
    }

    /**
     * Parsing the Upload Response
     *
     * @param responseString String representing the response payload
     * @return Map holding the parsed upload response
     */
    @Override
    public HashMap<String, Object> parseUploadResponse(String responseString) throws OfflineObjectsException {
        return RequestResponseUtils.uploadResponseObjectsDictionaryFromJSONString(responseString);
    }

    /**
     * Persists the upload response for the uploaded objects in the database.
     *
     * @throws OfflineObjectsException exception
     */
    @Override
    public void persistUpdatesFromUploadResponse() throws OfflineObjectsException {

        KSSyncDatabaseHelper.persistUploadResponseForObjects(this.sdkObjectsForUploadAndDownload);
    }

    /**
     * This is used to parse and persist the delta context returned from the server.
     *
     * @param responseContextDictionary SyncContext object containing response data.
     * @throws OfflineObjectsException exception
     */
    @Override
    public void persistDeltaContext(SyncContext responseContextDictionary) throws OfflineObjectsException {

        List<Map<String, Object>> deltaContextSet = DeltaContextUtils.parseResponseContextIntoListForObjects(responseContextDictionary);
        if(deltaContextSet != null && !deltaContextSet.isEmpty()) {
            List<Map<String, Object>> objectDeltaContextMap = new ArrayList<>(32);
            for (int i = 0; i < deltaContextSet.size(); i++) {
                // String.valueOf turns a missing entry into the text "null", so both values here
                // are always non-null strings.
                String objectName = String.valueOf(deltaContextSet.get(i).get("objectname"));
                String deltaContextForObject = String.valueOf(deltaContextSet.get(i).get("deltacontext"));
                if(deltaContextForObject != null){
                    objectDeltaContextMap.add(prepareDeltaContextSetForObject(objectName, deltaContextForObject));
                } else {
                    SyncLogger.getSharedInstance().logWarning(TAG + " : persistDeltaContext", "No Delta Context to persist for object " +  objectName);
                }
            }

            DeltaContextUtils.setDeltaContextsForObjectNames(objectDeltaContextMap);
            SyncLogger.getSharedInstance().logInfo(TAG + " : persistDeltaContext", "Delta Context is persisted for objectService " + this.name);
        }

    }

    /**
     * Prepares the delta context
     *
     * @param objectName Fully qualified name of the object
     * @param delta delta context of the object
     */
    private HashMap<String, Object> prepareDeltaContextSetForObject(String objectName, String delta) {

            HashMap<String, Object> deltaContextSetForObject = new HashMap<>(8);
            deltaContextSetForObject.put("objectname", objectName);
            deltaContextSetForObject.put("deltacontext", delta);
            Object filterObject = this.filter.get(MetadataUtils.objectNameFromFullyQualifiedName(objectName));
            // The filter is stored alongside the delta context, looked up by the short object
            // name, to match the name and filter pairs that getListOfObjectNameAndFilters builds.
            deltaContextSetForObject.put("filter", filterObject == null?"" : String.valueOf(filterObject));
        return deltaContextSetForObject;
    }

    public List<SDKObject> objectToPersist() {
        return this.sdkObjectsForUploadAndDownload;
    }

    /**
     * This is used to parse and persist all the entities on the download response along with the delta context.
     *
     * @param syncContext Sync Context object containing all data to parse.
     * @throws OfflineObjectsException exception
     */
    @Override
    public void persistDownloadChangesWithDeltaContext(SyncContext syncContext) throws OfflineObjectsException {
        // Downloaded records are written before the delta context. If writing them throws, the
        // stored delta context is not advanced.
        KSSyncDatabaseHelper.persistChangesOfObjectsAndDeltaContext(this.sdkObjectsForUploadAndDownload);
        persistDeltaContext(syncContext);
    }

    /**
     * Gets the delta context information for the objects of the object service.
     *
     * @return A list of delta context entries for the objects.
     */
    @Override
    public List<HashMap<String, Object>> getDeltaContext() throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : getDeltaContext", "Start.");
        try {
            ArrayList<HashMap<String, String>> listOfObjectNamesAndFilters = getListOfObjectNameAndFilters();

            return DeltaContextUtils.getDeltaContextForGivenObjectNamesAndFilters(listOfObjectNamesAndFilters);
        } catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError(TAG + " : getDeltaContext", "Error in fetching delta context: " + sbe.getMessage());
            throw sbe;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : getDeltaContext", "Error in fetching delta context: " + e.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching delta context: " + e.getMessage()), e);
        }
    }

    /**
     * Gets the $expand value of all objects in object service
     *
     * @return a map with keys as fully qualified object names and values being the respective $expand value
     * @throws OfflineObjectsException exception
     */
    private Map<String, String> getDollarExpandValueForAllObjectsInObjectService() throws OfflineObjectsException {
        HashMap<String, String> objectNameAndDollarExpandValueMap = new HashMap<>(32);
        for (int i = 0; i < objectNames.size(); i ++ ) {

            String objectName = objectNames.get(i);
            String fullyQualifiedObjectName = this.fullyQualifiedNamesForObjects.get(i);
            String objectNamespace = "";
            // This relies on objectNames and fullyQualifiedNamesForObjects being parallel lists,
            // since both are filled together in populateObjectNames. For "ns.Orders" with name
            // "Orders", index is 3 and the namespace is "ns". An index of 0 leaves the namespace
            // empty.
            int index = fullyQualifiedObjectName.lastIndexOf(objectName);
            if(index > 0 ) {
                objectNamespace = fullyQualifiedObjectName.substring(0, (index - 1));
            }

            Operations objectOperations = SetupManager.getSharedInstance().objectMetadataForSDKObjectName(objectName, objectNamespace).getOperations();
            String dollarExpandValueOfObject  = CommonUtils.getDollarExpandValueFromObjectOperations(objectOperations);
            // Objects without an $expand value are left out, so containsKey on this map means "has
            // an expand".
            if (!CommonUtils.isNullOrEmptyString(dollarExpandValueOfObject)) {
                objectNameAndDollarExpandValueMap.put(fullyQualifiedObjectName, dollarExpandValueOfObject);
            }

        }

        return objectNameAndDollarExpandValueMap;
    }

    /**
     * Gets the object names and its filters
     *
     * @return object name and its filter
     */
    private ArrayList<HashMap<String, String>> getListOfObjectNameAndFilters() {

        SyncLogger.getSharedInstance().logTrace(TAG + " : getListOfObjectNameAndFilters", "Start.");

        ArrayList<HashMap<String, String>> listOfObjectNameAndFilters = new ArrayList<>(32);
        for (String objectName : this.fullyQualifiedNamesForObjects) {
            HashMap<String, String> objectNameAndFilterMap = new HashMap<>(32);
            // A missing filter becomes "" so every object still gets an entry. Lookup is by short
            // object name.
            String filterValue = this.filter.get(MetadataUtils.objectNameFromFullyQualifiedName(objectName)) == null ? "" : String.valueOf(this.filter.get(MetadataUtils.objectNameFromFullyQualifiedName(objectName)));
            objectNameAndFilterMap.put("objectname", objectName);
            objectNameAndFilterMap.put("filter", filterValue);
            listOfObjectNameAndFilters.add(objectNameAndFilterMap);
        }

        return listOfObjectNameAndFilters;
    }

    /**
     * Gets the request parameters that need to be fired against the server to perform download (sync).
     *
     * @param context All context information used to form the download request
     * @return HashMap of key values holding download request URL
     * @throws OfflineObjectsException exception
     */
    @Override
    public HashMap<String, Object> createDownloadRequest(Map<String, Object> context) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : createDownloadRequest for Object Service", "Start.");
        HashMap<String, Object> requestParams = new HashMap<>(8);

        try {
            // This must run before getDeltaContext and buildDownloadRequestBodyParam, because both
            // read this.filter to pick the stored delta context and build "$filter".
            setFilter(context);
            HashMap<String, Object> queryParams = buildDownloadRequestQueryParams(context);
            String requestBodyParam;

            // Batches after the first reuse the server's "batch_context" as the body instead of
            // rebuilding it from stored delta context. A batch number that is not an Integer makes
            // the cast throw, and that is wrapped as 2460 below.
            if (context.containsKey("downloadBatchNumber") && (int) context.get("downloadBatchNumber") > 1) {
                if (context.containsKey("batch_context")) {
                    requestBodyParam = String.valueOf(context.get("batch_context"));
                } else {
                    throw new OfflineObjectsException(2404, "OfflineObjectsError", String.format("%s: %s", "No delta context found while creating download request for the given object service", this.name));
                }

            } else {

                List<HashMap<String, Object>> deltaContext = getDeltaContext();
                requestBodyParam = buildDownloadRequestBodyParam(deltaContext);
            }

            final String version = version();
            if (version != null) {
                requestParams.put("requestHeader", new HashMap<String, String>() {{
                    put("X-Kony-API-Version", version);
                }});
            }

            requestParams.put("url", getEndPointURLString());
            requestParams.put("requestBody", requestBodyParam);
            requestParams.put("queryParams", queryParams);
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : createDownloadRequest", "Error in building download request: " + e.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", "Error in building download request." + e.getMessage()), e);
        }

        return requestParams;
    }

    /**
     * Builds the query parameters for the download request
     *
     * @param context sync context information
     * @return query parameters to form the final download request
     */
    private HashMap<String, Object> buildDownloadRequestQueryParams(Map<String, Object> context) {

        HashMap<String, Object> queryParams = new HashMap<>(4);
        Map<String, Object> options = (Map<String, Object>) context.get("syncOptions");
        // Every download request carries offline=true. "$batchsize" is added only when the options
        // provide it, and it is passed on as text without checks.
        queryParams.put("offline", "true");

        if (options != null && options.containsKey("downloadBatchSize")) {
            String batchSize = String.valueOf(options.get("downloadBatchSize"));

            SyncLogger.getSharedInstance().logInfo(TAG + " : setBatchSize", "Setting batch size : " + batchSize);
            queryParams.put("$batchsize", batchSize);
        }

        return queryParams;
    }

    /**
     * Sets the filter defined by the client for the given object service or its objects
     *
     * @param context sync context
     */
    private void setFilter(Map<String, Object> context) {

        this.filter = new HashMap<>(32);
        if (context.containsKey("syncOptions")) {

            SyncLogger.getSharedInstance().logTrace(TAG + " : setFilter", "Start.");

            Map<String, Object> options = (Map<String, Object>) context.get("syncOptions");
            if (options != null && options.containsKey("filter")) {
                Map<String, Object> filterMap = (Map<String, Object>) options.get("filter");

                SyncLogger.getSharedInstance().logDebug(TAG + " : setFilter", "Setting filter : " + filterMap.toString());
                // The options map replaces the whole filter, with fully qualified keys stored under
                // the short object name. If the options carry no "filter", no filter is applied.
                for (Map.Entry<String, Object> entry : filterMap.entrySet()) {
                    int i = fullyQualifiedNamesForObjects.indexOf(entry.getKey());
                    this.filter.put(i >= 0 ? objectNames.get(i) : entry.getKey(), entry.getValue());
                }
            }

        }

    }


    /**
     * Builds the download request body param for the given delta context
     *
     * @param deltaContext delta context for the given object service
     * @return download request body param
     */
    @Override
    public String buildDownloadRequestBodyParam(List<HashMap<String, Object>> deltaContext) throws OfflineObjectsException {

        Map<String, Map<String, String>> objsDictionary = new HashMap<>(32);

        Map<String, String> objectNameAndDollarExpandValueMap = getDollarExpandValueForAllObjectsInObjectService();

        // Delta entries are added first so that the loop below merges "odatastring" into the same
        // inner map instead of replacing it.
        if (deltaContext != null && !deltaContext.isEmpty()) {
            for (int i = 0; i < deltaContext.size(); i++) {
                String fullyQualifiedObjectName = String.valueOf(deltaContext.get(i).get("objectname"));
                String objectName = MetadataUtils.objectNameFromFullyQualifiedName(fullyQualifiedObjectName);
                final Map<String, String> contextDictionary = new HashMap<>(2);
                contextDictionary.put("delta", String.valueOf(deltaContext.get(i).get("deltacontext")));

                // Entries are keyed by the short object name, the same key used for filter lookups
                // below.
                objsDictionary.put(objectName, contextDictionary);
            }
        }

        // An object gets an "odatastring" only if it has a filter or an $expand value. An object
        // with neither and no delta context is left out of the body.
        for(String fullyQualifiedObjectName : this.fullyQualifiedNamesForObjects) {
            String objectName = MetadataUtils.objectNameFromFullyQualifiedName(fullyQualifiedObjectName);
            StringBuilder odataStringValue = new StringBuilder("");
            String filterForObject;
            if (filter.get(objectName) == null) {
                filterForObject = "";
            } else {
                filterForObject = String.valueOf(filter.get(objectName));
            }

            // For example, filter "Id eq 1" and expand "Orders" give "$filter=Id eq
            // 1&$expand=Orders". Expand alone gives "$expand=Orders".
            if(!filterForObject.isEmpty()) {
                odataStringValue.append("$filter=").append(filterForObject);
            }

            if(objectNameAndDollarExpandValueMap.containsKey(fullyQualifiedObjectName)) {
                if(odataStringValue.toString().isEmpty()) {
                    odataStringValue.append("$expand=").append(objectNameAndDollarExpandValueMap.get(fullyQualifiedObjectName));
                } else {
                    odataStringValue.append('&').append("$expand=").append(objectNameAndDollarExpandValueMap.get(fullyQualifiedObjectName));
                }
            }

            if(!odataStringValue.toString().isEmpty()) {
                if(objsDictionary.containsKey(objectName)) {
                    objsDictionary.get(objectName).put("odatastring", odataStringValue.toString());
                } else {
                    final Map<String, String> contextDictionary = new HashMap<>(4);
                    contextDictionary.put("odatastring", odataStringValue.toString());

                    objsDictionary.put(objectName, contextDictionary);
                }

            }

        }

        // Prepares the dictionary object out of objectList and then prepares the Download request body Param.
        String jsonString = "";

        // With nothing to send, the body is an empty string, not an empty JSON object.
        if (!objsDictionary.isEmpty()) {
            final Map<String, Map<String, Map<String, String>>> objectLevelDictionary = new HashMap<>(4);
            objectLevelDictionary.put("objs", objsDictionary);

            final Map<String, Map<String, Map<String, Map<String, String>>>> deltaContextDictionary = new HashMap<>(4);
            deltaContextDictionary.put("delta_context", objectLevelDictionary);

            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            jsonString = gson.toJson(deltaContextDictionary);
        }

        return jsonString;
    }

    /**
     * Converts the downloaded response from the server for this object service to a dictionary of SDKObjects and SyncContextDictionary
     *
     * @param responseConvertedToString String representing the response payload
     * @param downloadStats             SyncBatch which can be updated with download Stats
     * @return Map holding the parsed download response
     * @throws OfflineObjectsException exception
     */
    @Override
    public HashMap<String, Object> parseDownloadResponse(String responseConvertedToString, SyncBatch downloadStats) throws OfflineObjectsException {

        Map<String, Object> parsedResponse = null;

        if (responseConvertedToString != null) {
            Gson gson = new Gson();
            ObjectServiceDownloadResponse responseObj = gson.fromJson(responseConvertedToString, ObjectServiceDownloadResponse.class);

            parsedResponse = RequestResponseUtils.getDownloadResponseDictionaryFromOSDownloadResponse(responseObj, this.name, downloadStats);
            if (parsedResponse != null) {

                if (parsedResponse.containsKey("dataObjects")) {
                    // The parsed objects are kept for persistDownloadChangesWithDeltaContext and
                    // getObjectsToPersist.
                    this.sdkObjectsForUploadAndDownload = (List<SDKObject>) parsedResponse.get("dataObjects");
                }
            }
        }

        // Returns null when the response string is null or nothing could be parsed from it.
        return (HashMap<String, Object>) parsedResponse;
    }

    /**
     * Resets the sync engine - rolls back all changes since the last successful sync session
     *
     * @return boolean flag - true if rollback is successful.
     */
    public boolean rollback() throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logInfo(TAG + " : rollback", "Rollback on ObjectService : " + this.name + " Start.");

        try{
            ArrayList<KSPreparedStatement> statements = buildPreparedStatementsForRollbackForObjectService();
            // Statements for every object are handed over in one call. The upload cache is cleared
            // only after that call returns without throwing.
            KSDatabaseAPI.executeQueryForPreparedStatementsAsTransaction(KSApplicationObject.getInstance().getApplicationContext(), KSSyncDatabaseHelper.getSyncDatabaseName(), statements);
            //Reset the upload cache once all the rows are deleted from upload cache table for all the objects
            clearUploadCacheOnRollBack();
        } catch (OfflineObjectsException sbe){
            SyncLogger.getSharedInstance().logError(TAG + " : rollback","Rollback on ObjectService : " + this.name + " failed with error: " + sbe.getMessage());
            throw sbe;
        } catch (SQLiteDatabaseException|RuntimeException e){
            SyncLogger.getSharedInstance().logError(TAG + " : rollback","Rollback on ObjectService : " + this.name + " failed with error: " + e.getMessage());
            throw new OfflineObjectsException(2330, "OfflineObjectsError", String.format("%s: %s", "An error occurred while trying to perform rollback", this.name), e );
        }

        SyncLogger.getSharedInstance().logInfo(TAG + " : rollback","Rollback on ObjectService : " + this.name + " is successful.");
        return true;
    }

    private void clearUploadCacheOnRollBack( ) throws OfflineObjectsException {
        // Cache entries are removed under the service name and under each fully qualified object
        // name.
        UploadCacheManager.getSharedInstance().remove(getFullyQualifiedName());
        for (String objectName : getObjectNames()) {
            UploadCacheManager.getSharedInstance().remove(objectName);
        }
    }

    /**
     * Builds PreparedStatements for rolling back all the objects in the object service.
     *
     */
    public ArrayList<KSPreparedStatement> buildPreparedStatementsForRollbackForObjectService() throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementsForRollbackForObjectService", "Building PreparedStatements For Rollback on ObjectService : " + this.name);

        ArrayList<KSPreparedStatement> statements = new ArrayList<>(32);

        try {
            List<SDKObject> sdkObjects = getAllObjects();

            for (SDKObject object : sdkObjects) {
                statements.addAll( KSSyncDatabaseHelper.buildPreparedStatementsForRollbackForObject(object, null) );
            }
        } catch (OfflineObjectsException sbe){
            SyncLogger.getSharedInstance().logError(TAG + " : buildPreparedStatementsForRollbackForObjectService","Building PreparedStatements For Rollback on ObjectService : " + this.name + " failed with error: " + sbe.getMessage());
            throw sbe;
        } catch (RuntimeException e){
            SyncLogger.getSharedInstance().logError(TAG + " : buildPreparedStatementsForRollbackForObjectService","Building PreparedStatements For Rollback on ObjectService : " + this.name + " failed with error: " + e.getMessage());
            throw new OfflineObjectsException(2330, "OfflineObjectsError", String.format("%s: %s", "Setup failed with an error", "Error in buildPreparedStatementsForRollbackForObjectService"), e );

        }

        SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementsForRollbackForObjectService","Building PreparedStatements For Rollback on ObjectService : " + this.name + " is successful.");

        return statements;

    }

}
