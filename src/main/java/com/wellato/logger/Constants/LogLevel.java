package com.wellato.logger.Constants;

/**
 * Each level from TRACE to FATAL is a single bit. ALL is 0, and NONE is their OR: 1|2|4|8|16|32 =
 * 63.
 */
public enum LogLevel {
	/**
	 * Prints everything from Trace to Fatal
	 */
	ALL(0),
	/**
	 * Prints logs which have availed Log Level value 1, i.e, Trace logs
	 */
	TRACE(1),
	/**
	 * Prints logs which have availed Log Level value 2, i.e, Debug logs
	 */
	DEBUG(2),
	/**
	 * Prints logs which have availed Log Level value 4, i.e, Info logs.
	 */
	INFO(4),
	/**
	 * Prints logs which have availed Log Level value 8, i.e, Warn logs
	 */
	WARN(8),
	/**
	 * Prints logs which have availed Log Level value 16, i.e, Error logs.
	 */
	ERROR(16),
	/**
	 * Suppresses all the logging
	 */
	FATAL(32),
	/**
	 * Suppresses all the logging
	 */
	NONE(
			(TRACE.getLogLevelValue() | DEBUG.getLogLevelValue()
					| INFO.getLogLevelValue() | WARN.getLogLevelValue()
					| ERROR.getLogLevelValue() | FATAL.getLogLevelValue()));

	private final int logLevelValue;

	private LogLevel(final int logLevel) {
		this.logLevelValue = logLevel;
		return;
	}

	/**
	 * Get the Log Level value
	 */
	public int getLogLevelValue() {
		return this.logLevelValue;
	}

	/**
	 * Get the enum of LogLevel from the Integer Log Level value
	 */
	public static LogLevel getLogLevel(final int logLevelValue) {
		// Only exact matches count, so a value such as 3 that matches no single level returns
		// null.
		for (LogLevel currentLogLevel : LogLevel.values()) {
			if (currentLogLevel.getLogLevelValue() == logLevelValue) {
				return currentLogLevel;
			}
		}
		return null;
	}
}
