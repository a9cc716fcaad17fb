/*
 * Holds the human-readable texts of the sync library's error messages as string constants, grouped
 * under comment headers into internal, setup and metadata, ORM, metaInfo table, database, network
 * and sync, and binary sections. The class has only static final fields and no methods, so nothing
 * here builds, throws or formats an error; it only supplies wording. Each field is a String set
 * from a literal, so each is a compile-time constant that the Java compiler copies into every
 * class that refers to it, and an edited text only reaches a referring class once that class is
 * recompiled. The name prefixes (EM_INTERNAL, EM_SETUP, EM_CRUD, EM_METADATA, EM_DB, EM_NW,
 * EM_SYNC, EM_BINARY) do not always match the header a field sits under, so look fields up by name
 * rather than by section.
 */
package sync.kony.com.syncv2library.Android.Constants;

/**
 * Every field but one is public static final, so callers read them as SyncErrorMessages.NAME
 * without creating an instance; renaming a public field breaks every reference to it at compile
 * time.
 */
public class SyncErrorMessages {
	
	// SDK error messages
	
	public static final String EM_INTERNAL_GENERIC_QUERY_BUILDER_ERROR_CODE = "An error occurred while building queries";
    public static final String EM_INTERNAL_INVALID_INPUT_ERROR_CODE = "Validation failed in prepared statement builder";
    /**
     * The class name PreparedStatementBuilderFactory appears only as plain text inside the
     * literal, so renaming that class will not update this message.
     */
    public static final String EM_INTERNAL_NVALID_ACTION_TYPE_SENT_TO_QUERYBUILDERFACTORY_ERROR_CODE = "Wrong Action Type is sent to PreparedStatementBuilderFactory";
    public static final String EM_INTERAL_GENERIC_ERROR = "An internal error occurred";
    public static final String EM_INTERNAL_DELEGATOR_ERROR = "Sync delegator task error";
    
    //Metadata module error messages
	public static final String EM_SETUP_CANNOT_GENERATE_INITIAL_INDICES = "Cannot generate initial indices";
    /**
     * TIMESTAMP is only words inside the message; the key a parser actually looks up is not taken
     * from this constant, so the two can drift apart unless both are edited together.
     */
    public static final String EM_SETUP_EMPTY_METADATA_DELTA_CONTEXT = "Metadata JSON from server does not contain TIMESTAMP key";
    /**
     * Texts in this class mix "nil", "null" and "null/empty" for the same idea, so code or tests
     * that compare messages must use each literal exactly as written.
     */
    public static final String EM_SETUP_METADATA_ATTRIBUTES_NIL = "Metadata attributes cannot be nil/empty";
    public static final String EM_SETUP_NAMESPACE_METADATA_NOT_FOUND = "Namespace metadata not found for the given offline object";
    public static final String EM_SETUP_OBJECT_ATTRIBUTE_METADATA_PARSE_ERROR = "Error parsing object attributes in object metadata";
    public static final String EM_SETUP_OBJECT_METADATA_NOT_FOUND = "Object metadata not found for the given offline object";
    public static final String EM_SETUP_TABLE_CREATION_ERROR = "An error occurred while creating tables during setup";
    public static final String EM_SETUP_UNABLE_TO_PARSE_METADATA_JSON = "Error parsing Offline Objects metadata";
    public static final String EM_SETUP_UNABLE_TO_SERIALIZE_DELTA_CONTEXT_VALUE = "Unable to serialize delta context value";
    public static final String EM_SETUP_UNABLE_TO_PARSE_METADATA_JSON_OBJECT_METADATA = "Error parsing object metadata";
    public static final String EM_SETUP_UNABLE_TO_PARSE_METADATA_JSON_RELATIONSHIP = "Error parsing relationships";
    public static final String EM_SETUP_IN_PROGRESS = "Setup is currently in progress for the application";
    public static final String EM_SETUP_ROOT_METADATA_NOT_FOUND = "Root metadata not found for the given offline object";
    public static final String EM_SETUP_METADATA_NAMESPACES_NIL = "Namespace cannot be null or empty in the metadata";
    /**
     * As with the TIMESTAMP message above, OBJECTS is only quoted inside the text and is not the
     * key value itself.
     */
    public static final String EM_SETUP_METADATA_OBJECTS_NIL = "Metadata JSON from server does not contain OBJECTS key";
    public static final String EM_SETUP_METADATA_REFRESH_ERROR = "Metadata refresh failed with an error";
    public static final String EM_SETUP_GENERIC_ERROR = "Setup failed with an error";
    public static final String EM_SETUP_INVALID_OBJECT_SERVICE_NAME = "Invalid object service name";
    public static final String EM_SETUP_DB_SCHEMA_SETUP_ERROR = "Schema setup failed with an error";
    /**
     * This metadata-prefixed field sits under the setup header and ends with a full stop, unlike
     * most neighbours, so appending further text to messages must allow for both endings.
     */
    public static final String EM_METADATA_OBJECT_NAME_EMPTY = "SDK Object name cannot be nil/empty.";
    public static final String EM_METADATA_ATTRIBUTE_NAME_NULL_OR_EMPTY ="Attribute name cannot be null/empty";
    public static final String EM_SETUP_UNABLE_TO_SERIALIZE = "Unable to serialize";
    /**
     * The three supported relationship types are written out only as prose here; nothing in this
     * constant checks or lists them in a form code can use.
     */
    public static final String EM_SETUP_INVALID_RELATIONSHIP_TYPE = "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'";
    public static final String EM_SETUP_ATTRIBUTE_OPERATIONS_EMPTY_OR_NULL = "Attribute operations cannot be null /empty";
    public static final String EM_SETUP_INVALID_METADATA_URL = "Metadata url is null/empty";
    public static final String EM_SETUP_INVALID_ROOT_METADATA_OBJECT = "Invalid root metadata found for the given object service";
 
    
    //ORM module error messages
    public static final String EM_CRUD_GENERIC_ERROR = "An error occurred in the ORM operation";
    public static final String EM_CRUD_DATATYPE_OR_LENGTH_MISMATCH = "ORM input is of invalid data type or length";
    /**
     * The three option messages differ in meaning: this one covers bad names, values or types, the
     * mutually exclusive one covers valid options that clash, and the null-or-empty one covers
     * options missing altogether.
     */
    public static final String EM_CRUD_INVALID_OPTIONS = "Supplied options are invalid, common causes are incorrect property name or value or data types";
    public static final String EM_CRUD_MANDATORY_COLUMNS_MISSING = "Mandatory field or property missing in the ORM input";
    public static final String EM_CRUD_INVALID_ATTRIBUTE = "Invalid field or property found in the ORM input";
    public static final String EM_CRUD_MUTUALLY_EXCLUSIVE_OPTIONS_USED = "Supplied options cannot be used together, they are mutually exclusive";
    public static final String EM_CRUD_NULL_OR_EMPTY_COLUMN_NAME_IN_ORDERBY_MAP = "Property or column names cannot be null or empty in orderByMap option";
    public static final String EM_CRUD_NULL_SDKRECORD = "Cannot perform ORM operations on null or empty record";
    public static final String EM_CRUD_REFERENTIAL_INTEGRITY_VIOLATION = "Foreign key constraint violation error";
    public static final String EM_CRUD_VALUE_SENT_FOR_AUTOGENERATED_COLUMN = "Value should not be sent for auto generated columns";
    public static final String EM_CRUD_NULL_OR_EMPTY_PRIMARY_KEY_VALUE = "Primary key values cannot be null or empty";
    public static final String EM_CRUD_PRIMARY_KEYS_UPDATE_NOT_ALLOWED = "Updating values for primary key(s) of a record is not allowed";
    /**
     * One message covers both ways a record may be looked up, by column values or by a where
     * condition, so the text alone does not tell which lookup failed.
     */
    public static final String EM_CRUD_RECORD_NOT_IN_MAIN_TABLE = "No record found in the database for given columns values or where condition";
    public static final String EM_CRUD_NULL_OR_EMPTY_OPTIONS = "Supplied options are either null or empty";
    // Metadata (MetaInfo) Table Utils error msgs
    public static final String EM_METADATA_UNABLE_TO_PARSE_METADATA_JSON_NAMESPACE_METADATA = "Unable to parse namespace metadata";
    public static final String EM_METADATA_META_INFO_NULL_FOR_OBJECT_SERVICE = "Metadata is null/empty for object service";
    public static final String EM_METADATA_METAINFO_TABLE_INSERT_RECORD_FAILED = "An error occurred while inserting into metaInfo table";
    public static final String EM_METADATA_METAINFO_TABLE_DOES_NOT_EXIST = "MetaInfo table does not exist";
    /**
     * Fields from here through the metadata table update message carry the EM_INTERNAL prefix even
     * though they sit under the metaInfo table header.
     */
    public static final String EM_INTERNAL_COULD_NOT_INITIALIZE_METADATA_TABLE_UTILS_OBJECT = "Could not initialize metadata table utils object";
    public static final String EM_INTERNAL_METADATA_REFRESH_STATUS_NIL = "Metadata refresh status cannot be null/empty";
    public static final String EM_INTERNAL_OBJECT_NAMES_ARRAY_FOR_OBJECT_SERVICE_IS_NULL = "Object names array for object service is null/empty";
    public static final String EM_INTERNAL_OBJECT_METADATA_DICTIONARY_IN_OBJECT_SERVICE_IS_NULL = "Object metadata dictionary in object service is null/empty";
    public static final String EM_INTERNAL_METADATA_TABLE_UPDATE_RECORD_FAILED = "Metadata table update failed";
    public static final String EM_METADATA_METAINFO_CRUD_ERROR = "Error performing ORM operation on metaInfo table";
    public static final String EM_METADATA_SDKOBJECTSERVICE_SYNC_NAME_NIL_OR_EMPTY = "Cannot create Offline Object Service with name as null or empty string";
    public static final String EM_METADATA_DOWNLOAD_CONTEXT_EMPTY_FOR_OBJECT = "No delta context found while creating download request for the given object service";
    /**
     * This pairs with the object-service name message above: one covers an empty service name,
     * this one an empty object name.
     */
    public static final String EM_METADATA_SDKOBJECT_SYNC_NAME_NIL_OR_EMPTY = "Cannot create Offline Object with name as null or empty string";
    
    // DB error msgs
    public static final String EM_DB_GENERIC_ERROR = "An error occurred in the database layer";
    public static final String EM_DB_SELECT_QUERY_FAILED = "An error occurred while executing select query";
    /**
     * Despite the database header, this and the next field use the EM_BINARY prefix and describe
     * binary data failures.
     */
    public static final String EM_BINARY_DOWNLOAD_FAILED = "Binary download failed";
    public static final String EM_BINARY_GENERIC_ERROR = "An error occurred while performing an operation on binary data";
    /**
     * The two transaction messages differ only in the rollback-on-error wording, so the choice
     * between them must follow the rollback setting of the failed transaction.
     */
    public static final String EM_DB_TRANSACTION_WITH_ROLLBACK_ON_ERROR_FAILED = "An error occurred while executing a SQL transaction with rollback on error enabled";
    public static final String EM_DB_TRANSACTION_WITH_NO_ROLLBACK_ON_ERROR_FAILED = "An error occurred while executing a SQL transaction with no rollback on error enabled";
    public static final String EM_DB_INVALID_SCHEMA_VERSION = "Invalid database schema version found, cannot upgrade the database schema";
    public static final String EM_DB_SCHEMA_UPGRADE_FAILED = "An error occurred while upgrading database schema";
    public static final String EM_DROP_DB_FAILED = "An error occurred while dropping the database";
    /**
     * The SQLCipher messages separate opening, encrypting, loading native libraries, locating
     * assets and copying asset files to the device, so each stage of database encryption setup has
     * its own text.
     */
    public static final String EM_DB_SQLCIPHER_FAILED_TO_OPEN_OR_CREATE_DATABASE = "Failed to open or create database";
    public static final String EM_DB_SQLCIPHER_FAILED_TO_ENCRYPT_DATABASE = "Failed to encrypt database";
    public static final String EM_DB_SQLCIPHER_FAILED_TO_LOAD_LIBS = "Failed to load the SQLCipher libraries";
    public static final String EM_DB_SQLCIPHER_ASSETS_COPY_FAILED = "Failed to find and load the supported assets for SQLite database encryption";
    public static final String EM_DB_SQLCIPHER_FIPS_SHARED_FILES_COPY_FAILED = "Error copying SQLCipher asset files to device";
    
    // Sync module error messages
    
    public static final String EM_NW_GENERIC_NETWORK_ERROR = "An error occurred in the network layer";
    public static final String EM_NW_SOCKET_TIMEOUT = "Network call failed due to socket connection timeout";
    public static final String EM_NW_CONNECTION_TIMEOUT = "Network call failed due to connection timeout";
    public static final String EM_NW_SECURITY_ERROR = "Network call failed due to security related issues";
    public static final String EM_NW_CANNOT_RESOLVE_HOST = "Host is not found";
    public static final String EM_NW_CANNOT_CONNECT_TO_HOST = "Unable to connect to host";
    public static final String EM_NW_INVALID_RESPONSE_OBJECT = "Network response is either null or invalid JSON";
    public static final String EM_NW_INVALID_URL = "The url used is invalid";
    public static final String EM_NW_INTERNET_CONNECTIVITY_NOT_AVAILABLE = "No active internet connectivity found";
    /**
     * Like a few other texts here, this one ends with a full stop, which matters if messages are
     * concatenated with further detail.
     */
    public static final String EM_NW_MESSAGE_INTEGRITY_FAILURE = "HTTP message integrity check failed.";
    public static final String EM_SYNC_DOWNLOAD_ERROR = "Sync download failed with an error";
    public static final String EM_SYNC_NO_RELATIONSHIP_FOUND_BETWEEN_OBJECTS = "No relationship between the given Offline Objects";
    public static final String EM_SYNC_MORE_THAN_ONE_PARENT_FOUND_FOR_A_CHILD_RECORD = "More than one parent was found for a given child record";
    public static final String EM_SYNC_OBJECT_ENDPOINT_URL_IS_NULL = "Object url cannot be null/empty";
    public static final String EM_SYNC_OBJECT_ENDPOINT_VERSION_IS_NULL = "Object Service version cannot be null/empty";
    public static final String EM_SYNC_OBJECTSERVICE_ENDPOINT_URL_IS_NULL = "Object Service url cannot be null/empty";
    public static final String EM_SYNC_SOURCE_AND_TARGET_COUNT_FOR_RELATED_OBJECTS_NOT_SAME = "The number of source attributes and target attributes are not same in the given relationship";
    public static final String EM_SYNC_GENERIC_ERROR = "An error has occurred in the sync layer";
    public static final String EM_SYNC_GENERIC_JSON_PARSING_ERROR = "An error occurred while parsing json";
    /**
     * Pairs with the setup-in-progress message above: this one covers an object or object service
     * already syncing, not setup.
     */
    public static final String EM_SYNC_INPROGRESS = "Sync is currently in progress for this object or object service";
    public static final String EM_BINARY_FILE_PATH_PERSISTENCE_FAILED = "Failed to save the downloaded file path in device database";
    /**
     * The name says a network request but the text speaks of an upload, so the message is specific
     * to upload requests.
     */
    public static final String EM_NW_REQUEST_ALREADY_IN_PROGRESS = "The upload request is already in progress";
    public static final String EM_SYNC_INVALID_SYNC_TYPE = "Invalid value found for syncType option. It's either empty or null";
    public static final String EM_SYNC_CANCELLED = "Syncing operation has been cancelled";
    public static final String EM_SYNC_CANCEL_FAILURE = "Sync cancellation failed";
    public static final String EM_NO_SUCH_SYNCING_TASK_FOR_CANCELLATION = "No Syncing Task for cancellation";
    public static final String EM_SYNC_CACHE_UPLOAD_ERROR = "Pending sync requests failed with an error";
    /**
     * The name speaks of a cache-enabled flag while the text calls it the upload cache setting in
     * the object service metadata; both refer to the same missing setting.
     */
    public static final String EM_IS_CACHE_ENABLED_FLAG_NOT_FOUND = "Upload cache setting not found in the object service metadata";
    public static final String EM_SYNC_APPLICATION_ROLLBACK_ERROR = "An error occurred while trying to perform rollback";
    public static final String EM_NW_INVALID_OPSTATUS_FROM_SERVER = "Server responded with error opstatus";
    public static final String EM_SYNC_UPLOAD_ERROR = "Sync upload failed with an error";
    public static final String EM_SETUP_CANCEL_SDKOBJECT_NULL = "Null SDK Object found for Sync cancellation";
    /**
     * The type rule for the passphrase is stated only in words; this constant performs no check on
     * any key.
     */
    public static final String EM_SYNC_INVALID_ENCRYPTION_KEY = "Database encryption passphrase must be of type string";
    public static final String EM_SYNC_INVALID_FILTERS = "Filters applied to the current sync operation are invalid";
    /**
     * Unlike its neighbours this field has no public modifier, so it has package-private access
     * and only classes in the Constants package can refer to it.
     */
    static final String EM_SYNC_INVALID_OBJECT_RECORD_ACTION = "Invalid record action";
    /**
     * The maximum iteration count is not defined here; the text only says that the limit was
     * reached without building the payload.
     */
    public static final String EM_SYNC_HIERARCHICAL_UPLOAD_BUILDER_MAX_PASS_COUNT_REACHED = "Unable to build hierarchical upload payload for the given set of records even after maximum iterations";
    public static final String EM_INTERNAL_INVALID_ACTION_TYPE_SENT_TO_ORMFACTORY = "Invalid action type is sent to ORMManagerFactory";
    /**
     * Refers to two cache entries for the same sync object; it carries no object name, so any
     * detail must be added by whoever raises the error.
     */
    public static final String EM_INTERNAL_UPLOAD_CACHE_DUPLICATE_ENTRY_FOR_SAME_OBJECT = "Upload cache has duplicate cache entry for same sync object";
    public static final String EM_INTERNAL_INVALID_VALUE_OF_PARAMETERS = "Invalid value for parameters while setting up tasks";
    public static final String EM_INTERNAL_INVALID_SYNC_MODE = "Sync Mode error";
    
    // Binary module error messages
    public static final String EM_BINARY_NOT_A_BINARY_COLUMN = "Binary column is expected, supplied column is not of type binary";
    /**
     * The text says only that the chunk size is not a valid number; no allowed range is defined in
     * this class.
     */
    public static final String EM_BINARY_INVALID_CHUNK_SIZE = "Chunk size supplied is not a valid number";
    /**
     * This field has no module prefix and sits under the binary header, yet it concerns metadata
     * JSON; it is separate from the setup parsing messages and has different wording.
     */
    public static final String EM_INVALID_METADATA_JSON="Metadata JSON is invalid.";
	
}
