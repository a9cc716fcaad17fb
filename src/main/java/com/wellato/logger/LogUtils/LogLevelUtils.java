package com.wellato.logger.LogUtils;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LoggerException.LoggerException;

public final class LogLevelUtils {
	private LogLevelUtils() {
	}

	/**
	 * The level with exactly this value; any other value, or none, is error 105.
	 */
	public static LogLevel validateAndGet(Integer value) throws LoggerException {
		LogLevel level = value == null ? null : LogLevel.getLogLevel(value);
		if (level == null) {
			throw new LoggerException(105, "Log level value " + value);
		}
		return level;
	}
}
