/*
 * Helpers that read loosely typed config values: numeric values become Integer and Boolean values
 * are tested for or unboxed.
 */
package com.wellato.logger.LogUtils;

public class CustomClassTypeConvertor {
	
	public CustomClassTypeConvertor() {
		
	}
	
	/**
	 * A Double is truncated toward zero (3.9 gives 3), an Integer is returned as is, and any other
	 * type gives null.
	 */
	public static Integer getInteger(Object obj) {

		if (obj.getClass() == Double.class) {
			Double val = ((Double) obj);
			if (val ==null ) {
				return null;
			}
			return val.intValue();
		} else if (obj.getClass() == Integer.class) {
			return (Integer) obj;
		} else {
			return null;
		}

	}

	public static Boolean IsBool(Object obj) {
		if (obj.getClass() == Boolean.class) {
			return true;
		}
		return false;
	}
	
	public static boolean setBool(Object obj) {
		return (Boolean) obj;
	}
}
