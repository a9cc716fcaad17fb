package com.wellato.logger.Constants;

/**
 * Time zone in which log dates are written: the formatter's default zone, the device's zone, or UTC.
 */
public enum TimeZonePreferences {
	CustomTimeZone, LocalTime, UTC
}
