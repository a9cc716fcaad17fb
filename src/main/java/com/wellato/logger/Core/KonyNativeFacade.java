/*
 * Gives application code a per-logger-name front end that never throws: every call into
 * KonyLoggerCore is wrapped, and failures are sent to LoggerUtils or printed. Instance log methods
 * first check the static level threshold, then build a map holding the message, the caller's file,
 * class, method and line, and the thread, and pass it to the core. Static methods configure the
 * shared core: context, config, persistors, claims token, level and flushing. The first facade
 * created with a context installs the global app context and a default file persistor.
 */
package com.wellato.logger.Core;

import android.content.Context;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.util.Hashtable;
import java.util.Locale;

public final class KonyNativeFacade {

	/**
	 * Name attached to every statement this instance sends to the core.
	 */
	private String _loggerName;
	/**
	 * Extra stack frames to skip when finding the caller; see getDictionary.
	 */
	private int indirectionLevel = 0;

	private KonyNativeFacade() {

	}

	public KonyNativeFacade(String loggerName, Context context) {
		try {
			this._loggerName = loggerName;

			// Only the first facade with a non-null context, while none is stored, sets the
			// context and the default FilePersistorConfig; later facades reuse what is there.
			if( LoggerGlobals.getAppContext() == null && context != null) {
				LoggerGlobals.setAppContext(context);
				setPersisterConfig(new FilePersistorConfig());
			}

		} catch (Exception ex) {
			LoggerUtils.log("Error in creating logger instance: "
					+ ex.getMessage());
		}
	}

	public KonyNativeFacade(String loggerName, LoggerConfig config, Context context) {
		// Runs the context setup first, so persistors from the config are applied after the
		// default file persistor.
		this(loggerName, context);
		setConfig(config);
	}

	/**
	 * A null config is ignored. Each persistor in the config's list goes through
	 * setPersisterConfig, which skips null entries and handles its own failures.
	 */
	public static void setConfig(LoggerConfig config) {
		if (config != null) {
			try {
				KonyLoggerCore.setConfig(config);
				if (config.getPersistorList() != null) {
					for (IPersistor persistor : config.getPersistorList()) {
						setPersisterConfig(persistor);
					}

				}
				LoggerUtils.log("Logger config is set");
			} catch (LoggerException ex) {
				LoggerUtils.handleException(ex);
			} catch (Exception ex) {
				LoggerUtils
						.log("Error in setting config: " + ex.getMessage());
			}
		}
	}

	/**
	 * The core is called only when PersisterUtils accepts the code.
	 */
	public static void activatePersistors(int persistorType){
		try {
			if (PersisterUtils.isValidActivationDeactivationCode(persistorType)) {
				KonyLoggerCore.activatePersistor(persistorType);
			}
		} catch (LoggerException e) {
			LoggerUtils.handleException(e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void deactivatePersistors(int persistorType){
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

	public static void setLogLevelAndActivateNetworkPersistor(String logLevel){

		// A null argument throws NullPointerException here, outside the try. Upper-casing lets
		// "warn" match the constant WARN.
		logLevel = logLevel.toUpperCase(Locale.US);
		try {
			// 4 is the network persister code
			if (logLevel.equals("OFF")) {

				deactivatePersistors(4);
				setLogLevel(LogLevel.NONE);
			} else if (getLogLevel() != LogLevel.valueOf(logLevel).getLogLevelValue()) {
				setLogLevel(LogLevel.valueOf(logLevel));
				activatePersistors(4);

			} else {
				activatePersistors(4);
			}

		}
		catch (IllegalArgumentException e){

			LoggerUtils.log(logLevel + " passed as an argument is an invalid log level");
		}
	}

	public void logTrace(String statement) {

		// The level check comes first, so filtered statements skip the stack capture in
		// getDictionary.
		if (KonyLoggerCore.logLevelsCheck(LogLevel.TRACE)) {
			try {
				KonyLoggerCore.logTrace(_loggerName, getDictionary(statement));
			} catch (LoggerException e) {
				LoggerUtils.handleException(e);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void logWarning(String statement) {
			if (KonyLoggerCore.logLevelsCheck(LogLevel.WARN)) {
			try {
				KonyLoggerCore
						.logWarning(_loggerName, getDictionary(statement));
			} catch (LoggerException e) {
				LoggerUtils.handleException(e);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void logError(String statement) {
		if (KonyLoggerCore.logLevelsCheck(LogLevel.ERROR)) {

			try {
				KonyLoggerCore.logError(_loggerName, getDictionary(statement));
			} catch (LoggerException e) {
				LoggerUtils.handleException(e);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void logFatal(String statement) {
		if (KonyLoggerCore.logLevelsCheck(LogLevel.FATAL)) {
			try {
				KonyLoggerCore.logFatal(_loggerName, getDictionary(statement));
			} catch (LoggerException e) {
				LoggerUtils.handleException(e);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void logDebug(String statement) {
		if (KonyLoggerCore.logLevelsCheck(LogLevel.DEBUG)) {
			try {
				KonyLoggerCore.logDebug(_loggerName, getDictionary(statement));
			} catch (LoggerException e) {
				LoggerUtils.handleException(e);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void logInfo(String statement) {
		if (KonyLoggerCore.logLevelsCheck(LogLevel.INFO)) {
			try {
				KonyLoggerCore.logInfo(_loggerName, getDictionary(statement));
			} catch (LoggerException e) {
				LoggerUtils.handleException(e);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	 /**
	  * Null is ignored; the core checks the config before storing it.
	  */
	 public static void setPersisterConfig(IPersistor persisterConfig) {
		if (persisterConfig != null) {
			try {
				KonyLoggerCore.setPersisterConfig(persisterConfig);
			} catch (LoggerException e) {
				LoggerUtils.handleException(e);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static void flush() {
		try {
			KonyLoggerCore.flush();
		} catch (LoggerException e) {
			LoggerUtils.handleException(e);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void setClaimsToken(final String claimsToken) {
			// Null or empty tokens are ignored.
			if (claimsToken != null && !claimsToken.isEmpty()) {
				try {
					KonyLoggerCore.setClaimsToken(claimsToken);
				} catch (LoggerException e) {
					LoggerUtils.handleException(e);
				}
			}
	}

	public static void setLogLevel(LogLevel logLevel) {
		try {
			KonyLoggerCore.setLogLevel(logLevel);
		} catch (LoggerException e) {
			LoggerUtils.handleException(e);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public static int getLogLevel() {
		try {
		return	KonyLoggerCore.getLogLevel();
		} catch (LoggerException e) {
			LoggerUtils.handleException(e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned only when the core call failed.
		return 0;
	}

	public void setIndirectionLevel(int _indirectionLevel) {
		// Values of zero or below are ignored, so once raised the level cannot be set back to 0.
		if (_indirectionLevel > 0)
			this.indirectionLevel = _indirectionLevel;
	}

	public int getIndirectionLevel() {
		return indirectionLevel;
	}

	/**
	 * Unlike the constructor, this always replaces the stored context and applies a new default
	 * file persistor config.
	 */
	public static void setContext(Context context) {
		LoggerGlobals.setAppContext(context);
		KonyNativeFacade.setPersisterConfig(new FilePersistorConfig());

	}

	private Hashtable<Object, Object> getDictionary(String statement) {

		Hashtable<Object, Object> logData = new Hashtable<>();

		//Adding message to logData
		logData.put("message", statement);

		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// The frame at indirectionLevel + 4 is taken as the call site. With level 0 that is index
		// 4, and with level 2 it is index 6, which skips two more wrapper frames.
		int stackElementIndex = indirectionLevel + 4;


		// On a shorter stack the location keys are left out, and the map holds only message and
		// threadInfo.
		if (stackTrace.length > stackElementIndex ) {

			StackTraceElement stackTraceElement = stackTrace[stackElementIndex];
			//adding file name to logData
			logData.put("fileName", stackTraceElement.getFileName());

			//Adding class name to logData
			logData.put("className", stackTraceElement.getClassName());

			//Adding method name to logData
			logData.put("methodName", stackTraceElement.getMethodName());
			logData.put("lineNo", stackTraceElement.getLineNumber());
		}

		logData.put("threadInfo", Thread.currentThread().toString());


		return logData;
	}
}
