/*
 * Captures one statement at the moment it is built. The constructor checks the level and message,
 * copies the dictionary's fields as strings (lineNo as given), stamps the creation time and reads
 * the Android ID through the shared app context. The getters only return these fixed values, which
 * LoggerEngine filters and hands to the persisters.
 */
package com.wellato.logger.LoggerEngine;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LoggerException.LoggerException;

import java.util.Date;
import java.util.Hashtable;

/**
 * One log statement: the facade's dictionary (message, threadInfo, fileName, className,
 * methodName, lineNo) with its logger, level, time and device.
 */
public class LogStatement {
	/**
	 * Time of construction, not of accumulation or persisting.
	 */
	private final Date date = new Date();
	private final String loggerName;
	private final LogLevel logLevel;
	private final String message, threadID, fileName, className, methodName;
	private final Object lineNo;
	private final String deviceID, deviceModel = Build.MODEL;

	public LogStatement(String loggerName, LogLevel logLevel, Hashtable<Object, Object> statement)
			throws LoggerException {
		// Error 6 for a missing dictionary or level; checked before the message so a null map is
		// never read.
		if (statement == null || logLevel == null) {
			throw new LoggerException(6, loggerName);
		}
		Object text = statement.get("message");
		// Error 7 when message is absent or its string form is empty; a message of only spaces
		// still passes.
		if (text == null || text.toString().isEmpty()) {
			throw new LoggerException(7, loggerName);
		}
		this.loggerName = loggerName;
		this.logLevel = logLevel;
		message = text.toString();
		threadID = asString(statement.get("threadInfo"));
		fileName = asString(statement.get("fileName"));
		className = asString(statement.get("className"));
		methodName = asString(statement.get("methodName"));
		// Kept as its original object, so a number stays a number for the persisters.
		lineNo = statement.get("lineNo");
		Context context = LoggerGlobals.getAppContext();
		// Null when LoggerGlobals has no app context yet.
		deviceID = context == null ? null
				: Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static String asString(Object value) {
		return value == null ? null : value.toString();
	}

	public Date getDate() {
		return date;
	}

	public String getLoggerName() {
		return loggerName;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}

	public String getThreadID() {
		return threadID;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getFileName() {
		return fileName;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public Object getLineNo() {
		return lineNo;
	}

	public String getLogStatement() {
		return message;
	}
}
