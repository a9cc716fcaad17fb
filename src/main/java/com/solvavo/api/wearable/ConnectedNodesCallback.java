/*
 * Receives the list of currently connected nodes and sends the same message bytes to each of them,
 * using the task's client and path. Each send gets its own MessageSendCallback, so one result is
 * reported per node. With no connected nodes nothing is sent and nothing is reported.
 */
package com.solvavo.api.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.Iterator;

final class ConnectedNodesCallback implements ResultCallback {
	private MessageSendTask task;
	private byte[] bytes;

	ConnectedNodesCallback(MessageSendTask task, byte[] bytes) {
		this.task = task;
		this.bytes = bytes;
	}

	public final void onResult(Result result) {
		Iterator<Node> nodeIterator = ((NodeApi.GetConnectedNodesResult)result).getNodes().iterator();

		while(nodeIterator.hasNext()) {
			Node node = nodeIterator.next();
			Wearable.MessageApi.sendMessage(this.task.apiClient, node.getId(), this.task.path,
					this.bytes).setResultCallback(this.task.createResultCallback());
		}

	}
}
