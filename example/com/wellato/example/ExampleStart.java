package com.wellato.example;

import android.app.Application;

import com.solvavo.android.KonyMain;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    }
}
