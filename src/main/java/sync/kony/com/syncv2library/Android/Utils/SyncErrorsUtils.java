package sync.kony.com.syncv2library.Android.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SyncErrorsUtils {

		private static List<HashMap<String, Object>> getSyncErrorsForObject(String objectServiceName, String objectName,
				HashMap<String, Object> primaryKeyValueMap, int opstatus, List<String> errorMsgs) {

			// Fields shared by every error entry of this object. "opstatus" is always present; the
			// other fields only when supplied.
			HashMap<String, Object> syncErrors = new HashMap<>(32);
			if (objectServiceName != null) {
				syncErrors.put("objectService", objectServiceName);
			}

			if (objectName != null) {
				syncErrors.put("object", objectName);
			}

			// An empty primary key map is left out entirely rather than sent as an empty map.
			if(primaryKeyValueMap!=null && primaryKeyValueMap.size() > 0) {
			    syncErrors.put("primaryKeys",primaryKeyValueMap);
            }

			syncErrors.put("opstatus", opstatus);

			List<HashMap<String, Object>> syncErrorsOfError = new ArrayList<>(32);
			if (errorMsgs != null) {
				// Produces one entry per message, e.g. 3 messages give 3 maps that differ only in
				// "errmsg".
				for (int i = 0; i < errorMsgs.size(); i++) {
					// one entry per message, sharing the common fields
					HashMap<String, Object> syncError = new HashMap<>(syncErrors);
					syncError.put("errmsg", errorMsgs.get(i));
					syncErrorsOfError.add(syncError);
				}
			}
			return syncErrorsOfError;
		}

		/**
		 * Returns a list of errors formatted for response
		 *
		 * @param objectServiceName
		 *            {@link String} SDK object service name
		 * @param errorMessageForGivenObject
		 *            List of error messages that were encountered
		 * @param primaryKeyValuePair
		 * 			  primary key values of the SDK object the errors belong to
		 * @param opStatus
		 *            operation status
		 * @param objectName
		 *            SDK object name
		 *
		 * @return List of HashMaps of SyncErrors formatted to return as part of
		 *         response
		 */
		public static List<HashMap<String, Object>> formatSyncErrors(String objectServiceName, List<String> errorMessageForGivenObject,
																	 HashMap<String, Object> primaryKeyValuePair, int opStatus, String objectName) {

			List<HashMap<String, Object>> syncErrors = null;
			// Never returns null. A null or empty message list gives an empty list.
			if (errorMessageForGivenObject != null && errorMessageForGivenObject.size() > 0) {
				syncErrors = SyncErrorsUtils.getSyncErrorsForObject(objectServiceName, objectName,
						primaryKeyValuePair, opStatus, errorMessageForGivenObject);
			} else {
				syncErrors = new ArrayList<>(0);
			}
			return syncErrors;

		}
	}
