/*
 * Reads and checks persister settings, most of them held in Hashtable configs whose "type" and
 * "properties" keys are read through casts. isValidPersisterConfig chooses a check by the
 * persister type, and isValidActivationDeactivationCode limits a bit mask to one bit per known
 * persister. Wrong value types in a table show up as ClassCastException from the casts rather than
 * as LoggerException.
 */
package com.wellato.logger.LogUtils;

import android.webkit.URLUtil;

import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.IPersistor;

import java.util.Hashtable;

public final class PersisterUtils {
	private PersisterUtils() {

	}

	/**
	 * Rewrites a Double entry in place as a truncated int, so 5.7 becomes 5; a missing key is left
	 * alone.
	 */
	private static void setDoubleToInt(Hashtable<Object, Object> config, String key) throws LoggerException {
		Double temp = (Double) config.get(key);
		if (temp != null) {
			config.put(key, temp.intValue());
		}

	}

	/**
	 * Creates and stores an empty properties table when there is none, so later writes to the
	 * result go into the config.
	 */
	public static Hashtable<Object, Object> getProperties(Hashtable<Object, Object> persisterConfig) throws LoggerException {

		Hashtable<Object, Object> propertiesMap = (Hashtable<Object, Object>) persisterConfig.get("properties");
		if (propertiesMap == null) {
			propertiesMap = new Hashtable<Object, Object>();
			persisterConfig.put("properties", propertiesMap);
		}
		return propertiesMap;
	}

	/**
	 * Returns true whenever the chosen check returns without throwing; an unknown type skips all
	 * checks.
	 */
	public static boolean isValidPersisterConfig(IPersistor persisterConfig) throws LoggerException {

		int type = persisterConfig.getType();

		// 1 = file, 2 = console, 4 = network persistor
		switch (type) {
		case 4:
			checkNetworkLogPersistorProperties(persisterConfig);
			break;
		case 2:
			checkConsoleLogPersisterProperties(persisterConfig);
			break;
		case 1:
			checkFileLogPersisterProperties(persisterConfig);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * A code is valid only when it has no bit at or above the count of persisters. With 3
	 * persisters, 0 to 7 pass, 8 shifts to 1 and fails, and any negative code fails.
	 */
	public static boolean isValidActivationDeactivationCode(int code) {
		boolean isValid = true;
		int valid = code >> LoggerConstants.PERSISTERS_AVAILABLE.size();
		if (valid != 0) {
			LoggerUtils.log("Activation code passed is not a valid one");
			isValid = false;
		}

		return isValid;
	}

	static private void checkConsoleLogPersisterProperties(IPersistor properties) throws LoggerException {
		
	}

	static private int getType(Hashtable<Object, Object> persisterConfig) throws LoggerException {
		
		// A missing key fails on unboxing with NullPointerException, and a non-Integer value fails
		// the cast.
		int type = (Integer)persisterConfig.get("type");
		
		return type;
	}

	static private void checkFileLogPersisterProperties(IPersistor properties) throws LoggerException {

	}

	static private void checkNetworkLogPersistorProperties(IPersistor properties) throws LoggerException {

	}

	static private void checkURL(Hashtable<Object, Object> properties) throws LoggerException {

		// A missing "URL" key throws NullPointerException from toString, not error 216.
		if (!URLUtil.isValidUrl(properties.get("URL").toString())) {
			LoggerUtils.throwLoggerException(216, "Url not found or invalid");
		}
	}

	static private void checkAndSetMaxBufferSize(Hashtable<Object, Object> properties) throws LoggerException {
		if (properties.containsKey("maxBufferSize")) {
			// A size below the minimum is rejected with error 217; a missing size is set to the
			// minimum.
			if ((Integer) properties.get("maxBufferSize") < LoggerConstants.MIN_BUFFER_SIZE) {
				LoggerUtils.throwLoggerException(217, "Buffer size provided is invalid");
			}
		} else {
			// Default Value for Buffer
			properties.put("maxBufferSize", LoggerConstants.MIN_BUFFER_SIZE);
		}
	}

	static private void checkPersisterType(Hashtable<Object, Object> persisterConfig) throws LoggerException {

		((Integer) persisterConfig.get("type")).intValue();
	}

	static public boolean validateAndSetPersisterConfig(Hashtable<Object, Object> persisterConfig) throws LoggerException {

		// Returns true without reading the given table.
		return true;
	}

	/**
	 * Unlike getProperties, this creates nothing and returns null when the key is absent.
	 */
	static public Hashtable<Object, Object> getPersisterProperties(Hashtable<Object, Object> persisterConfig) {
		return (Hashtable<Object, Object>) persisterConfig.get("properties");
	}
}
