/*
 * Completes a DataPutTask once the data item write finishes. A successful status reports 0 and any
 * other status reports its code mapped by toErrorCode. The task is then disconnected, which also
 * removes it from the owner's dataItemTasks.
 */
package com.solvavo.api.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

final class DataPutCallback implements ResultCallback {
	private DataPutTask task;

	DataPutCallback(DataPutTask task) {
		this.task = task;
	}

	public final void onResult(Result result) {
        DataApi.DataItemResult dataItemResult = (DataApi.DataItemResult)result;
        if(dataItemResult.getStatus().isSuccess()) {
            this.task.reportResult(0);
        } else {
            this.task.reportResult(WearableClient.toErrorCode(dataItemResult.getStatus().getStatusCode()));
        }

        this.task.disconnect();

	}
}
