/*
 * Holds one batch's number, record count and step timings, filled through setters as the batch
 * proceeds. It renders them either as a map for callers or as indented text.
 */
package sync.kony.com.syncv2library.Android.Stats;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of one upload or download batch: its number, its record count and the time spent in
 * each step (milliseconds).
 */
public class SyncBatch {
	/**
	 * Fields that are never set stay 0, so a batch that stops before a step reports 0 for it.
	 */
	private int batchNumber;
	private int numberOfRecords;
	/**
	 * Each timing is a duration in milliseconds, as the text form labels it, not a timestamp.
	 */
	private long requestCreationTime;
	private long networkDurationTime;
	private long responseParsingTime;
	private long dataPersistenceTime;
	private long sdkObjectCreationTime;

	public int getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(int batchNumber) {
		this.batchNumber = batchNumber;
	}

	public int getNumberOfRecords() {
		return numberOfRecords;
	}

	public void setNumberOfRecords(int numberOfRecords) {
		this.numberOfRecords = numberOfRecords;
	}

	public void setRequestCreationTime(long requestCreationTime) {
		this.requestCreationTime = requestCreationTime;
	}

	public void setNetworkDurationTime(long networkDurationTime) {
		this.networkDurationTime = networkDurationTime;
	}

	public void setResponseParsingTime(long responseParsingTime) {
		this.responseParsingTime = responseParsingTime;
	}

	public void setDataPersistenceTime(long dataPersistenceTime) {
		this.dataPersistenceTime = dataPersistenceTime;
	}

	public void setSdkObjectCreationTime(long sdkObjectCreationTime) {
		this.sdkObjectCreationTime = sdkObjectCreationTime;
	}

	/**
	 * The batch number and record count are always given; the timings only when details are not
	 * skipped.
	 */
	public Map<String, Object> toMap(boolean skipNonEndUserStatsDetails) {
		// A new map is built on each call, with values boxed as Integer and Long. For example,
		// batch 2 with 50 records and details skipped gives only batchNumber=2 and
		// numberOfRecords=50.
		HashMap<String, Object> result = new HashMap<String, Object>(8);
		result.put("batchNumber", batchNumber);
		result.put("numberOfRecords", numberOfRecords);
		if (!skipNonEndUserStatsDetails) {
			result.put("requestCreationTime", requestCreationTime);
			result.put("networkDurationTime", networkDurationTime);
			result.put("responseParsingTime", responseParsingTime);
			result.put("dataPersistenceTime", dataPersistenceTime);
			result.put("sdkObjectCreationTime", sdkObjectCreationTime);
		}
		return result;
	}

	@Override
	public String toString() {
		// Every field is printed whatever the skip flag says, each on a line indented by two
		// spaces, with timings suffixed by ms.
		return "  Batch Number : " + batchNumber + "\n  Number Of Records : " + numberOfRecords
				+ "\n  Request Creation Time : " + requestCreationTime + " ms\n  Network Duration Time : " + networkDurationTime
				+ " ms\n  Response Parsing Time : " + responseParsingTime + " ms\n  Data Persistence Time : " + dataPersistenceTime
				+ " ms\n  SDK Object Creation Time : " + sdkObjectCreationTime + " ms\n";
	}
}
