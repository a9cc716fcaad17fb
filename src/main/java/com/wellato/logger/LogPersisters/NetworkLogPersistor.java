package com.wellato.logger.LogPersisters;

import com.wellato.logger.LogUtils.LogFormatterUtils;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.NetworkPersistor.Archiver;
import com.wellato.logger.NetworkPersistor.NetworkPersistorUtil;
import com.wellato.logger.NetworkPersistor.NetworkService;
import com.wellato.logger.NetworkPersistor.NetworkServiceTestUtil;
import com.wellato.logger.NetworkPersistor.iNetworkService;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.NetworkPersistorConfig;

import java.util.List;

/**
 * Network Persistor adds and removes loglines from the queue.
 */

public class NetworkLogPersistor extends BaseLogPersister implements NetworkService.CallBack {

    /**
     * Static and shared by all instances. The instance form of updateConfig applies it.
     */
    protected static IPersistor properties;

    private iNetworkService networkService;

    /**
     * Assigns the value of persistorConfig object to local object.
     *
     * @param newPersistorConfig
     *            new config object provided by the user
     */

    public static void updateConfig(IPersistor newPersistorConfig, NetworkLogPersistor networkLogPersistor) {
        properties = newPersistorConfig;
        if (networkLogPersistor != null) {
            networkLogPersistor.updateConfig();
        }
    }

    // Applies the current static config to this instance
    private void updateConfig() {
        NetworkPersistorConfig networkPersistorConfig = (NetworkPersistorConfig) properties;
        // Only non-null settings are applied, and an empty URL is ignored. Unset values keep their
        // earlier values. URL and buffer size are stored in NetworkPersistorUtil, not in this
        // instance.
        if (networkPersistorConfig != null) {

            String url = networkPersistorConfig.getUrl();
            if (url != null && !url.isEmpty()) {

                NetworkPersistorUtil.setURL(url);
            }

            Integer bufferSize = networkPersistorConfig.getBufferSize();
            if (bufferSize != null) {

                NetworkPersistorUtil.setMaxBufferSize(bufferSize.intValue());
            }

            Boolean mockCalls = networkPersistorConfig.getShouldMockNetworkCalls();
            if (mockCalls != null) {

                // Chooses the mock or the real service. Without this flag, sendChunk falls back to
                // NetworkService.getInstance().
                setNetworkServiceInstance(mockCalls.booleanValue());
            }
        }
    }

    private void setNetworkServiceInstance(boolean shouldMockNetworkCalls) {
        if (shouldMockNetworkCalls) {
            networkService = NetworkServiceTestUtil.getInstance();
        } else {
            networkService = NetworkService.getInstance();
        }
    }

    /**
     * Format the log statement.
     *
     * @param rawStatement
     *            raw log statement.
     * @return A string builder object.
     * @throws LogFormatException
     *             Error in formatting the log statement
     */
    @Override
    public StringBuilder format(LogStatement rawStatement) throws LogFormatException {
        try {
            return LogFormatterUtils.formatString(rawStatement, true);
        } catch (LoggerException e) {
            throw new LogFormatException(e, false);
        }
    }

    /**
     * Sends the formatted payload to the network service layer.
     */
    @Override
    public void persist(String formattedString) throws LogPersistException {
        sendChunk(formattedString);
    }

    /**
     * Formats each logstatement and appends '\n' at the end of each log
     * statement in the list pass as a parameter. Sends the list to the network
     * service layer.
     *
     * @param logStatements
     *            List of all log statements.
     */
    @Override
    public void formatAndPersist(List<LogStatement> logStatements) throws LoggerException {
        StringBuilder payload = new StringBuilder();
        for (LogStatement statement : logStatements) {
            // There is no per-statement handling here. A format error propagates to run() and
            // drops the whole batch.
            payload.append(format(statement)).append("\n");
        }
        // An empty batch sends nothing.
        if (payload.length() != 0) {
            persist(payload.toString());
        }
    }

    /**
     * Initialises network service layer and sends the formatted log statement.
     *
     * @param payload
     *            Formatted log statement.
     */
    private void sendChunk(String payload) throws LogPersistException {

        if (networkService == null) {

            // Fails when no service is configured and no real instance exists yet.
            if (NetworkService.getInstance() == null) {
                throw new LogPersistException(200, "Config is mandatory for network layer", null, false);
            } else {
                networkService = NetworkService.getInstance();
            }
        }
        // The outcome comes back through networkCallback on this object.
        networkService.send(payload, this);
    }

    private boolean failedLogsAvailable = false;

    /**
     * A failed payload is archived and resent after the next successful send.
     */
    private void enqueueFailedLogsAndSetFlag(String payload) {
        Archiver.getInstance().enqueue(payload);
        failedLogsAvailable = true;
    }

    /***
     * Populate Failed Logs by sending to SendChunk method
     */
    private void populateFailedLogsIntoQueue() {
        try {
            // Drains the archive until dequeue returns null. A send error stops the drain and
            // leaves the remaining payloads archived.
            while (true) {
                String payload = Archiver.getInstance().dequeue();
                if (payload == null) {
                    break;
                }
                sendChunk(payload);
            }
        } catch (LogPersistException logPersistException) {
            LoggerUtils.handleException(logPersistException);
        }
    }

    /**
     * Callback function invoked by network service.
     *
     * @param success
     *            boolean if the request succeeded or was failed
     * @param payload
     *            String representing the payload
     */
    @Override
    public void networkCallback(Boolean success, String payload) {
        if (success) {
            if (failedLogsAvailable) {
                // Archived payloads are resent only after a success. The flag is cleared only once
                // draining has ended.
                populateFailedLogsIntoQueue();
                failedLogsAvailable = false;
            }
        } else {
            // The failed payload is kept for a later resend, not dropped.
            enqueueFailedLogsAndSetFlag(payload);
        }
    }

    /**
     * Single statements are not handled; statements arrive through flush events.
     *
     * @param statement
     *            The received log statement.
     */
    @Override
    public void recievedStatement(LogStatement statement) {

    }
}
