/*
 * Runs a background consumer thread for log persisters: the constructor creates a queue and starts
 * a thread named after the concrete subclass. Flush events enqueue context tables, and the thread
 * dequeues each one and hands its statement list to the subclass's formatAndPersist. Subclasses
 * supply formatting and writing, and route their failures through the two handler helpers.
 */
package com.wellato.logger.LogPersisters;

import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;

import java.util.Hashtable;
import java.util.List;

/**
 * This class interacts with Logger class and acts as a consumer for the Queue.
 */
public abstract class BaseLogPersister implements ILogAccumulatorListener, Runnable {

    /**
     * Shared between the threads that enqueue flush events and the persister thread that dequeues
     * them.
     */
    protected PersisterQueue queue = null;

    Thread persisterThread = null;

    public BaseLogPersister() {
        queue = new PersisterQueue();
        persisterThread = new Thread(this);
        persisterThread.setName(this.getClass().getName());
        persisterThread.start();
    }

    public abstract StringBuilder format(LogStatement rawStatement) throws LogFormatException;

    public abstract void persist(String formattedString) throws LogPersistException;

    @Override
    public synchronized void flushEventReceived(Hashtable<Object, Object> context) {
        queue.enqueue(context);
    }

    @Override
    public void run() {
        // The loop ends on an interrupt, either through the flag or an InterruptedException from
        // dequeue; a LoggerException is only reported, so the next context is still processed.
        while (!Thread.interrupted()) {
            try {
                Hashtable<Object, Object> dequeuedContext = queue.dequeue();
                persistContext(dequeuedContext);
            } catch (LoggerException loggerException) {
                LoggerUtils.handleException(loggerException);
            } catch (InterruptedException e) {
                LoggerUtils.log("Persister Queue Dequeue Interrupted");
                break;
            }
        }
    }

    private void persistContext(Hashtable<Object, Object> dequeuedContext) throws LoggerException {
        // Producers must store a List<LogStatement> under the key "logStatements"; the cast is
        // unchecked.
        List<LogStatement> logStatements = (List<LogStatement>) dequeuedContext.get("logStatements");
        formatAndPersist(logStatements);
    }

    public abstract void formatAndPersist(List<LogStatement> logStatements) throws LoggerException;

    /**
     * An exception whose shouldExit is true is rethrown and aborts the rest of the current batch,
     * which run then reports; otherwise it is reported and the batch continues.
     */
    protected void handleLogFormatException(LogFormatException logFormatException) throws LoggerException {
        if (logFormatException.shouldExit())
            throw logFormatException;
        else
            LoggerUtils.handleException(logFormatException);
    }

    protected void handleLogPersistException(LogPersistException logPersistException) throws LoggerException {
        if (logPersistException.shouldExit())
            throw logPersistException;
        else
            LoggerUtils.handleException(logPersistException);
    }
}
