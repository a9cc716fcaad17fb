/*
 * Looks up every node that advertises a given wearable capability and hands the list to a script
 * callback. run is meant for a worker thread: it connects a fresh GoogleApiClient with a 500 ms
 * limit, queries the capability, disconnects, and turns each Node into a table with displayName,
 * nodeId and isNearby. A failed connection, a failed query or an empty node set yields an empty
 * Vector instead. The result is posted to the main handler in a Message that carries the callback.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

final class CapabilityQueryTask implements Runnable {

 /**
  * May be null; the query still runs but no result is posted.
  */
 private Function callback;
 private String capability;

 CapabilityQueryTask(WearableManager manager, String capability, Function callback){
	 this.capability = capability;
	 this.callback = callback;
	
 }
 
 public void run(){
	 Object resultTab = null;
		GoogleApiClient gClient = null;
		gClient = new GoogleApiClient.Builder(KonyApplication.getAppContext())
		.addApi(Wearable.API).build();
		ConnectionResult cResult = gClient.blockingConnect(500, TimeUnit.MILLISECONDS);
		if (!cResult.isSuccess()) {
			resultTab = new Vector();
		}else{
			
			// FILTER_ALL also returns nodes that are not currently reachable, and await blocks
			// this worker thread without a timeout.
			CapabilityApi.GetCapabilityResult result = Wearable.CapabilityApi.getCapability(gClient, capability, CapabilityApi.FILTER_ALL).await();
			if(result.getStatus().isSuccess()){
				Set<Node> nodes = result.getCapability().getNodes();
				if(nodes.size()>0){
					int size = nodes.size();
					resultTab = new LuaTable(size, 0);
					Iterator<Node> iterator = nodes.iterator();
					Node node = null;
					LuaTable temp = null;
					while(iterator.hasNext()){
						node = iterator.next();
						 temp = new LuaTable(0, 3);
						temp.setTable("displayName", node.getDisplayName());
						temp.setTable("nodeId", node.getId());
						temp.setTable("isNearby", node.isNearby());
						((LuaTable) resultTab).add(temp);
					}
					
				}else
					resultTab = new Vector();
				
			}else
				resultTab = new Vector();
		}
		
		gClient.disconnect();
		
		if(callback!=null){
			Message msg = Message.obtain();				
			msg.what = 1;
			msg.obj = callback;
			Bundle data = new Bundle(3);
			// resultTab is declared Object, so it is cast to its runtime type to match a
			// putSerializable overload.
			if(resultTab instanceof LuaTable)
				data.putSerializable("key0", (LuaTable) resultTab);
			else
				data.putSerializable("key0", (Vector) resultTab);
				data.putSerializable("hideProgress", true);
				data.putSerializable("keepVKBOpen", true);
			msg.setData(data);
			KonyMain.getMainHandler().sendMessage(msg);
			
		}
		
	 
	 
 }
}
