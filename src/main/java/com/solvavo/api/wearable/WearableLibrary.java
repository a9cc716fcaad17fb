/*
 * Exposes wearable data, messaging, node and capability functions to scripts under one namespace.
 * execute validates the script arguments for the method chosen by index. Too few arguments raise
 * LuaError code 100, and a null, wrongly typed or malformed value raises 101. It then delegates to
 * WearableManager, WearableListenerManager, the listener service's static callbacks, a worker
 * thread or a remote intent. Only getConnectedNodes returns a value; the other methods return null
 * and report through callbacks.
 */
package com.solvavo.api.wearable;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.google.android.wearable.intent.RemoteIntent;
import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.segment.ArgUtils;
import app.segment.PayloadContent;

public final class WearableLibrary implements Library {

	/**
	 * Positions here match the case numbers in execute, so adding or reordering a name needs the
	 * same change to the switch.
	 */
	private String methodNames[] = new String[] { "putDataItem",
			"addForegroundDataItemListener", "setDataItemListener",
			"removeForegroundDataItemListener", "sendMessage",
			"addForegroundMessageListener", "setMessageListener",
			"removeForegroundMessageListener", "getConnectedNodes",
			"addCapabilityChangeListener", "removeCapabilityChangeListener",
			"getCapabilityAsync",
			"openAppListingInPlayStoreOnRemoteDevice" };

	/**
	 * LuaNil.nil and Java null are treated alike: an optional argument in either form is left
	 * null, and a missing required one raises 101. The argument-count checks count array slots, so
	 * an optional argument that falls inside the required count must still be passed, as nil if
	 * unused.
	 */
	public final Object[] execute(int index, Object[] params) {

		switch (index) {
		// putDataItem
		case 0:
			// Slots for path, payload and status callback are required; the fourth, options, is
			// read only when the array is longer.
			if (params == null || (params != null && params.length < 3))
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.putDataItem()");

			String path = null;
			LuaTable payloadTable = null;
			Function statusCallback = null;
			LuaTable options = null;

			if (params[0] != LuaNil.nil && params[0] != null) {
				// The converted value is cast to String, so a path such as "/sync" is accepted
				// while "sync" raises 101.
				Object l_path = ArgUtils.convert(params[0], 2);
				if (l_path != null) {
					if (((String) l_path).startsWith("/"))
						path = (String) l_path;
					else
						throw new LuaError(101, "Error",
								"path argument of kony.wearable.putDataItem() must start with single \"/\" (forward slash)character ");
				} else
					throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.putDataItem()");
			} else
				throw new LuaError(101, "Error", "path argument of kony.wearable.putDataItem() can't be null ");

			// The payload slot may be nil, but a table passed there must have a non-empty map
			// part, so an empty table raises 101.
			if (params[1] != LuaNil.nil && params[1] != null) {
				if (params[1] instanceof LuaTable) {
					payloadTable = (LuaTable) params[1];
					if (payloadTable.map.size() == 0)
						throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem(): Expected type is object with key:value pair's");
				} else
					throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem()");
			}

			if (params[2] != LuaNil.nil && params[2] != null) {
				if (params[2] instanceof Function)
					statusCallback = (Function) params[2];
				else
					throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.putDataItem()");
			}

			// The length guard keeps a three-argument call from reading past the array.
			if (params.length > 3 && params[3] != LuaNil.nil && params[3] != null) {
				if (params[3] instanceof LuaTable)
					options = (LuaTable) params[3];
				else
					throw new LuaError(101, "Error", "Invalid type of argument passed to options parameter of kony.wearable.putDataItem()");
			}

			// By this point the path starts with "/" and payload, callback and options are either
			// null or of the checked types.
			WearableManager.getInstance().putDataItem(path, payloadTable, statusCallback, options);
			break;
		// addForegroundDataItemListener
		case 1:
			// Both slots must exist; the receiver is required and the error callback may be nil.
			if (params == null || (params != null && params.length < 2))
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addForegroundDataItemListener ()");

			Function oDRecevier = null;
			Function failureCallback = null;

			if (params[0] != LuaNil.nil && params[0] != null) {
				if (params[0] instanceof Function)
					oDRecevier = (Function) params[0];
				else
					throw new LuaError(101, "Error", "Invalid type of argument passed to onDataItemReceiver of kony.wearable.addForegroundDataItemListener()");
			} else
				throw new LuaError(101, "Error", "onDataItemReceiver parameter of kony.wearable.addForegroundDataItemListener() can't be null ");

			if (params[1] != LuaNil.nil && params[1] != null) {
				if (params[1] instanceof Function)
					failureCallback = (Function) params[1];
				else
					throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundDataItemListener()");

			}

			// The listener is held by WearableListenerManager; case 3 removes it there without
			// arguments.
			WearableListenerManager.getInstance().setDataListener(oDRecevier, failureCallback);
			break;
		// setDataItemListener
		case 2:

			// One slot is required, but it may hold nil, which passes null to setDataCallback.
			if (params == null || (params != null && params.length <= 0))
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.setDataItemListener ()");

			Function onDataChange = null;
			if (params[0] != LuaNil.nil && params[0] != null) {
				if (params[0] instanceof Function)
					onDataChange = (Function) params[0];
				else
					throw new LuaError(101, "Error", "Invalid type of parameter passed to  kony.wearable.setDataItemListener()");
			}
			// Unlike the foreground listener of case 1, this callback is stored as static state on
			// the listener service class.
			KonyWearableListenerService.setDataCallback(onDataChange);
			break;
		// removeForegroundDataItemListener
		case 3:
			// Takes no arguments, so params is not inspected and may be null.
			WearableListenerManager.getInstance().removeDataListener();
			break;
		// sendMessage
		case 4:

			if (params == null || (params != null && params.length < 3))
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.sendMessage()");

			String msgPath = null;
			Object message = null;
			Function stsCallback = null;
			LuaTable sndMsgOpts = null;

			if (params[0] != LuaNil.nil && params[0] != null) {
				// Same path rule as putDataItem: the converted value must be a String beginning
				// with "/".
				Object l_path = ArgUtils.convert(params[0], 2);
				if (l_path != null) {
					if (((String) l_path).startsWith("/"))
						msgPath = (String) l_path;
					else
						throw new LuaError(101, "Error",
								"path argument of kony.wearable.sendMessage() must start with single \"/\" (forward slash)character ");
				} else
					throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.sendMessage()");
			} else
				throw new LuaError(101, "Error", "path parameter of kony.wearable.sendMessage() can't be null ");

			// The payload may be nil, a String or a PayloadContent; anything else, such as a
			// table, raises 101.
			if (params[1] != LuaNil.nil && params[1] != null) {
				if (params[1] instanceof String || params[1] instanceof PayloadContent)
					message = params[1];
				else
					throw new LuaError(101, "Error", "Invalid type of argument passed to payload parameter of kony.wearable.sendMessage()");
			}

			if (params[2] != LuaNil.nil && params[2] != null) {
				if (params[2] instanceof Function)
					stsCallback = (Function) params[2];
				else
					throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.sendMessage()");
			}

			if (params.length > 3 && params[3] != LuaNil.nil && params[3] != null) {
				if (params[3] instanceof LuaTable)
					sndMsgOpts = (LuaTable) params[3];
				else
					throw new LuaError(101, "Error", "Invalid type of argument passed to options parameter of kony.wearable.sendMessage()");
			}

			// The payload is passed on as an Object without conversion, together with the
			// validated path, callback and options.
			WearableManager.getInstance().sendMessage2(msgPath, message, stsCallback, sndMsgOpts);
			break;
		// addForegroundMessageListener
		case 5:

			// Both slots must exist; the message receiver is required and the error callback may
			// be nil.
			if (params == null || (params != null && params.length < 2))
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addForegroundMessageListener ()");

			Function onRecevier = null;
			Function errorCallback = null;

			if (params[0] != LuaNil.nil && params[0] != null) {
				if (params[0] instanceof Function)
					onRecevier = (Function) params[0];
				else
					throw new LuaError(101, "Error", "Invalid type of argument passed to MessageListener of kony.wearable.addForegroundMessageListener()");
			} else
				throw new LuaError(101, "Error", "MessageListener parameter of kony.wearable.addForegroundMessageListener() can't be null ");

			if (params[1] != LuaNil.nil && params[1] != null) {
				if (params[1] instanceof Function)
					errorCallback = (Function) params[1];
				else
					throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundMessageListener()");
			}

			WearableListenerManager.getInstance().setMessageListener(onRecevier, errorCallback);
			break;
		// setMessageListener
		case 6:
			// As in case 2, a nil callback is passed on as null.
			if (params == null || (params != null && params.length <= 0))
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.setMessageListener()");

			Function onMessageReceived = null;
			if (params[0] != LuaNil.nil && params[0] != null) {
				if (params[0] instanceof Function)
					onMessageReceived = (Function) params[0];
				else
					throw new LuaError(101, "Error", "Invalid type of parameter passed to  kony.wearable.setMessageListener()");
			}
			KonyWearableListenerService.setMessageCallback(onMessageReceived);
			break;
		// removeForegroundMessageListener
		case 7:
			WearableListenerManager.getInstance().removeMessageListener();
			break;
		// getConnectedNodes
		case 8:
			// Returns the one-element array from getConnectedNodes directly, after the caller has
			// blocked for the connection, which is capped at 500 ms, and for the node query.
			WearableManager wManager = WearableManager.getInstance();
			return wManager.getConnectedNodes();
		// addCapabilityChangeListener
		case 9:
			// All three slots must exist even though the error callback may be nil; unlike a path,
			// the capability name needs no leading "/".
			if (params == null || (params != null && params.length < 3))
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addCapabilityChangeListener()");
			
			String capability = null;
			Function onCapabilityChanged = null;
			Function cCErrorCallback = null;
			
			if (params[0] != LuaNil.nil && params[0] != null) {
				Object l_path = ArgUtils.convert(params[0], 2);
				if (l_path != null) {					
					capability = (String) l_path;
				} else
					throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.addCapabilityChangeListener()");
			} else
				throw new LuaError(101, "Error", "capability argument of kony.wearable.addCapabilityChangeListener() can't be null ");
			
			if (params[1] != LuaNil.nil && params[1] != null) {
				if (params[1] instanceof Function)
					onCapabilityChanged = (Function) params[1];
				else
					throw new LuaError(101, "Error", "Invalid type of argument passed to onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener()");
			} else
				throw new LuaError(101, "Error", "onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener() can't be null ");
				
			
			if (params[2] != LuaNil.nil && params[2] != null) {
				if (params[2] instanceof Function)
					cCErrorCallback = (Function) params[2];
				else
					throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addCapabilityChangeListener()");
			}
			// The manager keys the listener by capability name, and case 10 uses that name to find
			// and disconnect it.
			wManager = WearableManager.getInstance();
			wManager.addCapabilityChangeListener(capability, onCapabilityChanged, cCErrorCallback);
			break;
		// removeCapabilityChangeListener
		case 10:
			// Only the capability name is needed; the manager ignores a name it has no listener
			// for.
			if (params == null || (params != null && params.length <= 0))
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.removeCapabilityChangeListener()");
			 capability = null;
			if (params[0] != LuaNil.nil && params[0] != null) {
				Object l_path = ArgUtils.convert(params[0], 2);
				if (l_path != null) {					
					capability = (String) l_path;
				} else
					throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.removeCapabilityChangeListener()");
			} else
				throw new LuaError(101, "Error", "capability argument of kony.wearable.removeCapabilityChangeListener() can't be null ");
			wManager = WearableManager.getInstance();
			wManager.removeCapabilityChangeListener(capability);
			break;
		// getCapabilityAsync
		case 11:
           // Both the capability and the callback are required, because the result can only be
           // delivered through the callback.
           if (params == null || (params != null && params.length < 2))
				throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.wearable.getCapabilityAsync()");
			
			capability = null;
			Function capabilityCallback = null;
			
			if (params[0] != LuaNil.nil && params[0] != null) {
				Object l_path = ArgUtils.convert(params[0], 2);
				if (l_path != null) {					
					capability = (String) l_path;
				} else
					throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.getCapabilityAsync()");
			} else
				throw new LuaError(101, "Error", "capability argument of kony.wearable.getCapabilityAsync() can't be null ");
			
			if (params[1] != LuaNil.nil && params[1] != null) {
				if (params[1] instanceof Function)
					capabilityCallback = (Function) params[1];
				else
					throw new LuaError(101, "Error", "Invalid type of argument passed to capabilityCallback parameter of getCapabilityAsync()");
			} else
				throw new LuaError(101, "Error", "capabilityCallback parameter of getCapabilityAsync can't be null ");
			

			wManager = WearableManager.getInstance();
			// Each call starts its own thread, because the task makes blocking connect and await
			// calls.
			new Thread(new CapabilityQueryTask(wManager,capability,capabilityCallback)).start();
			break;
         //openAppListingInPlayStoreOnRemoteDevice
		case 12:
			 // Three slots are required; the package name and node id must be non-nil, and the
			 // status callback may be nil.
			 if (params == null || (params != null && params.length < 3))
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
				
				String appPackageName = null;
				String remoteDeviceNodeId = null;
				Function statusCallbackFunc = null;
				
				if (params[0] != LuaNil.nil && params[0] != null) {
					Object l_path = ArgUtils.convert(params[0], 2);
					if (l_path != null) {					
						appPackageName = (String) l_path;
					} else
						throw new LuaError(101, "Error", "Invalid type of argument passed to appPackageName parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
				} else
					throw new LuaError(101, "Error", "appPackageName argument of kony.wearable.openAppListingInPlayStoreOnRemoteDevice() can't be null ");
				
				if (params[1] != LuaNil.nil && params[1] != null) {
					Object l_path = ArgUtils.convert(params[1], 2);
					if (l_path != null) {					
						remoteDeviceNodeId = (String) l_path;
					} else
						throw new LuaError(101, "Error", "Invalid type of argument passed to nodeId parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
				} else
					throw new LuaError(101, "Error", "nodeId argument of kony.wearable.openAppInPlayStoreOnRemoteDevice() can't be null ");
				
				if (params[2] != LuaNil.nil && params[2] != null) {
					if (params[2] instanceof Function)
						statusCallbackFunc = (Function) params[2];
					else
						throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
				}
				
				wManager = WearableManager.getInstance();
				// Targets the store details page for appPackageName; the activity is launched on
				// the node named by remoteDeviceNodeId.
				Uri uri = Uri.parse("market://details?id=" + appPackageName);
				Intent intent =
						new Intent(Intent.ACTION_VIEW)
				                .addCategory(Intent.CATEGORY_BROWSABLE)
				                .setData(uri);
				// new Handler() binds to the calling thread's Looper, so this must run on a thread
				// that has one. The launch result arrives there and is then reposted to the main
				// handler.
				RemoteResultReceiver mRemoteResultReceiver = new RemoteResultReceiver(wManager,new Handler(),statusCallbackFunc);
				RemoteIntent.startRemoteActivity(
				        KonyApplication.getAppContext(),
				        intent,
				        mRemoteResultReceiver,
				        remoteDeviceNodeId);									
				// Like every case except getConnectedNodes, this leaves the switch and returns
				// null.
				break;
		// An unknown index does nothing and returns null.
		default:
			break;
		}
		return null;
	}

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.wearable";
	}

}
