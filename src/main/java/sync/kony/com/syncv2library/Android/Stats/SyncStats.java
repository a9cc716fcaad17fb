/*
 * Collects the statistics of one sync run. Upload and download batches are appended in arrival
 * order, and running record totals are updated as each batch is added. Start time and elapsed time
 * are set from outside. setNumberOfRecordsSynced sums both batch lists into a separate counter, so
 * it has to run after the last batch is added. toString renders a readable report, and toMap
 * builds a key-value form whose batch lists come from each batch's own toMap.
 */
package sync.kony.com.syncv2library.Android.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

public class SyncStats {

/**
 * Holds the short object name produced by setName; it stays null until set, and both toString and
 * toMap emit it unchanged.
 */
private String Name;
	//Upload Stats

	private final ArrayList<SyncBatch> uploadStats = new ArrayList<SyncBatch>(32);

	//Download Stats

	private final ArrayList<SyncBatch> downloadStats = new ArrayList<SyncBatch>(32);

	//Sync time Stats
	private long startTime;
	private long syncElapsedTime;

	private int numberOfRecordsSynced;

	/**
	 * Running totals updated by the add methods at insertion time, kept apart from
	 * numberOfRecordsSynced.
	 */
	private int totalRecordsDownloaded;
	private int totalRecordsUploaded;

	public void setName(String name) {
		// A null name stays null; any other value is reduced by MetadataUtils before being stored.
		Name = name != null ? MetadataUtils.objectNameFromFullyQualifiedName(name): name;
	}

	/**
	 * Returns the live list, so batches added through it do not change totalRecordsUploaded.
	 */
	public ArrayList<SyncBatch> getUploadStats() {
		return uploadStats;
	}

	public void addUploadBatchStats(SyncBatch uploadData){
		uploadStats.add(uploadData);
		// The total grows together with the list, so it equals the sum over uploadStats as long as
		// batches are added only through this method.
		totalRecordsUploaded += uploadData.getNumberOfRecords();
	}

	public ArrayList<SyncBatch> getDownloadStats() {
		return downloadStats;
	}

	public void addDownloadBatchStats(SyncBatch downloadData){
		downloadStats.add(downloadData);
		totalRecordsDownloaded += downloadData.getNumberOfRecords();
	}

	public long getSyncElapsedTime() {
		return syncElapsedTime;
	}

	//Setters
	public void setSyncElapsedTime(long syncElapsedTime) {
		this.syncElapsedTime = syncElapsedTime;
	}

	/**
	 * Each call adds the sums of both lists onto the current value without resetting it. Example:
	 * uploads of 10 and 5 and one download of 20 give 35 after the first call and 70 after a
	 * second call.
	 */
	public void setNumberOfRecordsSynced(){

		for(SyncBatch upload:uploadStats){
			numberOfRecordsSynced += upload.getNumberOfRecords();
		}

		for(SyncBatch download:downloadStats){
			numberOfRecordsSynced +=download.getNumberOfRecords();
		}
	}

	public int getTotalRecordDownloaded(){
		return totalRecordsDownloaded;
	}

	public int getTotalRecordUploaded(){
		return totalRecordsUploaded;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("");
		result.append("Name : ").append(Name).append(" \n")
		.append("Start Time :").append(startTime).append(" ms\n")
		.append("Total Sync Time : ").append(syncElapsedTime).append(" ms\n")
		.append("Total Records Synced : ").append(numberOfRecordsSynced).append(" \n")
		.append("Total Records Downloaded :").append(totalRecordsDownloaded).append('\n')
		.append("Total Records Uploaded :").append(totalRecordsUploaded).append('\n')
		.append("Upload SyncStats\n");
		// Numbering restarts at 1 for each section, so the first upload batch and the first
		// download batch are both batch 1.
		int count = 1;
		for(final SyncBatch s : uploadStats){
			result.append(" Upload Batch - ").append(count++).append(" \n");
			result.append(s.toString());
		}

		result.append("Download SyncStats\n");
		count = 1;
		for(final SyncBatch s : downloadStats){
			result.append(" Download Batch - ").append(count++).append(" \n");
			result.append(s.toString());
		}

		return result.toString();
	}

	/**
	 * The flag is passed unchanged to every batch's toMap; this method itself always puts the same
	 * six scalar entries plus the two batch lists.
	 */
	public Map<String,Object> toMap(boolean skipNonEndUserStatsDetails){
		final HashMap<String,Object> result = new HashMap<String,Object>(32);
		result.put("name",Name);
		result.put("startTime",startTime);
		result.put("syncElapsedTime",syncElapsedTime);
		result.put("numberOfRecordsSynced", numberOfRecordsSynced);
		result.put("totalUploadedRecords",totalRecordsUploaded);
		result.put("totalDownloadedRecords",totalRecordsDownloaded);

		{
			final ArrayList<Map<String,Object>> uploadstats = new ArrayList<Map<String,Object>>(32);
			for(final SyncBatch s : uploadStats){
				uploadstats.add(s.toMap(skipNonEndUserStatsDetails));
			}
			result.put("uploadStats",uploadstats);
		}
		{
			final ArrayList<Map<String,Object>> downloadstats = new ArrayList<Map<String,Object>>(32);
			for(final SyncBatch s : downloadStats){
				downloadstats.add(s.toMap(skipNonEndUserStatsDetails));
			}
			result.put("downloadStats",downloadstats);
		}
		return result;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
