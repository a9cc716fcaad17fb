/*
 * Holds process-wide wearable state and starts the work behind the script API. putDataItem,
 * sendMessage2 and addCapabilityChangeListener each build a task or listener, call connect on it
 * at once and keep a reference in a lazily created collection. Capability listeners are keyed by
 * name so they can later be removed and disconnected. readPayloadBytes turns a PayloadContent into
 * a byte array, and getConnectedNodes runs a blocking node query and returns script tables.
 */
package com.solvavo.api.wearable;

import android.graphics.Bitmap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import app.segment.ArgUtils;
import app.segment.PayloadContent;

public final class WearableManager {
	/**
	 * Created on first use by putDataItem; its package visibility lets other classes in the
	 * package reach it.
	 */
	Vector dataItemTasks;	
	Vector messageTasks;
	private static WearableManager instance;
	/**
	 * Maps a capability name to its NodeCapabilityListener; a later add for the same name replaces
	 * the stored entry.
	 */
	private Hashtable capabilityListeners;
	//max payload size in bytes (100 KB)
	static int maxPayloadSize = 102400;
	
	/**
	 * Singleton instance of WearableManager class
	 */
	public static WearableManager getInstance() {
		// Lazy singleton: the first call creates the instance and later calls return that same
		// object.
		if (WearableManager.instance == null)
			WearableManager.instance = new WearableManager();
		return WearableManager.instance;
	}
	
	
	/**
	 * Returns null for null content, a null stream or a failed read. Content of type 1005 is
	 * returned as a byte array unchanged, type 1004 is a Bitmap re-encoded as PNG at quality 100,
	 * and any other type is read from its input stream.
	 */
	static byte[] readPayloadBytes(PayloadContent pContent) {
		byte[] payloadBytes = null;
		if(pContent!=null){
			int type = pContent.getContentType();
			if(type==1005){
				payloadBytes = (byte[])pContent.getContent();
			}
			else if(type==1004){
				Bitmap bitmap = (Bitmap)pContent.getContent();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				payloadBytes = outStream.toByteArray();
				ArgUtils.closeQuietly(outStream);
				
			}else{
				InputStream inStream = null;
				ByteArrayOutputStream outStream = null;
				BufferedInputStream bis = null;
				try {
					inStream = pContent.getInputStream();
					if(inStream!=null){
						bis = new BufferedInputStream(inStream);
						outStream = new ByteArrayOutputStream();
						// Copies in chunks of at most 5*1024 = 5120 bytes, so a 12,000-byte stream
						// needs at least three reads.
						byte[] bytes = new byte[5*1024];
						int readcount = -1;
						while((readcount = inStream.read(bytes, 0, bytes.length))!=-1){
							outStream.write(bytes, 0, readcount);
						}
						outStream.flush();
						payloadBytes = outStream.toByteArray();
						
					}
				} catch (IOException e) {
					// a failed read leaves the result null
				}finally{
					// Closing happens in finally so the streams are released even after an
					// IOException.
					ArgUtils.closeQuietly(bis);
					ArgUtils.closeQuietly(inStream);
					ArgUtils.closeQuietly(outStream);
				}
				
					
			}
		}
		
		
		return payloadBytes;
	}

	public final void putDataItem(String path, LuaTable payloadTable, Function statusCallback, LuaTable options){

		DataPutTask task = new DataPutTask(this, path, payloadTable, statusCallback, options);
		// connect is called before the task is stored, so each stored task has already been asked
		// to connect.
		task.connect();
		if(dataItemTasks==null){
			dataItemTasks = new Vector();
		}
		dataItemTasks.add(task);
	}
	
	public final void sendMessage2(String path, Object message, Function statusCallback, LuaTable options) {

		MessageSendTask task = new MessageSendTask(this, path, message, statusCallback, options);
		task.connect();
		if(messageTasks==null){
			messageTasks = new Vector();
		}
		messageTasks.add(task);
	}
	 public final void addCapabilityChangeListener(String capability, Function onCapabilityChanged, Function errorCallback) {
         // The listener connects before it is stored under its capability name.
         NodeCapabilityListener cListener = new NodeCapabilityListener(this, capability, onCapabilityChanged, errorCallback);
         cListener.connect();
         if(capabilityListeners == null)
        	 capabilityListeners = new Hashtable();
         capabilityListeners.put(capability, cListener);
	}
     public final void removeCapabilityChangeListener(String capability) {
         if(capabilityListeners!=null){
        	 // remove both forgets the listener and returns it, so this path disconnects it at
        	 // most once; an unknown name does nothing.
        	 NodeCapabilityListener listener = (NodeCapabilityListener)capabilityListeners.remove(capability);
        	 if(listener !=null)
        		 listener.disconnect();
         }
         
	 }
	 public static Object[] getConnectedNodes(){
		Object resultTab = null;
		GoogleApiClient gClient = null;
		gClient = new GoogleApiClient.Builder(KonyApplication.getAppContext())
		.addApi(Wearable.API).build();
		// Waits at most 500 ms; if the connection fails the caller gets an empty Vector inside the
		// array.
		ConnectionResult connResult = gClient.blockingConnect(500, TimeUnit.MILLISECONDS);
		if (!connResult.isSuccess()) {
			gClient.disconnect();
			resultTab = new Vector();
			return  new Object[] { resultTab };
		}
		NodeApi.GetConnectedNodesResult getNodesResult = null;
		getNodesResult = Wearable.NodeApi.getConnectedNodes(gClient).await();
		// The client is disconnected once the result arrives, and the node list is then read from
		// the result already received.
		gClient.disconnect();
		Node node = null;
		List<Node> nodeList = getNodesResult.getNodes();
		LuaTable temp = null;
		if (nodeList.size() > 0) {
			int size = nodeList.size();
			resultTab = new LuaTable(size, 0);
			Iterator<Node> iterator = nodeList.iterator();
			while (iterator.hasNext()) {
				node = iterator.next();
				temp = new LuaTable(0, 3);
				temp.setTable("displayName", node.getDisplayName());
				temp.setTable("nodeId", node.getId());
				temp.setTable("isNearby", node.isNearby());
				((LuaTable) resultTab).add(temp);
				
			}
		}
		
		// resultTab stays null when no node is connected and is replaced by an empty Vector, so
		// the returned array always holds one element.
		if(resultTab != null)
			return  new Object[] { resultTab };
		else
		    return  new Object[] { new Vector() };
	}
	 
}
