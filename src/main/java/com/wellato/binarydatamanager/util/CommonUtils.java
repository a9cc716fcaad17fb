/*
 * Copies two entries of an input context into a new options map: applicationContext becomes
 * context and disableIntegrityCheck becomes skipMessageIntegrity, and a missing key gives null.
 */
package com.wellato.binarydatamanager.util;

import java.util.HashMap;
import java.util.Map;

public class CommonUtils {
	public static HashMap<String, Object> getNetworkOptions(Map<String,Object> inputContext){
		HashMap<String, Object> options = new HashMap<String, Object>(2);
		options.put("context",inputContext.get("applicationContext"));
		options.put("skipMessageIntegrity",inputContext.get("disableIntegrityCheck"));
		return options;
	}
}
