/*
 * Forwards one batch statistic at a time to a SyncBatch: a record count, a batch number or one of
 * five timings. This lets code that may run without statistics call these helpers unconditionally.
 * Each helper calls exactly one setter, keeps no state and needs no call order.
 */
package sync.kony.com.syncv2library.Android.Utils;

import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

/**
 * Null-safe setters for the statistics of a batch: a missing SyncBatch is ignored.
 */
public class StatsUtils {

    public static void setNumberOfRecordsForGivenStats(SyncBatch stats, int numberOfRecords) {
        if (stats != null) {
            stats.setNumberOfRecords(numberOfRecords);
        }
    }

    public static void setBatchNumberForGivenBatch(SyncBatch stats, int batchNumber) {
        if (stats != null) {
            stats.setBatchNumber(batchNumber);
        }
    }

    /**
     * Time values pass through unchanged, so their unit is whatever the caller measured; nothing
     * is converted or checked here.
     */
    public static void setRequestCreationTime(SyncBatch stats, long time) {
        if (stats != null) {
            stats.setRequestCreationTime(time);
        }
    }

    public static void setNetworkDurationTime(SyncBatch stats, long time) {
        if (stats != null) {
            stats.setNetworkDurationTime(time);
        }
    }

    public static void setResponseParsingTimeForGivenBatch(SyncBatch stats, long time) {
        if (stats != null) {
            stats.setResponseParsingTime(time);
        }
    }

    public static void setDataPersistenceTimeForGivenBatch(SyncBatch stats, long time) {
        if (stats != null) {
            stats.setDataPersistenceTime(time);
        }
    }

    public static void setSDKObjectCreationTimeForGivenStats(SyncBatch stats, long time) {
        if (stats != null) {
            stats.setSdkObjectCreationTime(time);
        }
    }
}
