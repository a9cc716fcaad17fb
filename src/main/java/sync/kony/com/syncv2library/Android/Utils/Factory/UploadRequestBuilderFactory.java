/*
 * Picks the upload request builder for a syncable object. getUploadRequestFactory asks
 * shouldPerformHierarchicalUpload whether any namespace in the object's metadata map has forward
 * hierarchical dependencies. If so it builds a HierarchicalRequestBuilder, otherwise a
 * FlatUploadRequestBuilder, passing the same object, batch stats and batch info either way. When
 * metadata exists, the chosen strategy is logged.
 */
package sync.kony.com.syncv2library.Android.Utils.Factory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Interfaces.PayloadBuilders.IUploadRequestBuilder;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.RequestBuilders.FlatUploadRequestBuilder;
import sync.kony.com.syncv2library.Android.RequestBuilders.HierarchicalRequestBuilder;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

public class UploadRequestBuilderFactory {

    private static final String TAG = UploadRequestBuilderFactory.class.getName();

    public static IUploadRequestBuilder getUploadRequestFactory(ISyncableObject object,
                                                                SyncBatch uploadStats,
                                                                HashMap<String,Object> batchInfo) throws OfflineObjectsException{

        /*
         ** Decide which request builder will be created based on hierarchy between the namespaces of the
         ** object's servicing function meta data
         */
        if (UploadRequestBuilderFactory.shouldPerformHierarchicalUpload(object)){

            return new HierarchicalRequestBuilder(object,uploadStats,batchInfo);
        }
        else{

            return new FlatUploadRequestBuilder(object,uploadStats,batchInfo);
        }
    }

    /*
    ** Utility method to check if the nodes of the servicing namespaces has any hierarchy between them or they are flat.
    */
    private static boolean shouldPerformHierarchicalUpload(ISyncableObject object) {

        // A null map skips the loop and logging entirely, so the object falls back to flat upload.
        LinkedHashMap<String,NamespaceMetadata> namespaceMap = MetadataUtils.getNamespaceMetadataMap(object);
        if(namespaceMap != null){

            Iterator it = namespaceMap.entrySet().iterator();
            while (it.hasNext()) {

                Map.Entry pair = (Map.Entry)it.next();
                String namespace = (String)pair.getKey();
                NamespaceMetadata metadata = (NamespaceMetadata)pair.getValue();

                // The first namespace with a non-empty forward dependency map decides the result
                // and later entries are not checked; for example, with A (no dependencies) then B
                // (one dependency), the method returns true at B.
                if(metadata.getForwardHierarchicalDependencyMap().size() > 0){

                    SyncLogger.getSharedInstance().logInfo(TAG,"Hierarchy found in the namespace: " +
                            namespace + ". So following hierarchical upload strategy");
                    return true;
                }

            }

            // Reached only when every namespace, or an empty map, showed no forward dependencies.
            SyncLogger.getSharedInstance().logInfo(TAG,"NO Hierarchy found in the sync object: " +
                    object.getFullyQualifiedName() + ". So following flat upload strategy");
        }

        // Also the result for a null namespace map, which is never logged.
        return false;
    }
}
