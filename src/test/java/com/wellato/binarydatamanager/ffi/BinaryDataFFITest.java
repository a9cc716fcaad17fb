/*
 * Robolectric tests for BinaryDataFFI, the script-facing API for tracked blob downloads recorded
 * in a sync database, direct getBinaryData downloads, and uploads, run against a FileServer that
 * serves byte ranges and records what it receives. Every operation reports through Function
 * callbacks that push Hashtables into blocking queues. Network requests start KNYHttpService
 * intents that Robolectric does not run by itself, so pumpUntil starts each queued service and
 * idles the main looper until the awaited queue fills. setUp seeds a fixed 5000-byte file, empties
 * the blobs directory, resets the manager state, and creates the person and
 * konysyncBLOBSTOREMANAGER tables that tracked downloads read and update.
 */
package com.wellato.binarydatamanager.ffi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Base64;

import com.solvavo.vm.Function;
import com.sun.net.httpserver.HttpServer;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService;
import com.wellato.stubs.server.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The script-facing binary API against the file server stand-in; network calls go through the pumped KNYHttpService. */
@RunWith(RobolectricTestRunner.class)
public class BinaryDataFFITest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tracked downloads are saved here, named by their blob id.
     */
    private final String blobs = "/data/data/" + app.getPackageName() + "/blobs/";
    private final BlockingQueue<Hashtable> ok = new LinkedBlockingQueue<>(), err = new LinkedBlockingQueue<>(),
            started = new LinkedBlockingQueue<>(), chunks = new LinkedBlockingQueue<>();
    /**
     * Random(7) fills this array in setUp, so every run uses the same bytes.
     */
    private final byte[] file = new byte[5000];
    private FileServer server;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(file);
        new File(blobs).mkdirs();
        // Removing files left by earlier tests gives the length and existence checks a fresh
        // start.
        for (File old : new File(blobs).listFiles()) old.delete();
        BinaryDataFFI.setContext(app);
        // This resets the manager's static state between tests.
        BinaryDataFFI.clearBinaryDataManagerState();
        server = new FileServer();
        db = app.openOrCreateDatabase("sync.db", 0, null);
        db.execSQL("CREATE TABLE person(id TEXT PRIMARY KEY, blobref_photo TEXT)");
        db.execSQL("CREATE TABLE konysyncBLOBSTOREMANAGER(id INTEGER PRIMARY KEY AUTOINCREMENT, tableName, columnName, state, size, localPath)");
        // Three person rows with empty blob references serve as targets for createTask.
        db.execSQL("INSERT INTO person(id) VALUES ('1'), ('2'), ('3')");
        db.setVersion(1);
    }

    @After
    public void tearDown() {
        server.stop();
        db.close();
    }

    private static Function fn(BlockingQueue<Hashtable> results) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                results.add((Hashtable) args[0]);
                return null;
            }
        };
    }

    /**
     * The unchecked cast lets one helper build tables of any value type from alternating keys and
     * values.
     */
    private static <V> Hashtable<String, V> table(Object... kv) {
        Hashtable<String, V> t = new Hashtable<>();
        for (int i = 0; i < kv.length; i += 2) t.put((String) kv[i], (V) kv[i + 1]);
        return t;
    }

    /** Runs the host's part: started network services and main-thread messages, until the condition holds. */
    private void pumpUntil(BooleanSupplier done) throws Exception {
        // The loop fails after 15 seconds and rechecks the condition every 5 ms.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each started-service intent is taken from the shadow once, so every request runs
            // exactly one service.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                // This runs the HTTP service for the intent inline on the test thread.
                Robolectric.buildService(KNYHttpService.class, i).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Hashtable await(BlockingQueue<Hashtable> results) throws Exception {
        pumpUntil(() -> !results.isEmpty());
        return results.poll();
    }

    private String createTask(String id) throws Exception {
        // The file is served at a path built from scope s, table person and the row id.
        server.files.put("/s/person/binary?type=bytes&id=" + id, file);
        // A ChunkSize of 1000 splits the 5000-byte file into five range requests.
        BinaryDataFFI.createTask("sync.db", "person", "photo", table("id", id),
                table("URL", server.getUrl() + "/", "ScopeName", "s", "ChunkSize", 1000.0), fn(ok), fn(err));
        // The new task's BlobID is the id of its manager row, which later queries use.
        return (String) await(ok).get("BlobID");
    }

    private String query(String sql) {
        return DatabaseUtils.stringForQuery(db, sql, null);
    }

    @Test
    public void trackedDownloadArrivesInChunksAndItsPathIsKept() throws Exception {
        String blobId = createTask("1");
        assertEquals("101", query("SELECT state FROM konysyncBLOBSTOREMANAGER WHERE id = " + blobId));
        BinaryDataFFI.startDownload(blobId, fn(ok), fn(err));
        String path = (String) await(ok).get("FilePath");
        assertEquals(blobs + blobId, path);
        assertArrayEquals(file, Files.readAllBytes(new File(path).toPath()));
        // Five 1000-byte ranges, from bytes=0-999 to bytes=4000-4999, are requested in order.
        assertEquals(Arrays.asList("bytes=0-999", "bytes=1000-1999", "bytes=2000-2999", "bytes=3000-3999", "bytes=4000-4999"), server.ranges);

        // Looked up by table, column and primary key, the blob resolves to the same stored path.
        BinaryDataFFI.getBinaryDataFilePath("sync.db", "person", "photo", table("id", "1"), fn(ok), fn(err));
        assertEquals(path, await(ok).get("FilePath"));
        // No person row has id 9, so creating the task fails with error code 5004.
        BinaryDataFFI.createTask("sync.db", "person", "photo", table("id", "9"), table("URL", "u"), fn(ok), fn(err));
        assertEquals(5004, ((Map) await(err).get("Error")).get("errorCode"));
    }

    @Test
    public void pauseStopsTheDownloadResumeGoesOnAndCancelRemovesIt() throws Exception {
        String blobId = createTask("1");
        File partial = new File(blobs + blobId);
        BinaryDataFFI.startDownload(blobId, fn(ok), fn(err));
        // The test waits until at least the first chunk is on disk before pausing.
        pumpUntil(() -> partial.length() >= 1000);
        BinaryDataFFI.pauseDownload(blobId, fn(started), fn(err));
        assertEquals(blobId, await(started).get("BlobID"));
        // The length is recorded, then pumping continues for 300 ms to show that no more bytes are
        // written while paused.
        long kept = partial.length(), until = System.currentTimeMillis() + 300;
        pumpUntil(() -> System.currentTimeMillis() > until);
        assertEquals(kept, partial.length());
        assertTrue(kept < file.length);
        BinaryDataFFI.resumeDownload(blobId, fn(ok), fn(err));
        assertArrayEquals(file, Files.readAllBytes(new File((String) await(ok).get("FilePath")).toPath()));
        // Resume continues from the kept length, so the first range is requested only once.
        assertEquals(1, Collections.frequency(server.ranges, "bytes=0-999"));

        String second = createTask("2");
        BinaryDataFFI.startDownload(second, fn(ok), fn(err));
        pumpUntil(() -> new File(blobs + second).length() >= 1000);
        BinaryDataFFI.cancelDownload(second, fn(started), fn(err));
        assertEquals(second, await(started).get("BlobID"));
        // After cancel, the person row's reference reads back as NULL, the manager row is gone and
        // the partial file is removed.
        assertEquals("NULL", query("SELECT blobref_photo FROM person WHERE id = '2'"));
        assertEquals("0", query("SELECT count(*) FROM konysyncBLOBSTOREMANAGER WHERE id = " + second));
        assertFalse(new File(blobs + second).exists());

        // A task that was never started is cancelled at once.
        String third = createTask("3");
        // Cancelling a task that was never started still reports through the start callback and
        // deletes its row.
        BinaryDataFFI.cancelDownload(third, fn(started), fn(err));
        assertEquals(third, await(started).get("BlobID"));
        assertEquals("0", query("SELECT count(*) FROM konysyncBLOBSTOREMANAGER WHERE id = " + third));
    }

    @Test
    public void deleteMarksTheRecordForDelete() throws Exception {
        // A completed blob is seeded by hand: the file, manager row 7 and the reference from
        // person row 3.
        File stored = new File(blobs + "7");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), file);
        db.execSQL("INSERT INTO konysyncBLOBSTOREMANAGER VALUES (7, 'person', 'photo', '50', '5000', ?)", new Object[] {stored.getPath()});
        db.execSQL("UPDATE person SET blobref_photo = '7' WHERE id = '3'");
        BinaryDataFFI.deleteBinaryObject("sync.db", "person", "photo", table("id", "3"), table("shouldDeleteBeforeSyncSession", true), fn(ok), fn(err));
        // The result gives the blob id and reports that the file was deleted and the record was
        // marked.
        assertEquals(table("BlobID", "7", "IsFileDeleted", true, "IsBinaryRecordMarkedForDelete", true), await(ok));
        assertEquals("201", query("SELECT state FROM konysyncBLOBSTOREMANAGER WHERE id = 7"));
        assertFalse(stored.exists());
    }

    private void getBinaryData(String fileId, boolean streaming, Hashtable<String, Object> downloadParams) {
        BinaryDataFFI.getBinaryData(table("fileId", fileId), streaming, downloadParams, fn(started), fn(chunks), fn(ok), fn(err), new Hashtable<>());
    }

    @Test
    public void getBinaryDataReportsStartChunksAndTheFileOrItsFailure() throws Exception {
        server.files.put("/files/a", file);
        // $fileId in the endpoint is replaced by the given fileId, so "a" fetches /files/a; a
        // ChunkSize of 2000 gives three chunks for 5000 bytes.
        Hashtable<String, Object> params = table("endpointUrl", server.getUrl() + "/files/$fileId", "ChunkSize", 2000);
        getBinaryData("a", false, params);
        assertEquals("a", await(started).get("BlobID"));
        String path = (String) await(ok).get("FilePath");
        // Direct downloads go to a downloads directory, in a file whose name ends with the file
        // id.
        assertTrue(path.startsWith("/data/data/" + app.getPackageName() + "/downloads/") && path.endsWith("_a"));
        assertArrayEquals(file, Files.readAllBytes(new File(path).toPath()));
        List<Object> progress = new ArrayList<>();
        for (Hashtable c : chunks) progress.add(c.get("TotalBytesDownloaded") + "/" + c.get("TotalFileSize"));
        // Progress is cumulative: 2000, then 4000, then the 1000-byte tail brings it to 5000 of
        // 5000.
        assertEquals(Arrays.asList("2000/5000", "4000/5000", "5000/5000"), progress);

        chunks.clear();
        // In streaming mode each chunk carries its bytes as Base64 ChunkData, and joined in order
        // they rebuild the file.
        getBinaryData("a", true, params);
        await(ok);
        ByteArrayOutputStream streamed = new ByteArrayOutputStream();
        for (Hashtable c : chunks) streamed.write(Base64.decode((String) c.get("ChunkData"), Base64.DEFAULT));
        assertArrayEquals(file, streamed.toByteArray());

        getBinaryData("missing", false, params);
        Map error = (Map) await(err).get("Error");
        // A 404 from the server maps to error code 6002, with the status code in the error text.
        assertEquals("6002", error.get("errorCode"));
        assertTrue(error.toString().contains("status code 404"));
    }

    @Test
    public void getBinaryDataOfUnknownSizeEndsAtTheEmptyChunk() throws Exception {
        // This local server answers every range with a total size of "*", so the client never
        // learns the file length in advance.
        HttpServer star = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        star.createContext("/", x -> {
            // The start offset is taken from the Range header.
            int start = Integer.parseInt(x.getRequestHeaders().getFirst("Range").replaceAll("bytes=(\\d+)-.*", "$1"));
            byte[] part = Arrays.copyOfRange(file, Math.min(start, file.length), Math.min(start + 2000, file.length));
            x.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (start + 1999) + "/*");
            // Past the end of the file the slice is empty, and -1 sends no body; the chunks are
            // 2000, 2000 and 1000 bytes, and the empty reply that follows ends the download.
            x.sendResponseHeaders(206, part.length == 0 ? -1 : part.length);
            x.getResponseBody().write(part);
            x.close();
        });
        star.start();
        try {
            getBinaryData("u", false, table("endpointUrl", "http://127.0.0.1:" + star.getAddress().getPort() + "/$fileId", "ChunkSize", 2000));
            assertArrayEquals(file, Files.readAllBytes(new File((String) await(ok).get("FilePath")).toPath()));
        } finally {
            star.stop(0);
        }
    }

    @Test
    public void uploadSendsFileOrRawBytesInBinaryAndMultipartMode() throws Exception {
        // Each upload URL path is mapped to the transfer mode the server expects there.
        server.uploadTemplates.put("/t/binary", "binary");
        server.uploadTemplates.put("/t/multipart", "multipart");
        File source = File.createTempFile("upload", ".bin");
        Files.write(source.toPath(), file);
        Hashtable<String, Object> options = table("domain", server.getUrl());
        BinaryDataFFI.uploadBinaryData(table("URL", server.getUrl() + "/t/binary", "FilePath", source.getPath(),
                "uploadParams", table("fileName", "one.bin")), fn(started), fn(chunks), fn(ok), fn(err), options);
        // FileDetails reports the size the server received, 5000 bytes.
        assertTrue(await(ok).get("FileDetails").toString().contains("\"size\":5000"));
        assertArrayEquals(file, server.received.get("one.bin"));

        // rawBytes sends the Base64-decoded bytes in place of a file path.
        BinaryDataFFI.uploadBinaryData(table("URL", server.getUrl() + "/t/multipart", "rawBytes", Base64.encodeToString(file, Base64.DEFAULT),
                "uploadParams", table("fileName", "two.bin")), fn(started), fn(chunks), fn(ok), fn(err), options);
        await(ok);
        assertArrayEquals(file, server.received.get("two.bin"));
        // The multipart upload is also expected to carry a folderId part whose value is f.
        assertEquals("f", new String(server.received.get("folderId")));
        // Each successful upload produced one start callback.
        assertEquals(2, started.size());

        BinaryDataFFI.uploadBinaryData(table("URL", server.getUrl() + "/t/binary", "FilePath", "/no/such/file"), fn(started), fn(chunks), fn(ok), fn(err), options);
        // A missing source file fails with error code 6012.
        assertEquals("6012", ((Map) await(err).get("Error")).get("errorCode"));

        server.uploadTemplates.put("/t/ftp", "ftp");
        BinaryDataFFI.uploadBinaryData(table("URL", server.getUrl() + "/t/ftp", "FilePath", source.getPath()), fn(started), fn(chunks), fn(ok), fn(err), options);
        // A server template of ftp is refused with error code 10003.
        assertEquals("10003", ((Map) await(err).get("Error")).get("errorCode"));
    }

    @Test
    public void hmacDownloadSendsSignatureHeadersTheServerRecomputes() throws Exception {
        // The server recomputes the signature from these credentials and serves only requests
        // whose signature matches.
        server.setS3Credentials("AKID", "secret");
        server.files.put("/bucket/obj", file);
        // objectName uses $fileId, so it follows the fileId passed to getBinaryData.
        Hashtable<String, Object> auth = table("accessKeyID", "AKID", "secretAccessKey", "secret", "regionName", "us-east-1",
                "serviceName", "s3", "bucketName", "bucket", "objectName", "$fileId");
        Hashtable<String, Object> params = table("URL", server.getUrl() + "/bucket/$fileId", "Auth", "HMACDigest", "AuthParameters", auth,
                "Host", server.getUrl().substring(7), "method", "GET");
        getBinaryData("obj", false, params);
        assertArrayEquals(file, Files.readAllBytes(new File((String) await(ok).get("FilePath")).toPath()));
        // params holds auth by reference, so changing the secret here alters the next request's
        // signature, and the server answers 403.
        auth.put("secretAccessKey", "wrong");
        getBinaryData("obj", false, params);
        assertTrue(await(err).get("Error").toString().contains("status code 403"));
    }
}
