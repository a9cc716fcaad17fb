/*
 * Builds SQL prepared statements for the deferred-upload workflow. The update path produces
 * statements that turn each deferred change-type code back into its base action, so those records
 * can be picked up for upload. The read path selects the primary keys of history rows that still
 * carry a deferred code. Both paths read the object metadata from the options map under "metadata"
 * to resolve the table name, and the update path merges primary-key and where-condition maps into
 * one ordered criteria list that its loop reuses.
 */
package sync.kony.com.syncv2library.Android.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.ObjectAttributeDataType;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSPreparedStatement;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSBasePreparedStatementBuilder;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSPreparedStatementBuilderFactory;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.KSPreparedStatementBuilderType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Exceptions.SQLiteDatabaseException;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;

public class MarkForUploadUtils
{
    /**
     * The deferred create, update and delete codes, in that order; buildUpdatePreparedStatement
     * emits one statement per entry. Unlike getDefferedActionCodesAsString, it does not contain
     * deferedAndDontTrackIntermediateUpdates.
     */
    private static ArrayList<Integer> differedActionCodes = new ArrayList<Integer>()
                                                             {
                                                                 {
                                                                     add(SDKObjectRecordAction.deferredcreate.getActionCode());
                                                                     add(SDKObjectRecordAction.deferredupdate.getActionCode());
                                                                     add(SDKObjectRecordAction.deferreddelete.getActionCode());
                                                                 }
                                                             };

    /**
     * The function returns a list of KSPreparedStatement objects that contains the update statements which change
     * deferred records to their base action, so that they are picked up for upload.
     * @param options Dictionary that contains values which are used to construct the conditions of the where clause
     * @param tableType the type of table for which the statements are to be constructed
     */
    public static List<KSPreparedStatement> getPreparedStatementToMarkForUpload(Map<String, Object> options, final TableType tableType) throws OfflineObjectsException, SQLiteDatabaseException
    {
        return buildUpdatePreparedStatement(options, tableType);
    }

    /**
     * Returns three statements, one per entry of differedActionCodes and in the same order. The
     * "metadata" entry is dereferenced inside the loop, so options must supply it.
     */
    private static List<KSPreparedStatement> buildUpdatePreparedStatement(Map<String, Object> options, final TableType tableType) throws OfflineObjectsException
    {
        List<KSPreparedStatement> preparedStatementsList = new ArrayList<KSPreparedStatement>();
        ObjectMetadata metaData = (ObjectMetadata) options.get("metadata");
        ArrayList<LinkedHashMap<String, Object>> criteria = new ArrayList<LinkedHashMap<String, Object>>();
        // Primary-key pairs replace the empty list and where-condition pairs are appended after
        // them, so key criteria come first. If options has neither key, each statement filters
        // only on its action code and any string condition.
        if (options.containsKey("primaryKeys"))
        {
            Map<String, Object> primaryKeyValuePair = (Map<String, Object>) options.get("primaryKeys");
            criteria = CommonUtils.convertToOrderedKeyValuePairs(primaryKeyValuePair, metaData);
        }
        if (options.containsKey("whereCondition"))
        {
            Map<String, Object> whereConditionMap = (Map<String, Object>) options.get("whereCondition");
            criteria.addAll(CommonUtils.convertToOrderedKeyValuePairs(whereConditionMap, metaData));
        }

        for(Integer integer: differedActionCodes)
        {
            final int recordActionType = integer;

            // The value the matching rows are rewritten to: the base action that the current
            // deferred code maps to.
            final int toBeUpdatedActionType = CommonUtils.getBaseORMActionFromRecordActionCode(recordActionType);

            // A fresh builder is taken on each pass because each deferred code needs its own
            // statement against the same table, which is resolved from the metadata and tableType.
            KSBasePreparedStatementBuilder updatePreparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.getSQLTableName(metaData.getFullyQualifiedName(), tableType), KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);
            LinkedHashMap<String, Object> columns = new LinkedHashMap<String, Object>()
            {
                {
                    put("konysyncchangetype", toBeUpdatedActionType);
                    put("dataType", ObjectAttributeDataType.INTEGER);
                }
            };
            List<LinkedHashMap<String,Object>> updateColumnsMap = new ArrayList<LinkedHashMap<String,Object>>(){
                {
                    add(columns);
                }
            };

            // Restricts the update to rows whose change type currently equals this pass's deferred
            // code, so each code is rewritten only to its own base action.
            LinkedHashMap<String, Object> clause = new LinkedHashMap<String, Object>()
             {
                 {
                     put("konysyncchangetype", recordActionType);
                     put("dataType", ObjectAttributeDataType.INTEGER);
                 }
             };

            // The action code clause applies only to this statement and is removed after building it
            criteria.add(clause);
            
            updatePreparedStatementBuilder.addUpdateColumnsMap(updateColumnsMap)
                    .addWhereConditionMap(criteria);
            
            // The raw string condition is added on top of the map criteria, not instead of them.
            if(options.containsKey("whereConditionAsAString")){
                updatePreparedStatementBuilder.addWhereConditionAsAString((String)options.get("whereConditionAsAString"));
            }
            // Built while the action-code clause is still in criteria, so this statement carries
            // its own code before the shared list is reset for the next pass.
            preparedStatementsList.add(updatePreparedStatementBuilder.build());
            criteria.remove(clause);
        }

        return preparedStatementsList;
    }
    
    /**
     * Reads from the History table. It projects only the given primary-key columns and groups by
     * them, so a record with several deferred history rows yields one row. For keys ["id"], the
     * condition becomes "konysyncchangetype IN ('<c1>','<c2>','<c3>','<c4>') GROUP BY [id]".
     */
    public static KSPreparedStatement getSelectPreparedStatementForDefferedRecords(Map<String, Object> options, List<String> primaryKeyList) throws OfflineObjectsException{
        
        ObjectMetadata metaData = (ObjectMetadata) options.get("metadata");
        KSBasePreparedStatementBuilder selectPreparedStatementBuilder = KSPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.getSQLTableName(metaData.getFullyQualifiedName(), TableType.History), KSPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
        
        String whereConditionWithGroupBy = "konysyncchangetype IN ('" + MarkForUploadUtils.getDefferedActionCodesAsString() + "') " + buildGroupByStatementForPrimaryKeys(primaryKeyList);
        selectPreparedStatementBuilder.addProjectionColumns(primaryKeyList)
        .addWhereConditionAsAString(whereConditionWithGroupBy);
        
        return selectPreparedStatementBuilder.build();
    }
    
    /**
     * A null or empty list gives an empty string, leaving the where clause without grouping. For
     * ["id", "name"] the loop yields "GROUP BY [id], [name]"; the separator is appended only while
     * another key follows. Each name is wrapped in square brackets.
     */
    private static String buildGroupByStatementForPrimaryKeys(List<String> primaryKeyList){
        StringBuilder primaryKeyListBuilder = new StringBuilder();
        if(primaryKeyList != null && !primaryKeyList.isEmpty()){
            Iterator<String> iter = primaryKeyList.iterator();
            primaryKeyListBuilder.append("GROUP BY ");
            while (iter.hasNext()) {
                primaryKeyListBuilder.append("[");
                primaryKeyListBuilder.append(iter.next());
                primaryKeyListBuilder.append("]");
                if (iter.hasNext()) {
                   primaryKeyListBuilder.append(", ");
                }
            }
        }
        return primaryKeyListBuilder.toString();
    }
    
    /**
     * Joins four codes with "','" but adds no outer quotes, so callers must supply the opening and
     * closing quote themselves, as getSelectPreparedStatementForDefferedRecords does inside its IN
     * list.
     */
    public static String getDefferedActionCodesAsString(){
        return SDKObjectRecordAction.deferredupdate.getActionCode()+ "','"
        + SDKObjectRecordAction.deferredcreate.getActionCode() + "','"
        + SDKObjectRecordAction.deferreddelete.getActionCode() + "','"
        + SDKObjectRecordAction.deferedAndDontTrackIntermediateUpdates.getActionCode();
    }
}
