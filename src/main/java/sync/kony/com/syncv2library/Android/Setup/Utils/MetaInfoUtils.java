/*
 * Static helpers for the meta info table, which holds one row per object service. They read a
 * service's row, update it with given column values, or build the insert query with starting
 * values. The SQL text comes from SQLQueryCreator and is run through KSSyncDatabaseHelper.
 */
package sync.kony.com.syncv2library.Android.Setup.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;

/*
 * Utility meta info table
 */
public class MetaInfoUtils {

	  private static final String TAG = MetaInfoUtils.class.getName();
	  
	  /*
	   * Get MetaInfo Map for Object Service Name 
	   */
	  public static Map<String, Object> getMetaInfoForObjectServiceName(String objectServiceName) throws OfflineObjectsException {
		  
		  Map<String, Object> metaInfoRowMap = null;

		  // Only the first row is used; when no row matches, null is returned, so callers must
		  // check for it.
		  List<HashMap<String, Object>> result = KSSyncDatabaseHelper.executeSelectQuery(SQLQueryCreator.getSelectQueryForMetaInfoTable(objectServiceName));
		  
		  if (result.size() > 0) {
			  SyncLogger.getSharedInstance().logDebug(TAG, "Successfully fetched the metainfo for the object service : " + objectServiceName);
			  // Unchecked cast from the helper's HashMap row to the declared Map type.
			  metaInfoRowMap = (Map)result.get(0);
		  } else {
			  SyncLogger.getSharedInstance().logWarning(TAG, "MetaInfo not found for the object service : " + objectServiceName);
		  }
		  return metaInfoRowMap;
	  }

	  /*
	   * Update MetaInfo Map for Object Service Name
	   */
	  public static void updateMetaInfoForObjectServiceName(String objectServiceName, Map<String, Object> values) throws OfflineObjectsException {
		  // Runs the update directly; a service with no row is not detected here.
		  String query = SQLQueryCreator.getUpdateQueryForMetaInfoTable(objectServiceName, values);
		  KSSyncDatabaseHelper.executeQuery(query);
	  }


	  /**
     * Get the MetaInfo table insert query for the given object service
	   */
	  public static String getMetaInfoTableInsertQueryForObjectService(String objectServiceName) throws OfflineObjectsException {

        // New services start at upload session 0 and replay sequence 0, with last generated id -1
        // so the first id follows it, and the scope set to the service name. The query is only
        // built, not executed; the caller must run it.
        Map<String, Object> initialValues = new HashMap<>(8);
        initialValues.put("uploadsessionno", 0);
        initialValues.put("replaysequencenumber", 0);
        initialValues.put("lastgeneratedid", -1);
        initialValues.put("scopename", objectServiceName);
        
        return SQLQueryCreator.getInsertQueryForMetaInfoTable(initialValues);
	  }
}
