package com.wellato.logger.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTimeUtils {
	private static long lastTime = 0;

	private DateTimeUtils() {
	}

	/**
	 * UTC time as yyyyMMddHHmmssSSS for log file names: fixed width, so names sort by time, and a
	 * call within the same millisecond as the last one takes the next millisecond, so no name
	 * repeats.
	 */
	public static synchronized String getCurrentTimeStamp() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(lastTime));
	}
}
