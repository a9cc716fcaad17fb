/*
 * Models one syncable offline object and is the unit the sync engine drives for object-level sync.
 * Construction fixes its identity (service name, name, namespace), optionally looks up its
 * metadata, and builds the record list, the per-action lists, the listeners and a notifier thread.
 * startSync checks mode and options, then hands this object to SyncEngine. The engine calls back
 * through the upload path (objectsToUpload, createUploadRequest, parseUploadResponse,
 * persistUpdatesFromUploadResponse) and the download path (createDownloadRequest,
 * parseDownloadResponse, persistDownloadChangesWithDeltaContext). The filter set during
 * createDownloadRequest is used both to read and to write the delta context. The CRUD methods pick
 * an ORM manager by action and wrap runtime failures as OfflineObjectsException code 2300.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Constants.Constants;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectMode;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.SyncLevel;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionPhase;
import sync.kony.com.syncv2library.Android.Constants.SyncSessionState;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSDatabaseAPI;
import sync.kony.com.syncv2library.Android.Database.KSPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.Interfaces.CRUD.ICRUDAble;
import sync.kony.com.syncv2library.Android.Interfaces.Capabilities.IOfflineCapabilities;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncListener;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ISyncProgressEventListener;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders.IUploadRequestBuilder;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Managers.BinaryManager;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.KSOperationType;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.ORMManager.KSBaseORMManager;
import sync.kony.com.syncv2library.Android.ORMManager.KSORMManagerFactory;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Operations;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.ObjectDownloadResponse;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.DeltaContextUtils;
import sync.kony.com.syncv2library.Android.Utils.Factory.UploadRequestBuilderFactory;
import sync.kony.com.syncv2library.Android.Utils.MarkForUploadUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.Perf.PerformanceUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class SDKObject implements ISyncableObject, IOfflineCapabilities, ICRUDAble {

    /**
     * Holds the fully qualified class name and is used as the log tag, often with a method name
     * appended after " : ".
     */
    private final String TAG = SDKObject.class.getName();

    /**
     * Can be empty on entry to the constructor; it is then replaced by the service name found in
     * the looked-up metadata.
     */
    private String objectServiceName;
    private String name;
    /**
     * Stays null when the object is built with hasMetadata false; version() turns that into error
     * 2464, while getEndPointURLString, the download query builder and the ORM option maps read it
     * as is.
     */
    private ObjectMetadata metadata;

    /**
     * Starts as Offline; assertMode allows sync only in that mode, so any other value makes
     * startSync fail and isSyncPermittedNow return false.
     */
    private SDKObjectMode mode;

    /**
     * Starts empty and is replaced by setFilter from the sync options. It is passed with the
     * object name when the delta context is read and written, and is sent as $filter only when
     * non-empty.
     */
    private String filter = "";

    /**
     * Mutable backing list; every add and remove here is paired with a classification update so
     * the per-action lists stay consistent with it.
     */
    private List<SDKObjectRecord> records;
    /**
     * Read-only view over the same list as records, so getRecords reflects later adds and removes
     * without building a copy.
     */
    private List<SDKObjectRecord> immutableRecords;


    /**
     * Insertion-ordered set, so adding a listener twice is rejected; every access synchronizes on
     * the set itself.
     */
    private LinkedHashSet<ISyncListener> listeners;
    /**
     * At most one progress listener is held; the first subscriber stays until
     * unsubscribeForSyncProgressEvents sets this back to null.
     */
    private ISyncProgressEventListener syncProgressEventListner;
    /**
     * Single-thread executor handed to SyncUtils, so progress notifications for this object are
     * delivered one at a time in submission order.
     */
    private ExecutorService syncProgressEventNotifier;
    /**
     * EnumMap pre-filled with an empty list for create, delete, partialupdate, update and read, so
     * looking up any of those five never yields null.
     */
    private Map<SDKObjectRecordAction,List<SDKObjectRecord>> classifiedRecordsWithAction;
    private KSOperationType operationType;
    /**
     * Filled by parseDownloadResponse from the "dataObjects" entry and consumed by
     * persistDownloadChangesWithDeltaContext, so the parse must run before the persist.
     */
    private List<SDKObject> sdkObjectsForUploadAndDownload;
    private String namespace;
    /**
     * Hash set of primary-key maps; maps that are equal by content collapse into one entry.
     */
    private Set<Map<String,Object>> setOfPrimaryKeyValuePairs;

    /**
     * API to initialize SDKObject with its object service name, name and namespace.
     * @param objectServiceName - objectServiceName from  metadata
     * @param name - name (Entity Name ) from metadata
     * @param namespace - namespace from metadata
     * @throws OfflineObjectsException
     */
    public SDKObject(String objectServiceName, String name, String namespace, boolean hasMetadata) throws OfflineObjectsException {
        // The name is validated before any field is set; a null or empty name fails with error
        // 2400.
        if(CommonUtils.isNullOrEmptyString(name)){
            SyncLogger.getSharedInstance().logError(TAG, "SDK Object name cannot be nil/empty.");
            throw new OfflineObjectsException(2400, "OfflineObjectsError", "SDK Object name cannot be nil/empty.");
        }
        this.name = name;
        this.objectServiceName = objectServiceName;
        this.namespace = namespace;
        // Every new object starts in Offline mode, which is the only mode that permits sync.
        this.mode = SDKObjectMode.Offline;
        if(hasMetadata) {
            // With no service name, metadata is found by name and namespace alone and the service
            // name is taken from it. For example, new SDKObject("Account") chains to this("",
            // "Account", "", true) and takes this branch.
            if(CommonUtils.isNullOrEmptyString(objectServiceName)) {
                metadata = SetupManager.getSharedInstance().objectMetadataForSDKObjectName(this.name, this.namespace);
                this.objectServiceName = metadata.getObjectServiceName();
            }
            else{
                // With a service name given, that name narrows the metadata lookup together with
                // the object name and namespace.
                metadata = SetupManager.getSharedInstance().
                        objectMetadataForSDKObjectName(this.objectServiceName, this.name, this.namespace);
            }

        }
        // Runs after the metadata lookup, so a failed lookup throws before any collection is built
        // and no object is returned.
        doInitialization();
    }

    /**
     * Returns the live set, so callers see later additions made through
     * addPrimaryKeyValuePairToSet.
     */
    public Set<Map<String,Object>> getSetOfPrimaryKeyValuePairs(){
        return setOfPrimaryKeyValuePairs;
    }

    /**
     * A map equal by content to one already present leaves the set unchanged.
     */
    public void addPrimaryKeyValuePairToSet(Map<String,Object> primaryKeyValuePair){
        setOfPrimaryKeyValuePairs.add(primaryKeyValuePair);
    }

    public SDKObject(String objectName, boolean hasMetadata) throws OfflineObjectsException {
        // Delegates with an empty namespace; the object name alone then identifies the metadata
        // when hasMetadata is true.
        this(objectName, "", hasMetadata);
    }

    public SDKObject(String objectName, String namespace, boolean hasMetadata) throws OfflineObjectsException {
        // Passes an empty service name, so with hasMetadata true the service name is resolved from
        // the metadata.
        this("", objectName, namespace, hasMetadata);
    }

    public SDKObject(String objectName) throws OfflineObjectsException {
        // Chains through the private two-argument constructor, so metadata is always looked up for
        // this form.
        this(objectName, "");
    }

    /**
     * API to initialize SDKObject with its name and namespace; metadata is always looked up.
     * @param objectName - name (Entity Name ) from metadata
     * @param namespace - namespace form metadata
     * @throws OfflineObjectsException
     */
    private SDKObject(String objectName, String namespace) throws OfflineObjectsException {
        this( "",objectName, namespace, true);
    }

    /**
     * Every constructor ends here, so these collections are always created before the object is
     * used; callers of addRecord or addPrimaryKeyValuePairToSet depend on that.
     */
    private void doInitialization(){
        initRecordsArray();
        initClassificationDict();
        initQueues();
        initListeners();
        setOfPrimaryKeyValuePairs = new HashSet<>(32);
    }

    private void initRecordsArray(){
        records = new ArrayList<>(32);
        // The unmodifiable view wraps the list just created and must be rebuilt if records is ever
        // reassigned.
        immutableRecords = Collections.unmodifiableList(records);
    }

    private void initClassificationDict(){
        // One list per supported action is created up front, so classification can add to the
        // matching list without checking for its presence.
        classifiedRecordsWithAction = new EnumMap<>(SDKObjectRecordAction.class);
        classifiedRecordsWithAction.put(SDKObjectRecordAction.create,new ArrayList<SDKObjectRecord>(32));
        classifiedRecordsWithAction.put(SDKObjectRecordAction.delete,new ArrayList<SDKObjectRecord>(32));
        classifiedRecordsWithAction.put(SDKObjectRecordAction.partialupdate,new ArrayList<SDKObjectRecord>(32));
        classifiedRecordsWithAction.put(SDKObjectRecordAction.update,new ArrayList<SDKObjectRecord>(32));
        classifiedRecordsWithAction.put(SDKObjectRecordAction.read,new ArrayList<SDKObjectRecord>(32));
    }

    private void initQueues(){
        // Each SDKObject gets its own notifier thread.
        syncProgressEventNotifier = Executors.newSingleThreadExecutor();
    }

    private void initListeners(){
        listeners = new LinkedHashSet<>(8);
        // Null means no progress listener; areThereAnyListenersForSyncProgressEvents reads this.
        syncProgressEventListner = null;
    }

    /**
     * Switching to any mode other than Offline makes startSync report error 2905 through its
     * completion and makes isSyncPermittedNow return false.
     */
    public void setMode(SDKObjectMode desiredMode){
        synchronized (mode){
            if(mode!=desiredMode){
                mode = desiredMode;
            }
        }
    }

    @Override
    public String getObjectServiceName(){
        return this.objectServiceName;
    }

    @Override
    public void startSync(Map<String, Object> options,ICompletionHandler completion,
                          SyncProgressCallback konySyncProgressCallback) {
        // Only OfflineObjectsException from the mode check, the option checks or the engine
        // hand-off is caught here; it is delivered to the completion with status -1 instead of
        // being thrown, so completion must not be null.
        try {
            assertMode(mode);
            validateOptions(options);
            SyncLogger.getSharedInstance().logInfo(TAG, "Starting sync operation for object: "+name);
            // The engine receives this object as the syncable unit and drives the upload and
            // download callbacks defined below.
            SyncEngine.getSharedInstance().startSyncSessionForObject(options,this,completion,konySyncProgressCallback);
        } catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError(TAG, "Sync failed with error: "+sbe.getMessage());
            SyncLogger.getSharedInstance().logError(TAG, "Stack trace: "+Log.getStackTraceString(sbe));
            HashMap<String,Object> result = new HashMap<>(4);
            result.put("status",-1);
            completion.completion(result,sbe);
        }

    }

    @Override
    public boolean cancelSync()
            throws OfflineObjectsException
    {
        return SyncEngine.getSharedInstance().cancelSyncSessionForObject(this);
    }

    private void validateOptions(Map<String, Object> options)throws OfflineObjectsException{
        // The filter is checked before the sync config policy, so an invalid filter reports 2472
        // even if the policy is also invalid.
        try {
            validateFilter(options);
            OptionsHelper.validateSyncConfigPolicy(options);
        }catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateOptions", "Invalid options. Error: "+sbe.getMessage());
            throw sbe;
        }
        catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateOptions", "Invalid options. Error: "+e.getMessage());
            throw new OfflineObjectsException(2304,
                    "OfflineObjectsError",
                    String.format("%s: %s",
                            "Supplied options are invalid, common causes are incorrect property name or value or data types",
                            e.getMessage()),
                    e);
        }
    }

    private void validateFilter(Map<String, Object> options)throws  OfflineObjectsException{
        // Null options, or options without a "filter" key, pass without checks.
        if(options!=null && options.containsKey("filter")){
            Object filterObject = options.get("filter");
            // A filter that is not a String fails with 2472. Because instanceof is false for null,
            // {"filter": null} takes this branch and is reported as not of type String rather than
            // as empty.
            if(!(filterObject instanceof String)){
                SyncLogger.getSharedInstance().logError(TAG + " : validateFilter", "Filters sent are not of type String.");
                throw new OfflineObjectsException(
                        2472,
                        "OfflineObjectsError", String.format("%s: %s",
                        "Filters applied to the current sync operation are invalid",
                                "Filters sent are not of type String."));
            }else{
                // filterObject is known to be a String here, so String.valueOf returns it
                // unchanged; an empty string fails with 2472.
                if(CommonUtils.isNullOrEmptyString(String.valueOf(filterObject))){
                    SyncLogger.getSharedInstance().logError(TAG + " : validateFilter", "Filters sent are null/empty.");
                    throw new OfflineObjectsException(
                            2472,
                            "OfflineObjectsError", String.format("%s: %s",
                            "Filters applied to the current sync operation are invalid",
                                    "Filters sent are null/empty."));
                }
            }
        }
    }

    @Override
    public String getFullyQualifiedName(){
        // With namespace "crm" and name "Account" the result is "crm.Account"; with a null or
        // empty namespace it is just "Account".
        if(CommonUtils.isNullOrEmptyString(namespace)){
            return this.name;
        }
        else{
            return this.namespace + "." + this.name;
        }
    }

    @Override
    public KSOperationType getOperationType() {
        return operationType;
    }

    @Override
    public void setOperationType(KSOperationType operationType) {
        this.operationType = operationType;
    }

    public List<SDKObjectRecord> getRecords(){
        // The view cannot be modified by callers; changes must go through addRecord, addRecords or
        // removeRecord so the per-action lists follow.
        return this.immutableRecords;
    }

    public void addRecord(SDKObjectRecord record){
        // A null record is ignored; otherwise the record is appended and, if its action is one of
        // the classified five, it gets this object as its parent and is filed under its action.
        if(record!=null){
            records.add(record);
            classifyRecordAndUpdateWithParent(record,this);
        }
    }

    @Override
    public List<HashMap<String,Object>> getDeltaContext()throws OfflineObjectsException{
        // Builds a one-entry query of the qualified name and the current filter, so the filter set
        // earlier in the session selects which stored context is returned.
        HashMap<String,String> mapOfNameAndFilter = new HashMap<>(4);
        mapOfNameAndFilter.put("objectname", getFullyQualifiedName());
        mapOfNameAndFilter.put("filter", filter);
        try {
            return DeltaContextUtils.
                    getDeltaContextForGivenObjectNamesAndFilters(Collections.singletonList(mapOfNameAndFilter));
        } catch (OfflineObjectsException sbe) {
            // OfflineObjectsException is logged and rethrown unchanged, while any other runtime
            // failure becomes error 2460 with the cause attached.
            SyncLogger.getSharedInstance().logError("SDKObject : getDeltaContext" , "Error in fetching delta context: "
                    +sbe.getMessage());
            throw sbe;
        } catch (RuntimeException e){
            SyncLogger.getSharedInstance().logError("SDKObject : getDeltaContext" , "Error in fetching delta context: "
                    +e.getMessage());
            throw new OfflineObjectsException(2460,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error has occurred in the sync layer",
                            "Error in fetching delta context: " + e.getMessage()),e);
        }
    }

    @Override
    public void persistDeltaContext(SyncContext syncContext)throws OfflineObjectsException{
        try {
            List<Map<String,Object>> deltaContextSet = DeltaContextUtils.
                    parseResponseContextIntoListForObjects(syncContext);
            // A null or empty parse result persists nothing and logs nothing; otherwise only the
            // first entry is examined.
            if(deltaContextSet!=null && deltaContextSet.size()>0) {
                // The object name is compared case-insensitively with the qualified name; on a
                // mismatch a warning is logged and nothing is stored.
                if (String.valueOf(deltaContextSet.get(0).get("objectname")).
                        equalsIgnoreCase(getFullyQualifiedName())) {
                    String deltaContextForObject = String.valueOf(deltaContextSet.get(0).get("deltacontext"));
                    List<Map<String, Object>> objectDeltaContextMap = new ArrayList<>(4);
                    // The context is stored together with the current filter, matching the name
                    // and filter pair that getDeltaContext queries with.
                    objectDeltaContextMap.add(prepareDeltaContextSetForObject(deltaContextForObject));
                    DeltaContextUtils.setDeltaContextsForObjectNames(objectDeltaContextMap);
                    SyncLogger.getSharedInstance().logDebug(TAG, "Delta Context is persisted for object " + name);
                } else {
                    SyncLogger.getSharedInstance().logWarning(TAG + " : persistDeltaContext",
                            "No delta context from the server for object " + name + " to persist");
                }
            }
        } catch (OfflineObjectsException sbe) {
                // Logged and rethrown unchanged; other runtime failures become error 2460, the
                // same code getDeltaContext uses.
                SyncLogger.getSharedInstance().logError(TAG + " : persistDeltaContext",
                        "Error in persisting delta context: " + sbe.getMessage());
            throw sbe;
        } catch (RuntimeException e){
            SyncLogger.getSharedInstance().logError(TAG + " : persistDeltaContext",
                    "Error in persisting delta context: " + e.getMessage());
            throw new OfflineObjectsException(2460,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error has occurred in the sync layer",
                            "Error in persisting delta context: "+e.getMessage()),e);
        }
    }

    private HashMap<String,Object> prepareDeltaContextSetForObject(String deltaContext){
        // Carries the same "objectname" and "filter" keys that getDeltaContext queries by, plus
        // the server's "deltacontext" value.
        HashMap<String,Object> deltaContextSetForObject  = new HashMap<>(8);
        deltaContextSetForObject.put("objectname", getFullyQualifiedName());
        deltaContextSetForObject.put("deltacontext", deltaContext);
        deltaContextSetForObject.put("filter", filter);
        return deltaContextSetForObject;
    }

    public void addRecords(List<SDKObjectRecord> records){
        // A null list is ignored; records are appended in order and each one is classified and
        // parented as in addRecord.
        if(records!=null){
            this.records.addAll(records);
            classifyRecordsAndUpdateWithParent(records, this);
        }
    }

    public void removeRecord(SDKObjectRecord record){
        if(record!=null){
            // Removal uses equals and drops only the first match; the record's parent link is
            // cleared and it leaves its action list.
            this.records.remove(record);
            unclassifyRecordAndUpdateWithParent(record,null);
        }
    }

    public void removeAllRecords(){
        // Unclassifying must happen before clear, because it walks this same list; clearing first
        // would leave stale entries in the per-action lists and parent links pointing at this
        // object.
        unclassifyRecordsAndUpdateWithParent(this.records, null);
        this.records.clear();
    }

    /**
     * Static and given the mode value, so it only compares against Offline and reads no other
     * state; any other mode fails with 2905.
     */
    private static void assertMode(SDKObjectMode mode) throws OfflineObjectsException{
        if(mode!= SDKObjectMode.Offline){
            throw new OfflineObjectsException(2905, "OfflineObjectsError", "Sync Mode error");
        }
    }

    @Override
    public boolean isSyncPermittedNow() {
        // Reuses assertMode and turns its exception into false instead of letting it propagate.
        boolean result;
        try {
            assertMode(mode);
            result = true;
        } catch (OfflineObjectsException e) {
            result = false;
        }
        return result;
    }

    @Override
    public SyncLevel getSyncLevel() {
        // Marks this as an object-level sync unit for the engine.
        return SyncLevel.Object;
    }

    @Override
    public String getEndPointURLString()throws OfflineObjectsException {
        // Reads metadata directly, so metadata must have been looked up at construction.
        return metadata.getEndpointURL();
    }

    @Override
    public String version() throws OfflineObjectsException{
        // Objects built without metadata fail here with 2464, naming the object in the message.
        if(metadata==null){
            throw new OfflineObjectsException(2464,
                    "OfflineObjectsError",
                    String.format("%s: %s",
                            "Object Service version cannot be null/empty",name));
        }
        return metadata.getVersion();
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    @Override
    public void prepareForSession() {
        // Clears records left from an earlier session so each sync session starts with an empty
        // record list and empty per-action lists.
        removeAllRecords();
    }

    @Override
    public void onObjectsUpload(List<SDKObject> objects, UploadResponseMetadata responseMetadata) {
        // Copies the records and primary-key pairs of the first returned object into this one.
        populateCurrentSDKObject(objects);
    }

    @Override
    public HashMap<String, Object> createUploadRequest(ISyncableObject syncObject, SyncBatch uploadStats, HashMap<String, Object> batchParams)
            throws OfflineObjectsException{
        // The builder is chosen by the factory from the syncable object, the upload stats and the
        // batch parameters.
        HashMap<String,Object> uploadRequestParams = new HashMap<>(8);
        IUploadRequestBuilder uploadRequestBuilder = UploadRequestBuilderFactory.getUploadRequestFactory(syncObject,uploadStats,batchParams);
        // Only for the default batch number is an empty upload short-circuited: the result then
        // holds just areThereChangesToUpload false, with no url, headers or body. Any other batch
        // number always gets a full request.
        if(batchParams.get("uploadBatchNumber") == Constants.DEFAULT_BATCH_NUMBER &&
                !uploadRequestBuilder.areThereRecordsToUpload()) {
            uploadRequestParams.put("areThereChangesToUpload",false);
            SyncLogger.getSharedInstance().logInfo("[SDKObject:createUploadRequest]","No pending changes found to upload in object: "+this.getFullyQualifiedName());
        }
        else {
            uploadRequestParams.put("url", getEndPointURLString());
            Map<String, String> requestHeaders = new HashMap<>(4);
            // The method-override header marks the call as an upload; the version header is added
            // only when version() returns non-null, and version() throws 2464 when metadata is
            // missing.
            requestHeaders.put("X-Http-Method-Override", "UPLOAD");
            String version = version();
            if (version != null)
                requestHeaders.put("X-Kony-API-Version", version);
            uploadRequestParams.put("requestHeader", requestHeaders);
            // The body JSON is produced by the same builder that reported whether records exist.
            uploadRequestParams.put("requestBody", uploadRequestBuilder.getUploadRequestJson());
            uploadRequestParams.put("areThereChangesToUpload",true);
        }
        return uploadRequestParams;
    }

    private void populateCurrentSDKObject(List<SDKObject> objects) {
        // A null or empty list leaves this object untouched; otherwise only the first object is
        // used.
        if(objects!=null && objects.size()>0) {
            SDKObject sdkObject =  objects.get(0);
            // Records are replaced, not merged: the current ones are unclassified and cleared,
            // then the other object's records are added, which resets their parent to this object.
            removeAllRecords();
            addRecords(sdkObject.records);
            // Primary-key pairs, unlike records, are merged into the existing set rather than
            // replacing it.
            Set<Map<String,Object>> pairs = sdkObject.setOfPrimaryKeyValuePairs;
            for(Map<String,Object> pair : pairs){
                addPrimaryKeyValuePairToSet(pair);
            }
        }
    }

    private void classifyRecordAndUpdateWithParent(SDKObjectRecord record, SDKObject parent) {
        // Records whose action is outside the classified five are kept in records but get no
        // parent and no action list.
        if(includeRecordFromCalssification(record)) {
            updateRecordWithParent(record, parent);
            classifiedRecordsWithAction.get(record.getAction()).add(record);
        }
    }

    private boolean includeRecordFromCalssification(SDKObjectRecord record){
        // Compares action codes, so a record counts if its action's code equals that of update,
        // create, partialupdate, delete or read.
        return record.getAction().getActionCode() == SDKObjectRecordAction.update.getActionCode() ||
                record.getAction().getActionCode() == SDKObjectRecordAction.create.getActionCode() ||
                record.getAction().getActionCode() == SDKObjectRecordAction.partialupdate.getActionCode() ||
                record.getAction().getActionCode() == SDKObjectRecordAction.delete.getActionCode() ||
                record.getAction().getActionCode() == SDKObjectRecordAction.read.getActionCode();
    }

    private void classifyRecordsAndUpdateWithParent(List<SDKObjectRecord> records, SDKObject parent){
        // Applies single-record classification in list order.
        for(SDKObjectRecord record : records){
            classifyRecordAndUpdateWithParent(record,parent);
        }
    }

    private void unclassifyRecordAndUpdateWithParent(SDKObjectRecord record, SDKObject parent){
        // Clears the record's parent to null whatever the parent argument holds, and removes the
        // first equal entry from its action list.
        if(includeRecordFromCalssification(record)) {
            updateRecordWithParent(record, null);
            classifiedRecordsWithAction.get(record.getAction()).remove(record);
        }
    }

    private void unclassifyRecordsAndUpdateWithParent(List<SDKObjectRecord> records, SDKObject parent){
        // Iterates the passed list, which removeAllRecords supplies as the live records list; that
        // list must not be modified during this loop.
        for(SDKObjectRecord record : records){
            unclassifyRecordAndUpdateWithParent(record,parent);
        }
    }

    private static void updateRecordWithParent(SDKObjectRecord record, SDKObject parent){
        // Sets the record's back-reference to the owning object, or clears it when parent is null.
        record.setParentObject(parent);
    }

    private static void updateRecordsWithParent(List<SDKObjectRecord> records, SDKObject parent){
        // Sets the parent on every record, including records whose action is outside the
        // classified five.
        for(SDKObjectRecord record : records){
            updateRecordWithParent(record,parent);
        }
    }

    public List<SDKObjectRecord> getRecordsWithAction(SDKObjectRecordAction recordAction){
        // Returns a read-only view of the live list, so later classification shows through; for an
        // action without a list the map returns null and unmodifiableList throws
        // NullPointerException.
        return Collections.unmodifiableList(classifiedRecordsWithAction.get(recordAction));
    }

    public Map<SDKObjectRecordAction, List<SDKObjectRecord>> getClassifiedRecordsWithAction(){
        // The map cannot be changed, but the lists it holds are the live mutable lists; callers
        // should use getRecordsWithAction for a read-only list.
        return Collections.unmodifiableMap(classifiedRecordsWithAction);
    }

    /**
     * Provides list of objects for which change records to be uploaded
     * @return  Always returns the list containing self
     */
    @Override
    public ArrayList<SDKObject> objectsToUpload(SyncBatch uploadStats, HashMap<String, Object> batchParams) throws OfflineObjectsException{
        // The final local lets the anonymous ArrayList initializer add this object, giving a
        // one-element list for the database helper to collect delta changes for.
        final SDKObject object = this;
        return KSSyncDatabaseHelper.getDeltaChangesToUpload(new ArrayList<SDKObject>(){{add(object);}},batchParams);
    }

    @Override
    public List<SDKObject> getObjectsToPersist() {
        // Upload responses are persisted for this object alone.
        return Collections.singletonList(this);
    }

    @Override
    public void persistDownloadChangesWithDeltaContext(SyncContext syncContext)
            throws OfflineObjectsException {
        // Uses the objects stored by parseDownloadResponse. Changes are written before the delta
        // context, so if the first step throws, the new context is not stored.
        KSSyncDatabaseHelper.persistChangesOfObjectsAndDeltaContext(sdkObjectsForUploadAndDownload);
        persistDeltaContext(syncContext);
    }

    @Override
    public void persistUpdatesFromUploadResponse()
            throws OfflineObjectsException {
        // Persists upload results for the one-element list from getObjectsToPersist.
        KSSyncDatabaseHelper.persistUploadResponseForObjects(getObjectsToPersist());
    }

    @Override
    public HashMap<String,Object> createDownloadRequest(Map<String, Object> context)
            throws OfflineObjectsException{

        SyncLogger.getSharedInstance().logTrace(TAG + " : createDownloadRequest for Object", "Start.");
        try {
            // The raw cast accepts any Map; a missing "syncOptions" entry yields null, which
            // setFilter and the query builder both tolerate.
            Map<String, Object> syncOptions = (Map)context.get("syncOptions");
            // The filter must be updated before the query parameters and delta context are built,
            // because both read this.filter.
            setFilter(syncOptions);
            Map<String, String> queryParams = buildDownloadRequestQueryParams(context);
            String requestBodyParam = "";
            // batches after the first reuse the batch context of the previous response,
            // otherwise the body is built from the stored delta context
            if (context.containsKey("downloadBatchNumber") && (Integer) context.get("downloadBatchNumber") > 1) {
                if (context.containsKey("batch_context")) {
                    requestBodyParam = String.valueOf(context.get("batch_context"));
                } else {
                    // A later batch with no "batch_context" fails with 2404. For example, batch 2
                    // with batch_context "abc" sends "abc" as the body unchanged.
                    throw new OfflineObjectsException(2404,
                            "OfflineObjectsError",
                            String.format("%s: %s",
                                    "No delta context found while creating download request for the given object service", getFullyQualifiedName()));

                }
            } else {

                // For the first batch, or when no batch number is given, the body is built from
                // the stored delta context for the current name and filter.
                List<HashMap<String, Object>> deltaContextList = getDeltaContext();
                requestBodyParam = buildDownloadRequestBodyParam(deltaContextList);
            }
            // Throws 2464 when metadata is missing, before any request map is built.
            String version = version();
            HashMap<String, Object> requestParams = new HashMap<>(8);
            if (version != null)
                requestParams.put("requestHeader", new HashMap<String, String>() {{
                    put("X-Kony-API-Version", version);
                }});
            requestParams.put("url", getEndPointURLString());
            requestParams.put("queryParams", queryParams);
            requestParams.put("requestBody", requestBodyParam);
            return requestParams;
        }
        catch (RuntimeException e) {
            // Runtime failures, such as a ClassCastException when downloadBatchNumber is not an
            // Integer, become error 2460; OfflineObjectsException passes through unwrapped.
            SyncLogger.getSharedInstance().logError("SDKObject : createDownloadRequest" , "Error in building download request: "
                    +e.getMessage());
            throw new OfflineObjectsException(2460,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error has occurred in the sync layer",
                            "Error in building download request: " + e.getMessage()),e);
        }
    }

    private void setFilter(Map<String,Object> options){
        // The filter changes only when the key is present; the value is stringified, so a null
        // value becomes the text "null".
        if(options!=null && options.containsKey("filter")){
            String filter = String.valueOf(options.get("filter"));
            SyncLogger.getSharedInstance().logInfo(TAG + " : setFilter", "Setting filter : " + filter);
            this.filter = filter;
        }
    }

    private Map<String,String> buildDownloadRequestQueryParams(Map<String, Object> context){
        // Parameters are built from the filter already set, the sync options and the metadata
        // operations.
        HashMap<String, String> queryParams = new HashMap<>(8);
        Map<String, Object> options = (Map)context.get("syncOptions");
        if (!CommonUtils.isNullOrEmptyString(filter))
            queryParams.put("$filter", filter);

        if(options!=null && options.containsKey("downloadBatchSize")) {
            // Any value type is accepted and stringified; for example, 500 becomes "500" under
            // $batchsize.
            String batchSize = String.valueOf(options.get("downloadBatchSize"));
            SyncLogger.getSharedInstance().logInfo(TAG + " : setBatchSize",
                    "Setting batch size : " + batchSize);
            queryParams.put("$batchsize", batchSize);
        }

        Operations objectOperations = metadata.getOperations();
        // The $expand value is derived by CommonUtils from the object's operations and is left out
        // when it is null or empty.
        String dollarExpandValueOfObject = CommonUtils.getDollarExpandValueFromObjectOperations(objectOperations);
        if(!CommonUtils.isNullOrEmptyString(dollarExpandValueOfObject)){
            queryParams.put("$expand",dollarExpandValueOfObject);
        }
        return queryParams;
    }

    @Override
    public String buildDownloadRequestBodyParam(List<HashMap<String,Object>> deltaContextList)
            throws OfflineObjectsException{
        // A null or empty list yields an empty body string rather than JSON.
        String jsonString = "";
        if(deltaContextList!=null && deltaContextList.size() > 0) {
            Map<String, Map<String, String>> objsDictionary = new HashMap<>(32);
            for (int i = 0; i < deltaContextList.size(); i++) {
                Map<String, String> deltaContextDictionary = new HashMap<>(2);
                // For an entry with objectname "crm.Account" and deltacontext "X", the result is
                // {"delta_context":{"objs":{"crm.Account":{"delta":"X"}}}}. Entries with the same
                // object name overwrite each other, and the last one wins.
                deltaContextDictionary.put("delta", String.valueOf(deltaContextList.get(i).get("deltacontext")));
                String objectName = String.valueOf(deltaContextList.get(i).get("objectname"));
                objsDictionary.put(objectName, deltaContextDictionary);
            }
            Map<String, Map<String, Map<String, String>>> objectLevelDictionary = new HashMap<>(2);
            objectLevelDictionary.put("objs", objsDictionary);
            Map<String, Map<String, Map<String, Map<String, String>>>> deltaContextDictionary = new HashMap<>(2);
            deltaContextDictionary.put("delta_context", objectLevelDictionary);
            // HTML escaping is disabled so characters such as <, > and & in the delta context stay
            // literal in the JSON instead of becoming unicode escapes.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            jsonString = gson.toJson(deltaContextDictionary);
        }
        return jsonString;
    }

    @Override
    public HashMap<String,Object> parseDownloadResponse(String response, SyncBatch downloadStats)
            throws OfflineObjectsException {
        HashMap<String,Object> responseDictionary = null;
        // A null response yields null and leaves sdkObjectsForUploadAndDownload as it was.
        if(response!=null){
            Gson gson = new Gson();
            ObjectDownloadResponse downloadResponseObj = gson.fromJson(response, ObjectDownloadResponse.class);
            responseDictionary = RequestResponseUtils.responseObjectsDictionaryFromDownloadResponseObj
                    (downloadResponseObj, name, objectServiceName, downloadStats);
        }
        if(responseDictionary!=null && responseDictionary.containsKey("dataObjects")) {
            // The unchecked cast stores the parsed objects for
            // persistDownloadChangesWithDeltaContext to write later.
            sdkObjectsForUploadAndDownload = (List<SDKObject>) responseDictionary.get("dataObjects");
        }
        return responseDictionary;
    }

    @Override
    public HashMap<String,Object> parseUploadResponse(String response)
            throws OfflineObjectsException {
        // Parsing is delegated; nothing on this object changes.
        return RequestResponseUtils.uploadResponseObjectsDictionaryFromJSONString(response);
    }

    private  List<SDKObjectRecord> fetchRecordsFromDB()throws OfflineObjectsException{
        // The read query is generated from this object, and the helper turns its rows into
        // records.
        String readQuery = SQLQueryCreator.getReadQueryForObject(this);
        return KSSyncDatabaseHelper.getRecordsForQueryToUpload(readQuery);
    }

    private void replaceCurrentRecordsWithRecords(List<SDKObjectRecord> records){
        // The current records are unclassified first; the new records are then parented to this
        // object and classified through addRecords.
        removeAllRecords();
        updateRecordsWithParent(records,this);
        addRecords(records);
    }

    @Override
    public boolean subscribeForSyncSessionUpdates(ISyncListener listener){
        boolean success;
        synchronized (listeners){
            // Returns false when the listener is already subscribed.
            success = listeners.add(listener);
        }
        return success;
    }

    @Override
    public boolean unsubscribeForSyncSessionUpdates(ISyncListener listener){
        boolean success;
        synchronized (listeners){
            // Returns false when the listener was not subscribed.
            success = listeners.remove(listener);
        }
        return success;
    }

    @Override
    public void subscribeForSyncProgressEvents(ISyncProgressEventListener listener){
        // A second subscriber is ignored while one is registered, and the caller gets no signal of
        // that.
        if(syncProgressEventListner==null) {
            syncProgressEventListner = listener;
        }
    }

    @Override
    public void unsubscribeForSyncProgressEvents(){
        syncProgressEventListner = null;
    }

    @Override
    public boolean unsubscribeAllSyncSessionUpdates(){
        boolean success;
        // Clears under the same lock as subscribe and unsubscribe; the result is always true.
        synchronized (listeners){
            listeners.clear();
            success = true;
        }
        return success;
    }

    @Override
    public void syncProgressEventNotification(ISyncableObject syncObject, SyncSessionPhase syncPhase,
                                              SyncSessionState state, HashMap<String,Object> context) {
        // Passes the possibly null listener and this object's single-thread executor to SyncUtils.
        SyncUtils.sendSyncProgressEventNotification(syncObject, syncProgressEventListner, syncPhase,
                state, context, syncProgressEventNotifier);
    }

    @Override
    public boolean areThereAnyListenersForSyncProgressEvents() {
        return syncProgressEventListner != null;
    }

    @Override
    public HashMap<String,Object> createRecordsInDatabase(SDKObjectRecord record, Map<String,Object> options)
            throws OfflineObjectsException{
        // Unlike read, update and delete, create passes options to the ORM manager unchanged,
        // without adding metadata.
        SyncLogger.getSharedInstance().logTrace(TAG + " : createRecordsInDatabase" , "Start.");
        SyncLogger.getSharedInstance().logDebug(TAG + " : createRecordsInDatabase", "Creating records for object " + name
                + " with options " + options);
        long startTime = System.currentTimeMillis();
        HashMap<String,Object> result;
        try{
            KSBaseORMManager ORMManager = KSORMManagerFactory.getORMManager(SDKObjectRecordAction.create);
            // The create manager's result is cast to a HashMap.
            result = (HashMap<String,Object>)ORMManager.perform(record,options);
        } catch (OfflineObjectsException sbe){
            SyncLogger.getSharedInstance().logError(TAG + " : createRecordsInDatabase", "Failed to create records in database " +
                    "with error: " + sbe.toString());
            throw sbe;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : createRecordsInDatabase", "Failed to create records in database " +
                    "with error: " + e.toString());
            throw new OfflineObjectsException(2300,
                    "OfflineObjectsError", String.format("%s: %s",
                    "An error occurred in the ORM operation",
                    "Error while creating records in db"), e);
        }
        SyncLogger.getSharedInstance().logPerformance("Create records Succeeded", PerformanceUtils.getElapsedTimeSince(startTime));
        return result;
    }

    @Override
    public List<HashMap<String,Object>> readRecordsFromDatabaseWithOptions(Map<String,Object> options)
            throws OfflineObjectsException{
        SyncLogger.getSharedInstance().logTrace(TAG + " : readRecordsFromDatabaseWithOptions" , "Start.");
        SyncLogger.getSharedInstance().logDebug(TAG + " : readRecordsFromDatabaseWithOptions", "Reading records from db");
        long startTime = System.currentTimeMillis();
        List<HashMap<String,Object>> records;
        try{
            KSBaseORMManager ORMManager = KSORMManagerFactory.getORMManager(SDKObjectRecordAction.read);
            // When options are given, "metadata" is put into the caller's own map; only null
            // options get a fresh map.
            Map<String,Object> optionsForRead = new HashMap<>(4);
            if(options!=null) {
                optionsForRead = options;
            }
            optionsForRead.put("metadata", metadata);
            // The read passes no record; selection comes entirely from the options and the
            // metadata.
            records = (List<HashMap<String,Object>>)ORMManager.perform(null,optionsForRead);
        } catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError(TAG + " : readRecordsFromDatabaseWithOptions", "Failed to read records from database " +
                    "with error: " + sbe.toString());
            throw sbe;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : readRecordsFromDatabaseWithOptions", "Failed to read records from database " +
                    "with error: " + e.toString());
            throw new OfflineObjectsException(2300,
                    "OfflineObjectsError", String.format("%s: %s",
                    "An error occurred in the ORM operation",
                    "Error while reading records from DB"), e);
        }
        // A null result is logged and returned as null rather than as an empty list.
        if (records != null) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : readRecordsFromDatabaseWithOptions", "Number of records fetched: "
                    + records.size());
        } else {
            SyncLogger.getSharedInstance().logInfo(TAG + " : readRecordsFromDatabaseWithOptions", "No records returned... either " +
                    "there are no records in local database for Object or some error occurred");
            records = null;
        }
        SyncLogger.getSharedInstance().logPerformance("Fetching records Succeeded", PerformanceUtils.getElapsedTimeSince(startTime));
        return records;
    }

    @Override
    public int updateRecordsInDatabase(SDKObjectRecord record, Map<String,Object> options)
            throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : updateRecordsInDatabase" , "Start.");
        SyncLogger.getSharedInstance().logDebug(TAG + " : updateRecordsInDatabase", "Updating records for object " + name
                + " with options " + options);
        long startTime = System.currentTimeMillis();
        int result;
        try {
            KSBaseORMManager ORMManager = KSORMManagerFactory.getORMManager(SDKObjectRecordAction.update);
            // As with read, a non-null options map from the caller receives the "metadata" entry
            // itself.
            Map<String,Object> optionsForUpdate = new HashMap<>(4);
            if(options!=null) {
                optionsForUpdate = options;
            }
            optionsForUpdate.put("metadata", metadata);
            // The update manager's result is cast to Integer and unboxed into the returned int.
            result = (Integer) ORMManager.perform(record, optionsForUpdate);
        } catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError(TAG + " : updateRecordsInDatabase", "Failed to update records in database " +
                    "with error: " + sbe.toString());
            throw sbe;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : updateRecordsInDatabase", "Failed to update records in database " +
                    "with error: " + e.toString());
            throw new OfflineObjectsException(2300,
                    "OfflineObjectsError", String.format("%s: %s",
                    "An error occurred in the ORM operation","Error while updating records"), e);
        }
        SyncLogger.getSharedInstance().logPerformance("Updating records Succeeded", PerformanceUtils.getElapsedTimeSince(startTime));
        return result;
    }

    @Override
    public Boolean deleteRecordsInDatabase(Map<String,Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : deleteRecordsInDatabase", "Start.");
        SyncLogger.getSharedInstance().logDebug(TAG + " :deleteRecordsInDatabase", "Deleting records for object "
                + name + " with options ");
        long startTime = System.currentTimeMillis();
        boolean result;
        try {
            // An empty record with this object as parent and the delete action is handed to the
            // manager; which rows are affected is decided by the options.
            SDKObjectRecord sdkRecord = new SDKObjectRecord(new HashMap<String, Object>(0),this);
            sdkRecord.setAction(SDKObjectRecordAction.delete);
            Map<String,Object> optionsForDelete = new HashMap<>(4);
            if(options!=null) {
                optionsForDelete = options;
            }
            optionsForDelete.put("metadata", metadata);
            KSBaseORMManager ORMManager = KSORMManagerFactory.getORMManager(SDKObjectRecordAction.delete);
            // The delete manager's result is cast to Boolean before being returned.
            result = (Boolean) ORMManager.perform(sdkRecord, optionsForDelete);
        } catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError(TAG + " : deleteRecordsInDatabase", "Failed to delete records in database " +
                    "with error: " + sbe.toString());
            throw sbe;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : deleteRecordsInDatabase", "Failed to delete records in database " +
                    "with error: " + e.toString());
            throw new OfflineObjectsException(2300,
                    "OfflineObjectsError", String.format("%s: %s",
                    "An error occurred in the ORM operation","Error while deleting records"), e);
        }
        SyncLogger.getSharedInstance().logPerformance("Deleting records Succeeded", PerformanceUtils.getElapsedTimeSince(startTime));
        return result;
    }

    public String getTableNameForTableType(TableType tableType){
            SyncLogger.getSharedInstance().logDebug(TAG, "Getting table name for object " + name + " with table type " + tableType);
            // With name "Account" and namespace "crm", TableType.History gives
            // "[crm.Account_HISTORY]" and Main gives "[crm.Account]"; the brackets quote the name
            // for SQLite because it may contain a dot.
            String tableName = getFullyQualifiedName();
            if(tableType != TableType.Main)
                tableName += "_" + tableType.name().toUpperCase();
            SyncLogger.getSharedInstance().logDebug(TAG, " fully qualified tablename " + tableName);
            return "[" + tableName + "]";
    }

    public ObjectMetadata getMetadata() {
        return metadata;
    }

    @Override
    public ArrayList<String> getObjectNames(){
        // Anonymous list initializer holding just the qualified name.
        return new ArrayList<String>(){{add(getFullyQualifiedName());}};
    }

    public boolean rollback(Map<String, Object> primaryKeyValueMap) throws OfflineObjectsException{
        SyncLogger.getSharedInstance().logInfo(TAG + " : rollback" , "Rollback on Object : " +
                name + " Start.");
        try {
            // The statements are built from this object and the primary-key map, and run as one
            // transaction against the sync database.
            ArrayList<KSPreparedStatement> statements = KSSyncDatabaseHelper.buildPreparedStatementsForRollbackForObject(this, primaryKeyValueMap);
            KSDatabaseAPI.executeQueryForPreparedStatementsAsTransaction(KSApplicationObject.getInstance().getApplicationContext(),
                    KSSyncDatabaseHelper.getSyncDatabaseName(), statements);
            // clear the upload cache kept for this object
            UploadCacheManager.getSharedInstance().remove(getFullyQualifiedName());
        } catch (OfflineObjectsException sbe) {
          SyncLogger.getSharedInstance().logError(TAG + " : rollback", "Rollback on Object : " +
                name + " failed with error: " + sbe.getMessage());
            throw sbe;
        } catch (SQLiteDatabaseException dbe){
            // Database errors keep their own code and domain and are not logged here.
            throw new OfflineObjectsException(dbe.getErrorCode(), dbe.getDomain(),dbe.getMessage(), dbe);
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : rollback", "Rollback on Object : " +
                    name + " failed with error: " + e.getMessage());
            // Other runtime failures become error 2330 naming the object.
            throw new OfflineObjectsException(2330,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while trying to perform rollback", name), e);
        }
        SyncLogger.getSharedInstance().logInfo(TAG + " : rollback", "Rollback on Object : " + name + " is successful.");
        return true;
    }

    public void getBinary(Map<String, Object> options, IBinaryDownloadCallbacks binaryDownloadCallback) throws OfflineObjectsException {
            // The log text tolerates null options; the columnName and primaryKeys entries are only
            // read for logging here.
            String s = "Download Binary on: "+getName()+" for columnName: "+(options==null?"null":options.get("columnName"))+
                    " with primary keys: "+(options==null?"null": String.valueOf(options.get("primaryKeys")));

        SyncLogger.getSharedInstance().logTrace(TAG,s+": Start");
        // A new BinaryManager is made per call and given this object's metadata; results are
        // delivered through the callback, not returned.
        BinaryManager binaryManager = new BinaryManager();
        binaryManager.getBinary(options,binaryDownloadCallback,metadata);
    }

    /**
     *
     * API to mark records for upload.
     * @param options - options selecting the records to mark for upload.
     * @return true when the markForUpload operation completes.
     * @throws OfflineObjectsException
     */
    public boolean markForUploadInDatabase(Map<String,Object> options)
            throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : markForUpload" , "Start.");
        SyncLogger.getSharedInstance().logDebug(TAG + " : markForUpload", "markForUpload records for object " + name
                + " with options " + options);
        ArrayList<KSPreparedStatement> preparedStatementsList = new ArrayList<>();
        try {
            // options must be non-null because metadata is put into the caller's map.
            options.put("metadata", metadata);
            // Marking runs when validation is skipped or the options are valid; otherwise nothing
            // is executed and true is still returned.
            if(OptionsHelper.skipValidation(options) || OptionsHelper.areOptionsValid(options)) {
                // Statements target the History table and run as one transaction.
                preparedStatementsList.addAll(MarkForUploadUtils.getPreparedStatementToMarkForUpload(options, TableType.History));
                KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(preparedStatementsList);
            }
        } catch (SQLiteDatabaseException e){
            // Only database errors are translated, keeping their code and domain; other exceptions
            // propagate unchanged.
            throw new OfflineObjectsException(e.getErrorCode(),e.getDomain(),e.getMessage(),e);
        }
        SyncLogger.getSharedInstance().logInfo(TAG + " : markForUpload", "markForUpload on Object : " + name + " is successful.");
        return true;
    }

    /**
     * API to get all the differed records of particular object.
     * @return List<HashMap<String,Object>>, a list of records in form of key,value pairs
     * @throws OfflineObjectsException
     */
    public List<HashMap<String,Object>> getDifferedRecordsFromDatabase()
            throws OfflineObjectsException{
        SyncLogger.getSharedInstance().logTrace(TAG + " : getDifferedRecordsFromDatabase" , "Start.");
        SyncLogger.getSharedInstance().logDebug(TAG + " : getDifferedRecordsFromDatabase", "Reading records from db");
        long startTime = System.currentTimeMillis();
        List<HashMap<String,Object>> records;
        // The options map is built here and holds only metadata.
        Map<String,Object> options = new HashMap<>();
        try{
            options.put("metadata", metadata);
            // The select is built from the metadata's primary-key names, so metadata must be set.
            KSPreparedStatement selectPreparedStatement = MarkForUploadUtils.getSelectPreparedStatementForDefferedRecords(options, metadata.getPrimaryKey().getPrimaryKeyNamesList());
            records = KSDatabaseAPI.executeSelectQueryForPreparedStatement(KSApplicationObject.getInstance().
                    getApplicationContext(), KSSyncDatabaseHelper.getSyncDatabaseName(), selectPreparedStatement);
            // A null result is logged and returned as null.
            if (records != null) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : getDifferedRecordsFromDatabase", "Number of records fetched: "
                        + records.size());
            } else {
                SyncLogger.getSharedInstance().logInfo(TAG + " : getDifferedRecordsFromDatabase", "No records returned... either " +
                        "there are no records in local database for Object or some error occurred");
            }
        } catch (OfflineObjectsException sbe) {
            SyncLogger.getSharedInstance().logError(TAG + " : getDifferedRecordsFromDatabase", "Failed to read records from database " +
                    "with error: " + sbe.toString());
            throw sbe;
        } catch (SQLiteDatabaseException dbe){
            // Database errors keep their code and domain, while other runtime failures become
            // error 2300.
            throw new OfflineObjectsException(dbe.getErrorCode(),dbe.getDomain(),dbe.getMessage(),dbe);
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG + " : getDifferedRecordsFromDatabase", "Failed to read records from database " +
                    "with error: " + e.toString());
            throw new OfflineObjectsException(2300,
                    "OfflineObjectsError", String.format("%s: %s",
                    "An error occurred in the ORM operation",
                    "Error while reading records from DB"), e);
        }
        SyncLogger.getSharedInstance().logPerformance("Fetching records Succeeded", PerformanceUtils.getElapsedTimeSince(startTime));
        return records;
    }
}
