package com.wellato.logger.LogPersisters;

import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LoggerException;

import java.util.Hashtable;

/**
 * Receives what the engine's accumulator hands on: each statement as it passes the filter, and each
 * flushed batch under the "logStatements" key.
 */
public interface ILogAccumulatorListener {
    void flushEventReceived(Hashtable<Object, Object> context);

    void recievedStatement(LogStatement statement) throws LoggerException;
}
