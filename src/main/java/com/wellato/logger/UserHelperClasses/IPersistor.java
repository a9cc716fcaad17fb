package com.wellato.logger.UserHelperClasses;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A persister's configuration; getType is its code (1 file, 2 console, 4 network).
 */
public interface IPersistor {
	/**
	 * Settings map that configs implementing this interface store their values in; it is one map
	 * shared by all of them.
	 */
	Map<Object, Object> properties = Collections.synchronizedMap(new HashMap<Object, Object>());

	int getType();
}
