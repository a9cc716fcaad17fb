/*
 * Checks a user's time format by trying to build a formatter from it.
 */
package com.wellato.logger.LogUtils;

import com.wellato.logger.LoggerException.LogFormatException;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class LoggerConfigUtils {
    private LoggerConfigUtils() {

    }

    public static Boolean validateTimeFormat(String format) {
        try {
            // The formatter is built only to see whether the pattern parses; an invalid pattern is
            // reported and false is returned instead of throwing.
            new SimpleDateFormat(format, Locale.US);
            return true;
        } catch (Exception e) {
            LoggerUtils.handleException(new LogFormatException(212, "Invalid time format" + format, e, false));
            return false;
        }
    }
}
