/*
 * Copies a script-side job table into plain Java fields once, when the job is built, so later
 * reads need no script objects. Any field the table lacks keeps its default: "" for text and 0 for
 * the timeout.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Map;

/**
 * One blob job as the script side prepares it: url, blob id, image column, headers, request
 * parameters, request state and network timeout. A job in the download state is a download.
 */
public class Job {
	private String blobid = "";
	private String url = "";
	private String reqState = "";
	private String imageColumnName = "";
	/**
	 * Stays 0 when the table's timeout is not a number.
	 */
	private int networkTimeout;
	private Map<String, String> headers = new HashMap<String, String>();
	private Map<String, Object> payload = new HashMap<String, Object>();

	public Job() {
	}

	Job(LuaTable job) {
		blobid = text(job.getTable(OnDemandUtilityConstants.JOB_BLOBID));
		url = text(job.getTable(OnDemandUtilityConstants.JOB_URL));
		reqState = text(job.getTable(OnDemandUtilityConstants.REQUEST_STATE));
		imageColumnName = text(job.getTable(OnDemandUtilityConstants.JOB_BLOBNAME));
		Object timeout = job.getTable(OnDemandUtilityConstants.NETWORK_TIMEOUT);
		if (timeout instanceof Number) {
			networkTimeout = ((Number) timeout).intValue();
		}
		Object headerTable = job.getTable(OnDemandUtilityConstants.JOB_HTTP_HEADERS);
		if (headerTable instanceof LuaTable) {
			for (Object key : ((LuaTable) headerTable).map.keySet()) {
				// Keys are converted with toString. Each value goes through text, so a table,
				// boolean or nil value becomes "".
				headers.put(key.toString(), text(((LuaTable) headerTable).map.get(key)));
			}
		}
		Object params = job.getTable(OnDemandUtilityConstants.JOB_HTTP_PARAMS);
		if (params instanceof LuaTable) {
			for (Object key : ((LuaTable) params).map.keySet()) {
				// Unlike headers, parameter values are kept as the raw script objects.
				payload.put(key.toString(), ((LuaTable) params).map.get(key));
			}
		}
	}

	/**
	 * Strings and numbers keep their text; null, tables and any other type give "". A number uses
	 * Java's toString, so a Double 3.0 gives "3.0".
	 */
	private static String text(Object value) {
		return value instanceof String || value instanceof Number ? value.toString() : "";
	}

	public String getBlobid() {
		return blobid;
	}

	public String getUrl() {
		return url;
	}

	public String getReqState() {
		return reqState;
	}

	public String getImageColumnName() {
		return imageColumnName;
	}

	public boolean getIsDownload() {
		try {
			// Compares the two as numbers, so text such as "2" and "2.0" counts as equal. An empty
			// or non-numeric state, as when the table had none, gives false.
			return Double.parseDouble(reqState) == Double.parseDouble(OnDemandUtilityConstants.DOWNLOAD_IN_PROGRESS);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public int getNetworkTimeout() {
		return networkTimeout;
	}

	public Map<String, String> getHeaders() {
		// Returns the field itself, not a copy, so a change made by a caller changes this job.
		return headers;
	}

	public Map<String, Object> getPayload() {
		return payload;
	}
}
