/*
 * Robolectric tests cover the blob sync worker started by DownloadUtil.binaryThreadInit and the
 * BlobStoreUtil file helpers, against a JobServer that keys records by their "id" field. Each job
 * is a LuaTable naming the server URL, a blob id and name, a request state number, and a download
 * or upload request body that holds one sync object. runJobs hands the jobs to the worker through
 * a getJobs Function that gives them out only once. The worker reports each outcome as a Hashtable
 * to a success or error Function that feeds a blocking queue, and the tests poll those queues with
 * a ten-second limit because results arrive asynchronously.
 */
package com.wellato.binary.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.wellato.stubs.server.JobServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BlobSyncJobsTest {
    private JobServer server;
    private final BlockingQueue<Hashtable> successes = new LinkedBlockingQueue<>();
    private final BlockingQueue<Hashtable> errors = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        // Records are matched on the "id" field of each sync object.
        server = new JobServer("id");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String base64(String text) {
        // NO_WRAP produces a single line with no trailing newline, so encodings can be compared as
        // plain strings.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    private static LuaTable table(Object... pairs) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < pairs.length; i += 2) {
            table.setTable(pairs[i], pairs[i + 1]);
        }
        return table;
    }

    /**
     * state is the job's requestState number; request names the params key, either downloadrequest
     * or uploadrequest, whose d.syncobjects list holds the single record.
     */
    private LuaTable job(String blobid, Object state, String request, LuaTable syncObject) {
        LuaTable syncObjects = new LuaTable();
        syncObjects.add(syncObject);
        return table("url", server.url(), "blobid", blobid, "blobname", "photo", "requestState", state,
                "params", table(request, table("d", table("syncobjects", syncObjects))));
    }

    private static Function collector(BlockingQueue<Hashtable> queue) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                queue.add((Hashtable) args[0]);
                return null;
            }
        };
    }

    /** Hands the jobs out once, as the script side does after preparing them. */
    private void runJobs(LuaTable... jobs) {
        LuaTable prepared = new LuaTable();
        for (LuaTable job : jobs) {
            prepared.add(job);
        }
        Function getJobs = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                // The first call returns every prepared job, and later calls return an empty table
                // because the shared list is cleared, so repeated polls never hand out a job
                // twice.
                LuaTable handedOut = new LuaTable();
                handedOut.list.addAll(prepared.list);
                prepared.list.clear();
                return new Object[] {handedOut};
            }
        };
        // The first argument is a bare Function that these tests do not observe.
        DownloadUtil.binaryThreadInit(new Function(), getJobs, collector(successes), collector(errors));
    }

    @Test
    public void downloadJobsSaveTheirBlobsAndReportSuccess() throws Exception {
        server.put(new JSONObject().put("id", "r1").put("photo", base64("first")));
        server.put(new JSONObject().put("id", "r2").put("photo", base64("second")));
        runJobs(job("b1", 64.0, "downloadrequest", table("id", "r1")), job("b2", 64.0, "downloadrequest", table("id", "r2")));
        // The two jobs produce two successes in no fixed order, so each result is checked by its
        // own blobid.
        for (int i = 0; i < 2; i++) {
            Hashtable result = successes.poll(10, TimeUnit.SECONDS);
            assertNotNull(result);
            String blobid = (String) result.get("blobid");
            assertEquals("200", result.get("statusCode"));
            // A download is written to the blob directory as <blobid>_temp and still holds Base64
            // text; decodeBase64File writes the binary form and returns its path.
            assertEquals(BlobStoreUtil.getDirectoryPath() + blobid + "_temp", result.get("filePath"));
            String binary = BlobStoreUtil.decodeBase64File((String) result.get("filePath"));
            assertEquals(blobid.equals("b1") ? "first" : "second", new String(Files.readAllBytes(new File(binary).toPath())));
        }
        assertTrue(errors.isEmpty());
    }

    @Test
    public void uploadJobSendsTheFileContentInPlaceOfItsPath() throws Exception {
        BlobStoreUtil.createBlobsDir();
        String path = BlobStoreUtil.saveBase64File("up1", base64("uploaded"));
        // The upload's filePath names a file on the device that holds Base64 text.
        runJobs(job("u1", 74.0, "uploadrequest", table("id", "r3", "filePath", path)));
        Hashtable result = successes.poll(10, TimeUnit.SECONDS);
        assertEquals("u1", result.get("blobid"));
        JSONObject stored = server.get("r3");
        // The server receives the file's Base64 content under the blob name photo, and the
        // filePath field is dropped.
        assertEquals(base64("uploaded"), stored.getString("photo"));
        assertFalse(stored.has("filePath"));
    }

    @Test
    public void uploadJobKeepsBackslashesInItsFields() throws Exception {
        BlobStoreUtil.createBlobsDir();
        String path = BlobStoreUtil.saveBase64File("up2", base64("uploaded"));
        runJobs(job("u2", 74.0, "uploadrequest", table("id", "r4", "filePath", path, "folder", "C:\\temp\\new")));
        assertNotNull(successes.poll(10, TimeUnit.SECONDS));
        // The server must receive the backslashes exactly as written in the job.
        assertEquals("C:\\temp\\new", server.get("r4").getString("folder"));
    }

    @Test
    public void errorRepliesAndMissingUploadFilesReachTheErrorCallback() throws Exception {
        runJobs(job("b9", 64.0, "downloadrequest", table("id", "unknown")),
                job("u9", 74.0, "uploadrequest", table("id", "r9", "filePath", "/no/such/file")));
        Hashtable first = errors.poll(10, TimeUnit.SECONDS);
        Hashtable second = errors.poll(10, TimeUnit.SECONDS);
        // The two failures may arrive in either order, so they are told apart by blobid.
        Hashtable download = "b9".equals(first.get("blobid")) ? first : second;
        Hashtable upload = download == first ? second : first;
        // For an unknown id, the server's error body is passed on as errorResponse JSON with
        // d.error set to true.
        assertTrue(new JSONObject((String) download.get("errorResponse")).getJSONObject("d").getBoolean("error"));
        // A missing upload file is reported with a "No content found" message, and nothing is
        // stored for r9.
        assertTrue(((String) upload.get("errorResponse")).contains("No content found"));
        assertTrue(successes.isEmpty());
        assertEquals(null, server.get("r9"));
    }

    @Test
    public void blobHelpersSaveDecodeRenameAndDelete() throws Exception {
        BlobStoreUtil.createBlobsDir();
        String saved = BlobStoreUtil.saveBase64File("h1", base64("bytes"));
        // saveBase64File stores the text under the blob directory using the given name and returns
        // that path.
        assertEquals(BlobStoreUtil.getDirectoryPath() + "h1", saved);
        String binary = BlobStoreUtil.decodeBase64File(saved);
        assertEquals("bytes", new String(Files.readAllBytes(new File(binary).toPath())));
        String renamed = BlobStoreUtil.getDirectoryPath() + "h2";
        assertTrue(BlobStoreUtil.renameFile(saved, renamed));
        assertEquals(base64("bytes"), BlobStoreUtil.getBase64FromFile(renamed));
        assertTrue(BlobStoreUtil.deleteBlobFile(renamed));
        // Deleting the old path still returns true after the rename, and afterwards neither the
        // renamed file nor the decoded binary exists.
        assertTrue(BlobStoreUtil.deleteBlobFile(saved));
        assertFalse(new File(renamed).exists() || new File(binary).exists());
    }
}
