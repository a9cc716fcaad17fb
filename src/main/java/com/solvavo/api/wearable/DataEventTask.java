/*
 * Converts one changed data item into a script table and posts it, with the item's URI path and
 * host, to the manager's data callback on the main handler. Strings, doubles and booleans are
 * copied as they are, while byte arrays and assets become RawBytes objects. Assets are read
 * through a second client that is connected and disconnected within this run. The task runs on its
 * own thread because connecting that client can block for up to 500 ms.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.Serializable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

final class DataEventTask implements Runnable {
	private WearableListenerManager manager;
	private DataEvent event;

	DataEventTask(WearableListenerManager manager, DataEvent event) {
		this.manager = manager;
		this.event = event;
	}

	public final void run() {
		Object eventData = null;
		DataItem item = this.event.getDataItem();
		Bundle dataBundle = DataMapItem.fromDataItem(item).getDataMap().toBundle();
		// An empty data map leaves eventData null, so key1 of the posted message is null rather
		// than an empty table.
		if(dataBundle.keySet().size() > 0) {
			Iterator<String> keyIterator = dataBundle.keySet().iterator();

			GoogleApiClient assetClient = null;
			KonyJSObject props = null;
			// Sized with no array part and one hash slot per key. Values of any other type, such
			// as ints, longs or nested maps, are skipped, so the table can end up with fewer
			// entries.
			Object topTable = new LuaTable(0, dataBundle.keySet().size());
			boolean connected = false;

			while(keyIterator.hasNext()) {
				String key = keyIterator.next();
				Object value = dataBundle.get(key);

				if(value instanceof String) {
					((LuaTable)topTable).setTable(key, (String)value);
				} else if(value instanceof Double) {
					((LuaTable)topTable).setTable(key, ((Double)value).doubleValue());
				} else if(value instanceof Boolean) {
					((LuaTable)topTable).setTable(key, ((Boolean)value).booleanValue());
				} else {
					if(value instanceof byte[]) {
						props = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] { (byte[])value });
					} else {
						if(!(value instanceof Asset)) {
							continue;
						}

						// Asset contents are read through a separate client, connected once on first use.
						if(assetClient == null) {
							assetClient = (new GoogleApiClient.Builder(KonyApplication.getAppContext()))
									.addApi(Wearable.API).build();
							// The connect attempt is made once per run. If it fails, connected
							// stays false and every asset in this item is skipped, not retried.
							connected = assetClient.blockingConnect(500L, TimeUnit.MILLISECONDS).isSuccess();
						}

						if(!connected) {
							continue;
						}

						byte[] bytes = KonyWearableListenerService.readAsset((Asset)value, assetClient);
						// An asset that cannot be read is dropped from the table rather than
						// stored as null.
						if(bytes == null) {
							continue;
						}
						props = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] { bytes });
					}

					((LuaTable)topTable).setTable(key, props);
				}
			}

			// Only a client this run created is disconnected; items without assets never build
			// one.
			if(assetClient != null) {
				assetClient.disconnect();
			}

			eventData = topTable;
		}

		// The path goes under key0, the table or null under key1 and the URI host under key2; the
		// message carries the data callback as obj for the main handler.
		Bundle messageData = new Bundle(5);
		messageData.putSerializable("key0",item.getUri().getPath());
		messageData.putSerializable("key1",(Serializable) eventData);
		messageData.putSerializable("key2",item.getUri().getHost());
		Message dataMsg = Message.obtain();
		dataMsg.what = 1;
		dataMsg.obj = this.manager.dataCallback;
		messageData.putSerializable("hideProgress",true);
		messageData.putSerializable("keepVKBOpen",true);
		dataMsg.setData(messageData);
		KonyMain.getMainHandler().sendMessage(dataMsg);
	}
}
