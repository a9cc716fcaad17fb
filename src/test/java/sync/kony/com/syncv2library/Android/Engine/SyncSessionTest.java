/*
 * Runs sync sessions end to end under Robolectric against a SyncServer built from JSON metadata.
 * Each test calls setUp with its own metadata, creates local records through SDKObjectSync, then
 * starts a session through SDKObjectSync or SDKObjectServiceSync. It then checks the server's
 * recorded batch sizes, request counts and cache ids, and the callback's result map or error code.
 * Requests are issued as started Android services that Robolectric only records, so Result.await
 * must pump them through KNYHttpService while it waits, or no callback arrives. stop() tears down
 * the shared database connection, object service map and setup manager so the next test's setup
 * starts from nothing.
 */
package sync.kony.com.syncv2library.Android.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService;
import com.wellato.stubs.server.SyncServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import sync.kony.com.syncv2library.Android.Database.SQLiteAndroidDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.BinaryDownloadCallback;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectServiceSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;

/** Sync sessions of the offline-objects library against the sync server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncSessionTest {
    /**
     * Format arguments in order are name, datatype, source_datatype, auto_generated and nullable;
     * length is fixed at 50, and each field is creatable and updatable with action create.
     */
    private static final String FIELD = "{\"name\":\"%s\",\"length\":50,\"datatype\":\"%s\",\"source_datatype\":\"%s\",\"auto_generated\":%s,"
            + "\"nullable\":%s,\"creatable\":true,\"updatable\":true,\"action\":\"create\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private SyncServer server;
    /**
     * Start ids handed to each pumped service; it only grows during a test, so each startCommand
     * gets a new id.
     */
    private int startId;

    private static String metadata(boolean uploadCache) {
        return "{\"timestamp\":\"1\",\"upload_cache\":" + uploadCache + ",\"namespaces\":[{\"objects\":[{\"name\":\"Customer\",\"key\":[\"id\"],"
                + "\"relationships\":[],\"operations\":{\"get\":{},\"create\":{},\"update\":{},\"delete\":{}},\"fields\":["
                + String.format(FIELD, "id", "integer", "integer", true, false) + ","
                + String.format(FIELD, "name", "text", "text", false, true) + ","
                + String.format(FIELD, "photo", "binary", "binary", false, true) + "]},{\"name\":\"Order\",\"key\":[\"id\"],\"relationships\":[],"
                + "\"operations\":{\"get\":{},\"create\":{}},\"fields\":[" + String.format(FIELD, "id", "integer", "integer", true, false) + ","
                + String.format(FIELD, "name", "text", "text", false, true) + "]}]}]}";
    }

    private void setUp(boolean uploadCache) throws Exception {
        setUp(metadata(uploadCache));
    }

    /**
     * Registers a single service named "os", which is the name every SDKObjectServiceSync below is
     * built with. The setup's awaited result becomes the assertion message when setup fails.
     */
    private void setUp(String metadata) throws Exception {
        server = new SyncServer(metadata);
        ApplicationSync.setApplicationContext(app);
        ApplicationSync.setToken("t");
        Map<String, Map<String, String>> services = new HashMap<>();
        Map<String, String> service = new HashMap<>();
        service.put("url", server.url());
        service.put("version", "1.0");
        service.put("metadata_url", server.url() + "/metadata");
        services.put("os", service);
        Result setup = new Result();
        ApplicationSync.syncSetup(services, new HashMap<String, Object>(), setup);
        assertTrue(String.valueOf(setup.await()), setup.success);
    }

    /**
     * Runs after every test, including failed ones, so state held in static singletons does not
     * leak into the next test.
     */
    @After
    public void stop() {
        server.stop();
        SQLiteAndroidDatabaseHelper.closeConnection();
        KSSDKObjectService.clearObjectServiceMap();
        SetupManager.getSharedInstance().reset();
    }

    /** A callback that keeps its result; await() runs the started network services until it comes. */
    private class Result implements SyncCallback {
        /**
         * Both callbacks add here and only onSuccess sets the flag, so a caller reads the flag
         * after await to tell the two apart. The queue and volatile flag let whichever thread
         * delivers the callback hand its result to the test thread.
         */
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        volatile boolean success;

        @Override
        public void onSuccess(Object object) {
            success = true;
            results.add(object);
        }

        @Override
        public void onFailure(Object object) {
            results.add(object);
        }

        /**
         * Tries up to 1000 rounds of poll, pump and a 20 ms sleep, about 20 seconds plus pumping
         * time, before failing. Only the first result is returned; a later callback stays queued.
         */
        Object await() throws InterruptedException {
            for (int i = 0; i < 1000; i++) {
                Object result = results.poll();
                if (result != null) {
                    return result;
                }
                pump();
                Thread.sleep(20);
            }
            throw new AssertionError("no callback");
        }
    }

    /**
     * Runs every recorded service start through a freshly built KNYHttpService. The loop re-reads
     * the queue after each start, so requests started while one runs are also handled in the same
     * call.
     */
    private void pump() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(KNYHttpService.class, intent).create().startCommand(0, ++startId);
        }
    }

    /**
     * Creates in whichever object is passed, not only Customer, with names c0 up to c(count-1) and
     * no id. Each call starts again at c0, so a second call repeats names. Every create must
     * succeed before the next starts.
     */
    private void createCustomers(SDKObjectSync customers, int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            HashMap<String, Object> values = new HashMap<>();
            values.put("name", "c" + i);
            Result created = new Result();
            customers.create(values, new HashMap<String, Object>(), created);
            assertTrue(String.valueOf(created.await()), created.success);
        }
    }

    /**
     * Takes key/value pairs; a value made only of digits becomes an Integer, so "50" turns into 50
     * while "true" stays the string "true". An odd number of arguments throws on the last key.
     */
    private static Map<String, Object> options(String... keysAndValues) {
        Map<String, Object> options = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            options.put(keysAndValues[i], keysAndValues[i + 1].matches("\\d+") ? (Object) Integer.valueOf(keysAndValues[i + 1]) : keysAndValues[i + 1]);
        }
        return options;
    }

    /**
     * Reads every row with empty options; the cast is unchecked and only holds when the get
     * succeeded.
     */
    private List<Map<String, Object>> rows(SDKObjectSync customers) throws InterruptedException {
        Result read = new Result();
        customers.get(new HashMap<String, Object>(), read);
        return (List<Map<String, Object>>) read.await();
    }

    @Test
    public void fullSyncUploadsInBatchesAndDownloadsTheServersRecordsInBatches() throws Exception {
        setUp(false);
        SDKObjectSync customers = new SDKObjectSync("Customer");
        // The second batch's per-object queries find 50 customers and the 5 orders.
        createCustomers(customers, 100);
        createCustomers(new SDKObjectSync("Order"), 5);
        createCustomers(customers, 15);
        // Seven records with ids 1 to 7 put straight on the server, which the download should
        // bring down on top of the uploaded ones.
        for (int i = 0; i < 7; i++) {
            Map<String, Object> record = new HashMap<>();
            record.put("id", 1 + i);
            record.put("name", "server" + i);
            server.put("Customer", record);
        }
        final List<String> progress = new ArrayList<>();
        Result synced = new Result();
        new SDKObjectServiceSync("os").startSync(options("uploadBatchSize", "50", "downloadBatchSize", "50", "getSyncStats", "true"), synced,
                context -> { synchronized (progress) { progress.add(context.get("phase") + "/" + context.get("state")); } });
        Map<String, Object> result = (Map<String, Object>) synced.await();
        assertEquals(0, result.get("status"));
        // 100 + 5 + 15 = 120 created records at 50 per batch give batches of 50, 50 and 20.
        assertEquals("[50, 50, 20]", server.uploadBatchSizes.toString());
        // The 120 uploaded records plus the 7 server records make 127, which at 50 per batch gives
        // 50, 50 and 27.
        assertEquals("[50, 50, 27]", server.downloadBatchSizes.toString());
        Map<String, Object> stats = (Map<String, Object>) result.get("syncStats");
        assertEquals(120, stats.get("totalUploadedRecords"));
        assertEquals(127, stats.get("totalDownloadedRecords"));
        // Local rows now carry the keys the server made, and the server's own records came down.
        List<Map<String, Object>> rows = rows(customers);
        // 100 + 15 local customers plus the 7 server customers make 122; the orders are in another
        // table and are not read here.
        assertEquals(122, rows.size());
        for (Map<String, Object> row : rows) {
            assertTrue(row.toString(), ((Number) row.get("id")).intValue() > 0);
        }
        // Progress callbacks can still be arriving after onSuccess, so the test waits before
        // reading the list under its lock.
        Thread.sleep(200);
        synchronized (progress) {
            assertEquals("Sync/Started", progress.get(0));
            assertEquals("Sync/Ended", progress.get(progress.size() - 1));
            assertTrue(progress.toString(), progress.indexOf("Upload/Started") < progress.indexOf("Download/Started"));
            // One Upload/Started and one Download/Ended per batch round, matching the three
            // batches of each kind.
            assertEquals(3, Collections.frequency(progress, "Upload/Started"));
            assertEquals(3, Collections.frequency(progress, "Download/Ended"));
        }
        // A second session finds nothing new either way, and its progress does not reach the first
        // session's callback.
        int progressEvents = progress.size();
        Result again = new Result();
        new SDKObjectServiceSync("os").startSync(options(), again, null);
        assertEquals(0, ((Map) again.await()).get("status"));
        assertEquals(3, server.uploadBatchSizes.size());
        // The second session records no upload batch and a download of size 0 at index 3, after
        // the first session's three.
        assertEquals(0, (int) server.downloadBatchSizes.get(3));
        Thread.sleep(200);
        assertEquals(progressEvents, progress.size());
    }

    /**
     * Status stays 0 even though the server refused one record; the refusal is reported only in
     * syncErrors.
     */
    @Test
    public void uploadOnlyAndDownloadOnlyOfOneObjectReportRejectedRecords() throws Exception {
        setUp(false);
        SDKObjectSync customers = new SDKObjectSync("Customer");
        createCustomers(customers, 3);
        server.rejectWhen("name", "c1", "name taken");
        Result uploaded = new Result();
        customers.startSync(options("syncType", "UploadOnly"), uploaded, null);
        Map<String, Object> result = (Map<String, Object>) uploaded.await();
        assertEquals(0, result.get("status"));
        List<Map<String, Object>> errors = (List<Map<String, Object>>) result.get("syncErrors");
        assertEquals(1, errors.size());
        assertEquals("name taken", errors.get(0).get("errmsg"));
        assertEquals("Customer", errors.get(0).get("object"));
        // All three records went in one upload batch, including c1, which the server refused.
        // Upload-only made no download request.
        assertEquals("[3]", server.uploadBatchSizes.toString());
        assertTrue(server.downloadBatchSizes.isEmpty());

        Result downloaded = new Result();
        // The sync type is given here as "downloadOnly" and above as "UploadOnly", and both are
        // accepted. The single download batch of 2 is expected to hold only the records the server
        // kept.
        customers.startSync(options("syncType", "downloadOnly"), downloaded, null);
        assertEquals(0, ((Map) downloaded.await()).get("status"));
        assertEquals("[3]", server.uploadBatchSizes.toString());
        assertEquals("[2]", server.downloadBatchSizes.toString());
    }

    @Test
    public void laterUploadBatchWithNothingToSendEndsTheUpload() throws Exception {
        setUp(false);
        SDKObjectSync customers = new SDKObjectSync("Customer");
        createCustomers(customers, 2);
        // Created with markForUpload false, so the row is kept locally but is not sent in the
        // upload.
        Result deferred = new Result();
        customers.create(new HashMap<String, Object>(Collections.singletonMap("name", "later")),
                new HashMap<String, Object>(Collections.singletonMap("markForUpload", false)), deferred);
        deferred.await();
        // The deferred row holds the service's last sequence number, so a second batch is tried.
        Result uploaded = new Result();
        customers.startSync(options("syncType", "uploadOnly", "uploadBatchSize", "2"), uploaded, null);
        assertEquals(0, ((Map) uploaded.await()).get("status"));
        // With a batch size of 2, only the two marked rows are sent; the second batch finds
        // nothing and makes no request.
        assertEquals("[2]", server.uploadBatchSizes.toString());
    }

    @Test
    public void serviceWhoseNamespaceStartsWithAnObjectNameDownloads() throws Exception {
        // Names the namespace "CustomerData", which begins with the object name Customer, and
        // checks that a download-only session still succeeds.
        setUp(metadata(false).replace("[{\"objects\"", "[{\"name\":\"CustomerData\",\"objects\""));
        Result synced = new Result();
        new SDKObjectServiceSync("os").startSync(options("syncType", "downloadOnly"), synced, null);
        assertTrue(String.valueOf(synced.await()), synced.success);
    }

    @Test
    public void secondStartWhileRunningGets2461AndCancelGets2478() throws Exception {
        setUp(false);
        createCustomers(new SDKObjectSync("Customer"), 1);
        // Holds each server answer for 1500 ms so the first session is still running when the
        // second start arrives.
        server.delay(1500);
        SDKObjectServiceSync service = new SDKObjectServiceSync("os");
        Result first = new Result();
        service.startSync(options(), first, null);
        // Waits up to 200 rounds of 10 ms until the server has seen two requests, so the first
        // session is in flight.
        for (int i = 0; i < 200 && server.requests < 2; i++) {
            pump();
            Thread.sleep(10);
        }
        Result second = new Result();
        service.startSync(options(), second, null);
        assertEquals(2461, ((OfflineObjectsException) second.await()).getErrorCode());
        Result cancelled = new Result();
        service.cancelSync(cancelled);
        // The cancel callback's map has status true, and the running session then fails with 2478.
        assertEquals(true, ((Map) cancelled.await()).get("status"));
        assertEquals(2478, ((OfflineObjectsException) first.await()).getErrorCode());
    }

    @Test
    public void failedUploadIsCachedAndReplayedAtTheNextSession() throws Exception {
        // Turns upload_cache on, so the interrupted upload is kept and sent again by the next
        // session.
        setUp(true);
        SDKObjectSync customers = new SDKObjectSync("Customer");
        createCustomers(customers, 2);
        SDKObjectServiceSync service = interruptedUpload();
        Result replayed = new Result();
        service.startSync(options(), replayed, null);
        assertEquals(0, ((Map) replayed.await()).get("status"));
        // The cached request went again with its id, the server answered it once, and nothing is
        // left to upload.
        assertEquals(2, server.requestCacheIds.size());
        // Two requests carried the same cache id, but only one upload batch of 2 was recorded, as
        // the existing comment says.
        assertEquals(server.requestCacheIds.get(0), server.requestCacheIds.get(1));
        assertEquals("[2]", server.uploadBatchSizes.toString());
        assertNotNull(server.get("Customer", "1000"));
        for (Map<String, Object> row : rows(customers)) {
            // Every local id is expected to be at least 1000, the range of the server record found
            // above, so no row kept its pre-upload key.
            assertTrue(row.toString(), ((Number) row.get("id")).intValue() >= 1000);
        }
    }

    /** A session cancelled while the server holds its upload, so the upload stays in the cache. */
    private SDKObjectServiceSync interruptedUpload() throws Exception {
        server.delay(1000);
        SDKObjectServiceSync service = new SDKObjectServiceSync("os");
        Result interrupted = new Result();
        service.startSync(options(), interrupted, null);
        for (int i = 0; i < 200 && server.requests < 2; i++) {
            pump();
            Thread.sleep(10);
        }
        service.cancelSync(new Result());
        interrupted.await();
        // Answers go back to immediate so the next session is not slowed by the delay.
        server.delay(0);
        return service;
    }

    @Test
    public void recordRefusedInAReplayedCachedUploadComesBackInSyncErrors() throws Exception {
        setUp(true);
        createCustomers(new SDKObjectSync("Customer"), 1);
        server.rejectWhen("name", "c0", "name taken");
        SDKObjectServiceSync service = interruptedUpload();
        Result replayed = new Result();
        // Even a download-only session sends the cached upload first, and the refusal of c0 comes
        // back in its syncErrors.
        service.startSync(options("syncType", "downloadOnly"), replayed, null);
        List<Map<String, Object>> errors = (List<Map<String, Object>>) ((Map) replayed.await()).get("syncErrors");
        assertEquals("name taken", errors.get(0).get("errmsg"));
    }

    @Test
    public void cachedUploadRefusedWithAnErrorOpstatusEndsTheSessionWithThatError() throws Exception {
        setUp(true);
        createCustomers(new SDKObjectSync("Customer"), 1);
        SDKObjectServiceSync service = interruptedUpload();
        // The next answer has HTTP status 200 but carries the error opstatus, and the replayed
        // session fails with 2038.
        server.failNext(200, 500201);
        Result refused = new Result();
        service.startSync(options(), refused, null);
        assertEquals(2038, ((OfflineObjectsException) refused.await()).getErrorCode());
    }

    @Test
    public void uploadAnsweredWithAnErrorOpstatusTheNetworkAcceptsEndsTheSessionWithAnError() throws Exception {
        setUp(false);
        createCustomers(new SDKObjectSync("Customer"), 1);
        // As above, but without a cache: HTTP status 200 with an error opstatus fails the session
        // with 2906.
        server.failNext(200, 500150);
        Result refused = new Result();
        new SDKObjectServiceSync("os").startSync(options(), refused, null);
        assertEquals(2906, ((OfflineObjectsException) refused.await()).getErrorCode());
    }

    @Test
    public void getBinaryDownloadsTheFieldThenServesTheStoredPath() throws Exception {
        setUp(false);
        Map<String, Object> record = new HashMap<>();
        record.put("id", 7);
        // The server record holds the photo as a Base64 string of the UTF-8 bytes of "a photo";
        // the file written locally must hold the decoded text.
        record.put("photo", Base64.getEncoder().encodeToString("a photo".getBytes("UTF-8")));
        server.put("Customer", record);
        SDKObjectSync customers = new SDKObjectSync("Customer");
        Result synced = new Result();
        customers.startSync(options("syncType", "downloadOnly"), synced, null);
        synced.await();
        Map<String, Object> options = new HashMap<>();
        options.put("primaryKeys", Collections.singletonMap("id", 7));
        options.put("columnName", "photo");
        Binary first = new Binary();
        customers.getBinary(options, first);
        String path = first.await();
        assertEquals("a photo", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        // The second getBinary must return the same path without any new server request, so it
        // reads the stored path.
        int requests = server.requests;
        Binary second = new Binary();
        customers.getBinary(options, second);
        assertEquals(path, second.await());
        assertEquals(requests, server.requests);
    }

    /**
     * Adapts the binary download callback to Result: completion passes on the map's filePath,
     * failure passes on the exception, and the start event is ignored.
     */
    private class Binary implements BinaryDownloadCallback {
        final Result result = new Result();

        @Override
        public void onFileDownloadStarted(HashMap<String, Object> started) {
        }

        @Override
        public void onFileDownloadCompleted(HashMap<String, Object> completed) {
            result.onSuccess(completed.get("filePath"));
        }

        @Override
        public void onDownloadFailure(OfflineObjectsException exception) {
            result.onFailure(exception);
        }

        /**
         * Fails the test if the download failed, so a caller only ever gets a path string.
         */
        String await() throws InterruptedException {
            Object path = result.await();
            assertTrue(String.valueOf(path), result.success);
            return (String) path;
        }
    }
}
