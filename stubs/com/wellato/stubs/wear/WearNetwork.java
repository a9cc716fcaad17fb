/*
 * Stand-in for Play services' Wearable data layer and the devices paired with this phone (neither can be had
 * here). ShadowWearable makes it Wearable.DataApi, MessageApi, NodeApi and CapabilityApi; a GoogleApiClient
 * (StandInApiClient, built by ShadowGoogleApiClientBuilder) connects to it. It keeps the data items put on any
 * node, delivers a message sent to a node into that node's inbox, lists the paired nodes set with addNode and
 * their capabilities, and answers with Play services' status codes: 0, 4000 (node not connected), 4003 (data
 * or message over 100 KB), 4004 (no such node), 4005 (asset unavailable). The other side acts through
 * sendFromNode, putFromNode and setCapability: the phone's listeners and the WearableListenerService that the
 * manifest registers for the action get the event. Results and listener calls arrive on the main looper, the
 * service's calls on a worker thread.
 */
package com.wellato.stubs.wear;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.android.gms.wearable.WearableStatusCodes;
import com.solvavo.android.KonyMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public final class WearNetwork implements DataApi, MessageApi, NodeApi, CapabilityApi {
    public static final String LOCAL_NODE = "phone";
    static final WearNetwork INSTANCE = new WearNetwork();
    private static final int MAX_BYTES = 100 * 1024;
    private static final Map<String, PairedNode> nodes = new LinkedHashMap<>();
    private static final Map<Uri, Item> items = new LinkedHashMap<>();
    private static final Map<String, byte[]> assets = new HashMap<>();
    /** Listeners added through a client: {client, listener, capability or null}. */
    private static final List<Object[]> listeners = new ArrayList<>();
    private static int requestIds;

    private WearNetwork() {
    }

    /** A device paired with the phone; it holds the messages sent to it and the activities opened on it. */
    public static final class PairedNode implements Node {
        private final String id;
        private final String displayName;
        private final boolean nearby;
        public boolean connected = true;
        public final Set<String> capabilities = new LinkedHashSet<>();
        public final List<MessageEvent> inbox = Collections.synchronizedList(new ArrayList<>());
        public final List<Intent> opened = Collections.synchronizedList(new ArrayList<>());

        PairedNode(String id, String displayName, boolean nearby) {
            this.id = id;
            this.displayName = displayName;
            this.nearby = nearby;
        }

        @Override public String getId() { return id; }
        @Override public String getDisplayName() { return displayName; }
        @Override public boolean isNearby() { return nearby; }
    }

    public static synchronized PairedNode addNode(String id, String displayName, boolean nearby, String... capabilities) {
        PairedNode node = new PairedNode(id, displayName, nearby);
        Collections.addAll(node.capabilities, capabilities);
        nodes.put(id, node);
        return node;
    }

    public static synchronized PairedNode node(String id) {
        return nodes.get(id);
    }

    /** The data item at path that the given node put, or null. */
    public static synchronized DataItem dataItem(String nodeId, String path) {
        return items.get(itemUri(nodeId, path));
    }

    /** The node sends a message to the phone. */
    public static void sendFromNode(String nodeId, String path, byte[] data) {
        MessageEvent event = new Message(++requestIds, path, data, nodeId);
        for (Object[] entry : listenersOf(MessageListener.class, null)) {
            post(() -> ((MessageListener) entry[1]).onMessageReceived(event));
        }
        toService("com.google.android.gms.wearable.MESSAGE_RECEIVED", itemUri(nodeId, path), s -> s.onMessageReceived(event));
    }

    /** The node puts a data item; every node, the phone included, sees it changed. */
    public static void putFromNode(String nodeId, PutDataRequest request) {
        changed(store(nodeId, request));
    }

    /** The node gains or loses a capability; the phone's listeners for it get the nodes that now have it. */
    public static void setCapability(String nodeId, String capability, boolean present) {
        synchronized (WearNetwork.class) {
            if (present) {
                nodes.get(nodeId).capabilities.add(capability);
            } else {
                nodes.get(nodeId).capabilities.remove(capability);
            }
        }
        Capability info = capability(capability, true);
        for (Object[] entry : listenersOf(CapabilityListener.class, capability)) {
            post(() -> ((CapabilityListener) entry[1]).onCapabilityChanged(info));
        }
    }

    /** Forgets nodes, items and listeners: a new network. */
    public static synchronized void reset() {
        nodes.clear();
        items.clear();
        assets.clear();
        listeners.clear();
    }

    static synchronized void removeListeners(GoogleApiClient client) {
        listeners.removeIf(entry -> entry[0] == client);
    }

    // DataApi

    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        byte[] data = request.getData();
        if (data != null && data.length > MAX_BYTES) {
            return done(new Reply(WearableStatusCodes.DATA_ITEM_TOO_LARGE));
        }
        Item item = store(LOCAL_NODE, request);
        changed(item);
        Reply reply = new Reply(0);
        reply.item = item;
        return done(reply);
    }

    @Override
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        Reply reply;
        synchronized (WearNetwork.class) {
            byte[] bytes = assets.get(asset.getDigest());
            reply = new Reply(bytes == null ? WearableStatusCodes.ASSET_UNAVAILABLE : 0);
            reply.bytes = bytes;
        }
        return done(reply);
    }

    @Override
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, DataItemAsset asset) {
        return getFdForAsset(client, Asset.createFromRef(asset.getId()));
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        return addListener(client, listener, null);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        return removeListener(client, listener, null);
    }

    @Override
    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) { throw unsupported(); }
    @Override
    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) { throw unsupported(); }
    @Override
    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri) { throw unsupported(); }
    @Override
    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri, int filter) { throw unsupported(); }
    @Override
    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) { throw unsupported(); }
    @Override
    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri, int filter) { throw unsupported(); }
    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener, Uri uri, int filter) { throw unsupported(); }

    // MessageApi

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        PairedNode node = node(nodeId);
        int status = node == null ? WearableStatusCodes.INVALID_TARGET_NODE
                : !node.connected ? WearableStatusCodes.TARGET_NODE_NOT_CONNECTED
                : data != null && data.length > MAX_BYTES ? WearableStatusCodes.DATA_ITEM_TOO_LARGE : 0;
        Reply reply = new Reply(status);
        if (status == 0) {
            reply.requestId = ++requestIds;
            node.inbox.add(new Message(reply.requestId, path, data, LOCAL_NODE));
        }
        return done(reply);
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        return addListener(client, listener, null);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        return removeListener(client, listener, null);
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener, Uri uri, int filter) { throw unsupported(); }

    // NodeApi

    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        Reply reply = new Reply(0);
        synchronized (WearNetwork.class) {
            for (PairedNode node : nodes.values()) {
                if (node.connected) {
                    reply.nodes.add(node);
                }
            }
        }
        return done(reply);
    }

    @Override
    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) { throw unsupported(); }

    // CapabilityApi

    @Override
    public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int filter) {
        return done(capability(capability, filter == CapabilityApi.FILTER_REACHABLE));
    }

    @Override
    public PendingResult<Status> addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        return addListener(client, listener, capability);
    }

    @Override
    public PendingResult<Status> removeCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        return removeListener(client, listener, capability);
    }

    @Override
    public PendingResult<GetAllCapabilitiesResult> getAllCapabilities(GoogleApiClient client, int filter) { throw unsupported(); }
    @Override
    public PendingResult<AddLocalCapabilityResult> addLocalCapability(GoogleApiClient client, String capability) { throw unsupported(); }
    @Override
    public PendingResult<RemoveLocalCapabilityResult> removeLocalCapability(GoogleApiClient client, String capability) { throw unsupported(); }
    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, CapabilityListener listener, Uri uri, int filter) { throw unsupported(); }
    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, CapabilityListener listener) { throw unsupported(); }

    // The network's own work

    private static synchronized PendingResult<Status> addListener(GoogleApiClient client, Object listener, String capability) {
        for (Object[] entry : listeners) {
            if (entry[0] == client && entry[1] == listener && java.util.Objects.equals(entry[2], capability)) {
                return done(new Status(WearableStatusCodes.DUPLICATE_LISTENER));
            }
        }
        listeners.add(new Object[] {client, listener, capability});
        return done(new Status(0));
    }

    private static synchronized PendingResult<Status> removeListener(GoogleApiClient client, Object listener, String capability) {
        boolean removed = listeners.removeIf(entry -> entry[0] == client && entry[1] == listener
                && (capability == null || capability.equals(entry[2])));
        return done(new Status(removed ? 0 : WearableStatusCodes.UNKNOWN_LISTENER));
    }

    private static synchronized List<Object[]> listenersOf(Class<?> type, String capability) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] entry : listeners) {
            if (type.isInstance(entry[1]) && (capability == null || capability.equals(entry[2]))) {
                found.add(entry);
            }
        }
        return found;
    }

    private static synchronized Capability capability(String name, boolean reachableOnly) {
        Capability info = new Capability(name);
        for (PairedNode node : nodes.values()) {
            if (node.capabilities.contains(name) && (node.connected || !reachableOnly)) {
                info.nodes.add(node);
            }
        }
        return info;
    }

    private static Uri itemUri(String nodeId, String path) {
        return new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).authority(nodeId).path(path).build();
    }

    /** Keeps the item under wear://node/path with its data and the bytes of its assets. */
    private static synchronized Item store(String nodeId, PutDataRequest request) {
        Map<String, DataItemAsset> refs = new HashMap<>();
        for (Map.Entry<String, Asset> entry : request.getAssets().entrySet()) {
            String id = "asset" + (assets.size() + 1);
            assets.put(id, read(entry.getValue()));
            refs.put(entry.getKey(), new AssetRef(id, entry.getKey()));
        }
        Item item = new Item(itemUri(nodeId, request.getUri().getPath()), request.getData(), refs);
        items.put(item.uri, item);
        return item;
    }

    /** An asset's bytes: given (createFromBytes keeps them in zza(), its only getter), or read from its fd or uri. */
    private static byte[] read(Asset asset) {
        if (asset.getFd() == null && asset.getUri() == null) {
            return asset.zza();
        }
        try (InputStream in = asset.getFd() != null ? new ParcelFileDescriptor.AutoCloseInputStream(asset.getFd())
                : KonyMain.getAppContext().getContentResolver().openInputStream(asset.getUri())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static void changed(Item item) {
        for (Object[] entry : listenersOf(DataListener.class, null)) {
            post(() -> ((DataListener) entry[1]).onDataChanged(new EventBuffer(item)));
        }
        toService("com.google.android.gms.wearable.DATA_CHANGED", item.uri, s -> s.onDataChanged(new EventBuffer(item)));
    }

    /** Hands the event, on a worker thread, to each WearableListenerService whose manifest filter takes the action and uri. */
    private static void toService(String action, Uri uri, Consumer<WearableListenerService> call) {
        Context context = KonyMain.getAppContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action, uri).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            WearableListenerService service;
            try {
                // The service is built with its no-argument constructor anew for every event and
                // never gets a context or onCreate, unlike Android, which attaches a context and
                // calls onCreate before a service receives any call.
                service = (WearableListenerService) Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            new Thread(() -> call.accept(service)).start();
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static UnsupportedOperationException unsupported() {
        // Methods that return this throw here, whereas Play services carries out those calls and
        // gives back a pending result.
        return new UnsupportedOperationException("not used by the wearable library");
    }

    private static <R extends Result> PendingResult<R> done(R result) {
        return new Done<>(result);
    }

    /** A result that is ready: await returns it, a callback gets it on the main looper. */
    private static final class Done<R extends Result> extends PendingResult<R> {
        private final R result;

        Done(R result) {
            this.result = result;
        }

        /**
         * Returns at once on any thread, unlike Play services, whose await is not allowed on the
         * UI thread.
         */
        @Override public R await() { return result; }
        @Override public R await(long time, TimeUnit unit) { return result; }
        /**
         * Canceling does nothing and isCanceled stays false, so a callback set afterwards still
         * runs; in Play services a canceled result never reaches onResult.
         */
        @Override public void cancel() { }
        @Override public boolean isCanceled() { return false; }
        @Override public void setResultCallback(ResultCallback<? super R> callback) { post(() -> callback.onResult(result)); }
        /**
         * The timeout argument is ignored; the result is already set, so no timeout status can
         * arise here.
         */
        @Override public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) { setResultCallback(callback); }
    }

    private static final class Reply implements DataItemResult, SendMessageResult, GetConnectedNodesResult, GetFdForAssetResult {
        private final Status status;
        private DataItem item;
        private int requestId;
        private final List<Node> nodes = new ArrayList<>();
        private byte[] bytes;

        Reply(int statusCode) {
            status = new Status(statusCode);
        }

        @Override public Status getStatus() { return status; }
        @Override public DataItem getDataItem() { return item; }
        @Override public int getRequestId() { return requestId; }
        @Override public List<Node> getNodes() { return nodes; }
        /**
         * Always null in this stub, so only getInputStream yields the asset's bytes; Play services
         * hands back a file descriptor for the asset on success.
         */
        @Override public ParcelFileDescriptor getFd() { return null; }
        @Override public InputStream getInputStream() { return bytes == null ? null : new ByteArrayInputStream(bytes); }
        @Override public void release() { }
    }

    private static final class Capability implements CapabilityInfo, GetCapabilityResult {
        private final String name;
        private final Set<Node> nodes = new LinkedHashSet<>();

        Capability(String name) {
            this.name = name;
        }

        @Override public String getName() { return name; }
        @Override public Set<Node> getNodes() { return nodes; }
        @Override public CapabilityInfo getCapability() { return this; }
        @Override public Status getStatus() { return new Status(0); }
    }

    private static final class Item implements DataItem {
        private final Uri uri;
        private byte[] data;
        private final Map<String, DataItemAsset> assets;

        Item(Uri uri, byte[] data, Map<String, DataItemAsset> assets) {
            this.uri = uri;
            this.data = data;
            this.assets = assets;
        }

        @Override public Uri getUri() { return uri; }
        @Override public byte[] getData() { return data; }
        @Override public DataItem setData(byte[] data) { this.data = data; return this; }
        @Override public Map<String, DataItemAsset> getAssets() { return assets; }
        /**
         * Returns the stored item itself instead of an immutable copy as Play services does, so
         * setData on a kept reference changes the item the network holds.
         */
        @Override public DataItem freeze() { return this; }
        @Override public boolean isDataValid() { return true; }
    }

    private static final class AssetRef implements DataItemAsset {
        private final String id;
        private final String key;

        AssetRef(String id, String key) {
            this.id = id;
            this.key = key;
        }

        @Override public String getId() { return id; }
        @Override public String getDataItemKey() { return key; }
        @Override public DataItemAsset freeze() { return this; }
        @Override public boolean isDataValid() { return true; }
    }

    private static final class Message implements MessageEvent {
        private final int requestId;
        private final String path;
        private final byte[] data;
        private final String sourceNodeId;

        Message(int requestId, String path, byte[] data, String sourceNodeId) {
            this.requestId = requestId;
            this.path = path;
            this.data = data;
            this.sourceNodeId = sourceNodeId;
        }

        @Override public int getRequestId() { return requestId; }
        @Override public String getPath() { return path; }
        @Override public byte[] getData() { return data; }
        @Override public String getSourceNodeId() { return sourceNodeId; }
    }

    /** One changed item (type 1, TYPE_CHANGED); the buffer's DataHolder is empty. */
    private static final class EventBuffer extends DataEventBuffer implements DataEvent {
        private final Item item;

        EventBuffer(Item item) {
            super(DataHolder.empty(0));
            this.item = item;
        }

        @Override public Iterator<DataEvent> iterator() { return Collections.<DataEvent>singletonList(this).iterator(); }
        @Override public int getCount() { return 1; }
        @Override public DataItem getDataItem() { return item; }
        @Override public int getType() { return DataEvent.TYPE_CHANGED; }
        @Override public DataEvent freeze() { return this; }
        @Override public boolean isDataValid() { return true; }
    }
}
