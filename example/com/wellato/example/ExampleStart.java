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

        // binary data manager: an online download through BinaryDataFFI.getBinaryData from the file server stand-in;
        // the host runs the network service the download starts (Robolectric only records started services)
        com.wellato.stubs.server.FileServer files = new com.wellato.stubs.server.FileServer();
        files.files.put("/files/hello.txt", "hello, binary".getBytes());
        new java.io.File("/data/data/" + app.getPackageName()).mkdirs();
        java.util.concurrent.BlockingQueue<Object> done = new java.util.concurrent.LinkedBlockingQueue<>();
        com.solvavo.vm.Function report = new com.solvavo.vm.Function() {
            @Override public Object[] execute(Object[] args) { done.add(args[0]); return null; }
        };
        com.wellato.binarydatamanager.ffi.BinaryDataFFI.setContext(app);
        com.wellato.binarydatamanager.ffi.BinaryDataFFI.getBinaryData(new java.util.Hashtable<>(Map.of("fileId", "hello.txt")), false,
                new java.util.Hashtable<>(Map.of("endpointUrl", files.getUrl() + "/files/$fileId")), null, null, report, report, new java.util.Hashtable<>());
        for (int i = 0; i < 1000 && done.isEmpty(); i++, Thread.sleep(10)) {
            android.content.Intent started = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
            if (started != null) Robolectric.buildService(com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService.class, started).create().startCommand(0, 1);
        }
        java.util.Map<?, ?> result = (java.util.Map<?, ?>) done.poll();
        System.out.println("binary getBinaryData: " + result + " -> " + new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get((String) result.get("FilePath")))));
        files.stop();

        // logger: one line through the console persister, read back from logcat
        KonyNativeFacade logger = new KonyNativeFacade("Example", app);
        KonyNativeFacade.setLogLevel(LogLevel.INFO);
        KonyNativeFacade.activatePersistors(2);
        logger.logInfo("logger started");
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("Example").isEmpty(); i++) Thread.sleep(20);
        System.out.println("logger: " + ShadowLog.getLogsForTag("Example").get(0).msg);
    }
}
