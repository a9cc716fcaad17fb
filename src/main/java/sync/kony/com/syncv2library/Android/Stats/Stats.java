package sync.kony.com.syncv2library.Android.Stats;

import java.util.Map;

/**
 * Carries the statistics of one sync session from the syncing task to the completion callback.
 */
public class Stats {
	private SyncStats syncStats;

	public SyncStats getSyncStats() {
		return syncStats;
	}

	public void setSyncStats(SyncStats syncStats) {
		this.syncStats = syncStats;
	}

	public Map<String, Object> toMap(boolean skipNonEndUserStatsDetails) {
		return syncStats.toMap(skipNonEndUserStatsDetails);
	}
}
