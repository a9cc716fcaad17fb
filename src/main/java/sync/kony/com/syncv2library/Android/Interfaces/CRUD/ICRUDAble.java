/*
 * Declares the four offline database operations on an object's records. Each takes an options map,
 * and each reports failure only by throwing OfflineObjectsException.
 */
package sync.kony.com.syncv2library.Android.Interfaces.CRUD;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;

/**
 * Offline create, read, update and delete of an object's records.
 */
public interface ICRUDAble {
    /**
     * Create and update take the record to write; read and delete work from the options map alone.
     */
    HashMap<String, Object> createRecordsInDatabase(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException;

    List<HashMap<String, Object>> readRecordsFromDatabaseWithOptions(Map<String, Object> options) throws OfflineObjectsException;

    int updateRecordsInDatabase(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException;

    /**
     * Returns a boxed Boolean, so unboxing the result directly would throw if an implementation
     * returned null.
     */
    Boolean deleteRecordsInDatabase(Map<String, Object> options) throws OfflineObjectsException;
}
