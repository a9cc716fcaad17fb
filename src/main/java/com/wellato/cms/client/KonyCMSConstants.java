/*
 * Holds the string keys, HTTP header names, status codes and database names that the client,
 * settings parser and network utility share, so that a value written under one of these keys is
 * found under the same key when read back. Some keys belong to the incoming service document, some
 * to the flattened appConfiguration map, and some to outgoing headers or metric payloads.
 */
package com.wellato.cms.client;

/**
 * Define constants that are used in the Library
 */
class KonyCMSConstants {

    // App config keys
    public static final String APP_APPID = "appId";
    /**
     * Together with APP_APPID and APP_NAME, initWithServiceDoc rejects a service document in which
     * this key is missing or null, before anything is stored.
     */
    public static final String APP_BASEID = "baseId";
    public static final String APP_NAME = "name";

    //Logger constants
    public static final String LOGGER_NAME = "KonyCMSLogger";
    /**
     * Passed to the native logger facade through setIndirectionLevel when the shared KonyLogger is
     * built.
     */
    public static final int LOGGING_INDIRECTION_LEVEL = 1;

    // CMS variables
    public static final String APP_REPORT = "reportingsvc";
    /**
     * Names the nested object under APP_REPORT that holds these two URL keys; extraction copies
     * them out under SESSION_URL and CUSTOM_URL.
     */
    public static final String APP_SESSION = "session";
    public static final String APP_CUSTOM = "custom";

    public static final String SESSION_URL = "sessionurl";
    public static final String CUSTOM_URL = "customurl";

    /**
     * These are keys inside KonyCMSSettings.appConfiguration, not header names; getHeaders reads
     * the values stored here and sends them under Kony_APP_KEY and Kony_APP_SECRET.
     */
    public static final String APP_KEY = "appkey";
    public static final String APP_SECRET = "appsecret";
    public static final String Kony_APP_KEY = "X-Kony-App-Key";
    public static final String Kony_APP_SECRET = "X-Kony-App-Secret";
    public static final String ORDERBY_ASCENDING = "ASC";
    /**
     * Keys that setClientParams copies into appConfiguration; each value is turned into a string
     * with toString.
     */
    public static final String APPID = "aid";
    public static final String APPNAME = "aname";

    public static final String HTTP_STATUS_CODE_MW = "httpStatusCode";

    public static final String OP_STATUS = "opstatus";
    public static final String ERROR_MESSAGE = "message";
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_CAUSE = "errorCause";
    public static final String ERROR_DETAIL = "errorDetail";

    /**
     * The network callback treats both 200 and 504 as a successful send.
     */
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_TIMEOUT = 504;


    /**
     * getHeaders sets this header for the batch, custom and session request types.
     */
    public static final String X_KONY_REQUESTID = "X-Kony-RequestId";

    public static final String Kony_SDK_Version = "X-Kony-SDK-Version";
    public static final String Kony_SDK_Type = "X-Kony-SDK-Type";

    public static final String Kony_PLATFORM_Type = "X-Kony-Platform-Type";

    /**
     * Name of the SQLite database that getMetricsService opens and closes once to check that it
     * can be set up.
     */
    public static final String DATABASE_NAME = "CMS_DB";
    public static final String CMS_TABLE_NAME = "CMSEvents";
    public static final String EVENT_JSON = "EventJSON";
    public static final String EVENT_SEQID = "EventID";
    public static final String KEY_EVENTS_STORAGE = "customevents";
    public static final String KEY_EVENTS_STORAGE_COUNT = "customeventscount";

    public static final String EVENT_REQUEST_ID = "EventRequestID";

    public static final int DEFAULT_CAPACITY = 8;

    /**
     * A response body whose opstatus differs from 0 is turned into an error, and NETWORK_ERROR is
     * the code carried by that exception.
     */
    public static final int OPSTATUS_SUCCESS = 0 ;

    public static final String NETWORK_ERROR = "-1" ;

    public static final String SVCID_SENDEVENTS = "SendEvents";

    public static final String METRICS_METRICS = "metrics";
    public static final String METRICS_EVENTS = "events";
    public static final String METRICS_RSID = "rsid";
    public static final String METRICS_SVCID = "svcid";
    public static final String METRICS_AID = "aid";
    public static final String METRICS_KUID = "kuid";
    public static final String METRICS_ANAME = "aname";
    public static final String METRICS_PLATFORM = "plat";
    public static final String METRICS_AVERSION = "aver";
    public static final String METRICS_DEVICEID = "did";
    public static final String METRICS_DEVICEMODEL = "dm";
    public static final String METRICS_OS = "os";
    public static final String METRICS_USERAGENT = "ua";
    public static final String METRICS_ATYPE = "atype";
    public static final String METRICS_CHANNEL = "chnl";
    public static final String METRICS_LAUNCHDATES = "launchDates";

    public static final String METRICS_XMODE = "xmode";
    public static final String METRICS_SDKVERSION = "sdkversion";
    public static final String METRICS_STYPE = "stype";
    public static final String METRICS_SDKTYPE = "sdktype";
    public static final String METRICS_KONYREPORTING_PARAMS = "konyreportingparams";
    public static final String METRICS_MFID = "mfid";
    public static final String METRICS_MFANAME = "mfaname";
    public static final String METRICS_MFAPPID = "mfaid";
    public static final String METRICS_MFBASEID = "mfbaseid";

    /**
     * The service document's "name", "baseId" and "appId" are stored in appConfiguration under
     * these three keys, so readers must use these keys and not APP_NAME, APP_BASEID or APP_APPID.
     */
    public static final String MFANAME = "mfaname";
    public static final String MFAID = "mfaid";
    public static final String MFBASEID = "mfbaseid";

    public static final int MAX_SESSION_COUNT = 500;

}
