/*
 * Completes one message send for a MessageSendTask. A successful status reports 0 and any other
 * status reports its code mapped by toErrorCode. Either way the task is disconnected, which
 * removes it from the owner's messageTasks.
 */
package com.solvavo.api.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

final class MessageSendCallback implements ResultCallback {
	private MessageSendTask task;

	MessageSendCallback(MessageSendTask task) {
		this.task = task;
	}

	public final void onResult(Result result) {
        MessageApi.SendMessageResult sendMessageResult = (MessageApi.SendMessageResult)result;
        if(sendMessageResult.getStatus().isSuccess()) {
            this.task.reportResult(0);
        } else {
            this.task.reportResult(WearableClient.toErrorCode(sendMessageResult.getStatus().getStatusCode()));
        }

        this.task.disconnect();

	}
}
