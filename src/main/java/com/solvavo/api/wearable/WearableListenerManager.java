/*
 * Keeps one shared client that delivers incoming data item changes and messages to script
 * callbacks. Setting a listener stores its callbacks and registers with the data or message API at
 * once if the client is connected; otherwise onConnected registers it later. onStop unregisters
 * both listeners and disconnects, and onStart reconnects so that onConnected registers them again.
 * The two listening flags stop either API from being registered twice, and the setters, removers
 * and onConnected all synchronize on the instance. Once both callbacks are cleared, the instance
 * stops following the activity lifecycle, disconnects and clears the shared reference, so the next
 * getInstance builds a fresh one.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Iterator;
import java.util.List;

final class WearableListenerManager extends WearableClient implements DataApi.DataListener, MessageApi.MessageListener {
	/**
	 * Created lazily by getInstance and set back to null when the last listener is removed.
	 */
	private static WearableListenerManager instance;
	/**
	 * Package-visible because DataEventTask reads it when posting each converted event.
	 */
	Function dataCallback;
	private Function dataStatusCallback;
	private Function messageCallback;
	private Function messageStatusCallback;
	private boolean dataListening = false;
	private boolean messageListening = false;

	WearableListenerManager() {
		super(null);
		KonyMain.addActivityLifeCycleListener(this);
		// The client is connected here only when appState is 1; otherwise it waits for onStart.
		if(KonyMain.appState == 1) {
			this.apiClient.connect();
		}

	}

	public static WearableListenerManager getInstance() {
		if(instance == null) {
			instance = new WearableListenerManager();
		}

		return instance;
	}

	public final synchronized void setDataListener(Function dataCallback, Function dataStatusCallback) {
		this.dataCallback = dataCallback;
		this.dataStatusCallback = dataStatusCallback;
		// When the client is not yet connected, only the callbacks are stored, and onConnected
		// registers the listener later.
		if(KonyMain.appState == 1 && this.apiClient != null && this.apiClient.isConnected() && !this.dataListening) {
			Wearable.DataApi.addListener(this.apiClient, this);
			this.dataListening = true;
		}

	}

	public final synchronized void setMessageListener(Function messageCallback, Function messageStatusCallback) {
		this.messageCallback = messageCallback;
		this.messageStatusCallback = messageStatusCallback;
		if(KonyMain.appState == 1 && this.apiClient != null && this.apiClient.isConnected() && !this.messageListening) {
			Wearable.MessageApi.addListener(this.apiClient, this);
			this.messageListening = true;
		}

	}

	/**
	 * Sends one status code, such as a connection failure, to both the data status callback and
	 * the message status callback, whichever are set.
	 */
	@Override
	public final void reportResult(int status) {
		if(this.dataStatusCallback != null) {
			Message dataMsg = Message.obtain();
			dataMsg.what = 1;
			dataMsg.obj = this.dataStatusCallback;
			Bundle statusData = new Bundle(3);
			statusData.putSerializable("key0", Integer.valueOf(status));
			statusData.putSerializable("hideProgress",true);
			statusData.putSerializable("keepVKBOpen",true);
			dataMsg.setData(statusData);
			KonyMain.getMainHandler().sendMessage(dataMsg);
		}

		if(this.messageStatusCallback != null) {
			Message dataMsg = Message.obtain();
			dataMsg.what = 1;
			dataMsg.obj = this.messageStatusCallback;
			Bundle statusData = new Bundle(3);
			statusData.putSerializable("key0", Integer.valueOf(status));
			statusData.putSerializable("hideProgress",true);
			statusData.putSerializable("keepVKBOpen",true);
			dataMsg.setData(statusData);
			KonyMain.getMainHandler().sendMessage(dataMsg);
		}

	}

	@Override
	public final synchronized void onConnected(@Nullable Bundle bundle) {
		if(this.dataCallback != null && !this.dataListening) {
			Wearable.DataApi.addListener(this.apiClient, this);
			this.dataListening = true;
		}

		if(this.messageCallback != null && !this.messageListening) {
			Wearable.MessageApi.addListener(this.apiClient, this);
			this.messageListening = true;
		}

	}

	/**
	 * Empty override: a suspension reports nothing and leaves the listeners and callbacks as they
	 * are.
	 */
	@Override
	public final void onConnectionSuspended(int cause) {}

	public final void onDataChanged(DataEventBuffer dataItems) {
		if(this.dataCallback != null) {
			// Events are frozen into copies so that the buffer can be closed here while the worker
			// threads still read them.
			List<DataEvent> items = FreezableUtils.freezeIterable((Iterable)dataItems);
			dataItems.close();
			Iterator<DataEvent> eventIter = items.iterator();

			while(eventIter.hasNext()) {
				DataEvent event = eventIter.next();
				// Only type 1 events are converted, each on its own thread because DataEventTask
				// may block while connecting for assets; events of other types are ignored.
				if(event.getType() == 1) {
					(new Thread(new DataEventTask(this, event))).start();
				} else {
					event.getType();
				}
			}
		}

	}

	public final void onMessageReceived(MessageEvent messageEvent) {
		if(this.messageCallback != null) {
			Bundle messageData = new Bundle(5);
			messageData.putSerializable("key0", messageEvent.getPath());
			byte[] bytes = messageEvent.getData();

			// Non-empty data is decoded as default-charset text, with RawBytes used only if that
			// decoding fails with CharacterCodingException; empty or null data sends a null key1.
			if(bytes != null && bytes.length > 0) {
				try {
					messageData.putSerializable("key1", Charset.defaultCharset().newDecoder()
							.onMalformedInput(CodingErrorAction.REPORT)
							.onUnmappableCharacter(CodingErrorAction.REPORT)
							.decode(ByteBuffer.wrap(bytes)).toString());
				} catch (CharacterCodingException e) {
					messageData.putSerializable("key1", KonyJSVM.createJSObject("kony.types.RawBytes",
							new Object[]{bytes}));
				}
			} else {
				messageData.putSerializable("key1", null);
			}

			// key2 carries the sending node's id.
			messageData.putSerializable("key2", messageEvent.getSourceNodeId());
			Message messageMsg = Message.obtain();
			messageMsg.what = 1;
			messageMsg.obj = this.messageCallback;
			messageData.putSerializable("hideProgress",true);
			messageData.putSerializable("keepVKBOpen",true);
			messageMsg.setData(messageData);
			KonyMain.getMainHandler().sendMessage(messageMsg);
		}

	}

	@Override
	public final void onStart() {
		// Reconnecting leads to onConnected, which registers again any listener whose callback is
		// still set.
		if(this.apiClient != null) {
			this.apiClient.connect();
		}

	}

	@Override
	public final void onStop() {
		if(this.apiClient != null) {
			// The flags are reset so that onConnected can register again after the next start; the
			// callbacks are kept.
			if(this.dataCallback != null) {
				Wearable.DataApi.removeListener(this.apiClient, this);
				this.dataListening = false;
			}

			if(this.messageCallback != null) {
				Wearable.MessageApi.removeListener(this.apiClient, this);
				this.messageListening = false;
			}

			this.apiClient.disconnect();
		}

	}

	public final synchronized void removeDataListener() {
		// If the client is disconnected or not listening, the callbacks are kept, so the check
		// below releases the instance only when both callbacks were already cleared.
		if(this.apiClient != null && this.apiClient.isConnected() && this.dataListening) {
			Wearable.DataApi.removeListener(this.apiClient, this);
			this.dataCallback = null;
			this.dataStatusCallback = null;
			this.dataListening = false;
		}

		// Release the shared instance once no listener is left.
		if(this.dataCallback == null && this.messageCallback == null) {
			KonyMain.removeActivityLifeCycleListener(this);
			this.disconnect();
			instance = null;
		}

	}

	public final synchronized void removeMessageListener() {
		// Follows the same rules as removeDataListener: the callbacks are cleared only when the
		// client is connected and listening.
		if(this.apiClient != null && this.apiClient.isConnected() && this.messageListening) {
			Wearable.MessageApi.removeListener(this.apiClient, this);
			this.messageCallback = null;
			this.messageStatusCallback = null;
			this.messageListening = false;
		}

		if(this.messageCallback == null && this.dataCallback == null) {
			KonyMain.removeActivityLifeCycleListener(this);
			this.disconnect();
			instance = null;
		}

	}
}
