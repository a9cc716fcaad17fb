package com.wellato.logger.LogPersisters;

import com.wellato.logger.LogUtils.LogFormatterUtils;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.IPersistor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Console Persister adds and removes loglines from the queue.
 */
public class ConsolePersister extends BaseLogPersister {

    /**
     * Static, so every console persister shares one config.
     */
    protected static IPersistor properties;

    /**
     * Assigns the value of persistorConfig object to local object.
     *
     * @param newPersistorConfig new config object provided by the user
     */

    public static void updateConfig(IPersistor newPersistorConfig) {
        properties = newPersistorConfig;
    }

    @Override
    public void formatAndPersist(List<LogStatement> logStatements) throws LoggerException {
        // Each statement is formatted and written on its own. A non-exit error skips only that
        // statement.
        for (LogStatement logStatement : logStatements) {

            try {
                StringBuilder formattedString = format(logStatement);
                persist(logStatement, formattedString.toString());
            } catch (LogFormatException logFormatException) {
                handleLogFormatException(logFormatException);
            } catch (LogPersistException logPersistException) {
                handleLogPersistException(logPersistException);
            }
        }
    }

    @Override
    public StringBuilder format(LogStatement rawStatement) throws LogFormatException {
        try {
            return LogFormatterUtils.formatString(rawStatement, false);
        } catch (LoggerException e) {
            throw new LogFormatException(e, false);
        }
    }

    @Override
    public void persist(String formattedString) throws LogPersistException {
        // not used, since the statement's log level is needed to write it
    }

    // Writes the line with the logger name and log level of the statement
    public void persist(LogStatement logStatement, String formattedString) throws LogPersistException {
        LoggerUtils.log(logStatement.getLoggerName(), logStatement.getLogLevel(), formattedString);
    }

    /**
     * Left empty so flush contexts are never queued here. Statements are queued one by one in
     * recievedStatement instead, so they are not queued twice.
     */
    @Override
    public void flushEventReceived(Hashtable<Object, Object> context) {
        // Statements are enqueued one at a time in recievedStatement
    }

    @Override
    public void recievedStatement(LogStatement statement) throws LoggerException {
        // Wraps the single statement in a one-element list under the "logStatements" key that
        // persistContext reads.
        Hashtable<Object, Object> context = new Hashtable<>();
        List<LogStatement> logStatementList = new ArrayList<>();
        logStatementList.add(statement);
        context.put("logStatements", logStatementList);
        queue.enqueue(context);
    }

}
