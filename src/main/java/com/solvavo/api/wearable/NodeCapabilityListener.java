/*
 * Watches which nodes advertise a named capability and forwards each change to a script callback.
 * After the inherited client connects, onConnected registers this object with the capability API.
 * Each onCapabilityChanged call then builds a list describing the nodes and posts it, with the
 * capability name, through the main handler. The constructor's callback receives only the codes
 * sent by inherited reportResult, such as connection failures.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

final class NodeCapabilityListener extends WearableClient implements CapabilityApi.CapabilityListener {
	private String capabilityName;
	private Function capabilityCallback;

	NodeCapabilityListener(WearableManager manager, String capabilityName, Function capabilityCallback, Function callback) {
		super(callback);
		this.capabilityName = capabilityName;
		this.capabilityCallback = capabilityCallback;
	}

	public final void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Set<Node> nodes = capabilityInfo.getNodes();
		Object nodeList;
        String name;
        if(nodes.size() > 0) {
            // One table per node holding displayName, nodeId and isNearby, added in the set's
            // iteration order.
            LuaTable nodeTable = new LuaTable(nodes.size(), 0);
            Iterator<Node> nodeIterator = nodes.iterator();

            while(true) {
                if(nodeIterator.hasNext()) {
                    Node node = nodeIterator.next();
                    LuaTable nodeInfo = new LuaTable(0, 3);
                    nodeInfo.setTable("displayName", node.getDisplayName());
                    nodeInfo.setTable("nodeId", node.getId());
                    nodeInfo.setTable("isNearby", node.isNearby());
                    nodeTable.add(nodeInfo);
                    continue;
                }

                nodeList = nodeTable;
                break;
            }
        } else {
            // An empty node set still notifies the callback, with an empty Vector in place of a
            // table.
            nodeList = new Vector();
        }

        name = capabilityInfo.getName();
        // Without a capability callback the change is dropped, although the listener stays
        // registered.
        if(this.capabilityCallback != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = this.capabilityCallback;
            Bundle data = new Bundle(4);
            data.putSerializable("key0",name);
            data.putSerializable("key1", (Serializable) nodeList);
            data.putSerializable("hideProgress",true);
            data.putSerializable("keepVKBOpen",true);
            message.setData(data);
            KonyMain.getMainHandler().sendMessage(message);
        }

	}

	@Override
	public final void onConnected(@Nullable Bundle bundle) {
		Wearable.CapabilityApi.addCapabilityListener(this.apiClient, this, this.capabilityName);
	}

	/**
	 * Overridden to do nothing, so a suspended connection neither reports an error nor
	 * disconnects, unlike the inherited behaviour.
	 */
	@Override
	public final void onConnectionSuspended(int cause) {}
}
