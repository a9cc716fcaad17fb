package com.wellato.cms.common;

import com.wellato.cms.client.KonyLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom exception class for KonyCMS exceptions, providing an error code for
 * every exception.
 * 
 */
public class KonyCMSException extends Exception {
	/**
	 * Unused in the shown code; kept because Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Shared logger, used only by the message-and-cause constructor, which logs its message on
	 * construction.
	 */
	private static KonyLogger logger = KonyLogger.getSharedInstance();
	private String errorCode = null;
	private String errorMessage = null;
	private String errorDetails = null;
	private String mf_code = null;

	/**
	 * Bare numeric codes, unlike the "KNY...E" codes below.
	 */
	public static final String REQUEST_FAILED_ERROR_CODE = "1012";
	public static final String NO_CONNECTIVITY_ERROR_CODE = "1011";
	public static final String INVALID_URL_ERROR_CODE = "1005";
	public static final String UNKNOWN_ERROR_CODE = "1000";

	public static final String REQUEST_FAILED_ERROR_MESSAGE = "Request Failed.";
	public static final String NO_CONNECTIVITY_ERROR_MESSAGE = "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.";
	public static final String INVALID_URL_ERROR_MESSAGE = "Invalid input url. Please check the url";
	public static final String UNKNOWN_ERROR_MESSAGE = "Unknown Error occured";

	/**
	 * Same value as ERROR_CODE_INVALID_BATCH_SIZE, so the code alone does not tell an invalid
	 * widget ID from an invalid batch size.
	 */
	public static final String ERROR_CODE_INVALID_PARAMS = "KNY2005E";
	public static final String ERROR_MESSAGE_INVALID_WIDGET_ID = "widgetID value is greater that 256 characters. Provide a widget ID with at most 256 chars";
	public static final String ERROR_MESSAGE_INVALID_EVENT_TYPE = "eventType can not be null. Provide a proper eventType";
	public static final String ERROR_MESSAGE_INVALID_EVENT_SUB_TYPE = "eventSubType value is greater than 256 characters. Provide a Event Subtype with at most 256 chars";
	
	/*
	 * KonySync Exceptions
	 */

	private static final String KONYSYNC_EXCEPTION_CODE_PREFIX = "KNY";
	private static final String KONYSYNC_EXCEPTION_CODE_SUFFIX = "E";

	/**
	 * Codes are prefix + number + suffix, e.g. "KNY" + "2000" + "E" = "KNY2000E".
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_UNKNOWNEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2000"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;

	public static final String KONYSYNC_EXCEPTION_CODE_INSTANTIATIONEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2001"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;

	public static final String KONYSYNC_EXCEPTION_CODE_ILLEGALACCESSEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2002"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;

	public static final String KONYSYNC_EXCEPTION_CODE_NOSUCHFIELDEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2003"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;

	public static final String KONYSYNC_EXCEPTION_CODE_SECURITYEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2004"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;

	public static final String KONYSYNC_EXCEPTION_CODE_ILLEGALARGUMENTEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2009"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;

	public static final String KONYSYNC_EXCEPTION_CODE_JSONEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX + "2008"
			+ KONYSYNC_EXCEPTION_CODE_SUFFIX;

	public static final String KONYSYNC_EXCEPTION_CODE_CLASSNOTFOUNDEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX
			+ "2006" + KONYSYNC_EXCEPTION_CODE_SUFFIX;

	public static final String KONYSYNC_EXCEPTION_CODE_NOOBJECTFOUNDEXCEPTION = KONYSYNC_EXCEPTION_CODE_PREFIX
			+ "2007" + KONYSYNC_EXCEPTION_CODE_SUFFIX;
	public static final String KONYSYNC_EXCEPTION_MSG_NOOBJECTFOUNDEXCEPTION = "No such object exists";

	public static final String ERROR_CODE_INVALID_BATCH_SIZE = "KNY2005E";
	public static final String ERROR_MESSAGE_INVALID_BATCH_SIZE = "Provide a proper batchSize. It should not be less than 0 and greater then eventBufferMaxCount";

	public static final String ERROR_MESSAGE_INVALID_CONF_TYPE = "Provide a proper confType. It should be either INSTANT or BUFFER";

	public static final String ERROR_MESSAGE_INVALID_MAXBUFFERCOUNT = "Value of eventBufferMaxCount value can not be less than or equals to zero";
	public static final String ERROR_MESSAGE_INVALID_AUTOFLUSHCOUNT_ZERO = "Value of eventBufferAutoFlushCount can not be less than  or equals to zero";
	public static final String ERROR_MESSAGE_INVALID_AUTOFLUSHCOUNT_LARGE = "Value of eventBufferAutoFlushCount can not be greater than eventBufferMaxCount value";

	public static final String ERROR_MESSAGE_CMS_DB_INITIALIZATION = "Metrics Database setup failed";
	public static final String ERROR_MESSAGE_UNABLE_TO_FETCH_EVENTS_WITH_REQUESTID = "Cannot fetch events with requestID from DB";

	public static final String SECURITYEXCEPTION_ERROR_CODE = "KNY2010E";
	public static final String CONNECTION_TIMEOUT_CODE = "KNY2012E";
	public static final String CONNECTION_TIMEOUT_MESSAGE = "Connection Timeout, Unable to establish a connection";
	public static final String CONNECTION_IOEXCEPTION_CODE = "KNY2011E";

	public static final String NO_HTTPRESPONSE_MESSAGE = "No HTTP Response recieved from Server";
	public static final String CONNECTION_NOHTTPRESPONSE_CODE = "KNY2013E";
	public static final String INVALID_PROVIDER = "Invalid Identity Name";
	public static final String INVALID_SERVICE_NAME = "Invalid Service Name";
	
	public static final String ERROR_MESSAGE_INVALID_FORM_ID = "formId value is greater than 256 characters. Provide a Form ID with at most 256 chars";
	public static final String ERROR_MESSAGE_INVALID_FLOW_TAG = "flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars";

	/**
	 * 
	 * @param errorMessage
	 *            human readable message about the error
	 * @param errorCode
	 *            an error code specifying the reason for error
	 */
	public KonyCMSException(String errorMessage, String errorCode) {
		super(errorMessage);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * This constructor allows to set an error details. This error details can be
	 * used for logging purpose or to debug an error easily.
	 * 
	 * @param errorMessage
	 * @param errorCode
	 * @param errorDetails
	 */
	public KonyCMSException(String errorMessage, String errorCode, String errorDetails) {
		// The details string is wrapped as the message of a new Exception, so getCause() returns
		// that Exception rather than an original throwable.
		super(errorMessage, new Exception(errorDetails));
		this.errorCode = errorCode;
		this.errorDetails = errorDetails;
		this.errorMessage = errorMessage;
	}

	/**
	 * 
	 * @param errorMessage
	 *            human readable message about the error
	 * @param errorCode
	 *            an error code specifying the reason for error
	 * @param cause
	 *            Throwable object that caused this exception to be thrown
	 */
	public KonyCMSException(String errorMessage, String errorCode, Throwable cause) {
		// cause must not be null: the setStackTrace call below dereferences it and would throw
		// NullPointerException.
		super(errorMessage, cause);
		this.errorCode = errorCode;
		// This exception reports the cause's frames instead of the frames where it was created.
		setStackTrace(cause.getStackTrace());
	}

	/**
	 * 
	 * @param detail
	 *            human readable message about the error
	 * @param cause
	 *            Throwable object that caused this exception to be thrown
	 */
	public KonyCMSException(String detail, Throwable cause) {
		// cause must not be null, as the setStackTrace call dereferences it; errorCode stays null
		// with this constructor.
		super(detail, cause);
		setStackTrace(cause.getStackTrace());
		// Every construction through this constructor is logged as an error, even if the exception
		// is later caught.
		logger.logError(detail);
	}

	/**
	 * 
	 * @param errorMessage
	 *            human readable message about the error
	 */
	public KonyCMSException(String errorMessage) {
		super(errorMessage);
		this.errorMessage = errorMessage;
	}

	/**
	 * 
	 * @return a String representation of the errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		// The Throwable constructors leave errorMessage null, so the message given to super is
		// used instead.
		return errorMessage != null ? errorMessage : super.getMessage();
	}

	

	public String getErrorDetails() {
		// Never returns null; unset details come back as an empty string.
		return errorDetails != null ? errorDetails : "";
	}

	/**
	 * set the errorCode.
	 * 
	 * @param errorCode
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Example: code "1012", message "Request Failed." and no details gives
	 * "Exception:\nCode:1012\nMessage:Request Failed.\nDetails:". A missing code prints as "null".
	 */
	public String toString() {
		return "Exception:\nCode:" + this.getErrorCode() + "\nMessage:" + this.getMessage() + "\nDetails:"
				+ this.getErrorDetails();
	}

	/**
	 * This method will set the error details
	 * 
	 * @param details
	 */
	public void setErrorDetails(String details) {
		this.errorDetails = details;
	}

	/**
	 * This method will return the MF error code
	 * 
	 * @return String
	 */
	public String getMFCode() {
		return this.mf_code;
	}

	/**
	 * This method will return the MF User Info contained in the error
	 * details, parsed as JSON, or null if the details are empty or not valid JSON
	 * 
	 * @return JSONObject
	 */

	protected JSONObject getUserInfo() {

		// Stays null when details are empty or are not valid JSON.
		JSONObject userInfo = null;
		String details = getErrorDetails();

		if (details != null && !"".equals(details)) {
			try {
				userInfo = new JSONObject(details);
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}

		return userInfo;
	}

	/**
	 * This method will set the MF Error Code
	 */

	protected void setMFCode(String mfCode) {
		this.mf_code = mfCode;

	}

	private String getStackTraceString(Throwable aThrowable) {
		String stackTrace = null;
		try {
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			aThrowable.printStackTrace(printWriter);
			stackTrace = result.toString();
			printWriter.close();
			result.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stackTrace;
	}

}
