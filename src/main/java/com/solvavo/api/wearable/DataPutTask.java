/*
 * Writes a script table to the wearable data layer as one data item at the given path.
 * Construction only stores the arguments. Once the inherited client connects, onConnected converts
 * each table entry into a DataMap value, applies the urgent option and starts the put.
 * DataPutCallback then reports the outcome and calls disconnect, which drops the task from the
 * owner's dataItemTasks.
 */
package com.solvavo.api.wearable;

import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Set;

import app.segment.ArgUtils;
import app.segment.PayloadContent;

final class DataPutTask extends WearableClient {
	private WearableManager owner;
	private String path;
	private LuaTable data;
	private LuaTable options;

	DataPutTask(WearableManager owner, String path, LuaTable luaTable, Function callback, LuaTable options) {
		super(callback);
		this.owner = owner;
		this.path = path;
		this.data = luaTable;
		this.options = options;
	}

	// Files and URIs become assets; raw bytes stay a byte array unless they exceed the payload limit.
	private Object toAsset(PayloadContent content) {
		// Content types 1000 and 1002 hold a File and 1003 holds a URI string; content of every
		// other type is read as bytes by the owner.
		int type = content.getContentType();
		Object obj = null;

		if(type == 1002 || type == 1000) {
			File file = (File)content.getContent();

			ParcelFileDescriptor pFd = null;
			Object asset = null;
            try {
                pFd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (FileNotFoundException e) {
                // A missing file yields null, and onConnected then leaves that key out of the
                // item.
                return asset;
            }
            asset = Asset.createFromFd(pFd);

			obj = asset;
		} else if(type == 1003) {
			Uri uri = Uri.parse((String)content.getContent());
			obj = Asset.createFromUri(uri);
		} else {
			byte[] bytes = owner.readPayloadBytes(content);

			obj = bytes;
			// The limit is strict: a byte array of exactly maxPayloadSize stays inline, while one
			// byte more makes it an asset. Null bytes are returned as null, and the key is then
			// skipped.
			if(bytes != null && bytes.length > WearableManager.maxPayloadSize) {
				obj = Asset.createFromBytes(bytes);
			}
		}

		return obj;
	}

	@Override
	public final void onConnected(@Nullable Bundle bundle) {
		PutDataMapRequest putData = PutDataMapRequest.create(this.path);
        DataMap dataMap = putData.getDataMap();
        if(this.data != null) {
            Hashtable entries = this.data.map;
            // Doubles are checked first. Any other value for which ArgUtils.unwrapValue returns
            // non-null is then stored as a boolean, and values that match none of the branches are
            // left out of the map.
            for(String key : (Set<String>) entries.keySet()) {
                Object value = entries.get(key);

                if(value instanceof Double) {
                    dataMap.putDouble(key, ((Double)value).doubleValue());
                } else {
                    Object flag = ArgUtils.unwrapValue(value);
                    if(flag != null) {
                        dataMap.putBoolean(key, ((Boolean)flag).booleanValue());
                    } else if(value instanceof String) {
                        dataMap.putString(key, (String)value);
                    } else if(value instanceof PayloadContent) {
                        value = this.toAsset((PayloadContent)value);
                        if(value instanceof Asset) {
                            dataMap.putAsset(key, (Asset)value);
                        } else if(value instanceof byte[]) {
                            dataMap.putByteArray(key, (byte[])value);
                        }
                    }
                }
            }
        }

        PutDataRequest request = putData.asPutDataRequest();
        // Only an isUrgent option that unwraps to true marks the request urgent; a missing or
        // false option keeps the default.
        if(this.options != null) {
            Object urgent = ArgUtils.unwrapValue(this.options.getTable("isUrgent"));
            if(urgent != null && ((Boolean)urgent).booleanValue()) {
                request.setUrgent();
            }
        }

        PendingResult pendingResult = Wearable.DataApi.putDataItem(this.apiClient, request);

        // The callback reports the result and disconnects, so the client stays connected until the
        // put completes.
        pendingResult.setResultCallback(new DataPutCallback(this));
	}

	@Override
	public final void disconnect() {
		super.disconnect();
		this.owner.dataItemTasks.remove(this);
	}
}
