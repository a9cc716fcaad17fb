/*
 * Passes one job to the shared BinaryAsyncHttpClient, setting that shared client's network timeout
 * from the job before posting it.
 */
package com.wellato.binary.utility;

public class JobManager {
    public static void processJob(Job onDemandJob) {
        BinaryLogger.logDebug("[kony.sync.pollingThread.JobManager]  processing Job : Blob id :"+
                              onDemandJob.getBlobid());
        BinaryAsyncHttpClient asyncClient =
            BinaryAsyncHttpClient.getInstance();
        asyncClient.setNetworkTimeout(onDemandJob.getNetworkTimeout());
        asyncClient.post(onDemandJob);
    }

}
