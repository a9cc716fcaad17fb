package sync.kony.com.syncv2library.Android.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.ObjectAttributeDataType;
import sync.kony.com.syncv2library.Android.Constants.StatsOptionsConstants;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

/**
 * Static checks and normalisation for the option maps passed to sync, CRUD, connection and binary
 * download calls. Several validators write normalised or default values back into the caller's
 * map.
 */
public class OptionsHelper {

	private static final String TAG = OptionsHelper.class.getName();

	/**
	 * Determines if the sync response needs syncstats to be included.
	 *
	 * @param getSyncStatsValue{String}
	 *            The syncstats value received
	 *
	 * @return {@link StatsOptionsConstants} - syncstats status value, FALSE if the value is not recognised
	 */
	public static StatsOptionsConstants sendSyncStatsInResponse(String getSyncStatsValue) {
		StatsOptionsConstants syncStatsOption = StatsOptionsConstants.FALSE;
		try {
			// A null value throws NullPointerException and an unknown name throws
			// IllegalArgumentException. Both are RuntimeExceptions, so both end as FALSE. Matching
			// ignores case, because the input is upper-cased first.
			syncStatsOption = StatsOptionsConstants.valueOf(getSyncStatsValue.toUpperCase());
		} catch (RuntimeException runTimeException) {
			syncStatsOption = StatsOptionsConstants.FALSE;
		}
		return syncStatsOption;
	}
	
	/**
	 * checks if the incremental setup is enabled for given objects
	 * @param options{@link Map} KS SDK options map
	 * @return {@code true} if the incremental setup is enabled, otherwise {@code false}
	 */
	public static boolean isIncrementalSetupEnabled(Map<String, Object> options) {
		// Only the presence of the key counts. Its value is never read, so "incrementalSetup"
		// mapped to false or null still returns true.
		return options != null && options.containsKey("incrementalSetup");
	}

	/**
	 * Determines if the sync response need syncstats to be included..
	 *
	 * @param syncOptions{@link Map} KS SDK syncOptions map
	 * @return {@code true} if sync response need syncstats to be included..
	 */
	public static boolean shouldSendSyncStatsInResponse(Map<String, Object> syncOptions) {
		// A missing or null "getSyncStats" means false. Any value that maps to a constant other
		// than FALSE means true.
		return syncOptions != null && syncOptions.get("getSyncStats") != null && OptionsHelper.sendSyncStatsInResponse(syncOptions.get("getSyncStats").toString()) != StatsOptionsConstants.FALSE;
	}

	/**
	 * Validates the sync upload options supplied
	 * Supported options - uploadBatchSize
	 *
	 * @param syncOptions Map<String, Object> options map
	 * @throws OfflineObjectsException offline exception
	 */
	private static void validateSyncUploadOptions(Map<String, Object> syncOptions)
			throws OfflineObjectsException {
		validateUploadBatchSize(syncOptions);
	}

	/**
	 * Validates the sync download options supplied
	 * Supported options - downloadBatchSize
	 *
	 * @param syncOptions Map<String, Object> options map
	 * @throws OfflineObjectsException offline exception
	 */
	private static void validateSyncDownloadOptions(Map<String, Object> syncOptions)
			throws OfflineObjectsException {
		validateDownloadBatchSize(syncOptions);
	}

	/**
	 * Verifies whether the batch size, in options, is in range to proceed
	 * further.
	 *
	 * @param options
	 *            Optional key value pairs. Currently we do support batch size
	 *            only
	 * @throws OfflineObjectsException
	 */
	private static void validateDownloadBatchSize(Map<String, Object> options) throws OfflineObjectsException {

		if (options == null) {
			// A null map is replaced by a local empty map so the checks below can run. The default
			// written into it is not visible to the caller.
			options = new HashMap<>(0);
		}

		// "BatchSize" is an alias. It overwrites any "downloadBatchSize" already present and is
		// then removed, so only the normalised key remains.
		if (options.containsKey("BatchSize")) {
			options.put("downloadBatchSize",
					options.get("BatchSize"));
			options.remove("BatchSize");
		}

		if (options.containsKey("downloadBatchSize")) {
			int batchSize = 0;
			Object batchSizeObject = options.get("downloadBatchSize");
			// String.valueOf is used so that an empty String counts as missing, the same as null.
			if (batchSizeObject != null && !String.valueOf(batchSizeObject).isEmpty()) {
				if (batchSizeObject instanceof Double) {
					SyncLogger.getSharedInstance().logInfo(
							TAG + " : validateBatchSize",
							"Batch size given is a real number " + batchSizeObject);
					// intValue truncates toward zero, e.g. 2.9 becomes 2 and -0.5 becomes 0. The
					// latter passes the check below, because zero is accepted for download.
					batchSize = ((Double) batchSizeObject).intValue();
				} else if (batchSizeObject instanceof String) {
					try {
						SyncLogger.getSharedInstance().logInfo(
								TAG + " : validateBatchSize",
								"Batch size given is a string value " + batchSizeObject);
						// A numeric string is parsed as a double and truncated, e.g. "12.7"
						// becomes 12. A non-numeric string such as "abc" falls back to the default
						// of 500.
						batchSize = (int) Double.parseDouble((String) batchSizeObject);
					} catch (NumberFormatException nfe) {
						SyncLogger.getSharedInstance().logWarning(
								TAG + " : validateBatchSize",
								"Batch size sent is not of type Integer.");
						resetToDefaultBatchSize(options);
						return;
					}
				} else if (batchSizeObject instanceof Integer) {
					batchSize = (int) batchSizeObject;
				} else {
					SyncLogger.getSharedInstance().logWarning(
							TAG + " : validateBatchSize",
							"Batch size sent is not of type Integer.");
					resetToDefaultBatchSize(options);
					return;
				}
				// Only negative values are rejected here, so a download batch size of 0 is kept.
				if (batchSize < 0) {
					SyncLogger.getSharedInstance().logInfo(
							TAG + " : validateBatchSize",
							"Batch size should be a positive number.");
					resetToDefaultBatchSize(options);
				} else {
					// The value is stored back as an Integer, whatever type was supplied.
					options.put("downloadBatchSize", batchSize);
				}
			} else {
				SyncLogger.getSharedInstance().logInfo(
						TAG + " : validateBatchSize",
						"Batch size sent is either null/empty.");
				resetToDefaultBatchSize(options);
			}
		} else {
			SyncLogger.getSharedInstance().logInfo(
					TAG + " : validateBatchSize",
					"Batch size is set to default: 500");
			// A missing key is not an error. The default of 500 is written in.
			resetToDefaultBatchSize(options);
		}
	}

	/**
	 * Verifies whether the upload batch size, in options, is in range to proceed
	 * further.
	 *
	 * @param options
	 *            Optional key value pairs. Currently we do support upload batch size
	 *            only
	 * @throws OfflineObjectsException
	 */
	private static void validateUploadBatchSize(Map<String, Object> options) throws OfflineObjectsException {

		// A null map is replaced by a local empty map. The default written below then never
		// reaches the caller.
		if (options == null) {
			options = new HashMap<>(0);
		}
		if (options.containsKey("uploadBatchSize")) {
			Object uploadBatchSizeObject = options.get("uploadBatchSize");
			if (String.valueOf(uploadBatchSizeObject).isEmpty() || uploadBatchSizeObject == null) {
				SyncLogger.getSharedInstance().logInfo(
						TAG + " : validateUploadBatchSize",
						"Upload Batch size sent is either null/empty.");
				resetToDefaultUploadBatchSize(options);

			} else {
				int uploadBatchSize = 0;
				if (uploadBatchSizeObject instanceof Double) {
					SyncLogger.getSharedInstance().logDebug(
							TAG + " : validateUploadBatchSize",
							"Upload Batch size given is a real number " + uploadBatchSizeObject);
					// Truncates toward zero, e.g. 0.4 becomes 0. That is then rejected below and
					// replaced by 50.
					uploadBatchSize = ((Double) uploadBatchSizeObject).intValue();
				} else if (uploadBatchSizeObject instanceof String) {
					try {
						SyncLogger.getSharedInstance().logDebug(
								TAG + " : validateUploadBatchSize",
								"Upload Batch size given is a string value " + uploadBatchSizeObject);
						// "25.9" becomes 25. Unparseable text leads to a default reset.
						uploadBatchSize = (int) Double.parseDouble((String) uploadBatchSizeObject);
					} catch (NumberFormatException nfe) {
						SyncLogger.getSharedInstance().logWarning(
								TAG + " : validateUploadBatchSize",
								"Upload Batch size sent is not of type Integer.");
						resetToDefaultUploadBatchSize(options);
					}
				} else if (uploadBatchSizeObject instanceof Integer) {
					uploadBatchSize = (int) uploadBatchSizeObject;
				} else {
					SyncLogger.getSharedInstance().logWarning(
							TAG + " : validateUploadBatchSize",
							"Upload Batch size sent is not of type Integer.");
					resetToDefaultUploadBatchSize(options);
				}

				// Unlike download, upload also rejects zero, so the accepted range is 1 and above.
				if (uploadBatchSize <= 0) {
					SyncLogger.getSharedInstance().logInfo(
							TAG + " : validateUploadBatchSize",
							"Upload Batch size should be a positive number other than Zero.");
					resetToDefaultUploadBatchSize(options);
				} else {
					// The normalised value is stored back as an Integer.
					options.put("uploadBatchSize", uploadBatchSize);
				}

			}
		} else {
			resetToDefaultUploadBatchSize(options);
		}

	}


	/**
	 * Validates the options supplied for sync.
	 * These are key value pairs. By default, both upload and download enabled
	 *
	 * @param options
	 *            Optional key value pairs. Currently we do support SyncType and
	 *            batch size only
	 * @throws OfflineObjectsException
	 */
	public static void validateSyncConfigPolicy(Map<String, Object> options) throws OfflineObjectsException {
		SyncLogger.getSharedInstance().logTrace(TAG + " : validateSyncConfigPolicy",
				"Start");
		// The options map must not be null. Only an absent "syncType" or an exact, case-sensitive
		// "fullSync" validates both directions. Other spellings such as "FULLSYNC" reach the
		// invalid-value branch.
		if ((!options.containsKey("syncType")) || "fullSync".equals(options.get("syncType"))) {
			SyncLogger.getSharedInstance().logInfo("validateSyncConfigPolicy",
					"Enabling upload and Download for current Sync session");
			// validate sync batch size
			try {
				// Upload is validated first. A failure in either direction is logged and rethrown
				// unchanged.
				validateSyncUploadOptions(options);
				validateSyncDownloadOptions(options);
			} catch (OfflineObjectsException offlineException) {
				SyncLogger.getSharedInstance().logError("validateSyncConfigPolicy",
						"Error occured in validating options");
				throw offlineException;
			}
		} else if (options.get("syncType") == null) {
			String errorMsg = "Invalid value found for syncType option. It's either empty or null";
			SyncLogger.getSharedInstance().logError("validateSyncConfigPolicy", errorMsg);
			throw new OfflineObjectsException(2477, "OfflineObjectsError",
					errorMsg);
		} else if (options.get("syncType").toString().equalsIgnoreCase("downloadOnly")) {
			SyncLogger.getSharedInstance().logInfo("validateSyncConfigPolicy",
					"syncType is provided as downloadOnly in the options. Enabling Download for current Sync session");
			validateSyncDownloadOptions(options);
		} else if (options.get("syncType").toString().equalsIgnoreCase("uploadOnly")) {
			SyncLogger.getSharedInstance().logInfo("validateSyncConfigPolicy",
					"syncType is provided as uploadOnly in the options. Enabling Upload for current Sync session");
			validateSyncUploadOptions(options);
		} else {
			SyncLogger.getSharedInstance().logError("validateSyncConfigPolicy",
					"syncType provided in the options is Invalid.");
			throw new OfflineObjectsException(2477, "OfflineObjectsError",
					"SyncType provided is " + options.get("syncType") + " which is invalid");
		}
	}

	/**
	 * sets the download batch size in options to the default value
	 *
	 * @param options
	 *            sync options
	 */
	private static void resetToDefaultBatchSize(Map<String, Object> options) {
		// Default download batch size, used by every download fallback path.
		options.put("downloadBatchSize", 500);
		SyncLogger.getSharedInstance().logInfo(TAG + " : validateBatchSize",
				"Resetting batch size to 500");
	}

	/**
	 * sets the upload batch size in options to the default value
	 *
	 * @param options
	 *            sync options
	 */
	private static void resetToDefaultUploadBatchSize(Map<String, Object> options) {
		// Default upload batch size, used by every upload fallback path.
		options.put("uploadBatchSize", 50);
		SyncLogger.getSharedInstance().logInfo(TAG + " : validateUploadBatchSize",
				"Resetting Upload batch size to 50");
	}

	/**
	 * Optional options supplied to perform connection open operation.
	 * Supported options: deviceDbEncryptionKey
	 * @param options optional options map for connceting to database
	 * @return true if options are valid, otherwise false
	 * @throws OfflineObjectsException offline exception
	 */
	public static boolean areConnectionOptionsValid(HashMap<String, Object> options)
			throws OfflineObjectsException {
		// Returns false, without throwing, for a null map, a missing key, or a null or empty key.
		// Only a key that is present, non-empty and not a String throws error 2475.
		boolean isValid = false;
		// validate deviceDbEncryptionKey, we allow only string encryption key
		if ((options != null) && options.containsKey("deviceDbEncryptionKey")) {
			Object deviceDbEncryptionKey = options.get("deviceDbEncryptionKey");
			if (deviceDbEncryptionKey == null || String.valueOf(deviceDbEncryptionKey).isEmpty()) {
				SyncLogger.getSharedInstance().logWarning(
						TAG + " : areConnectionOptionsValid",
						"Encryption key sent is either null/empty.");
				isValid = false;
			} else if (deviceDbEncryptionKey instanceof String) {
				isValid = true;
			} else {
				SyncLogger.getSharedInstance().logFatal(
						TAG + " : areConnectionOptionsValid",
						"Encryption key sent is not of type String.");
				throw new OfflineObjectsException(2475, "OfflineObjectsError",
						"Database encryption passphrase must be of type string");
			}
		}

		return isValid;
	}

	/**
	 * Perform validations over options supplied for downloading binary
	 *
	 * @param options options for downloading binary data
	 * @param metadata metadata of object
	 * @throws OfflineObjectsException
	 */
	public static void validateBinaryDownloadOptions(Map<String, Object> options, ObjectMetadata metadata)
			throws OfflineObjectsException {
		// An empty map is rejected here, before "primaryKeys" or "columnName" are read.
		if (options == null || options.isEmpty()) {
			SyncLogger.getSharedInstance().logError(TAG
					+ " : validateBinaryDownloadOptions", "Options is either null or empty");
			throw new OfflineObjectsException(2312, "OfflineObjectsError",
					"Supplied options are either null or empty");
		}

		// String.valueOf turns a missing "columnName" into the text "null". That text is then
		// checked as a column name.
		String columnName = String.valueOf(options.get("columnName"));
		Object primaryKeys = options.get("primaryKeys");

		// The map type and a non-empty size are checked here, before the values are validated
		// against metadata.
		if (primaryKeys == null || !(primaryKeys instanceof Map) || ((Map) primaryKeys).size() <= 0) {
			String errorMsg = "primaryKeys is either null or empty or not a map";
			SyncLogger.getSharedInstance().logError(
					TAG + " : validateBinaryDownloadOptions", errorMsg);
			throw new OfflineObjectsException(2305,
					"OfflineObjectsError", String.format("%s: %s", "Primary key values cannot be null or empty", errorMsg));
		}

		// The keys are validated before the database lookup, so a bad key map is reported with its
		// own error rather than as "no record".
		CommonUtils.validatePrimaryKeys((Map) primaryKeys, metadata);

		// The record must already exist in the main table. Otherwise error 2301 is thrown, before
		// the column type is checked.
		HashMap<String, Object> recordInMainTable = KSSyncDatabaseHelper.getRecordByPK((Map<String, Object>) primaryKeys, metadata,
				TableType.Main);
		if (recordInMainTable == null) {
			String errorMsg = "There is no record in the database with the given values for primaryKey. So the record cannot be updated";
			SyncLogger.getSharedInstance().logError(TAG + " : isSDKRecordValid",
					errorMsg);
			throw new OfflineObjectsException(2301,
					"OfflineObjectsError",
					String.format("%s: %s",
							"No record found in the database for given columns values or where condition",
							"So binary cant be downloaded"));
		}

		if (!MetadataUtils.isBinaryColumn(columnName, metadata)) {
			SyncLogger.getSharedInstance().logError(TAG + ": Download Binary: ",
					"Supplied column: " + columnName + " is not of type binary");
			throw new OfflineObjectsException(2561, "OfflineObjectsError",
					String.format("%s: %s", "Binary column is expected, supplied column is not of type binary",
							"Supplied column: " + columnName + " is not of type binary"));
		}

		Object chunkSizeInOptions = options.get("ChunkSize");
		// Chunk size is optional. An invalid value only logs a warning and does not stop
		// validation.
		if (chunkSizeInOptions != null) {
			try {
				CommonUtils.convertObjectToPositiveInteger(chunkSizeInOptions);
			} catch (NumberFormatException exception) {
				SyncLogger.getSharedInstance().logWarning(TAG + ": Download Binary: ",
						"Supplied chunkSize is not a valid value: " + exception);
			}
		}
	}

	/**
	 * validates that the value for option is a boolean
	 * @param options {@link Map} sync options
	 * @param key option key
	 * @return {@code true} if the value of given key is a boolean
	 * @throws OfflineObjectsException offline exception
	 */
	public static boolean isValidBoolTypeOption(Map<String, Object> options, String key) throws OfflineObjectsException {
		boolean isValid = false;
		// An absent key returns false without throwing. A present key either validates or throws.
		if (options != null && options.containsKey(key)) {
			Object valueForKey = options.get(key);
			// String values must be exactly lowercase "true" or "false". "TRUE" throws 2304.
			if (valueForKey instanceof Boolean || (valueForKey instanceof String && (valueForKey.toString().equals("true") || valueForKey.toString().equals("false")))) {
				//options validation successful
				isValid = true;
				SyncLogger.getSharedInstance().logDebug(TAG + " : isValidBoolTypeOption",
						String.format("The option %s is set to %s", key, valueForKey));
			} else {
				SyncLogger.getSharedInstance()
						.logError(TAG + " : isValidBoolTypeOption", String.format("%s: %s",
								"Supplied options are invalid, common causes are incorrect property name or value or data types",
								key, valueForKey));
				throw new OfflineObjectsException(2304, "OfflineObjectsError",
						String.format("%s: %s",
								"Supplied options are invalid, common causes are incorrect property name or value or data types",
								key, valueForKey));
			}
		}
		return isValid;
	}

	/**
	 * gets the given option's value from options, otherwise default value
	 * @param options {@link  Map} options
	 * @param key option key
	 * @param defaultValueForOption default value for given key
	 * @return value of given key in options, otherwise default value
	 */
	public static boolean getOptionValueOrDefaultForGivenKey(Map<String, Object> options, String key, boolean defaultValueForOption) {
		boolean valueForGivenKey = defaultValueForOption;
		if (options != null && options.containsKey(key)) {
			// Boolean.valueOf ignores case, and any other value, including null, gives false
			// rather than the default. For example, a present null value with default true returns
			// false.
			valueForGivenKey = Boolean.valueOf(String.valueOf(options.get(key)));
		}
		return valueForGivenKey;
	}

	/**
	 * validates the primary keys supplied in options for SDK objects
	 *
	 * @param options {@link Map} options to perform CRUD operations
	 * @return true if the options are valid
	 * @throws OfflineObjectsException on validation failures
	 */
	public static boolean areOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
		SyncLogger.getSharedInstance().logTrace(TAG + " : areOptionsValid", "Start.");
		// The options map must not be null.
		Object primaryKeys = options.get("primaryKeys");
		//null check for primary key values
		if (primaryKeys == null) {
			SyncLogger.getSharedInstance().logError(
					TAG + " : areOptionsValid",
					"Primary keys supplied through options are null.");
			throw new OfflineObjectsException(2305,
					"OfflineObjectsError", "Primary key values cannot be null or empty");
		}
		if (!(primaryKeys instanceof Map)) {
			String errorMsg = "primaryKeys should be of type map";
			SyncLogger.getSharedInstance().logError(TAG + " : areOptionsValid", errorMsg);
			throw new OfflineObjectsException(2304, "OfflineObjectsError",
					String.format("%s: %s",
							"Supplied options are invalid, common causes are incorrect property name or value or data types",
							errorMsg));
		}
		Map<String, Object> primaryKeysMap = (Map) primaryKeys;
		if (primaryKeysMap.size() < 1) {
			SyncLogger.getSharedInstance().logError(
					TAG + " : areOptionsValid",
					"Primary keys supplied through options are empty.");
			throw new OfflineObjectsException(2305,
					"OfflineObjectsError", "Primary key values cannot be null or empty");
		}
		// arePrimaryKeysValid returns true or throws, so this method also returns true or throws.
		if (arePrimaryKeysValid(options)) {
			SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid",
					"PrimaryKeys validation is successful");
		}
		return true;
	}

	/**
	 * Validates primaryKeys in options for CRUD operations
	 *
	 * @param options {@link Map} options to perform CRUD operations
	 * @return true if primary key and metadata are valid
	 * @throws OfflineObjectsException
	 */
	public static boolean arePrimaryKeysValid(Map<String, Object> options) throws OfflineObjectsException {
		SyncLogger.getSharedInstance().logTrace(TAG + " : arePrimaryKeysValid",
				"Start");
		// An absent "primaryKeys" key is treated as valid.
		if(options.containsKey("primaryKeys")) {
			Object primaryKeys = options.get("primaryKeys");
			ObjectMetadata metadata = (ObjectMetadata) options.get("metadata");
			if (primaryKeys == null) {
				String errorMsg = "primaryKeys is passed as null";
				SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid",
						errorMsg);
				throw new OfflineObjectsException(2305,
						"OfflineObjectsError", String.format("%s: %s", "Primary key values cannot be null or empty", errorMsg));
			} else if (!(primaryKeys instanceof Map)) {
				String errorMsg = "primaryKeys should be of type map";
				SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid",
						errorMsg);
				throw new OfflineObjectsException(2304, "OfflineObjectsError",
						String.format("%s: %s",
								"Supplied options are invalid, common causes are incorrect property name or value or data types",
								errorMsg));
			}
			final Map<String, Object> primaryKeysMap = (Map<String, Object>) primaryKeys;
			SyncLogger.getSharedInstance().logDebug(TAG + " : arePrimaryKeysValid",
					"Validating primary keys " + CommonUtils.getKeyNamesFromKeyValueMap(primaryKeysMap));
			// An empty map passes without any check against metadata.
			if (primaryKeysMap.size() > 0) {
				CommonUtils.arePrimaryKeyAttributeValuesPresent(primaryKeysMap, metadata);
				if (metadata != null) {
					List<String> primaryKeyAttributes = metadata.getPrimaryKey().getPrimaryKeyNamesList();
					for (Map.Entry<String, Object> stringObjectEntry : primaryKeysMap.entrySet()) {
						// Every supplied key must name a primary key in the metadata. Extra,
						// non-key attributes are rejected with 2304.
						if(!primaryKeyAttributes.contains(stringObjectEntry.getKey())) {
							String errorMsg = "primary key with name " + stringObjectEntry.getKey() + " is not a valid primary key";
							SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", errorMsg);
							throw new OfflineObjectsException(2304, "OfflineObjectsError",
									String.format("%s: %s",
											"Supplied options are invalid, common causes are incorrect property name or value or data types",
											errorMsg));
						}
						Object primaryKeyValue = stringObjectEntry.getValue();
						ObjectAttribute objectAttribute = metadata.getAttributes()
								.get(stringObjectEntry.getKey());
						// Each value must also match its attribute's data type and length.
						isValidAttribute(objectAttribute, primaryKeyValue);
					}
				} else {
					SyncLogger.getSharedInstance().logError(TAG + " : "
									+ "arePrimaryKeysValid",
							"metadata is null");
					String errorMsg = "metadata is null";
					throw new OfflineObjectsException(2304, "OfflineObjectsError",
							String.format("%s: %s",
									"Supplied options are invalid, common causes are incorrect property name or value or data types",
									errorMsg));
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Validate whether the value for the object is valid for the
	 * SDK
	 * 
	 * @param objectAttribute
	 *            metadata of SDK object
	 * @param value{@link Object}
	 * @return true if the value is valid for the attribute
	 * @throws OfflineObjectsException
	 */
	public static boolean isValidAttribute(ObjectAttribute objectAttribute, Object value)
			throws OfflineObjectsException {
		SyncLogger.getSharedInstance().logTrace(TAG + " : isValidAttribute",
				"Start");
		SyncLogger.getSharedInstance().logDebug(TAG, "Validating SDK object record attribute "
				+ objectAttribute.getName() + " and value " + value);
		ObjectAttributeDataType dataType = objectAttribute.getDataType();
		String errorMessage;
		// Returns true or throws 2311. It never returns false.
		switch (dataType) {
		// only numeric types allowed
		case NUMBER:
		case INTEGER:
		case NUMERIC:
		case REAL:
			// Any Number is accepted for all four numeric types, e.g. a Double for an INTEGER
			// attribute.
			if (!(value instanceof Number)) {
				errorMessage = "Expected dataType for attribute " + objectAttribute.getName() + " is "
						+ objectAttribute.getDataType() + " but actual dataType sent is " + value.getClass().toString();
				SyncLogger.getSharedInstance().logError(TAG + " : isValidAttribute", errorMessage);
				throw new OfflineObjectsException(2311, "OfflineObjectsError",
						String.format("%s: %s", "ORM input is of invalid data type or length", errorMessage));
			}
			break;

		// only boolean types allowed
		case BOOLEAN:
			if (!(value instanceof Boolean)) {
				errorMessage = "Expected dataType for attribute " + objectAttribute.getName() + " is "
						+ objectAttribute.getDataType() + " but actual dataType sent is " + value.getClass().toString();
				SyncLogger.getSharedInstance().logError(TAG + " : isValidAttribute", errorMessage);
				throw new OfflineObjectsException(2311, "OfflineObjectsError",
						String.format("%s: %s", "ORM input is of invalid data type or length", errorMessage));
			}
			break;

		// only string types allowed
		case TEXT:
		case STRING:
			if (!(value instanceof String)) {
				errorMessage = "Expected dataType for attribute " + objectAttribute.getName() + " is "
						+ objectAttribute.getDataType() + " but actual dataType sent is " + value.getClass().toString();
				SyncLogger.getSharedInstance().logError(TAG + ": isValidAttribute", errorMessage);
				throw new OfflineObjectsException(2311, "OfflineObjectsError",
						String.format("%s: %s", "ORM input is of invalid data type or length", errorMessage));
			}

			// validate the length
			if (!objectAttribute.isAutoGenerated()) {
				int length = value.toString().length();
				int objectAttributeLength = objectAttribute.getLength();
				// A length of 0 or less means no limit. With a length of 10, an 11-character
				// string fails.
				if (objectAttributeLength > 0 && length > objectAttributeLength) {
					errorMessage = "length validation failed for attribute with key " + objectAttribute.getName()
							+ " expected length " + objectAttributeLength + " actual length " + length;
					SyncLogger.getSharedInstance().logError(TAG + ": isValidAttribute", errorMessage);
					throw new OfflineObjectsException(2311, "OfflineObjectsError",
							String.format("%s: %s", "ORM input is of invalid data type or length", errorMessage));
				}
			}
			break;
		// other types are not validated
		default:
			break;
		}
		SyncLogger.getSharedInstance().logDebug(TAG, " : attribute " + objectAttribute.getName() + " is valid true");
		return true;
	}

	/**
	 * checks whether the validation of data and metadata are skipped
	 *
	 * @param options option {@link Map} for setting up options for CRUD operations
	 * @return true if validation are skipped for user data and object metadata
	 */
	public static boolean skipValidation(Map<String, Object> options) {
		boolean skipValidationForDataAndMetadata = false;
		// The value must be a Boolean. Any other non-null type, including the String "true", fails
		// the cast with ClassCastException.
		if (options != null && options.get("skipValidation") != null
				&& (boolean) options.get("skipValidation")) {
			skipValidationForDataAndMetadata = true;
		}
		if(skipValidationForDataAndMetadata) {
			SyncLogger.getSharedInstance().logInfo(TAG + " : skipValidation",
					"validations are skipped");
		}
		return skipValidationForDataAndMetadata;
	}
}
