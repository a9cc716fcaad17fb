/*
 * Maps integer error codes to the message strings that LoggerException passes to its superclass.
 * The table is built by getString the first time it finds the static map null, or whenever
 * initialize is called, and every later lookup reads that same shared table. Codes are grouped by
 * range: small values for general logger errors, the 100s for logger configuration, the 200s for
 * persister settings, the 300s for persisting failures and 401 for the application context.
 */
package com.wellato.logger.LoggerException;

import java.util.Hashtable;

/**
 * 
 * LoggerExceptionCodes class defines the constants to be used for representing the exceptions.
 * All Considerations for the exceptions are mentioned in this class. To add any new exception
 * refer to getString static method which decides how the exception gets printed and what 
 * will be the String to identify the exception.
 * 
 */
public final class LoggerExceptionCodes {
	
	/**
	 * Each code value must stay unique, because initialize keys the table by value and a repeated
	 * value would overwrite the earlier entry's string.
	 */
	public final static int KEY_NOTFOUND 							= 1;
	public final static int KEY_VALUE_TYPE_MISMATCH 				= 2;
	public final static int LOGGER_ENGINE_NOT_INITIALIZED 			= 3;
	public final static int LOGACCUMULATOR_NOT_INITIALIZED 			= 4;
	public final static int LOGFILTER_NOT_INITIALIZED 				= 5;
	public final static int LOG_STATEMENT_NOT_INITIALIZED 			= 6;	
	public final static int EMPTY_LOG_STATEMENT						= 7;
	public final static int THREAD_INTERRUPTED_EXCEPTION			= 10;
	public final static int INVALID_LOGLEVEL_VALUE 					= 105;

	public final static int INAVLID_PERSISTER_CONFIG 				= 200;
	public final static int INAVLID_PERSISTER_TYPE_VALUE 			= 201;
	public final static int PERSISTER_KEY_VALUE_NOTFOUND			= 203;
	public final static int PERSISTER_KEY_VALUE_TYPE_MISMATCH		= 204;
	public final static int INVALID_PERSISTER_TYPE					= 205;
	public final static int PERSISTER_PROPERTIES_NOTFOUND			= 206;
	public final static int INVALID_MAX_LOGFILE_SIZE				= 207;
	public final static int INVALID_MAX_LOGFILES					= 208;
	public final static int INVALID_DUMPLOCATION					= 209;
	public final static int INVALID_FILENAME_PREFIX					= 210;
	public final static int INVALID_LOGNAME							= 211;
	public final static int INVALID_TIMEZONE_FORMAT					= 212;
	public final static int INVALID_TIMEZONE_PREFERENCE				= 213;
	public final static int PERSISTER_KEY_NOTFOUND					= 214;
	public final static int PERSISTER_PROPERTIES_NULL				= 215;
    //Network Persister
    public final static int INVALID_URL                             = 216;
    public final static int INVALID_BUFFER_SIZE                     = 217;


	
	public final static int FORMAT_ERROR 							= 301;
	public final static int PERSIST_ERROR 							= 302;
	public final static int FILE_LOG_PERSISTER_IO_EXCEPTION 		= 303;
	public final static int FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION 	= 304;
	public final static int FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION = 305;
    public final static int FILE_LOG_PERSISTER_FOLDERS_NOT_CREATED  = 306;
	
	public final static int APPCONTEXT_CANNOT_BE_NULL				= 401;
	
	/**
	 * Codes 100 to 104, 107 and 108 are declared, but initialize puts no entry for them, so
	 * getString returns its fallback string for each of them.
	 */
	public final static int INVALID_LOGGER_CONFIG 					= 100;
	public final static int INVALID_FILTER_CONFIG					= 101;
	public final static int INVALID_ACCUMULATOR_CONFIG				= 102;
	public final static int LOGGER_CONFIG_KEY_VALUE_NOTFOUND		= 103;
	public final static int LOGGER_CONFIG_KEY_VALUE_TYPE_MISMATCH	= 104;
	
	public final static int INVALID_BYTESLIMIT_VALUE				= 107;
	public final static int INVALID_STATEMENTSCOUNT_VALUE 			= 108;
	
	
		
	/**
	 * Stays null until initialize runs, and getString tests for null to decide whether to build
	 * the table.
	 */
	public static Hashtable<Integer,String> exceptionsMap;
	public static void initialize(){
		// Entries go into a local table, and the static field is assigned only after every put, so
		// the field never refers to a partly filled table; calling initialize again replaces the
		// shared table with a new one.
		Hashtable<Integer, String> exceptionsMap = new Hashtable<Integer, String>();
		exceptionsMap.put(KEY_NOTFOUND,"Key Not Found");
		exceptionsMap.put(KEY_VALUE_TYPE_MISMATCH,"Key Value Type Mismatch");
		exceptionsMap.put(LOGGER_ENGINE_NOT_INITIALIZED, "LOGGER_ENGINE_NOT_INITIALIZED");
		exceptionsMap.put(LOGACCUMULATOR_NOT_INITIALIZED, "LOGACCUMULATOR_NOT_INITIALIZED");
		exceptionsMap.put(LOGFILTER_NOT_INITIALIZED,"LOGFILTER_NOT_INITIALIZED");
		exceptionsMap.put(LOG_STATEMENT_NOT_INITIALIZED ,"LOG_STATEMENT_NOT_INITIALIZED");
		exceptionsMap.put(EMPTY_LOG_STATEMENT ,"EMPTY_LOG_STATEMENT");
		exceptionsMap.put(THREAD_INTERRUPTED_EXCEPTION, "THREAD_INTERRUPTED_EXCEPTION");	
		
		exceptionsMap.put(INVALID_LOGLEVEL_VALUE, "INVALID LOGLEVEL VALUE");
		
		exceptionsMap.put(INAVLID_PERSISTER_CONFIG, "INAVLID_PERSISTER_CONFIG");
		exceptionsMap.put(INAVLID_PERSISTER_TYPE_VALUE, "INAVLID_PERSISTER_TYPE_VALUE");
		exceptionsMap.put(PERSISTER_KEY_VALUE_NOTFOUND, "PERSISTER_KEY_VALUE_NOTFOUND");
		exceptionsMap.put(PERSISTER_KEY_VALUE_TYPE_MISMATCH, "PERSISTER_KEY_VALUE_TYPE_MISMATCH");
		exceptionsMap.put(INVALID_PERSISTER_TYPE, "INVALID_PERSISTER_TYPE");
		exceptionsMap.put(PERSISTER_PROPERTIES_NOTFOUND,"PERSISTER_PROPERTIES_NOTFOUND");
		exceptionsMap.put(INVALID_MAX_LOGFILE_SIZE,"INVALID_MAX_LOGFILE_SIZE");
		exceptionsMap.put(INVALID_MAX_LOGFILES,"INVALID_MAX_LOGFILES");
		exceptionsMap.put(INVALID_DUMPLOCATION,"INVALID_DUMPLOCATION");
		exceptionsMap.put(INVALID_FILENAME_PREFIX,"INVALID_FILENAME_PREFIX");
		exceptionsMap.put(INVALID_LOGNAME,"INVALID_LOGNAME");
		exceptionsMap.put(INVALID_TIMEZONE_FORMAT,"INVALID_TIMEZONE_FORMAT");
		exceptionsMap.put(INVALID_TIMEZONE_PREFERENCE,"INVALID_TIMEZONE_PREFERENCE");
		exceptionsMap.put(PERSISTER_KEY_NOTFOUND,"PERSISTER_KEY_NOTFOUND");
		exceptionsMap.put(PERSISTER_PROPERTIES_NULL,"PERSISTER_PROPERTIES_NULL");
		
		
		exceptionsMap.put(FORMAT_ERROR,"FORMAT_ERROR");
		exceptionsMap.put(PERSIST_ERROR,"PERSIST_ERROR");
		exceptionsMap.put(FILE_LOG_PERSISTER_IO_EXCEPTION, "FILE_LOG_PERSISTER_IO_EXCEPTION");
		exceptionsMap.put(FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION, "FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION");
		exceptionsMap.put(FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION, "FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION");
		
		exceptionsMap.put(APPCONTEXT_CANNOT_BE_NULL,"APPLICATION CONTEXT CANNOT BE NULL");
        exceptionsMap.put(FILE_LOG_PERSISTER_FOLDERS_NOT_CREATED,"FOLDERS REQUIRED FOR FILE PERSISTER ARE NOT CREATED");

        //NetworkPersister
        exceptionsMap.put(INVALID_URL,"INVALID_URL");
        exceptionsMap.put(INVALID_BUFFER_SIZE,"INVALID_BUFFER_SIZE");
        LoggerExceptionCodes.exceptionsMap = exceptionsMap;

    }

    /**
     * The private constructor means the class is used only through its static members.
     */
    private LoggerExceptionCodes(){}
	
	/**
	 * 
	 * To add any new Exception to the Code base, set its handling through this method.
	 * 
	 * @param code the exception code
	 * @return String String representation of eception code
	 */
	public static String getString(int code){
		if(exceptionsMap == null){
			LoggerExceptionCodes.initialize();
		}
		// Hashtable keys are Integer objects, so the code is boxed; getString(203) finds the entry
		// put for PERSISTER_KEY_VALUE_NOTFOUND.
		Integer errorCode = code;
		String exceptionString = exceptionsMap.get(errorCode);
		// A code with no entry, such as 100 or an unknown value like 999, gets the fixed fallback
		// string instead of null, so the lookup never hands a null message to LoggerException.
		if(exceptionString == null){
			exceptionString = "A";
		}
		return exceptionString;
	}
	
}
