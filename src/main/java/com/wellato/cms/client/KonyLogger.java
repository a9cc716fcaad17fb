package com.wellato.cms.client;

import android.util.Log;

import com.wellato.logger.Core.KonyNativeFacade;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Raising logger for API based calls
 */

public class KonyLogger {

    /**
     * Holder idiom. The instance is built on the first getSharedInstance call, and JVM class
     * initialisation makes that thread-safe. The constructor reads KonyCMSClient.getContext()
     * once, at that moment.
     */
    private static class LazyLoader {
        private static final KonyLogger INSTANCE = new KonyLogger();
    }

    private KonyNativeFacade konyNativeFacadeLogger = null;

    private KonyLogger(){
        // Initialize the Logger Configuration
        try {
            // Any Throwable here leaves konyNativeFacadeLogger null. Every log method then throws
            // on the null field and falls back to android.util.Log.
            konyNativeFacadeLogger = new KonyNativeFacade(KonyCMSConstants.LOGGER_NAME, null, KonyCMSClient.getContext());
            konyNativeFacadeLogger.setIndirectionLevel(KonyCMSConstants.LOGGING_INDIRECTION_LEVEL);
        }catch (Throwable e){
            // Fail Quietly
            Log.wtf("KonyCMSLogger : ","Error instantiating logger - "+e.getMessage());
        }
    }

    /**
     * Returns Shared Instance of the KonyLogger.
     * @return Instance of the KonyLogger.
     */
    public static KonyLogger getSharedInstance(){
        return LazyLoader.INSTANCE;
    }

    /**
     * Logs Trace message for the logger.
     * @param message - Descriptive Message for the logger
     */
    public void logTrace(String message){
        try {
            konyNativeFacadeLogger.logTrace(message);
        }catch (Throwable e){
            Log.d("KonyCMSLogger : logTrace ",message);
        }
    }

    /**
     * Logs Debug message for the logger.
     * @param message - Descriptive Message for the logger
     */
    public void logDebug(String message){
        try {
            konyNativeFacadeLogger.logDebug(message);
        }catch (Throwable e){
            Log.d("KonyCMSLogger : logDebug ",message);
        }
    }

    /**
     * Logs Warning message for the logger.
     * @param message - Descriptive Message for the logger
     */
    public void logWarning(String message){
        try {
            konyNativeFacadeLogger.logWarning(message);
        }catch (Throwable e){
            Log.w("KonyCMSLogger : logWarning",message);
        }
    }

    /**
     * Logs Information message for the logger.
     * @param message - Descriptive Message for the logger
     */
    public void logInfo(String message){
        try {
            konyNativeFacadeLogger.logInfo(message);
        }catch (Throwable e){
            Log.d("KonyCMSLogger : logInfo ",message);
        }
    }

    /**
     * Logs Error message for the logger.
     * @param message - Descriptive Message for the logger
     */
    public void logError(String message){
        try {
        konyNativeFacadeLogger.logError(message);
        }catch (Throwable e){
            Log.e("KonyCMSLogger : logError ",message);
        }
    }

    /**
     * Logs Exception with stack trace message for the logger.
     * @param message - Descriptive Message for the logger
     * @param exec - Exception
     */
    public void logException(String message, Exception exec){

        try {
            // Writes the message and the full stack trace as two separate error entries.
            konyNativeFacadeLogger.logError("Exception Message" + message + exec.getMessage());
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            exec.printStackTrace(pw);
            String exceptionAsString = sw.toString();
            konyNativeFacadeLogger.logError("StackTrace" + message + exceptionAsString);
        }catch (Throwable e){
            Log.e("KonyCMSLogger : logError ", message, exec);
        }
    }

    /**
     * Logs Fatal message for the logger.
     * @param message - Descriptive Message for the logger
     */
    public void logFatal(String message) {

        try {
            konyNativeFacadeLogger.logFatal(message);
        }catch (Throwable e){
            Log.w("KonyCMSLogger : logFatal ",message);
        }
    }

    public void setLogLevel(String loglevel) {
        try {
            // Static facade call, skipped when the facade could not be built.
            if (konyNativeFacadeLogger != null) {
                KonyNativeFacade.setLogLevelAndActivateNetworkPersistor(loglevel);
            }
        }catch (Throwable e){
            Log.w("Log Level Setting" , "error in setting log level from server response headers");
        }
    }
}
