/*
 * Holds the logger's settings as plain mutable fields, which SetLoggerConfig fills from a
 * dictionary and other code reads through the getters. Every field starts null except
 * overrideConfig (true), bytesLimit and statementsLimit, so a null from a getter means the value
 * was never set. Persistors are collected through addPersistor rather than a setter, and the list
 * stays null until the first add.
 */
package com.wellato.logger.UserHelperClasses;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Constants.TimeZonePreferences;

import java.util.ArrayList;
import java.util.List;

public class LoggerConfig {
	
	/**
	 * Fields are package-private, so classes in this package can read or write them directly
	 * without going through the accessors.
	 */
	String appID, appVersion, sessionID;
    boolean overrideConfig;
    Integer bytesLimit, statementsLimit;
    LogLevel logLevel;
    String timeFormat;
    TimeZonePreferences timeZone;
    Integer activatedPersistorList;
    List<IPersistor> persistorList;
    
    public LoggerConfig() {
        appID = null;
        appVersion = null;
        sessionID = null;
        // Stays true unless the dictionary's overrideConfig value passes the boolean check in
        // SetLoggerConfig.
        overrideConfig = true;
        // Default byte limit is 5 * 1024 = 5120; statementsLimit defaults to 20.
        bytesLimit = 5 * 1024;
        statementsLimit = 20;
        logLevel = null;
        timeFormat = null;
        timeZone = null;
        activatedPersistorList = null;
        persistorList = null;
   }

   //Getters and Setters
    public void setAppID(String id) {
        appID = id;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setSessionID(String id) {
        sessionID = id;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setOverrideConfig(boolean shouldOverride) {
        overrideConfig = shouldOverride;
    }
    
    public boolean isOverrideConfig() {
        return overrideConfig;
    }

    public void setBytesLimit(Integer limit) {
        bytesLimit = limit;
    }
    
    public Integer getBytesLimit() {
        return bytesLimit;
    }

    public void setStatementsLimit(Integer limit) {
        statementsLimit = limit;
    }
    
    public Integer getStatementsLimit() {
        return statementsLimit;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }
    
    public LogLevel getLogLevel() {
        return logLevel;
    }
    
    public void setTimeFormat(String format) {
        timeFormat = format;
    }
    
    public String getTimeFormat() {
        return timeFormat;
    }
    
    public void setTimeZone(TimeZonePreferences timeZonePreferences) {
        timeZone = timeZonePreferences;
    }
    
    public TimeZonePreferences getTimeZone() {
        return timeZone;
    }
    
    /**
     * Returns the live list, or null if addPersistor has never been called.
     */
    public List<IPersistor> getPersistorList() {
    	return persistorList;
    }
    
    public void addPersistor(IPersistor persistor) {
    	// The list is created on the first add; duplicates and null entries are appended as given,
    	// since nothing here checks them.
    	if(persistorList == null)
    		persistorList = new ArrayList<IPersistor>();
    	persistorList.add(persistor);
    }

    /**
     * Stored as given, with no range check here; SetLoggerConfig overwrites it whenever the
     * top-level key is present.
     */
    public void setActivatedPersistorList(Integer activatedList) {
        activatedPersistorList = activatedList;
    }
    
    public Integer getActivatedPersistorList() {
        return activatedPersistorList;
    }
}
