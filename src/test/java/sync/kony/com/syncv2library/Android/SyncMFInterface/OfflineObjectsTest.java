/*
 * Tests the data side of offline objects without running sync sessions. Setup reads a SyncServer's
 * metadata to create each object's table with _ORIGINAL and _HISTORY companions, plus the meta
 * tables. Offline create, update, get and delete are checked for validation, key and relationship
 * rules, change history, rollback and deferred upload, along with drop, reset and the database
 * upgrade of older table names. Every library call is asynchronous; call() waits on a latch while
 * running recorded service starts and idling the main looper, so callbacks can fire. setUp only
 * builds the server; tests call setup() themselves, so the upgrade tests can first shape the
 * database by hand.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService;
import com.wellato.stubs.server.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import sync.kony.com.syncv2library.Android.Database.DatabaseUpgradeManager;
import sync.kony.com.syncv2library.Android.Database.KSDatabaseAPI;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.SQLiteAndroidDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.MetadataParser.MetadataJSONParser;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;

/** Offline objects, data side: setup from the server's metadata, offline CRUD, rollback, deferred upload, drop/reset, upgrade. */
@RunWith(RobolectricTestRunner.class)
public class OfflineObjectsTest {

    /**
     * auto_generated is always false here, so callers must give the keys themselves; length is
     * what the create checks compare against, for example 20 for Customer.name.
     */
    static String field(String name, String type, int length, boolean nullable) {
        return String.format("{\"name\":\"%s\",\"length\":%d,\"datatype\":\"%s\",\"source_datatype\":\"%s\",\"auto_generated\":false,"
                + "\"nullable\":%b,\"creatable\":true,\"updatable\":true,\"action\":\"create\"}", name, length, type, type, nullable);
    }

    /**
     * Also used below as search text in replace calls that swap one object's operations for
     * another.
     */
    static final String OPERATIONS = "\"operations\":{\"get\":{},\"create\":{},\"update\":{},\"delete\":{}}";
    /** Customer 1-n Order (Order.customer_id refers to Customer.id), in the unnamed namespace. */
    static final String METADATA = "{\"timestamp\":\"t1\",\"namespaces\":[{\"name\":\"\",\"objects\":["
            + "{\"name\":\"Customer\",\"key\":[\"id\"],\"fields\":[" + field("id", "string", 10, false) + "," + field("name", "string", 20, false)
            + "," + field("age", "integer", 0, true) + "]," + OPERATIONS + ",\"relationships\":[{\"target_object\":\"Order\",\"type\":\"OneToMany\","
            + "\"relationship_fields\":[{\"source_field\":\"id\",\"target_field\":\"customer_id\"}]}]},"
            + "{\"name\":\"Order\",\"key\":[\"oid\"],\"fields\":[" + field("oid", "string", 10, false) + "," + field("customer_id", "string", 10, true)
            + "]," + OPERATIONS + ",\"relationships\":[]}]}]}";

    private Application app;
    private SyncServer server;

    /**
     * The application context is set before anything touches the database; no setup is run here.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApplicationSync.setApplicationContext(app);
        server = new SyncServer(METADATA);
    }

    @After
    public void tearDown() {
        server.stop();
        SQLiteAndroidDatabaseHelper.closeConnection();
        KSSDKObjectService.clearObjectServiceMap();
        SetupManager.getSharedInstance().reset();
    }

    /** Runs a call and waits for its callback, running the requests the network core hands to its service. */
    private Object[] call(Consumer<SyncCallback> action) throws Exception {
        // Slot 0 holds the success value and slot 1 the failure value; which one is null tells the
        // callers the outcome.
        Object[] result = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        action.accept(new SyncCallback() {
            @Override public void onSuccess(Object o) { result[0] = o; done.countDown(); }
            @Override public void onFailure(Object o) { result[1] = o; done.countDown(); }
        });
        // Waits up to 500 rounds of 20 ms. Each round runs at most one recorded service start,
        // with the round number as its start id, then idles the main looper so callbacks posted
        // there run.
        for (int i = 0; i < 500 && !done.await(20, TimeUnit.MILLISECONDS); i++) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) Robolectric.buildService(KNYHttpService.class, intent).create().startCommand(0, i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the rounds ran out before either callback.
        assertTrue("callback", done.getCount() == 0);
        return result;
    }

    /**
     * Fails, showing the failure object, when the call reported a failure; a success with a null
     * value returns null.
     */
    private Object success(Consumer<SyncCallback> action) throws Exception {
        Object[] result = call(action);
        assertNull(String.valueOf(result[1]), result[1]);
        return result[0];
    }

    /**
     * Throws a ClassCastException or NullPointerException instead of an assertion failure when the
     * call succeeded or failed with something other than OfflineObjectsException.
     */
    private int failureCode(Consumer<SyncCallback> action) throws Exception {
        return ((OfflineObjectsException) call(action)[1]).getErrorCode();
    }

    private Map<String, Map<String, String>> services() {
        Map<String, String> service = new HashMap<>();
        service.put("url", server.url());
        service.put("version", "1.0");
        service.put("metadata_url", server.url() + "/metadata");
        Map<String, Map<String, String>> services = new HashMap<>();
        services.put("os", service);
        return services;
    }

    private void setup() throws Exception {
        success(cb -> ApplicationSync.syncSetup(services(), new HashMap<>(), cb));
    }

    /**
     * Brackets quote the table name, which Order needs, and ordering by rowid returns rows in
     * insert order.
     */
    private static List<HashMap<String, Object>> rows(String table) throws Exception {
        return KSSyncDatabaseHelper.executeSelectQuery("SELECT * FROM [" + table + "] ORDER BY rowid;");
    }

    /**
     * Takes key/value pairs; each key must be a String, and a later duplicate key overwrites the
     * earlier one.
     */
    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static HashMap<String, Object> pk(String id) {
        return map("primaryKeys", map("id", id));
    }

    @Test
    public void setupCreatesObjectAndMetaTables() throws Exception {
        Object result = success(cb -> ApplicationSync.syncSetup(services(), new HashMap<>(), cb));
        assertEquals(0, ((Map) result).get("status"));
        List<String> tables = KSSyncDatabaseHelper.getAllTables();
        for (String t : new String[]{"Customer", "Customer_ORIGINAL", "Customer_HISTORY", "Order", "Order_ORIGINAL", "Order_HISTORY",
                "konysyncMETAINFO", "konysyncMETADATA", "konysyncOBJECTDELTACONTEXT", "konysyncPROPERTIES"}) {
            assertTrue(t, tables.contains(t));
        }
        // One request, the metadata fetch; the scope row is named after the "os" service and the
        // stored delta context is the metadata timestamp t1.
        assertEquals(1, server.requests);
        assertEquals("os", rows("konysyncMETAINFO").get(0).get("scopename"));
        assertEquals("t1", rows("konysyncMETADATA").get(0).get("deltaContext"));
    }

    @Test
    public void parentHierarchiesAreOrderedBeforeTheirChildren() throws Exception {
        // Order creates carry Items, and Customer creates carry Orders, the second time with their Items.
        String orderCreate = "{\"supported_objects\":{\"create\":[{\"name\":\"Item\"}]}}";
        // Two shapes: Customer creates carry Order alone, then Order with its own Item create
        // list. Dropping the first brace of orderCreate merges its supported_objects into the
        // Order entry.
        for (String carriedOrder : new String[]{"{\"name\":\"Order\"}", "{\"name\":\"Order\"," + orderCreate.substring(1)}) {
            String customerCreate = "{\"supported_objects\":{\"create\":[" + carriedOrder + "]}}";
            // The first replace matches only Customer, whose operations are followed by a
            // non-empty relationships list, and the second matches only Order, whose list is
            // empty.
            String metadata = METADATA.replace(OPERATIONS + ",\"relationships\":[{", "\"operations\":{\"create\":" + customerCreate + "},\"relationships\":[{")
                    .replace(OPERATIONS + ",\"relationships\":[]", "\"operations\":{\"create\":" + orderCreate + "},\"relationships\":[]");
            NamespaceMetadata namespace = MetadataJSONParser.parse(metadata).getNamespaceMetadataDictionary().values().iterator().next();
            // In both shapes the list holds Customer then Order, and nothing for Item.
            assertEquals(carriedOrder, Arrays.asList("Customer", "Order"), namespace.getOrderedHierarchicalObjectNameList());
        }
    }

    @Test
    public void crudWritesHistoryAndValidates() throws Exception {
        setup();
        SDKObjectSync customer = new SDKObjectSync("Customer");
        assertEquals("A", ((Map) success(cb -> customer.create(map("id", "1", "name", "A"), map(), cb))).get("name"));
        assertEquals(1, success(cb -> customer.updateByPK(map("name", "B"), pk("1"), cb)));
        List<Map> got = (List<Map>) success(cb -> customer.get(pk("1"), cb));
        assertEquals("B", got.get(0).get("name"));
        assertEquals(true, success(cb -> customer.deleteByPK(pk("1"), cb)));
        assertTrue(((List) success(cb -> customer.get(null, cb))).isEmpty());

        List<HashMap<String, Object>> history = rows("Customer_HISTORY");
        assertEquals(3, history.size());
        // Create, update and delete leave change types 0, 1 and 3 with replay sequence numbers 1,
        // 2 and 3.
        assertEquals(List.of(0, 1, 3), List.of(history.get(0).get("konysyncchangetype"), history.get(1).get("konysyncchangetype"),
                history.get(2).get("konysyncchangetype")));
        assertEquals(List.of(1, 2, 3), List.of(history.get(0).get("replaysequencenumber"), history.get(1).get("replaysequencenumber"),
                history.get(2).get("replaysequencenumber")));
        // The original table keeps "A", the row as it was before the update changed the name to
        // "B".
        assertEquals("A", rows("Customer_ORIGINAL").get(0).get("name"));

        // A create without the non-nullable name fails with 2308.
        assertEquals(2308, failureCode(cb -> customer.create(map("id", "2"), map(), cb)));
        // Both a number given for a string field and "way too long for twenty", 23 characters
        // against a length of 20, fail with 2311.
        assertEquals(2311, failureCode(cb -> customer.create(map("id", "3", "name", 5), map(), cb)));
        assertEquals(2311, failureCode(cb -> customer.create(map("id", "4", "name", "way too long for twenty"), map(), cb)));
    }

    @Test
    public void rollbackRestoresRowsBeforeLocalChanges() throws Exception {
        setup();
        // Inserted with plain SQL, so the row has no history and counts as data already present
        // before local changes.
        KSSyncDatabaseHelper.executeQuery("INSERT INTO [Customer] (id, name) VALUES ('9', 'Old');");
        SDKObjectSync customer = new SDKObjectSync("Customer");
        success(cb -> customer.updateByPK(map("name", "New"), pk("9"), cb));
        success(cb -> customer.create(map("id", "1", "name", "A"), map(), cb));
        // Rolling back with null options undoes both changes: the update returns to "Old" and the
        // created row 1 is removed, and the _ORIGINAL and _HISTORY tables end empty.
        assertEquals(true, success(cb -> customer.rollback(null, cb)));
        List<HashMap<String, Object>> main = rows("Customer");
        assertEquals(1, main.size());
        assertEquals("Old", main.get(0).get("name"));
        assertTrue(rows("Customer_ORIGINAL").isEmpty());
        assertTrue(rows("Customer_HISTORY").isEmpty());

        SDKObjectSync order = new SDKObjectSync("Order");
        success(cb -> order.create(map("oid", "o1", "customer_id", "9"), map(), cb));
        // The application-wide rollback removes the created order and leaves the plain-SQL
        // customer in place.
        assertEquals(true, success(ApplicationSync::rollback));
        assertTrue(rows("Order").isEmpty());
        assertEquals(1, rows("Customer").size());
    }

    @Test
    public void getFiltersOrdersAndProjects() throws Exception {
        setup();
        SDKObjectSync customer = new SDKObjectSync("Customer");
        for (Object[] c : new Object[][]{{"1", "Ann", 30}, {"2", "Bob", 20}, {"3", "Cid", 30}}) {
            success(cb -> customer.create(map("id", c[0], "name", c[1], "age", c[2]), map(), cb));
        }
        // Age 30 matches Ann (1) and Cid (3), name DESC puts Cid first, and projecting id leaves
        // only the id column.
        Object got = success(cb -> customer.get(map("whereCondition", map("age", 30), "orderByMap", List.of(map("name", "DESC")),
                "projectionColumns", List.of("id")), cb));
        assertEquals(List.of(map("id", "3"), map("id", "1")), got);
        // The pattern %o% matches only Bob among Ann, Bob and Cid.
        assertEquals(List.of(map("name", "Bob")), success(cb -> customer.get(map("likeCondition", map("name", "%o%"),
                "projectionColumns", List.of("name")), cb)));
    }

    @Test
    public void integersBeyond32BitsAreStoredAndReadWhole() throws Exception {
        setup();
        SDKObjectSync customer = new SDKObjectSync("Customer");
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so it must come back as the same
        // Long and not be cut to 32 bits.
        success(cb -> customer.create(map("id", "1", "name", "A", "age", 3000000000L), map(), cb));
        assertEquals(List.of(map("id", "1", "name", "A", "age", 3000000000L)), success(cb -> customer.get(pk("1"), cb)));
    }

    @Test
    public void markForUploadClearsDeferredRecords() throws Exception {
        setup();
        SDKObjectSync customer = new SDKObjectSync("Customer");
        success(cb -> customer.create(map("id", "1", "name", "A"), map("markForUpload", false), cb));
        success(cb -> customer.create(map("id", "2", "name", "B"), map(), cb));
        // Only record 1, created with markForUpload false, is listed as deferred.
        List<Map> deferred = (List<Map>) success(customer::getUploadDeferredRecordKeys);
        assertEquals(List.of(map("id", "1")), deferred);
        // A deferred record refuses a tracked update with 2314 until markForUpload clears it.
        assertEquals(2314, failureCode(cb -> customer.updateByPK(map("name", "C"), pk("1"), cb)));
        assertEquals(true, success(cb -> customer.markForUpload(pk("1"), cb)));
        assertTrue(((List) success(customer::getUploadDeferredRecordKeys)).isEmpty());
        // Marking for upload leaves the first history row as a create, type 0.
        assertEquals(0, rows("Customer_HISTORY").get(0).get("konysyncchangetype"));
        success(cb -> customer.create(map("id", "3", "name", "C"), map("markForUpload", false), cb));
        assertEquals(2314, failureCode(cb -> customer.deleteByPK(pk("3"), cb)));
        // A deferred record can be deleted only when the delete also passes markForUpload false;
        // without it the delete fails with 2314.
        assertEquals(true, success(cb -> customer.deleteByPK(map("primaryKeys", map("id", "3"), "markForUpload", false), cb)));
    }

    @Test
    public void dropRemovesTablesAndResetSetsUpAgain() throws Exception {
        setup();
        // Drop removes the object tables and empties the setup context.
        assertEquals(true, success(cb -> ApplicationSync.drop(null, cb)));
        assertFalse(KSSyncDatabaseHelper.getAllTables().contains("Customer"));
        assertTrue(SetupManager.getSharedInstance().getSetupContext().isEmpty());
        assertEquals(0, ((Map) success(cb -> ApplicationSync.reset(services(), new HashMap<>(), cb))).get("status"));
        assertTrue(KSSyncDatabaseHelper.getAllTables().contains("Order_HISTORY"));
        // Reset fetches metadata again, so the server has now seen two requests.
        assertEquals(2, server.requests);
    }

    @Test
    public void upgradeRenamesUnnamedTablesOnce() throws Exception {
        // Opens the database without setup and writes tables with the kony_unnamed. prefix,
        // together with a delta context row naming one.
        KSDatabaseAPI.initializeDatabase(null);
        KSSyncDatabaseHelper.executeQueriesAsTransaction(new ArrayList<>(List.of(
                "CREATE TABLE [kony_unnamed.Orders] (oid TEXT);",
                "CREATE TABLE [konysyncOBJECTDELTACONTEXT] (objectname TEXT PRIMARY KEY, deltacontext TEXT);",
                "INSERT INTO [konysyncOBJECTDELTACONTEXT] VALUES ('kony_unnamed.Orders', 'd1');")));
        DatabaseUpgradeManager.performUpgrade();
        List<String> tables = KSSyncDatabaseHelper.getAllTables();
        assertTrue(tables.contains("Orders"));
        assertFalse(tables.contains("kony_unnamed.Orders"));
        // The upgrade renames the table and its delta context entry to Orders, keeps d1, and adds
        // an empty filter column.
        assertEquals(map("objectname", "Orders", "filter", "", "deltacontext", "d1"), rows("konysyncOBJECTDELTACONTEXT").get(0));
        assertEquals("3", rows("konysyncPROPERTIES").get(0).get("value"));

        KSSyncDatabaseHelper.executeQuery("CREATE TABLE [kony_unnamed.Later] (a TEXT);");
        // A prefixed table created after the first upgrade keeps its name, so the upgrade does not
        // run a second time.
        DatabaseUpgradeManager.performUpgrade();
        assertTrue(KSSyncDatabaseHelper.getAllTables().contains("kony_unnamed.Later"));
    }
    @Test
    public void setupRunsAgainAfterAFailedUpgrade() throws Exception {
        KSDatabaseAPI.initializeDatabase(null);
        // A schema-version property of 'x' makes setup fail with 2010; once the row is deleted,
        // the next setup must succeed.
        KSSyncDatabaseHelper.executeQuery("CREATE TABLE [konysyncPROPERTIES] (key TEXT PRIMARY KEY, value TEXT);");
        KSSyncDatabaseHelper.executeQuery("INSERT INTO [konysyncPROPERTIES] VALUES ('dbschemaversion', 'x');");
        assertEquals(2010, failureCode(cb -> ApplicationSync.syncSetup(services(), new HashMap<>(), cb)));
        KSSyncDatabaseHelper.executeQuery("DELETE FROM [konysyncPROPERTIES];");
        setup();
    }

    @Test
    public void keysAndRelationshipsAreEnforced() throws Exception {
        setup();
        SDKObjectSync customer = new SDKObjectSync("Customer"), order = new SDKObjectSync("Order");
        // An order pointing at a customer that does not exist fails with 2302, while an order with
        // no customer_id is allowed because the field is nullable.
        assertEquals(2302, failureCode(cb -> order.create(map("oid", "o1", "customer_id", "nobody"), map(), cb)));
        success(cb -> order.create(map("oid", "o0"), map(), cb));
        success(cb -> customer.create(map("id", "1", "name", "A"), map(), cb));
        success(cb -> order.create(map("oid", "o1", "customer_id", "1"), map(), cb));
        // Deleting a customer that still has an order fails with 2302; changing its key gives
        // 2303, updating an absent key gives 2301, and an unknown column gives 2310.
        assertEquals(2302, failureCode(cb -> customer.deleteByPK(pk("1"), cb)));
        assertEquals(2303, failureCode(cb -> customer.updateByPK(map("id", "2"), pk("1"), cb)));
        assertEquals(2301, failureCode(cb -> customer.updateByPK(map("name", "B"), pk("7"), cb)));
        assertEquals(2310, failureCode(cb -> customer.create(map("id", "3", "name", "C", "nick", "c"), map(), cb)));
    }

    @Test
    public void untrackedUpdatesCollapseIntoOneHistoryRow() throws Exception {
        setup();
        SDKObjectSync customer = new SDKObjectSync("Customer");
        KSSyncDatabaseHelper.executeQuery("INSERT INTO [Customer] (id, name) VALUES ('9', 'Old');");
        for (String name : new String[]{"B", "C"}) {
            // With trackIntermediateUpdates false, the two updates of the plain-SQL row leave one
            // history row of type 80 holding the latest name.
            success(cb -> customer.updateByPK(map("name", name), map("primaryKeys", map("id", "9"), "trackIntermediateUpdates", false), cb));
        }
        List<HashMap<String, Object>> history = rows("Customer_HISTORY");
        assertEquals(1, history.size());
        assertEquals(80, history.get(0).get("konysyncchangetype"));
        assertEquals("C", history.get(0).get("name"));
    }

    @Test
    public void setupReusesStoredMetadataAndReportsErrors() throws Exception {
        // Without metadata_url the downloader's input check (2100) fails the setup, and a later one runs.
        Map<String, Map<String, String>> noMetadataUrl = services();
        noMetadataUrl.get("os").remove("metadata_url");
        assertEquals(2100, failureCode(cb -> ApplicationSync.syncSetup(noMetadataUrl, new HashMap<>(), cb)));
        // A later setup still works after the failed one; after a reset and with the server
        // stopped, setup succeeds from stored metadata without a second request.
        setup();
        SetupManager.getSharedInstance().reset();
        server.stop();
        setup();
        assertEquals(1, server.requests);

        // Drop is called with a null callback, and the test goes on without waiting for it.
        ApplicationSync.drop(null, null);
        server = new SyncServer(METADATA);
        // An HTTP 500 answer for the metadata fails setup with 2030.
        server.failNext(500, 0);
        assertEquals(2030, failureCode(cb -> ApplicationSync.syncSetup(services(), new HashMap<>(), cb)));
        CountDownLatch threadDied = new CountDownLatch(1);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Swaps in a default handler that counts down if any thread dies of an uncaught exception
        // while refused metadata is handled.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> threadDied.countDown());
        // Removing the timestamp fails setup with 2341, and a ManyToMany relationship fails it
        // with 2346.
        for (String[] bad : new String[][]{{"\"timestamp\":\"t1\",", "", "2341"}, {"OneToMany", "ManyToMany", "2346"}}) {
            server.stop();
            server = new SyncServer(METADATA.replace(bad[0], bad[1]));
            assertEquals(Integer.parseInt(bad[2]), failureCode(cb -> ApplicationSync.syncSetup(services(), new HashMap<>(), cb)));
        }
        // Nothing more is done for a service whose metadata was refused.
        boolean died = threadDied.await(500, TimeUnit.MILLISECONDS);
        // The previous handler is restored before asserting, so a failed assertion does not leave
        // the swapped one installed.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertFalse(died);
        // A non-string encryption key fails with 2475, and the string "k" fails with 2006.
        assertEquals(2475, failureCode(cb -> ApplicationSync.syncSetup(services(), map("deviceDbEncryptionKey", 7), cb)));
        assertEquals(2006, failureCode(cb -> ApplicationSync.syncSetup(services(), map("deviceDbEncryptionKey", "k"), cb)));
    }
}
