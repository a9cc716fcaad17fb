package com.wellato.example;

import android.app.Application;

import com.solvavo.android.KonyMain;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyNativeFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start: does the host runtime's part (builds its activity and hands the application context
 * to the libraries), then calls one job of each part in the build through its entry point and
 * prints what comes back. Run: mvn -q test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    @Test
    public void start() throws Exception {
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("host activity: " + activity.getClass().getName() + ", app context: " + KonyMain.getAppContext().getPackageName());

        // TaskFramework: one executable task run through start(), its end awaited from its events
        Task doubler = new Task("doubler") {
            @Override public void execute() { outputContext.put("y", (Integer) inputContext.get("x") * 2); setState(TaskState.Ended); }
        };
        CountDownLatch ended = new CountDownLatch(1);
        doubler.subscribeForTaskUpdates(e -> { if (e.getCurrentTaskState() == TaskState.Ended) ended.countDown(); });
        doubler.setInputContext(Map.of("x", 21));
        doubler.start();
        ended.await(5, TimeUnit.SECONDS);
        System.out.println("TaskFramework: " + doubler.getName() + " " + doubler.getState() + " " + doubler.getOutputContext());

        // network core: a GET against a tiny server the example starts on 127.0.0.1 (direct mode, no service)
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", x -> { byte[] b = "hello".getBytes(); x.sendResponseHeaders(200, b.length); x.getResponseBody().write(b); x.close(); });
        server.start();
        java.util.concurrent.CompletableFuture<String> got = new java.util.concurrent.CompletableFuture<>();
        java.util.HashMap<String, Object> options = new java.util.HashMap<>();
        options.put("context", app);
        options.put("backgroundSyncEnabled", false);
        com.wellato.sdkcommons.Network.KNYNetworkUtility.GET("http://127.0.0.1:" + server.getAddress().getPort() + "/hello", null, null, (dict, e) -> {
            com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse r = dict == null ? null : (com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse) dict.get("httpResponse");
            got.complete(e != null ? "error " + e.getErrorCode() : r.getStatusCode() + " " + new String(r.getBody()));
        }, options);
        System.out.println("network GET /hello: " + got.get(10, java.util.concurrent.TimeUnit.SECONDS));
        server.stop(0);

        // offline sync (data side): setup from the metadata that a sync-server stand-in serves, then an offline create and get
        com.wellato.stubs.server.SyncServer syncServer = new com.wellato.stubs.server.SyncServer("{\"timestamp\":\"t1\",\"namespaces\":[{\"name\":\"\",\"objects\":[{\"name\":\"Note\",\"key\":[\"id\"],"
                + "\"relationships\":[],\"fields\":[{\"name\":\"id\",\"length\":10,\"datatype\":\"string\",\"source_datatype\":\"string\","
                + "\"auto_generated\":false,\"nullable\":false,\"creatable\":true,\"updatable\":true,\"action\":\"create\"}]}]}]}");
        java.util.Map<String, java.util.Map<String, String>> services = Map.of("notes",
                Map.of("url", syncServer.url(), "version", "1.0", "metadata_url", syncServer.url() + "/metadata"));
        java.util.concurrent.CompletableFuture<Object> synced = new java.util.concurrent.CompletableFuture<>();
        sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback callback = new sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback() {
            @Override public void onSuccess(Object o) { synced.complete(o); }
            @Override public void onFailure(Object o) { synced.complete("failure " + o); }
        };
        sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync.setApplicationContext(app);
        sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync.syncSetup(services, new java.util.HashMap<>(), callback);
        for (int i = 0; i < 500 && !synced.isDone(); i++, Thread.sleep(20)) { // the metadata request goes through the network service
            android.content.Intent request = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
            if (request != null) Robolectric.buildService(com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService.class, request).create().startCommand(0, i);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        System.out.println("sync setup: " + synced.get(1, TimeUnit.SECONDS));
        sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync note = new sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync("Note");
        java.util.concurrent.CompletableFuture<Object> rows = new java.util.concurrent.CompletableFuture<>();
        note.create(new java.util.HashMap<>(Map.of("id", "n1")), new java.util.HashMap<>(), callback);
        note.get(null, new sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback() {
            @Override public void onSuccess(Object o) { rows.complete(o); }
            @Override public void onFailure(Object o) { rows.complete("failure " + o); }
        });
        System.out.println("offline create + get Note: " + rows.get(1, TimeUnit.SECONDS));

        // offline sync (sessions): a full sync of the object service uploads the new note and downloads the server's records
        java.util.concurrent.CompletableFuture<Object> session = new java.util.concurrent.CompletableFuture<>();
        new sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectServiceSync("notes").startSync(new java.util.HashMap<>(Map.of("getSyncStats", "true")),
                new sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback() {
                    @Override public void onSuccess(Object o) { session.complete(o); }
                    @Override public void onFailure(Object o) { session.complete("failure " + o); }
                }, null);
        for (int i = 0; i < 500 && !session.isDone(); i++, Thread.sleep(20)) { // upload and download requests go through the network service
            android.content.Intent request = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
            if (request != null) Robolectric.buildService(com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService.class, request).create().startCommand(0, i);
        }
        System.out.println("sync session of notes: " + session.get(1, TimeUnit.SECONDS) + ", server holds n1: " + syncServer.get("Note", "n1"));
        syncServer.stop();

        // logger: one line through the console persister, read back from logcat
        KonyNativeFacade logger = new KonyNativeFacade("Example", app);
        KonyNativeFacade.setLogLevel(LogLevel.INFO);
        KonyNativeFacade.activatePersistors(2);
        logger.logInfo("logger started");
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("Example").isEmpty(); i++) Thread.sleep(20);
        System.out.println("logger: " + ShadowLog.getLogsForTag("Example").get(0).msg);
    }
}
