/*
 * Receives the outcome of a remote activity launch and forwards a status code to a script callback
 * through the main handler. onReceiveResult runs on the Handler given to the constructor.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

final class RemoteResultReceiver extends ResultReceiver {

	private Function callback;
	private WearableManager manager;
	RemoteResultReceiver(WearableManager manager,Handler handler, Function callback) {
		super(handler);
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// Maps the raw code: 0 stays 0, 1 becomes 14, and any other value, such as 2 or -1,
		// becomes 15.
		int result = resultCode==0?0:(resultCode==1?14:15);
		
		if(callback!=null){
			Message msg = Message.obtain();				
			msg.what = 1;
			msg.obj = callback;
			Bundle data = new Bundle(3);
		
			data.putSerializable("key0", result);
			data.putSerializable("hideProgress", true);
			data.putSerializable("keepVKBOpen", true);
			msg.setData(data);
			KonyMain.getMainHandler().sendMessage(msg);
			
		}
		
	}

}
