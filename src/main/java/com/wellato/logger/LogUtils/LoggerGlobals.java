/*
 * Static holder of logger settings for the whole process. LoggerEngine.setLoggerConfig writes the
 * app ID, version, session ID, time format and time zone here when a config sets them.
 * LogStatement reads the app context from here to look up the device ID.
 */
package com.wellato.logger.LogUtils;

import android.content.Context;

import com.wellato.logger.Constants.TimeZonePreferences;

/**
 * Values shared by all loggers: the app context and what the logger config sets for the log lines.
 */
public final class LoggerGlobals {
	/**
	 * Null until setAppContext runs; while it is null, each new LogStatement gets a null device
	 * ID.
	 */
	private static Context appContext;
	private static String appID, appVersion, sessionId;
	/**
	 * Default pattern, kept until a config supplies one that LoggerConfigUtils.validateTimeFormat
	 * accepts.
	 */
	private static String timeFormat = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * Stays UTC until a config sets a non-null zone.
	 */
	private static TimeZonePreferences timeZone = TimeZonePreferences.UTC;

	private LoggerGlobals() {
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static String getAppID() {
		return appID;
	}

	public static void setAppID(String id) {
		appID = id;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static void setAppVersion(String version) {
		appVersion = version;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String id) {
		sessionId = id;
	}

	public static String getTimeFormat() {
		return timeFormat;
	}

	public static void setTimeFormat(String format) {
		timeFormat = format;
	}

	public static TimeZonePreferences getTimeZone() {
		return timeZone;
	}

	public static void setTimeZone(TimeZonePreferences zone) {
		timeZone = zone;
	}
}
