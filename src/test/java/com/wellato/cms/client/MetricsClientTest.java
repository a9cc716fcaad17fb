/*
 * Drives the metrics client end to end under Robolectric. Setup initialises a client from an
 * inline service document whose reporting URLs point at a local MetricsServer, and each test
 * queues session, custom or batched event reports. The client hands each POST to KNYHttpService as
 * a started-service intent, so the pump helper runs those intents by hand and polls a completion
 * condition. Assertions then inspect the Report list the server records. Batching is checked
 * through row counts in the CMSEvents table and through request ids kept after a failed upload.
 */
package com.wellato.cms.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.wellato.cms.services.metrics.MetricsService;
import com.wellato.cms.services.metrics.MetricsService.EventType;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService;
import com.wellato.stubs.server.MetricsServer;
import com.wellato.stubs.server.MetricsServer.Report;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

/** The metrics client against the reporting server stand-in; each POST goes through KNYHttpService. */
@RunWith(RobolectricTestRunner.class)
public class MetricsClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MetricsServer server;
    private List<Report> got;
    private KonyCMSClient client;
    private MetricsService metrics;

    @Before
    public void init() throws Exception {
        server = new MetricsServer();
        got = server.received();
        client = new KonyCMSClient();
        // The service document supplies app id, base id and the session and custom reporting
        // endpoints; the session test expects appId back as mfaid and baseId as mfbaseid.
        client.initWithServiceDoc(app, "key", "secret", new JSONObject().put("appId", "app1").put("baseId", "base1").put("name", "Demo")
                .put("reportingsvc", new JSONObject().put("session", server.url("/session")).put("custom", server.url("/custom"))));
        metrics = client.getMetricsService();
        // Batch size 5 is what splits fifteen events into three uploads in the batching tests.
        metrics.setBatchSize(5);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Starts the service for each recorded request until done holds, then a little longer for strays. */
    private void pump(Callable<Boolean> done) throws Exception {
        // Runs at most 500 rounds and returns once done has held on 15 consecutive rounds; settle
        // resets to 0 whenever done is false, so a condition that flips back must hold again from
        // scratch. Each round either starts one queued KNYHttpService intent or sleeps 20 ms, so
        // pump(() -> true) still runs 15 rounds, about 300 ms when nothing is queued, giving stray
        // requests time to arrive. After 500 rounds it returns silently and the caller's asserts
        // decide.
        long settle = 0;
        for (int i = 0; i < 500 && settle < 15; i++) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                // Each intent gets a fresh service instance, started with start id 1.
                Robolectric.buildService(KNYHttpService.class, intent).create().startCommand(0, 1);
            } else {
                Thread.sleep(20);
            }
            settle = done.call() ? settle + 1 : 0;
        }
    }

    private static long rows() {
        // Counts events still stored in the CMSEvents table of CMS_DB; it reaches 0 only once
        // every batch has been uploaded.
        return SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents");
    }

    private void sendFifteenEvents() throws Exception {
        for (int i = 0; i < 15; i++) {
            // Widget ids w0 to w14 let the batch test check each batch's first event.
            metrics.sendEvent(EventType.EVENT_TYPE_TOUCH, "tap", "form1", "w" + i, null, null);
        }
    }

    @Test
    public void sessionReportCarriesAppIdsKeyAndLaunchDate() throws Exception {
        client.performOnSuccessForInitFromSDK();
        pump(() -> got.size() == 1);
        assertEquals(1, got.size());
        Report r = got.get(0);
        assertEquals("/session", r.path);
        assertEquals("key", r.headers.get("x-kony-app-key"));
        assertEquals("secret", r.headers.get("x-kony-app-secret"));
        assertEquals("app1", r.params.getString("mfaid"));
        assertEquals("base1", r.params.getString("mfbaseid"));
        JSONArray launch = r.params.getJSONArray("launchDates").getJSONArray(0);
        // The first launch entry pairs the report's rsid with a timestamp shaped yyyy-MM-dd
        // HH:mm:ss.
        assertEquals(r.params.getString("rsid"), launch.getString(0));
        assertTrue(launch.getString(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void customMetricsArePostedAndLongGroupIdRefused() throws Exception {
        // A 251-character group id made of g's goes first and must produce no request, so the only
        // report expected is the grp one.
        metrics.sendCustomMetrics(new String(new char[251]).replace('\0', 'g'), new JSONObject().put("k", "x"));
        Hashtable<String, String> data = new Hashtable<>();
        data.put("k", "v");
        metrics.sendCustomMetrics("grp", data);
        pump(() -> got.size() == 1);
        assertEquals(1, got.size());
        assertEquals("/custom", got.get(0).path);
        assertEquals("grp", got.get(0).params.getString("groupId"));
        assertEquals("v", got.get(0).params.getJSONObject("metrics").getString("k"));
    }

    @Test
    public void fifteenEventsGoAsThreeBatchesOfFive() throws Exception {
        sendFifteenEvents();
        pump(() -> got.size() == 3 && rows() == 0);
        assertEquals(3, got.size());
        assertEquals(0, rows());
        for (int i = 0; i < 3; i++) {
            JSONArray events = got.get(i).params.getJSONArray("events");
            assertEquals("SendEvents", got.get(i).params.getString("svcid"));
            assertEquals(5, events.length());
            // With batch size 5, batch i starts at widget w(5i): w0, w5, w10.
            assertEquals("w" + (5 * i), events.getJSONObject(0).getString("widgetID"));
        }
    }

    @Test
    public void eventsAreSentAfterFlowTagSetToNull() throws Exception {
        // A null flow tag and a later clear must not stop the 15 events from leaving as three
        // batches.
        metrics.setFlowTag(null);
        sendFifteenEvents();
        metrics.clearFlowTag();
        pump(() -> got.size() == 3 && rows() == 0);
        assertEquals(3, got.size());
    }

    @Test
    public void failedBatchStaysUntilFlushEvents() throws Exception {
        server.setFailing(true);
        sendFifteenEvents();
        // With the server failing, the first batch of 5 gets a request id and stays stored, so all
        // 15 rows remain.
        pump(() -> got.size() == 1 && BatchEventManager.getCountOfEventsWithRequestID() == 5);
        assertEquals(15, rows());
        server.setFailing(false);
        // Flushing resends the failed batch plus the other ten events: 1 failed and 3 successful
        // requests make 4 reports.
        metrics.flushEvents();
        pump(() -> got.size() == 4 && rows() == 0);
        assertEquals(4, got.size());
        assertEquals(0, rows());
        // The retry of the first batch reuses the request id of its failed attempt.
        assertEquals(got.get(0).headers.get("x-kony-requestid"), got.get(1).headers.get("x-kony-requestid"));
    }

    @Test
    public void longBackgroundStartsNewSessionShortPauseDoesNot() throws Exception {
        client.performOnSuccessForInitFromSDK();
        pump(() -> got.size() == 1);
        ApplicationStatus status = KonyCMSClient.applicationStatus;
        // A 600 ms pause then resume must not start a new session; the pump(() -> true) below only
        // gives an unwanted report a chance to arrive.
        status.onActivityPaused(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        status.onActivityResumed(null);
        pump(() -> true);
        assertEquals(1, got.size());
        status.onActivityPaused(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Moving the last access time 1800000 ms (30 minutes) back makes the next resume count as
        // a long absence, so a second /session report with a fresh rsid is expected.
        KonyCMSClient.getStorageManager().storeItem("konyLastAccessTime", System.currentTimeMillis() - 1800000L);
        status.onActivityResumed(null);
        pump(() -> got.size() == 2);
        assertEquals(2, got.size());
        assertEquals("/session", got.get(1).path);
        assertTrue(!got.get(0).params.getString("rsid").equals(got.get(1).params.getString("rsid")));
    }
}
