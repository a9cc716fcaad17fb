/*
 * Writes diagnostic messages through the Android Log API and falls back to standard output when
 * that call throws. It also wraps errors as LoggerException objects for reporting or throwing.
 */
package com.wellato.logger.LogUtils;

import android.util.Log;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LoggerException.LoggerException;

public final class LoggerUtils {
	private LoggerUtils() {

	}

	/**
	 * Reports the exception under the tag "Logger" instead of throwing it.
	 */
	public static void handleException(LoggerException e) {
		LoggerUtils.log("Logger", e.getMessage(true));
	}

	public static void log(String message) {
		try {
			Log.d(LoggerGlobals.getAppID(), message);

		} catch (Exception e) {
			System.out.println("[Logger]" + message);
		}
	}

	public static void log(String tag, LogLevel logLevel, String message) {
		try {
			if (tag == null || tag.isEmpty()) {
				tag = "KonyLogger";
			}

			// log level values map onto the Android log priorities
			switch (logLevel.getLogLevelValue()) {
			case 2:
				Log.d(tag, message);
				break;
			case 16:
				Log.e(tag, message);
				break;
			case 32:
				Log.wtf(tag, message);
				break;
			case 4:
				Log.i(tag, message);
				break;
			case 1:
				Log.v(tag, message);
				break;
			case 8:
				Log.w(tag, message);
				break;

			default:
				Log.e(tag, message);
				break;
			}

		} catch (Exception e) {
			System.out.println("[Logger]" + message);
		}
	}

	public static void log(String tag, String message) {
		try {
			Log.d(tag, message);

		} catch (Exception e) {
			System.out.println("[" + tag + "]" + message);
		}
	}

	public static void handleInterruptedException(InterruptedException e) {
		LoggerUtils.handleException(new LoggerException(10, e));
	}

	/**
	 * The new Throwable records the caller's stack so that it travels with the thrown exception as
	 * its cause.
	 */
	public static void throwLoggerException(int errorCode, String extraContext) throws LoggerException {
		Throwable cause = new Throwable();
		cause.fillInStackTrace();
		throw new LoggerException(errorCode, extraContext, cause);
	}

}
