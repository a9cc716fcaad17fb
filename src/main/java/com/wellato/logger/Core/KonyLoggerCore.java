/*
 * Provides one process-wide logging core that wraps a LoggerEngine and exposes every operation as
 * a static method. Each static method first obtains the lazily created singleton through
 * getInstance, then calls a private instance method that forwards to the engine. Log calls tag a
 * statement map with a fixed LogLevel, wrap it in a LogStatement and hand it to the engine. The
 * static logLevel field is shared state: callers read it through logLevelsCheck to filter
 * statements without touching the singleton.
 */
package com.wellato.logger.Core;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerEngine.LoggerEngine;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.LoggerException.LoggerExceptionCodes;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.util.Hashtable;

public final class KonyLoggerCore {
	/**
	 * Singleton design pattern for KonyLoggerCore
	 */
	private static KonyLoggerCore konyLogger = null;
	/**
	 * Static, so logLevelsCheck can filter before any instance exists; until a level is set it
	 * holds the value of LogLevel.NONE.
	 */
	public static int logLevel = LogLevel.NONE.getLogLevelValue();

	private LoggerEngine engine;

	private KonyLoggerCore() throws LoggerException {
		engine = new LoggerEngine();
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two engines.
	 */
	public static synchronized KonyLoggerCore getInstance() throws LoggerException {
		if (konyLogger == null) {
			konyLogger = new KonyLoggerCore();
			// Runs only on the call that creates the instance, after the engine has been built.
			LoggerExceptionCodes.initialize();
		}

		return konyLogger;
	}

	public LoggerEngine getLoggerEngine() {
		return engine;
	}

	/**
	 * A statement passes when its level value is greater than or equal to the current threshold,
	 * so a higher threshold lets fewer levels through.
	 */
	public static boolean logLevelsCheck(LogLevel statementLogLevel) {
		return (statementLogLevel.getLogLevelValue() >= logLevel);
	}

	public static void setConfig(LoggerConfig config) throws LoggerException {
		getInstance().iSetConfig(config);
	}

	private void iSetConfig(LoggerConfig config) throws LoggerException {
		engine.setLoggerConfig(config);
	}

	public static void setClaimsToken(String claimsToken) throws LoggerException {
		getInstance().iSetClaimsToken(claimsToken);
	}

	private void iSetClaimsToken(String claimsToken) {
		engine.setClaimsToken(claimsToken);
	}

	/**
	 * Engine failures are caught here and only printed to standard output, so they never reach the
	 * caller; the public log methods can throw only from getInstance.
	 */
	private void log(final String loggername, final LogLevel logLevel,
			final Hashtable<Object, Object> statement) {
		try {
			LogStatement logStatement = new LogStatement(loggername, logLevel,
					statement);

			engine.processLogStatement(logStatement);
		} catch (LoggerException e) {
			System.out.println("Exception in [KonyLoggerCore] [log]");
		}
	}

	/**
	 * Each public log method follows the same pattern: get the singleton, then call the private
	 * method, which fixes the level passed to log.
	 */
	public static void logTrace(final String loggername, final Hashtable<Object, Object> statement)
			throws LoggerException {
		getInstance().iLogTrace(loggername, statement);
	}

	private void iLogTrace(final String loggername,
			final Hashtable<Object, Object> statement) {
		log(loggername, LogLevel.TRACE, statement);
	}

	public static void logWarning(final String loggername,
			final Hashtable<Object, Object> statement) throws LoggerException {
		getInstance().iLogWarning(loggername, statement);
	}

	private void iLogWarning(final String loggername,
							 final Hashtable<Object, Object> statement) {
		log(loggername, LogLevel.WARN, statement);
	}

	public static void logError(final String loggername,
			final Hashtable<Object, Object> statement) throws LoggerException {
		getInstance().iLogError(loggername, statement);
	}

	private void iLogError(final String loggername,
						   final Hashtable<Object, Object> statement) {
		log(loggername, LogLevel.ERROR, statement);
	}

	public static void logFatal(final String loggername,
			final Hashtable<Object, Object> statement) throws LoggerException {
		getInstance().iLogFatal(loggername, statement);
	}

	private void iLogFatal(final String loggername,
						   final Hashtable<Object, Object> statement) {
		log(loggername, LogLevel.FATAL, statement);
	}

	public static void logDebug(final String loggername,
			final Hashtable<Object, Object> statement) throws LoggerException {
		getInstance().iLogDebug(loggername, statement);
	}

	private void iLogDebug(final String loggername,
						   final Hashtable<Object, Object> statement) {
		log(loggername, LogLevel.DEBUG, statement);

	}

	public static void logInfo(final String loggername,
			final Hashtable<Object, Object> statement) throws LoggerException {
		getInstance().iLogInfo(loggername, statement);
	}

	private void iLogInfo(final String loggername,
						  final Hashtable<Object, Object> statement) {
		log(loggername, LogLevel.INFO, statement);

	}

	public static void setPersisterConfig(final IPersistor persisterConfig)
			throws LoggerException {
		getInstance().iSetPersisterConfig(persisterConfig);
	}

	private void iSetPersisterConfig(final IPersistor persisterConfig)
			throws LoggerException {
		// The config is checked before the engine stores it.
		PersisterUtils.isValidPersisterConfig(persisterConfig);
		engine.setPersisterConfig(persisterConfig);
	}

	public static void flush() throws LoggerException {
		getInstance().iFlush();
	}

	private void iFlush() throws LoggerException {
		engine.flush();
	}

	/**
	 * Sets the engine's level, which the engine stores in the static logLevel used by
	 * logLevelsCheck.
	 */
	public static void setLogLevel(final LogLevel logLevel)
			throws LoggerException {
		getInstance().iSetLogLevel(logLevel);
	}

	private void iSetLogLevel(final LogLevel logLevel) throws LoggerException {
		engine.setLogLevel(logLevel);
	}

	/**
	 * Returns the engine's level, the static logLevel field.
	 */
	public static int getLogLevel() throws LoggerException {
		return getInstance().iGetLogLevel();
	}

	/**
	 * Public, unlike the other instance helpers, so it can also be called on the instance
	 * directly.
	 */
	public int iGetLogLevel() {
		return engine.getLogLevel();
	}

	/**
	 * The integer code is passed unchanged to the engine, which decides which persistors it
	 * selects.
	 */
	public static void activatePersistor(final Integer persistorList) throws LoggerException {
		getInstance().iActivatePersistor(persistorList);
	}

	private void iActivatePersistor(final Integer persistorList) throws LoggerException {
		engine.activatePersistor(persistorList);
	}

	public static void deactivatePersistor(final Integer persistorList) throws LoggerException {
		getInstance().iDeactivatePersistor(persistorList);
	}

	private void iDeactivatePersistor(final Integer persistorList) throws LoggerException {
		engine.deactivatePersistor(persistorList);
	}
}
