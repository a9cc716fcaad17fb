/*
 * Collects the string keys, header names, formats, limits and status codes shared by the binary
 * data manager, as static fields with no behaviour. Most are static final Strings or ints, which
 * Java inlines into callers at compile time, so a changed value needs those callers recompiled.
 * The status ints and the states map are not final and are read at runtime. Several keys differ
 * only in case, and some pairs hold identical text.
 */
package com.wellato.binarydatamanager.constant;

import java.util.HashMap;

public class BinaryDataManagerConstants
{
	/**
	 * HEADERS_LOWERCASE and HEADERS differ only in case; map and JSON lookups are case-sensitive,
	 * so they name different keys.
	 */
	public static final String HEADERS_LOWERCASE = "headers";
	public static final String UTF_8 = "UTF-8";
	public static final String EMPTY_STRING = "";
	public static final int RETRY_ATTEMPTS = 3;
	
	//kony signature constants
	public static final String TIMESTAMP_FORMAT = "yyyyMMdd'T'HHmmss'Z'";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String HEADERS = "Headers";
	public static final String CONTEXT = "Context";
	public static final String AUTHORIZATION_HEADER = "Authorization";
	public static final String AUTH = "Auth";
	public static final String AUTH_PARAMETERS  = "AuthParameters";
	public static final String CLIENT_ID = "ClientID";
	public static final String SESSION_ID = "SessionID";
	public static final String SCOPE_NAME = "ScopeName";
	public static final String HOST = "Host";
	public static final int MAX_PARALLEL_JOBS = 5;
	public static final int WORKER_THREAD_SIZE = 5;
	public static final String URL = "URL";
	
	//s3 constants
	public static final String ACCESS_KEYID = "accessKeyID";
	public static final String SECRET_ACCESS_KEY = "secretAccessKey";
	/**
	 * HmacSHA256 and SHA-256 are the standard Java Cryptography Architecture names accepted by
	 * Mac.getInstance and MessageDigest.getInstance, so the text must match exactly.
	 */
	public static final String HMAC_ALGO_SHA256 = "HmacSHA256";
	public static final String SHA_256 = "SHA-256";
	public static final String ASTERISK = "*";
	public static final String BINARY_OCTET_STREAM = "binary/octet-stream";
	/**
	 * X_AMAZON_DATE and AWS_X_AMAZON_DATE_HEADER hold the same header name in two cases, as do
	 * X_AMZ_CONTENT_SHA256 and AWS_ENCODED_CONTENT_HEADER; AWS Signature Version 4 signs header
	 * names in lowercase.
	 */
	public static final String X_AMAZON_DATE = "X-Amz-Date";
	public static final String DATE_FORMAT ="yyyyMMdd";
	public static final String CREDENTIAL = "Credential";
	public static final String SIGNED_HEADERS = "SignedHeaders";
	public static final String SIGNATURE = "Signature";
	/**
	 * AWS4-HMAC-SHA256 and aws4_request are fixed literals of AWS Signature Version 4 and must
	 * keep this exact text.
	 */
	public static final String HMACALGORITHM ="AWS4-HMAC-SHA256";
	public static final String AWS4REQUEST = "aws4_request";
	/**
	 * Zero-length array, so no element can be changed and one instance can be shared by every
	 * reader.
	 */
	public static final  byte[] EMPTY_BUFFER = new byte[0];
	public static final String HMAC_DIGEST = "HMACDigest";
	public static final String AWS_HOST_HEADER = "host";
	public static final String AWS_UPLOAD_CONTENT_TYPE_HEADER ="content-type";
	public static final String AWS_ENCODED_CONTENT_HEADER = "x-amz-content-sha256";
	public static final String AWS_X_AMAZON_DATE_HEADER = "x-amz-date";
	public static final String X_AMZ_CONTENT_SHA256 = "X-Amz-Content-Sha256";
	public static final String REGION_NAME = "regionName";
	public static final String SERVICE_NAME = "serviceName";
	public static final String S3_AUTHORIZATION_UTILS= "S3HMACGenerator";
	public static final String BUCKET_NAME = "bucketName";
	public static final String HTTP_METHOD = "method";
	public static final String OBJECT_NAME = "objectName";
	
	public static final String KONY_ONLINE_BLOB_STORE_MANAGER = "konyOnlineBLOBSTOREMANAGER";
	public static final String KONY_SYNC_BLOB_STORE_MANAGER = "konysyncBLOBSTOREMANAGER";
	public static final String KONY_AUTHORIZATION = "X-Kony-Authorization";
	public static final String ENDPOINT_URL = "endpointUrl";
	
	// Upload parameters
	public static final String FILE_PATH = "FilePath";
	public static final String UPLOAD_FILE_NAME = "fileName";
	public static final String UPLOAD_MODE = "uploadMode";
	public static final String UPLOAD_FOLDER_ID = "folderId";
	public static final String UPLOAD_PARAMS = "uploadParams";
	public static final String UPLOAD_REQUEST_BODY = "requestBody";
	public static final String UPLOAD_MODE_BINARY = "binary";
	public static final String UPLOAD_MODE_MULTI_PART = "multipart";
	/**
	 * ADAPTER_TEMPLATE holds the same text as REDIRECTION_TEMPLATE, so both read the same key.
	 */
	public static final String ADAPTER_TEMPLATE = "redirectionTemplate";
	public static final String TEMPLATE_PARAM_RELATIVE_PATH = "relativepath";
	public static final String TEMPLATE_PARAM_DOMAIN = "domain";
	public static final String MIDDLEWARE_DOMAIN = "#middlewaredomain";
	public static final String OP_STATUS = "opstatus";
	
	// Operation status states
	public static int DOWNLOAD_NOT_STARTED =101;
	public static int DOWNLOAD_STARTED =102;
	public static int DOWNLOAD_ERRORED = 103;
	public static int DOWNLOAD_PAUSED = 104;
	public static int FILE_AVAILABLE = 50;
	public static int DELETE_ACCEPTED = 201;
	/**
	 * Maps a status int to its display text; keys are autoboxed Integers, and get returns null for
	 * any code not put in the static block, such as DELETE_ACCEPTED.
	 */
	public static HashMap<Integer,String>  states = new HashMap<Integer, String>(); 
	/**
	 * Runs once at class initialization, so the keys are the status ints as they stand at that
	 * moment.
	 */
	static
	{
		states.put(DOWNLOAD_NOT_STARTED,"Download not started");
		states.put(DOWNLOAD_STARTED,"Download Started");
		states.put(DOWNLOAD_ERRORED,"Download failed");
		states.put(DOWNLOAD_PAUSED,"Download paused");
		states.put(FILE_AVAILABLE,"File is available");
	}
	
	//Download specific constants
	public static final String DATA_CHUNK = "DataChunk";
	
	public static final String RANGE_HEADER = "Range";
	public static final String DISABLE_INTEGRITY_CHECK = "disableIntegrityCheck";
	public static final String FILE_DETAILS = "FileDetails";
	public static final String FILE_ID = "fileId";
	public static final String FILE_SIZE = "FileSize";
	/**
	 * Template for String.format: String.format(RANGE_HEADER_VALUE, 0, 1048575) gives
	 * bytes=0-1048575.
	 */
	public static final String RANGE_HEADER_VALUE = "bytes=%d-%d";
	/**
	 * Computed as 1024 * 1024 = 1048576.
	 */
	public static final int DEFAULT_CHUNK_SIZE = 1024*1024;
	public static final String ONLINE_DOWNLOAD_TASK = "OnlineDownloadTask";
	public static final String HTTP_STATUS_CODE = "httpStatusCode";
	public static final String CHUNK_SIZE = "ChunkSize";
	public static final String CHUNK_ID = "ChunkID";
	public static final String CHUNK_DATA = "ChunkData";
	public static final String ERROR = "Error";
	public static final String DETAILS = "details";
	public static final String IS_DOWNLOAD_COMPLETE = "IsDownloadComplete";
	public static final String TOTAL_FILE_SIZE = "TotalFileSize";
	public static final String OPTIONS = "options";
	public static final String TOTAL_BYTES_DOWNLOADED = "TotalBytesDownloaded";
	public static final String BINARY_DOWNLOAD_CALLBACKS = "BinaryDownloadCallbacks";
	public static final String BINARY_UPLOAD_CALLBACKS = "BinaryUploadCallbacks";
	public static final String NULL_FILE_PATH = "";
	/**
	 * Both directory templates take the app package name through String.format; for a package p
	 * the blobs form gives /data/data/p/blobs/, the same shape BlobStoreUtil.getDirectoryPath
	 * builds by concatenation.
	 */
	public static final String PARENT_DIRECTORY_PATH = "/data/data/%s/downloads/";
	public static final String BLOB_DIRECTORY_PATH = "/data/data/%s/blobs/";
	public static final String SOURCE_DB = "SourceDB";
	public static final String TABLE_NAME = "TableName";
	public static final String BINARY_COLUMN = "BinaryColumn";
	public static final String BLOB_ID = "BlobID";
	public static final String PRIMARY_KEY_TABLE = "PrimaryKeyTable";
	public static final String APPLICATION_CONTEXT = "applicationContext";
	public static final String STREAMING = "Streaming";
	public static final String RAW_BYTES = "rawBytes";
	public static final String REDIRECTION_TEMPLATE = "redirectionTemplate";
}
