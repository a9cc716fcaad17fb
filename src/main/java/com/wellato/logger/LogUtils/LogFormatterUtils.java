/*
 * Turns one LogStatement into a single text line of bracketed fields for output. formatString
 * picks a date pattern and a time zone from the LoggerGlobals settings and renders the statement's
 * date. getFormattedString then joins the logger name, app id and version, date, level, session,
 * thread, device, file, class, method and line fields with the message text. Every field keeps its
 * brackets when its value is null, so each line has the same number of fields in the same order.
 */
package com.wellato.logger.LogUtils;

import com.wellato.logger.Constants.TimeZonePreferences;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LoggerException;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static Class to format a LogStatement according to User Preferences
 * 
 * 
 */
public final class LogFormatterUtils {
    private LogFormatterUtils() {

    }

    /**
     * With prettyPrint the date uses a fixed pattern that already carries the numeric zone offset,
     * so no zone name is added; otherwise the user's pattern from LoggerGlobals is used and a zone
     * name may follow the date.
     */
    public static final StringBuilder formatString(LogStatement logStatement, boolean prettyPrint) throws LoggerException {
        TimeZonePreferences zone = LoggerGlobals.getTimeZone();
        String timeZone = "";
        SimpleDateFormat formatter;
        String dateStamp;
        if (prettyPrint) {
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
        } else {
            formatter = new SimpleDateFormat(LoggerGlobals.getTimeFormat(), Locale.US);
        }

        switch (zone) {
        // The formatter keeps its own default zone and timeZone stays empty rather than null, so
        // getFormattedString still appends a single space after the date.
        case CustomTimeZone:
            break;
        case LocalTime: {
            formatter.setTimeZone(TimeZone.getDefault());
            // Short name for the statement's date, which switches to the daylight variant when in effect.
            SimpleDateFormat zoneFormatter = new SimpleDateFormat("z");
            zoneFormatter.setTimeZone(TimeZone.getDefault());
            timeZone += zoneFormatter.format(logStatement.getDate());
        }
            break;
        case UTC: {
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeZone += "UTC";
        }
            break;

        default:
            // Any other preference value stops formatting with error code 213 before a date is
            // rendered.
            throw new LoggerException(213, "Unsupported TimeZonePreference");
        }

        // Setting null, not empty, keeps getFormattedString from appending the separating space.
        if (prettyPrint) {
            timeZone = null;
        }
        dateStamp = formatter.format(logStatement.getDate());
        return getFormattedString(logStatement, dateStamp, timeZone);
    }

    /**
     * Builds the line in a fixed field order, for example "[net][app 1.2][2024-01-01 10:00:00
     * UTC][DEBUG][s1][7][d1][m1][A.java][A][run][42]text", where an absent value leaves an empty
     * pair of brackets.
     */
    private static final StringBuilder getFormattedString(LogStatement logStatement, String dateStamp, String timeZone) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("[");
        if (logStatement.getLoggerName() != null) {
            stringBuilder.append(logStatement.getLoggerName());
        }

        stringBuilder.append("]").append("[");

        if (LoggerGlobals.getAppID() != null) {
            // The id is followed by a space even when no version comes after it.
            stringBuilder.append(LoggerGlobals.getAppID()).append(" ");
        }
        if (LoggerGlobals.getAppVersion() != null) {
            stringBuilder.append(LoggerGlobals.getAppVersion());
        }

        stringBuilder.append("]").append("[");

        if (dateStamp != null) {
            stringBuilder.append(dateStamp);
        }

        if (timeZone != null) {
            stringBuilder.append(" ").append(timeZone);
        }

        stringBuilder.append("]").append("[");

        if (logStatement.getLogLevel() != null) {
            stringBuilder.append(logStatement.getLogLevel().toString());
        }

        stringBuilder.append("]").append("[");

        if (LoggerGlobals.getSessionId() != null) {
            stringBuilder.append(LoggerGlobals.getSessionId());
        }

        stringBuilder.append("]").append("[");

        if (logStatement.getThreadID() != null) {
            stringBuilder.append(logStatement.getThreadID());
        }

        stringBuilder.append("]").append("[");

        if (logStatement.getDeviceID() != null) {
            stringBuilder.append(logStatement.getDeviceID());

        }

        stringBuilder.append("]").append("[");

        if (logStatement.getDeviceModel() != null) {
            stringBuilder.append(logStatement.getDeviceModel());

        }

        stringBuilder.append("]").append("[");

        if (logStatement.getFileName() != null) {
            stringBuilder.append(logStatement.getFileName());
        }

        stringBuilder.append("]").append("[");

        if (logStatement.getClassName() != null) {
            stringBuilder.append(logStatement.getClassName());
        }

        stringBuilder.append("]").append("[");

        if (logStatement.getMethodName() != null) {
            stringBuilder.append(logStatement.getMethodName());
        }

        stringBuilder.append("]").append("[");

        if (logStatement.getLineNo() != null) {
            stringBuilder.append(logStatement.getLineNo());
        }

        // The message text follows the last bracket directly, with no separator.
        stringBuilder.append("]");
        if (logStatement.getLogStatement() != null) {
            stringBuilder.append(logStatement.getLogStatement());

        }
        return stringBuilder;
    }
}
