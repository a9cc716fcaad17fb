/*
 * Sends one message at a path once its client connects, either to a chosen node or to every
 * connected node. The payload is turned into bytes in onConnected. MessageSendCallback or
 * ConnectedNodesCallback then reports the result and calls disconnect, which removes the task from
 * the owner's messageTasks.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import app.segment.ArgUtils;
import app.segment.PayloadContent;

final class MessageSendTask extends WearableClient {
	/**
	 * Package-visible because ConnectedNodesCallback reads it when sending to each node.
	 */
	String path;
	private WearableManager owner;
	private Object payload;
	private LuaTable options;
	private String nodeId;

	MessageSendTask(WearableManager owner, String path, Object payload, Function callback, LuaTable options) {
		super(callback);
		this.owner = owner;
		this.path = path;
		this.payload = payload;
		this.options = options;
	}

	final ResultCallback createResultCallback() {
		return new MessageSendCallback(this);
	}

	@Override
	public final void onConnected(@Nullable Bundle bundle) {
		byte[] bytes = null;
		if(this.payload != null) {
			if(this.payload instanceof String) {
				// String payloads are encoded with the platform default charset. A null payload,
				// or a payload of any other type, is sent as a null byte array.
				bytes = ((String)this.payload).getBytes();
			} else if(this.payload instanceof PayloadContent) {
				bytes = this.owner.readPayloadBytes((PayloadContent)this.payload);
				// Oversized content is refused before any send with code 11, the same value that
				// toErrorCode gives for status 4003.
				if(bytes != null && bytes.length > WearableManager.maxPayloadSize) {
					this.reportResult(11);
					this.disconnect();
					return;
				}
			}
		}

		if(this.options != null) {
			Object nodeValue = ArgUtils.convert(this.options.getTable("nodeId"), 2);
			if(nodeValue != null) {
				this.nodeId = (String)nodeValue;
			}
		}

		// Without a target node the message goes to every connected node.
		if(this.nodeId != null) {
			PendingResult p = Wearable.MessageApi.sendMessage(this.apiClient, this.nodeId, this.path, bytes);
			p.setResultCallback(this.createResultCallback());
		} else {
			PendingResult p = Wearable.NodeApi.getConnectedNodes(this.apiClient);
			p.setResultCallback(new ConnectedNodesCallback(this, bytes));
		}
	}

	@Override
	public final void disconnect() {
		super.disconnect();
		this.owner.messageTasks.remove(this);
	}
}
