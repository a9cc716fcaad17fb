/*
 * Builds SQL for the upload cache table. Insert, select and delete go through the prepared
 * statement builder, which takes one ordered map per column holding the value and its dataType.
 * Updating the attempt details and listing entries by name build SQL text by hand, doubling single
 * quotes inside values.
 */
package sync.kony.com.syncv2library.Android.UploadCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.ObjectAttributeDataType;
import sync.kony.com.syncv2library.Android.Database.KSPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSBasePreparedStatementBuilder;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSPreparedStatementBuilderFactory;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSPreparedStatementBuilderType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

public class UploadCacheSqlQueryGenerator {


    /**
     * Each entry maps one column name to its value, followed by the dataType key; LinkedHashMap
     * keeps that insertion order. The seven columns are typed TEXT, INTEGER for the attempt count
     * and DATE for last_attempted. A key missing from keyValuePairs gives a null value for that
     * column.
     */
    public static KSPreparedStatement getPreparedStatementForCreate(Map<String, Object> keyValuePairs) throws OfflineObjectsException {

        KSBasePreparedStatementBuilder preparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE", KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace);
        List<LinkedHashMap<String, Object>> recordsForMap = new ArrayList<LinkedHashMap<String, Object>>() {{
            add(new LinkedHashMap<String, Object>() {{
                put("object_name", keyValuePairs.get("object_name"));
                put("dataType", ObjectAttributeDataType.TEXT);
            }});

            add(new LinkedHashMap<String, Object>() {{
                put("object_type", keyValuePairs.get("object_type"));
                put("dataType", ObjectAttributeDataType.TEXT);
            }});

            add(new LinkedHashMap<String, Object>() {{
                put("request_body", keyValuePairs.get("request_body"));
                put("dataType", ObjectAttributeDataType.TEXT);
            }});

            add(new LinkedHashMap<String, Object>() {{
                put("request_id", keyValuePairs.get("request_id"));
                put("dataType", ObjectAttributeDataType.TEXT);
            }});

            add(new LinkedHashMap<String, Object>() {{
                put("request_context", keyValuePairs.get("request_context"));
                put("dataType", ObjectAttributeDataType.TEXT);
            }});

            add(new LinkedHashMap<String, Object>() {{
                put("no_of_reattempts", keyValuePairs.get("no_of_reattempts"));
                put("dataType", ObjectAttributeDataType.INTEGER);
            }});

            add(new LinkedHashMap<String, Object>() {{
                put("last_attempted", keyValuePairs.get("last_attempted"));
                put("dataType", ObjectAttributeDataType.DATE);

            }});
        }};

        return preparedStatementBuilder.addInsertValuesMap(recordsForMap).build();
    }


    /**
     * Reads all columns with a single equality test on object_name; get relies on this returning
     * zero or one row.
     */
    public static KSPreparedStatement getPreparedStatementForSelect(String objectName) throws OfflineObjectsException {
        KSBasePreparedStatementBuilder preparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE", KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);

        List<LinkedHashMap<String, Object>> whereConditionMap = new ArrayList<LinkedHashMap<String, Object>>() {{
            add(new LinkedHashMap<String, Object>() {{
                put("object_name", objectName);
                put("dataType", ObjectAttributeDataType.TEXT);
            }});
        }};
        preparedStatementBuilder.addWhereConditionMap(whereConditionMap);
        return preparedStatementBuilder.build();
    }

    public static KSPreparedStatement getPreparedStatementForDelete(String objectName) throws OfflineObjectsException {
        KSBasePreparedStatementBuilder preparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE", KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);

        // A null name adds no WHERE clause, so the statement deletes every row; clearAll depends
        // on this, and remove depends on a non-null name.
        if (objectName != null) {

            List<LinkedHashMap<String, Object>> whereConditionMap = new ArrayList<LinkedHashMap<String, Object>>() {{
                add(new LinkedHashMap<String, Object>() {{
                    put("object_name", objectName);
                    put("dataType", ObjectAttributeDataType.TEXT);
                }});
            }};
            preparedStatementBuilder.addWhereConditionMap(whereConditionMap);
        }
        return preparedStatementBuilder.build();
    }

    /**
     * The attempt count is incremented inside the UPDATE, so the current value never has to be
     * read first. A null id becomes the literal 'null' through String.valueOf.
     */
    public static String getQueryForUpdatingLastAttemptDetails(String requestCacheId) {
        String lastAttempted = CommonUtils.getCurrentTimeStampAsString();

        // Single quotes are doubled so the id stays inside its SQL string literal
        return "UPDATE " + "[" + "konysyncUPLOADCACHE" + "]" + " SET " + "[last_attempted] " + "=" + " '" + lastAttempted + "'" + ", " + "[no_of_reattempts] " + "=" + " [no_of_reattempts] + " + 1 + " WHERE [" + "request_id" + "] " + "=" + " '" + String.valueOf(requestCacheId).replace("'", "''") + "'";

    }

    /**
     * Writes each name as a quoted SQL literal with internal quotes doubled, joined by commas; for
     * example, ["A", "B'x"] becomes 'A','B''x'. The statement projects only object_name and
     * object_type.
     */
    public static KSPreparedStatement getQueryForGettingUploadCacheEntriesInOrder(List<String> objectNamesInOrder) throws OfflineObjectsException {
        StringBuilder outputString = new StringBuilder();

        for (int i = 0; i < objectNamesInOrder.size(); i++) {
            outputString.append("'");
            outputString.append(String.valueOf(objectNamesInOrder.get(i)).replace("'", "''"));
            outputString.append("'");
            if (i + 1 < objectNamesInOrder.size()) {
                outputString.append(",");
            }
        }
        KSBasePreparedStatementBuilder preparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncUPLOADCACHE", KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
        preparedStatementBuilder.addProjectionColumns(new ArrayList<String>() {{
            add("object_name");
            add("object_type");
        }});

        preparedStatementBuilder.addWhereConditionAsAString("[" + "object_name" + "] IN (" + outputString.toString() + ")");
        // Rows are sorted by last_attempted ascending, so the entry with the oldest attempt comes
        // first.
        preparedStatementBuilder.addOrderByMap(new ArrayList<HashMap<String, Object>>() {{
            add(new HashMap<String, Object>() {{
                put("last_attempted", "ASC");
            }});
        }});

        return preparedStatementBuilder.build();
    }
}
