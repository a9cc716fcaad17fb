package com.wellato.logger.Core;

import android.content.Context;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.LogLevelUtils;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.solvavo.android.KonyMain;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Bridge for the JavaScript layer. Errors are caught and logged or printed here, never passed back
 * to the caller.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
/**
 * Facade for the JavaScript layer: hashtables instead of Persistor objects are used here.
 * 
 *
 */
public final class KonyJSFacade {

    private String _loggername;

    

    // Runs for every new facade, so each construction hands a fresh default FilePersistorConfig to
    // KonyNativeFacade.
    private KonyJSFacade() {
    	// Only fills in the context when none is set, so a context given through setContext is
    	// kept.
    	if (LoggerGlobals.getAppContext() == null) {
    		LoggerGlobals.setAppContext(KonyMain.getAppContext());
    	}
    	//For JS version to allow logging even before setPersisterConfig is called, setting it as FilePersistor by default.
    	FilePersistorConfig config = new FilePersistorConfig();
    	KonyNativeFacade.setPersisterConfig(config);
    }

    /**
     * Constructor accepting logger Name.
     * @param loggerName
     */
    public KonyJSFacade(String loggerName) {
        this();
        this._loggername = loggerName;
    }

    /**
     * Constructor accepting a logger name and Hash table
     * with key and value pairs.
     *
     * @param loggerName
     * @param loggerConfig
     */
    public KonyJSFacade(String loggerName, Hashtable<Object, Object> loggerConfig) {
        this(loggerName);
        // Runs after the default file persistor is set, so persistors listed in the config are
        // applied after it.
        setConfig(loggerConfig);
    }

    /**
     * Sets the Configuration Object
     * @param loggerConfig
     */
    public static void setConfig(Hashtable<Object,Object> loggerConfig) {
        try {
        	// The logger config is applied before any persistor. A LoggerException there skips all
        	// persistors.
        	KonyLoggerCore.setConfig(JSFacadeToCustomClassConverters.getLoggerConfig(loggerConfig));
            LoggerUtils.log("Logger Config Setting Done");
            
            if (loggerConfig != null && loggerConfig.get("persistors") != null) {
            	// Must be a Vector of Hashtables. Anything else throws ClassCastException, which
            	// the generic catch prints.
            	Vector<Hashtable<Object,Object>> persistorList = (Vector<Hashtable<Object, Object>>) loggerConfig.get("persistors");
            	for (Hashtable<Object,Object> persistor : persistorList){
            		// setPersisterConfig catches its own exceptions, so one bad entry does not
            		// stop the rest.
            		setPersisterConfig(persistor);
            	}
            }
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Sets the Persister config object.
     * @param persisterConfig
     */
    public static void setPersisterConfig(Hashtable<Object,Object> persisterConfig) {
        try {
        	if (persisterConfig != null) {
	    		IPersistor persistor = JSFacadeToCustomClassConverters.getPersistorConfig(persisterConfig);
	    		KonyLoggerCore.setPersisterConfig(persistor);
	    		LoggerUtils.log("Persister Config Setting Done");
        	}
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Activates the given Persistor if the type code is valid.
     * @param persistorType
     */
    public static void activatePersistors(int persistorType) {
        try {
            // Invalid type codes are ignored without any log message.
            if (PersisterUtils.isValidActivationDeactivationCode(persistorType)) {
                KonyLoggerCore.activatePersistor(persistorType);
            }            
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
        	e.printStackTrace();
        }             
    }

    /**
     * Deactivates the given Persistor if the type code is valid.
     * @param persistorType
     */
    public static void deactivatePersistors(int persistorType) {
        try {
            if (PersisterUtils.isValidActivationDeactivationCode(persistorType)) {
                KonyLoggerCore.deactivatePersistor(persistorType);
            }
        } catch (LoggerException e) {
            LoggerUtils.handleException(e);
        } catch (Exception e) {
        	e.printStackTrace();
        }         
    }

    /**
     * Sets Logger's Global Log Level
     * @param logLevel
     */
    public static void setLogLevel(int logLevel) {
        try{
        	// If validation throws, the current level is left unchanged and the exception is
        	// handled below.
        	KonyLoggerCore.setLogLevel(LogLevelUtils.validateAndGet(logLevel));
        	LoggerUtils.log("LogLevel set  to " + logLevel );
        } 
        catch (LoggerException e) {
            LoggerUtils.handleException(e);
        }
    }

    /**
     * Gets current global loglevel
     * @return the current log level value
     */
    public static int getLogLevel() {
        return KonyLoggerCore.logLevel;
    }

    
    /**
     * Sets the claims token, ignoring null or empty values
     * @param claimsToken
     */
    public static void setClaimsToken(String claimsToken){
    	// Null or empty tokens are ignored, so an existing token is never cleared through this
    	// method.
    	if(claimsToken != null && !claimsToken.isEmpty()){
    		try {
				KonyLoggerCore.setClaimsToken(claimsToken);
			} catch (LoggerException e) {
				LoggerUtils.handleException(e);
			}
    	}
    }

    /**
     * Logs trace information
     * @param statement
     */
    public void logTrace(Hashtable<Object,Object> statement) {
        // The level check comes first, so filtered statements are never modified.
        if (KonyLoggerCore.logLevelsCheck(LogLevel.TRACE)) {
            try {
            	// Adds a key to the caller's own Hashtable. A null statement throws
            	// NullPointerException, which the Throwable catch below absorbs.
            	updateDictionary(statement);
                KonyLoggerCore.logTrace(_loggername, statement);
            } catch (Throwable e) {
            	// Every Throwable is swallowed, and only this fixed line is printed without the
            	// cause.
            	System.out.println("Exception in [KonyJSFacade] [logTrace]");
            }
        }
    }

    /**
     * Logs Warning information
     * @param statement
     */
    public void logWarning(Hashtable<Object,Object> statement) {
        if ( KonyLoggerCore.logLevelsCheck(LogLevel.WARN)) {
            try {  
            	updateDictionary(statement);
            	KonyLoggerCore.logWarning(_loggername, statement);
            } catch (Throwable e) {
            	System.out.println("Exception in [KonyJSFacade] [logWarning]");
                
            }
        }     
    }    

    /**
     * Logs Error information
     * @param statement
     */
    public void logError(Hashtable<Object,Object> statement) {
        if (KonyLoggerCore.logLevelsCheck(LogLevel.ERROR)) {
            try {
            	updateDictionary(statement);
            	KonyLoggerCore.logError(_loggername, statement);            	
            } catch (Throwable e) {
                System.out.println("Exception in [KonyJSFacade] [logError]");
            }
        }        
    }    

    /**
     * Logs Fatal information
     * @param statement
     */
    public void logFatal(Hashtable<Object,Object> statement) {
        if (KonyLoggerCore.logLevelsCheck(LogLevel.FATAL)) {
            try {
                updateDictionary(statement);
            	KonyLoggerCore.logFatal(_loggername, statement);
            } catch (Throwable e) {
            	System.out.println("Exception in [KonyJSFacade] [logFatal]");
            }
        }        
    }    

    /**
     * Logs Debug information
     * @param statement
     */
    public void logDebug(Hashtable<Object,Object> statement) {
        // Unlike trace, warning, error and fatal, only LoggerException is caught here, so a null
        // statement's NullPointerException reaches the caller.
        if (KonyLoggerCore.logLevelsCheck(LogLevel.DEBUG)) {
            try {
        		updateDictionary(statement);
            	KonyLoggerCore.logDebug(_loggername, statement);
            } catch (LoggerException e) {
            	LoggerUtils.handleException(e);
            }
        }        
    }    

    /**
     * Logs Info information
     * @param statement
     */
    public void logInfo(final Hashtable<Object,Object> statement) {
        // Same handling as logDebug: only LoggerException is caught.
        if (KonyLoggerCore.logLevelsCheck(LogLevel.INFO)) {
            try {
        		updateDictionary(statement);            	
            	KonyLoggerCore.logInfo(_loggername, statement);
            } catch (LoggerException e) {
            	LoggerUtils.handleException(e);
            }
        }        
    }
    
    /**
     * Calls the flush function on the logger core
     */
    public static void flush()
	{
    	// Any Throwable from the core flush is swallowed and only a fixed line is printed.
    	try{
			KonyLoggerCore.flush();
		}catch(Throwable e){
			System.out.println("Exception in [KonyJSFacade] [flush]");
		}
    }
    
    // Replaces the app context and resets the persister to a default FilePersistorConfig, like the
    // private constructor.
    public static void setContext (Context context) {
    	LoggerGlobals.setAppContext(context);
    	FilePersistorConfig config = new FilePersistorConfig();
    	KonyNativeFacade.setPersisterConfig(config);
    }
    
	private static void updateDictionary(Hashtable<Object,Object> statement) {
			// Overwrites any "threadInfo" value the caller supplied.
			statement.put("threadInfo","JSThread");
	}
    
    
}
