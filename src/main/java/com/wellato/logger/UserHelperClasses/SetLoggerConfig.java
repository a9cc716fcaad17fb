/*
 * Copies logger settings from a nested Hashtable into a LoggerConfig.
 * setLoggerConfigFromDictionary walks four section names in a fixed order and hands each section's
 * Hashtable to a private setter. Each setter walks its own fixed key list and skips missing or
 * unusable values, so the LoggerConfig keeps whatever it held before. Keys outside these lists are
 * ignored. The top-level activatedPersistorList and overrideConfig keys are read after all
 * sections.
 */
package com.wellato.logger.UserHelperClasses;

import com.wellato.logger.Constants.TimeZonePreferences;
import com.wellato.logger.LogUtils.CustomClassTypeConvertor;
import com.wellato.logger.LogUtils.LogLevelUtils;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerException.LoggerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class SetLoggerConfig {

	/**
	 * Order of this list is the order the sections are applied; a section that is absent or empty
	 * is skipped.
	 */
	List<String> loggerConfigKeyList = new ArrayList<String>(
			Arrays.asList("appInfo", "accumulatorConfig",
					"logFilterConfig", "formatterConfig"));

	List<String> appInfoList = new ArrayList<String>(
			Arrays.asList("appID", "appVersion",
					"sessionID"));

	List<String> accumulatorConfigList = new ArrayList<String>(
			Arrays.asList("bytesLimit","statementsLimit"));

	List<String> formatterConfigList = new ArrayList<String>(
			Arrays.asList("timeFormat", "timeZone"));

	List<String> logFilterConfigList = new ArrayList<String>(
			Arrays.asList("logLevel"));

	@SuppressWarnings("unchecked")
	public void setLoggerConfigFromDictionary(Hashtable<Object, Object> config, LoggerConfig loggerConfig) {
		for (String str : loggerConfigKeyList) {
			// A section value that is not a Hashtable makes this cast throw ClassCastException.
			Hashtable<Object, Object> configList = (Hashtable<Object, Object>) config.get(str);
			if (configList == null || configList.size() <= 0)
				continue;
			switch (str) {
				case "appInfo":
					setAppInfo(configList, loggerConfig);
					break;
				case "accumulatorConfig":
					setAccumulatorConfig(configList, loggerConfig);
					break;
				case "logFilterConfig":
					setLogFilterConfig(configList, loggerConfig);
					break;
				case "formatterConfig":
					setFormatterConfig(configList, loggerConfig);
					break;
			}
		}
		// The mere presence of the key overwrites the field with whatever the converter returns.
		if(config.containsKey("activatedPersistorList"))
			loggerConfig.setActivatedPersistorList(CustomClassTypeConvertor.getInteger(config.get("activatedPersistorList")));
		if(config.containsKey("overrideConfig")) {
			Object obj = config.get("overrideConfig");
			// Values the converter does not accept as boolean are ignored, leaving the previous
			// setting (true by default).
			if(CustomClassTypeConvertor.IsBool(obj)) {
				loggerConfig.setOverrideConfig(CustomClassTypeConvertor.setBool(obj));
			}
		}
	}

	private void setLogFilterConfig(Hashtable<Object, Object> configList, LoggerConfig loggerConfig) {
		for (String str : logFilterConfigList) {
			Object obj = configList.get(str);
			if(obj == null)
				continue;
			switch(str) {
				case "logLevel":
					// If validateAndGet throws, setLogLevel is never reached, so the old level
					// stays and the exception goes to handleException instead of the caller.
					Integer value = CustomClassTypeConvertor.getInteger(obj);
					try {
						loggerConfig.setLogLevel(LogLevelUtils.validateAndGet(value));
						LoggerUtils.log("LogLevel set "+" to "+obj);
					}
					catch(LoggerException ex) {
						LoggerUtils.handleException(ex);
					}
			}	
		}
	}

	private void setAppInfo(Hashtable<Object, Object> configList, LoggerConfig loggerConfig) {
		for (String str : appInfoList) {
			// Values are cast to String, so a non-String value throws ClassCastException; empty
			// strings count as unset.
			String value = (String)configList.get(str);
			if(value==null || value.isEmpty())
				continue;
			switch (str) {
			case "appID":
				loggerConfig.setAppID(value);
				break;
			case "appVersion":
				loggerConfig.setAppVersion(value);
				break;
			case "sessionID":
				loggerConfig.setSessionID(value);
				break;
			}
		}
	}

	private void setAccumulatorConfig(Hashtable<Object, Object> configList, LoggerConfig loggerConfig) {
		for (String str : accumulatorConfigList) {
			Object obj = configList.get(str);
			if(obj == null)
				continue;
			// A value the converter cannot turn into an Integer is skipped, keeping the existing
			// limit (5120 bytes or 20 statements by default).
			Integer valueLimit = CustomClassTypeConvertor.getInteger(obj);
			if(valueLimit==null)
				continue;
			switch (str) {
				case "bytesLimit":
					loggerConfig.setBytesLimit(valueLimit);
					break;
				case "statementsLimit":
					loggerConfig.setStatementsLimit(valueLimit);
					break;
			}
		}
	}

	private void setFormatterConfig(Hashtable<Object, Object> configList, LoggerConfig loggerConfig) {
		for (String str : formatterConfigList) {
			String value = (String) configList.get(str);
			if(value==null || value.isEmpty())
				continue;
			switch (str) {
				case "timeFormat":
					loggerConfig.setTimeFormat(value);
					break;
				case "timeZone":
					// An unrecognised zone string maps to null, which clears any previously set
					// time zone.
					loggerConfig.setTimeZone(getTimeZoneFromString(value));
					break;
			}
		}
	}

	/**
	 * Matches by substring, testing UTC first, then LocalTime, then CustomTime: for example,
	 * "UTC+LocalTime" yields UTC, and "GMT" yields null.
	 */
	private static TimeZonePreferences getTimeZoneFromString(String timeZoneStr) {
		TimeZonePreferences timeZone = null;
		if(timeZoneStr.contains("UTC"))
			timeZone = TimeZonePreferences.UTC;
		else if(timeZoneStr.contains("LocalTime"))
			timeZone = TimeZonePreferences.LocalTime;
		else if(timeZoneStr.contains("CustomTime"))
			timeZone = TimeZonePreferences.CustomTimeZone;
		return timeZone;
	}
}
