package com.solvavo.api.wearable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.wellato.stubs.wear.WearNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.segment.PayloadContent;

/** The kony.wearable jobs, called as the script VM calls them, against the paired-device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WearableLibraryTest {
    private final WearableLibrary lib = new WearableLibrary();

    /** A script callback that keeps the arguments of each call. */
    private static class Recorder extends Function {
        /**
         * A blocking queue takes calls that come from any thread, and next removes them in the
         * order they arrived.
         */
        final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

        @Override
        public Object[] execute(Object[] args) {
            calls.add(args);
            return null;
        }

        /** The next call, running the main looper (where results are posted) until it comes. */
        Object[] next() throws InterruptedException {
            // Up to 500 rounds of idling plus a 10 ms poll, about 5 s, before the missing callback
            // fails the test.
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Object[] call = calls.poll(10, TimeUnit.MILLISECONDS);
                if (call != null) {
                    return call;
                }
            }
            throw new AssertionError("no callback");
        }
    }

    @Before
    public void setUp() {
        Robolectric.buildActivity(KonyMain.class).setup();
        WearNetwork.reset();
        WearNetwork.addNode("watch1", "Watch", true, "voice");
        // Only watch1 has the voice capability at the start, so the capability test can add it to
        // watch2 and see the count grow to 2.
        WearNetwork.addNode("watch2", "Band", false);
    }

    @After
    public void tearDown() {
        // Runs jobs 3 and 7 with no arguments, and passes nil to jobs 2 and 6, the jobs the last
        // test gives recorders to.
        lib.execute(3, null);
        lib.execute(7, null);
        lib.execute(2, new Object[] {LuaNil.nil});
        lib.execute(6, new Object[] {LuaNil.nil});
    }

    private static LuaTable table(Object... pairs) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < pairs.length; i += 2) {
            table.setTable(pairs[i], pairs[i + 1]);
        }
        return table;
    }

    @Test
    public void putDataItemIsHeldByTheNetworkAndReachesDataListeners() throws Exception {
        Recorder status = new Recorder();
        Recorder changed = new Recorder();
        lib.execute(1, new Object[] {changed, null});
        // Lets the listener registration finish before the put, so the change event is not missed.
        shadowOf(Looper.getMainLooper()).idle();
        lib.execute(0, new Object[] {"/data/x", table("t", "hi", "n", 2.0, "b", true), status});
        assertEquals(0, status.next()[0]);
        // The item is held under the local node, with each Lua value kept as its Java type:
        // string, double and boolean.
        DataMap held = DataMapItem.fromDataItem(WearNetwork.dataItem(WearNetwork.LOCAL_NODE, "/data/x")).getDataMap();
        assertEquals("hi", held.getString("t"));
        assertEquals(2.0, held.getDouble("n"), 0);
        assertEquals(true, held.getBoolean("b"));
        Object[] event = changed.next();
        assertEquals("/data/x", event[0]);
        assertEquals("hi", ((LuaTable) event[1]).getTable("t"));
        assertEquals(WearNetwork.LOCAL_NODE, event[2]);
        // Error 100 comes from a single argument. Error 101 comes from a path without a leading
        // slash, and also from a null or empty table.
        assertEquals(100, assertThrows(LuaError.class, () -> lib.execute(0, new Object[] {"/x"})).code);
        assertEquals(101, assertThrows(LuaError.class, () -> lib.execute(0, new Object[] {"data/x", null, null})).code);
        assertEquals(101, assertThrows(LuaError.class, () -> lib.execute(0, new Object[] {"/x", new LuaTable(), null})).code);
    }

    @Test
    public void sendMessageReachesOneNodeOrAllAndListenersGetIncomingOnes() throws Exception {
        Recorder status = new Recorder();
        // With a nodeId option, the message goes to watch1 only, so one status arrives.
        lib.execute(4, new Object[] {"/m", "hello", status, table("nodeId", "watch1")});
        assertEquals(0, status.next()[0]);
        // With no option, the payload goes to both nodes, so two statuses of 0 follow.
        lib.execute(4, new Object[] {"/m", new PayloadContent(1005, new byte[] {1, 2}), status});
        assertEquals(0, status.next()[0]);
        assertEquals(0, status.next()[0]);
        assertEquals("hello", new String(WearNetwork.node("watch1").inbox.get(0).getData()));
        assertArrayEquals(new byte[] {1, 2}, WearNetwork.node("watch1").inbox.get(1).getData());
        assertArrayEquals(new byte[] {1, 2}, WearNetwork.node("watch2").inbox.get(0).getData());
        lib.execute(4, new Object[] {"/m", "x", status, table("nodeId", "nowhere")});
        // An unknown nodeId gives status 10 instead of 0.
        assertEquals(10, status.next()[0]);

        Recorder incoming = new Recorder();
        lib.execute(5, new Object[] {incoming, null});
        shadowOf(Looper.getMainLooper()).idle();
        WearNetwork.sendFromNode("watch1", "/reply", "ok".getBytes());
        // An incoming message arrives as path, text and sending node id.
        assertArrayEquals(new Object[] {"/reply", "ok", "watch1"}, incoming.next());
    }

    @Test
    public void binaryMessagesReachListenersAsRawBytes() throws Exception {
        Recorder incoming = new Recorder();
        lib.execute(5, new Object[] {incoming, null});
        shadowOf(Looper.getMainLooper()).idle();
        // The first byte, 0x89, is not a valid start of UTF-8, and the listener gets a
        // kony.types.RawBytes object holding the bytes, not a string.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        WearNetwork.sendFromNode("watch1", "/img", png);
        KonyJSObject raw = (KonyJSObject) incoming.next()[1];
        assertEquals("kony.types.RawBytes", raw.type);
        assertArrayEquals(png, (byte[]) raw.arguments[0]);
    }

    @Test
    public void getConnectedNodesListsTheConnectedNodes() throws Exception {
        WearNetwork.node("watch2").connected = false;
        // Runs on a separate thread with a 5 s bound, so a call that blocks fails the test instead
        // of hanging it. Only watch1 stays connected, so one node is listed.
        Object[] result = Executors.newSingleThreadExecutor().submit(() -> lib.execute(8, null)).get(5, TimeUnit.SECONDS);
        LuaTable nodes = (LuaTable) result[0];
        assertEquals(1, nodes.size());
        LuaTable node = (LuaTable) nodes.list.get(0);
        assertEquals("Watch", node.getTable("displayName"));
        assertEquals("watch1", node.getTable("nodeId"));
        assertEquals(true, node.getTable("isNearby"));
    }

    @Test
    public void capabilityChangesAndQueriesReportTheNodesWithIt() throws Exception {
        Recorder changed = new Recorder();
        lib.execute(9, new Object[] {"voice", changed, null});
        shadowOf(Looper.getMainLooper()).idle();
        WearNetwork.setCapability("watch2", "voice", true);
        Object[] change = changed.next();
        assertEquals("voice", change[0]);
        assertEquals(2, ((LuaTable) change[1]).size());

        Recorder found = new Recorder();
        lib.execute(11, new Object[] {"voice", found});
        assertEquals(2, ((LuaTable) found.next()[0]).size());
        lib.execute(11, new Object[] {"camera", found});
        // A capability that no node has comes back as an empty java.util.Vector, not a LuaTable.
        assertEquals(0, ((java.util.Vector) found.next()[0]).size());
    }

    @Test
    public void openAppListingOpensThePlayStoreOnTheNode() throws Exception {
        Recorder status = new Recorder();
        lib.execute(12, new Object[] {"com.example.app", "watch1", status});
        assertEquals(0, status.next()[0]);
        // Job 12 opens the store page URI for the package on the given node; an unknown node gives
        // status 14.
        assertEquals("market://details?id=com.example.app", WearNetwork.node("watch1").opened.get(0).getDataString());
        lib.execute(12, new Object[] {"com.example.app", "nowhere", status});
        assertEquals(14, status.next()[0]);
    }

    @Test
    public void listenerServiceDeliversBackgroundMessagesAndItemsToTheirListeners() throws Exception {
        Recorder messages = new Recorder();
        Recorder items = new Recorder();
        lib.execute(6, new Object[] {messages});
        lib.execute(2, new Object[] {items});
        WearNetwork.sendFromNode("watch1", "/bg", "hi".getBytes());
        assertArrayEquals(new Object[] {"/bg", "hi", "watch1"}, messages.next());
        PutDataMapRequest put = PutDataMapRequest.create("/bg/item");
        put.getDataMap().putString("k", "v");
        WearNetwork.putFromNode("watch1", put.asPutDataRequest());
        Object[] item = items.next();
        assertEquals("/bg/item", item[0]);
        assertEquals("v", ((LuaTable) item[1]).getTable("k"));
        assertEquals("watch1", item[2]);
        // The background message was delivered once, with no duplicate left in the queue.
        assertNull(messages.calls.poll());
    }
}
