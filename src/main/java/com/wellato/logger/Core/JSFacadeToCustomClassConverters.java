/*
 * Turns the Hashtable dictionaries that the JavaScript SDK passes in into logger configuration
 * objects. getLoggerConfig hands the table to SetLoggerConfig to fill in a new LoggerConfig.
 * getPersistorConfig reads the "type" entry and sends it to a private builder for a file persistor
 * (1) or a network persistor (4). Each builder copies known keys from the nested "properties"
 * table onto a config object that starts with its defaults.
 */
package com.wellato.logger.Core;

import com.wellato.logger.LogUtils.CustomClassTypeConvertor;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.UserHelperClasses.NetworkPersistorConfig;
import com.wellato.logger.UserHelperClasses.SetLoggerConfig;

import java.util.Hashtable;

public class JSFacadeToCustomClassConverters {

	/**
	 * Given a Hashtable from the JavaScript SDK returns a corresponding
	 * LoggerConfig object
	 * 
	 * @param config
	 *            dictionary
	 * @return LoggerConfig configObject
	 */

	public static LoggerConfig getLoggerConfig(Hashtable<Object, Object> config)
			throws Exception {
		// A null dictionary still gets a default LoggerConfig, never null.
		LoggerConfig loggerConfig = new LoggerConfig();
		if (config != null) {
			SetLoggerConfig set = new SetLoggerConfig();
			set.setLoggerConfigFromDictionary(config, loggerConfig);
		}
		return loggerConfig;
	}

	/**
	 * Given a Hashtable from the JavaScript SDK returns a corresponding IPersistor object
	 * 
	 * @param persistorConfig
	 *            dictionary
	 * @return IPersistor configObject
	 */
	public static IPersistor getPersistorConfig(
			Hashtable<Object, Object> persistorConfig) throws Exception {
		// Stays null when the dictionary is null or has no "type" key, so callers can get null
		// back.
		IPersistor persistor = null;
		if (persistorConfig != null) {
			if (persistorConfig.containsKey("type")) {
				Object type = persistorConfig
						.get("type");
				// 1 = file persistor, 4 = network persistor
				Integer typeValue = CustomClassTypeConvertor.getInteger(type);
				// A type that converts to null is mapped to 0, so it falls to the default branch
				// instead of failing when the null Integer is unboxed.
				switch(typeValue == null ? 0 : typeValue){
				case 1:
					persistor = getFilePersistorConfig(persistorConfig);
					break;
				case 4:
					persistor = getNetworkPersistor(persistorConfig);
					break;
				// Any other value, for example 2, is logged and then passed to
				// throwLoggerException with code 205; the message includes the raw type object.
				default:
					LoggerUtils.log("Invalid type. Type is not supported. "
							+ type);
					LoggerUtils
							.throwLoggerException(205,
									"Persister Type " + type + " Not Supported");
					break;					
				}				
			} else {
				LoggerUtils.log("Type does not exist. Invalid persistor config");
			}
		}
		return persistor;
	}
	
	private static IPersistor getFilePersistorConfig(
			Hashtable<Object, Object> persistorConfig) throws Exception {

		FilePersistorConfig filePersistor = new FilePersistorConfig();
		// A missing or empty "properties" table returns a FilePersistorConfig with all its
		// defaults.
		if (persistorConfig != null && persistorConfig.size() > 0) {
			// This is an unchecked cast, so a "properties" value that is not a Hashtable raises
			// ClassCastException, and the exception reaches the caller.
			Hashtable<Object, Object> configProperties = (Hashtable<Object, Object>) persistorConfig
					.get("properties");
			if (configProperties != null && configProperties.size() > 0) {
				Object maxFileSize = configProperties
						.get("maxFileSize");
				if (maxFileSize != null) {
					Integer ActualmaxFileSize = CustomClassTypeConvertor
							.getInteger(maxFileSize);
					// When getInteger yields null, the setter is skipped and the default maximum
					// file size is kept.
					if (ActualmaxFileSize != null)
						filePersistor.setMaxFileSize(ActualmaxFileSize);
				}

				Object maxNoOfFiles = configProperties
						.get("maxNumberOfLogFiles");

				if (maxNoOfFiles != null) {
					Integer ActualmaxNoOfFiles = CustomClassTypeConvertor
							.getInteger(maxNoOfFiles);
					if (ActualmaxNoOfFiles != null)
						filePersistor
								.setMaxNumberOfLogFiles(ActualmaxNoOfFiles);
				}
			}
		}

		return filePersistor;
	}

	private static IPersistor getNetworkPersistor(
			Hashtable<Object, Object> persistorConfig) throws Exception {
		NetworkPersistorConfig networkPersistorConfig = new NetworkPersistorConfig();
		if (persistorConfig != null && persistorConfig.size() > 0) {
			Hashtable<Object, Object> configProperties = (Hashtable<Object, Object>) persistorConfig
					.get("properties");

			if (configProperties != null && configProperties.size() > 0) {

				Object url = configProperties
						.get("URL");

				// URL is cast to String without a check, so a missing key sets a null URL and a
				// non-String value raises ClassCastException.
				networkPersistorConfig.setUrl((String) url);

				Object bufferSize = configProperties
						.get("maxBufferSize");

				if (bufferSize != null) {
					Integer actualBufferSize = CustomClassTypeConvertor
							.getInteger(bufferSize);
					if (actualBufferSize != null)
						networkPersistorConfig.setBufferSize(actualBufferSize);
				}

				Object shouldMock = configProperties
						.get("SHOULD_MOCK");

				if (shouldMock != null) {
					// SHOULD_MOCK must already be a Boolean; a string such as "true" raises
					// ClassCastException instead of being parsed.
					Boolean actualMockValue = (Boolean) shouldMock;

					if (actualMockValue != null) {
						networkPersistorConfig
								.setShouldMockNetworkCalls(actualMockValue);
					}
				}

			}
		}
		return networkPersistorConfig;
	}
}
