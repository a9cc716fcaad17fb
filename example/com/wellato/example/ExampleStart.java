/*
 * Builds the host activity under Robolectric, then drives one call from each library in turn and
 * prints what each returns. start() runs the helpers in a fixed order. Each helper sets up its own
 * local server or callbacks, then waits for its answer by idling the main looper, counting down a
 * latch or completing a future, and stops its server afterwards. Robolectric only records started
 * services, so the network helpers share one loop: it takes the next started Intent from the
 * application's shadow and runs KNYHttpService on it by hand.
 */
package com.wellato.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import app.segment.ModuleRegistry;

import android.util.Base64;

import com.solvavo.android.KonyMain;
import com.solvavo.js.appsrc.PaaSLicenseSource;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binary.utility.DownloadUtil;
import com.wellato.stubs.server.JobServer;
import com.wellato.stubs.server.LicenseServer;

import org.json.JSONObject;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyNativeFacade;
import com.solvavo.api.ui.LuaWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import java.time.Duration;
import java.util.TreeMap;

import app.segment.AnimLayoutParams;
import app.segment.AnimationMath;
import app.segment.AnimationValue;
import app.segment.FlexLayout;
import app.segment.WidgetAnimation;

/**
 * The start: does the host runtime's part (builds its activity and hands the application context
 * to the libraries), then calls one job of each part in the build through its entry point and
 * prints what comes back. Run: mvn -q test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume. The next lines read the
        // application context through the static KonyMain.getAppContext, so this call has to come
        // first.
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("host activity: " + activity.getClass().getName() + ", app context: " + KonyMain.getAppContext().getPackageName());
        licenceScript(); // the platform runs the licence script first, at app start
        // Each helper blocks, polls or idles the main looper until its answer arrives or its wait
        // runs out, so the printed lines appear in call order.
        taskFramework();
        blobSyncJob();
        networkCore(app);
        metricsSession(app);
        logger(app);
        pushNotification();
        // widgets and uiWidgets share this one activity, and widgets replaces its content view
        // twice.
        widgets(activity);
        wearable();
        binaryDataManager(app);
        offlineSync(app);
        googlePay();
        uiWidgets(activity);
    }

    /** UI widgets: a bottom sheet panel over the host activity, expanded through setState, then dismissed. */
    private void uiWidgets(KonyMain activity) {
        // The listeners append to the reported list as they fire, so the printed list shows which
        // of shown, expanded and dismissed ran, and in what order.
        com.solvavo.api.ui.BottomSheetPanel panel = new com.solvavo.api.ui.BottomSheetPanel(activity);
        java.util.List<String> reported = new java.util.ArrayList<>();
        panel.setShownListener(() -> reported.add("shown"));
        panel.setExpandedListener(() -> reported.add("expanded"));
        panel.setDismissListener(() -> reported.add("dismissed"));
        android.widget.TextView content = new android.widget.TextView(activity);
        content.setText("sheet");
        panel.setContentView(content);
        panel.show();
        // idleFor advances the main looper's clock by one second and runs whatever becomes due,
        // including delayed runnables posted by show(), before setState is called.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        panel.setState(android.support.design.widget.BottomSheetBehavior.STATE_EXPANDED);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        panel.dismiss();
        // idle() runs only the tasks already due, without moving the clock forward.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("ui bottom sheet: " + reported);
    }

    /** Google Pay: the payment-service stand-in answers unpaid, so the device is not ready to pay. */
    private void googlePay() {
        // The callback prints its first argument. The trailing null is passed as the second
        // parameter as it stands.
        com.solvavo.js.api.GooglePayManager.getInstance().checkReadyToPay(new Function() {
            @Override
            public Object[] execute(Object[] args) {
                System.out.println("Google Pay ready to pay: " + args[0]);
                return null;
            }
        }, null);
        // Runs any answer posted to the main looper, so that it prints before this method returns.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Offline sync: setup from the metadata a sync-server stand-in serves, an offline create and get, then a full
     * sync session of the object service that uploads the new note and downloads the server's records. */
    private void offlineSync(Application app) throws Exception {
        // The server is given metadata with one object, Note, keyed by id. Its single field, id,
        // is a non-nullable string of length 10 that is creatable and updatable.
        com.wellato.stubs.server.SyncServer syncServer = new com.wellato.stubs.server.SyncServer("{\"timestamp\":\"t1\",\"namespaces\":[{\"name\":\"\",\"objects\":[{\"name\":\"Note\",\"key\":[\"id\"],"
                + "\"relationships\":[],\"fields\":[{\"name\":\"id\",\"length\":10,\"datatype\":\"string\",\"source_datatype\":\"string\","
                + "\"auto_generated\":false,\"nullable\":false,\"creatable\":true,\"updatable\":true,\"action\":\"create\"}]}]}]}");
        // The service name "notes" is the key that startSync uses later. Its metadata_url is the
        // server URL plus "/metadata".
        java.util.Map<String, java.util.Map<String, String>> services = Map.of("notes",
                Map.of("url", syncServer.url(), "version", "1.0", "metadata_url", syncServer.url() + "/metadata"));
        // The callback completes this future, and note.create reuses the same callback. A second
        // complete on a finished CompletableFuture returns false and changes nothing, so only the
        // setup result is printed.
        java.util.concurrent.CompletableFuture<Object> synced = new java.util.concurrent.CompletableFuture<>();
        // A failure becomes the string "failure …" rather than an exceptional completion, so get()
        // returns it and it prints like a success.
        sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback callback = new sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback() {
            @Override public void onSuccess(Object o) { synced.complete(o); }
            @Override public void onFailure(Object o) { synced.complete("failure " + o); }
        };
        sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync.setApplicationContext(app);
        sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync.syncSetup(services, new java.util.HashMap<>(), callback);
        // Runs at most 500 rounds with a 20 ms sleep in the update clause, about 10 s in all. Each
        // round runs at most one started service and then idles the main looper.
        for (int i = 0; i < 500 && !synced.isDone(); i++, Thread.sleep(20)) { // the metadata request goes through the network service
            android.content.Intent request = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
            // Passing i as the startId gives each service run its own id: 0, 1, 2 and so on.
            if (request != null) Robolectric.buildService(com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService.class, request).create().startCommand(0, i);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // If the loop ran out while the future was still pending, get throws TimeoutException
        // after one more second, and the method ends there.
        System.out.println("sync setup: " + synced.get(1, TimeUnit.SECONDS));
        // "Note" matches the object name declared in the server metadata above.
        sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync note = new sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync("Note");
        java.util.concurrent.CompletableFuture<Object> rows = new java.util.concurrent.CompletableFuture<>();
        // Mutable HashMap copies are passed because a Map.of map throws on any put. The outcome of
        // create goes to the already-completed setup future, so only the get result below is
        // printed.
        note.create(new java.util.HashMap<>(Map.of("id", "n1")), new java.util.HashMap<>(), callback);
        // get has its own future, rows, so its answer is kept apart from the setup and create
        // callbacks.
        note.get(null, new sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback() {
            @Override public void onSuccess(Object o) { rows.complete(o); }
            @Override public void onFailure(Object o) { rows.complete("failure " + o); }
        });
        System.out.println("offline create + get Note: " + rows.get(1, TimeUnit.SECONDS));

        java.util.concurrent.CompletableFuture<Object> session = new java.util.concurrent.CompletableFuture<>();
        // startSync runs on the "notes" service from the services map. getSyncStats is passed as
        // the string "true", not a Boolean.
        new sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectServiceSync("notes").startSync(new java.util.HashMap<>(Map.of("getSyncStats", "true")),
                new sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback() {
                    @Override public void onSuccess(Object o) { session.complete(o); }
                    @Override public void onFailure(Object o) { session.complete("failure " + o); }
                }, null);
        // Unlike the setup loop, this loop does not idle the main looper. It only runs the started
        // network services until the session future completes or 500 rounds pass.
        for (int i = 0; i < 500 && !session.isDone(); i++, Thread.sleep(20)) { // upload and download requests go through the network service
            android.content.Intent request = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
            if (request != null) Robolectric.buildService(com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService.class, request).create().startCommand(0, i);
        }
        // syncServer.get reads what the server stored for Note n1 after the upload.
        System.out.println("sync session of notes: " + session.get(1, TimeUnit.SECONDS) + ", server holds n1: " + syncServer.get("Note", "n1"));
        syncServer.stop();
    }

    /** Binary data manager: an online download through BinaryDataFFI.getBinaryData from the file-server stand-in;
     * the host runs the network service that the download starts (Robolectric only records started services). */
    private void binaryDataManager(Application app) throws Exception {
        // The server serves the byte array stored under each path key in files.
        com.wellato.stubs.server.FileServer files = new com.wellato.stubs.server.FileServer();
        files.files.put("/files/hello.txt", "hello, binary".getBytes());
        // mkdirs creates the application's data-directory path along with any parents. It returns
        // false without throwing when the path already exists.
        new java.io.File("/data/data/" + app.getPackageName()).mkdirs();
        // report is passed as both the success and the failure callback. Whichever fires first
        // adds its first argument here, and that ends the polling loop.
        java.util.concurrent.BlockingQueue<Object> done = new java.util.concurrent.LinkedBlockingQueue<>();
        com.solvavo.vm.Function report = new com.solvavo.vm.Function() {
            @Override public Object[] execute(Object[] args) { done.add(args[0]); return null; }
        };
        com.wellato.binarydatamanager.ffi.BinaryDataFFI.setContext(app);
        // The endpoint template ends in /files/$fileId and the fileId value is hello.txt, which
        // lines up with the path stored in files above.
        com.wellato.binarydatamanager.ffi.BinaryDataFFI.getBinaryData(new java.util.Hashtable<>(Map.of("fileId", "hello.txt")), false,
                new java.util.Hashtable<>(Map.of("endpointUrl", files.getUrl() + "/files/$fileId")), null, null, report, report, new java.util.Hashtable<>());
        // At most 1000 rounds of 10 ms, about 10 s, each running at most one started service.
        for (int i = 0; i < 1000 && done.isEmpty(); i++, Thread.sleep(10)) {
            android.content.Intent started = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
            if (started != null) Robolectric.buildService(com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService.class, started).create().startCommand(0, 1);
        }
        // poll returns null when nothing arrived, and result.get then throws. The cast also
        // expects the first callback argument to be a Map.
        java.util.Map<?, ?> result = (java.util.Map<?, ?>) done.poll();
        // The downloaded file's path is read from the FilePath key, and its bytes are printed as
        // text.
        System.out.println("binary getBinaryData: " + result + " -> " + new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get((String) result.get("FilePath")))));
        files.stop();
    }

    /** Flex container, widget animation, segment list and functional modules, shown in the host activity. */
    private void widgets(KonyMain activity) throws Exception {
        // flex container: a free-form FlexLayout places a child 100px wide at centerX 50%
        FlexLayout flex = new FlexLayout(activity);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT. The child's own 0, 0 sizes are set aside in
        // favour of the unit-tagged fields below.
        flex.setSelfLayoutParams(new AnimLayoutParams(-1, -1));
        AnimLayoutParams childParams = new AnimLayoutParams(0, 0);
        // By AnimationMath.toPixels against a 400 px reference, 50% gives 50 * 400 / 100 = 200 px.
        // A 100px-wide child centred there spans 150 to 250.
        childParams.centerX = AnimationMath.parseSize("50%");
        childParams.widthValue = AnimationMath.parseSize("100px");
        childParams.heightValue = AnimationMath.parseSize("40px");
        View box = new View(activity);
        flex.addViewWithParams(box, childParams);
        // The 400 × 300 params give the width that percentages resolve against. The following idle
        // lets the layout pass run, so getLeft has a value.
        activity.setContentView(flex, new android.view.ViewGroup.LayoutParams(400, 300));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("flex: child of 100px at centerX 50% of 400px lands at x=" + box.getLeft());

        // widget animation: opacity 0 -> 1 over 0.3 s with fill mode forwards
        LuaWidget widget = new LuaWidget();
        widget.setWidget(box);
        // A starting alpha of 0.2 differs from both keyframe values, so the printed alpha shows
        // whether the animation changed it.
        box.setAlpha(0.2f);
        TreeMap<Float, SparseArray<AnimationValue>> frames = new TreeMap<>();
        // The keyframes sit at keys 0 and 100. time / 100.0 gives values 0.0 and 1.0, which
        // parseSize turns into untagged numbers (unit 0).
        for (float time : new float[]{0f, 100f}) {
            frames.put(time, new SparseArray<>());
            frames.get(time).put(27, new AnimationValue(27, time / 100.0, null));
        }
        // A raw SparseArray holds the whole keyframe map under key 0.
        SparseArray steps = new SparseArray();
        steps.put(0, frames);
        LuaTable options = new LuaTable();
        options.setTable("duration", 0.3);
        options.setTable("fillMode", 0.0);
        new WidgetAnimation(widget).play(steps, true, options, null);
        // 400 ms is more than the 0.3 s duration, so both the animation and anything posted at its
        // end have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        System.out.println("animation: opacity 0.2, after 0.3 s = " + box.getAlpha());

        // segment: a list of three rows from a row template, shown in the host activity
        com.solvavo.api.ui.Form template = new com.solvavo.api.ui.Form(new com.solvavo.vm.LuaTable(), null, null);
        com.solvavo.api.ui.LuaWidget label = new com.solvavo.api.ui.LuaWidget();
        label.setTable("id", "lbl");
        template.add(label);
        com.solvavo.vm.LuaTable segmentProps = new com.solvavo.vm.LuaTable(), rows = new com.solvavo.vm.LuaTable();
        for (String text : new String[] {"one", "two", "three"}) {
            com.solvavo.vm.LuaTable row = new com.solvavo.vm.LuaTable();
            row.setTable("lbl", text);
            rows.add(row);
        }
        segmentProps.setTable("data", rows);
        // getWidget's result is cast to ViewGroup. The print below takes child 2 (the third row)
        // and casts that row's first child to TextView.
        android.view.ViewGroup segment = (android.view.ViewGroup) new app.segment.SegmentController(segmentProps, template, null).getWidget();
        activity.setContentView(segment, new android.view.ViewGroup.LayoutParams(300, 600));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("segment rows shown: " + segment.getChildCount() + ", last row: "
                + ((android.widget.TextView) ((android.view.ViewGroup) segment.getChildAt(2)).getChildAt(0)).getText());

        // modules: the app's functional-module list from its assets
        System.out.println("functional modules parsed: " + ModuleRegistry.parseFunctionalModules()
                + ", \"main\" registered: " + ModuleRegistry.isModuleRegistered("main") + ", loaded: " + ModuleRegistry.isLoaded("main"));
    }

    /** Push notifications: a push as Firebase delivers it reaches the script callback (the app is in the foreground). */
    private void pushNotification() {
        // The same Function serves as both callbacks. It expects args[0] to be a LuaTable and
        // prints its map.
        Function onMessage = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                System.out.println("push to script: " + ((LuaTable) args[0]).map);
                return null;
            }
        };
        com.solvavo.gcm.GcmDispatcher.setCallbacks(onMessage, onMessage);
        // create() runs the service's onCreate, and the message is then delivered by calling
        // onMessageReceived directly, with a data map of title and message.
        com.solvavo.fcm.KonyFCMService service = Robolectric.buildService(com.solvavo.fcm.KonyFCMService.class).create().get();
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("app@fcm.googleapis.com")
                .setData(Map.of("title", "Hello", "message", "World")).build());
        // Runs any callback posted to the main looper so the push reaches the script function
        // before returning.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Logger: one line through the console persister, read back from logcat. */
    private void logger(Application app) throws Exception {
        // "Example" is the tag that ShadowLog reads back below.
        KonyNativeFacade logger = new KonyNativeFacade("Example", app);
        KonyNativeFacade.setLogLevel(LogLevel.INFO);
        KonyNativeFacade.activatePersistors(2);
        logger.logInfo("logger started");
        // Polls for at most 250 × 20 ms = 5 s. If the tag still has no entries, get(0) on the next
        // line throws IndexOutOfBoundsException.
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("Example").isEmpty(); i++) Thread.sleep(20);
        System.out.println("logger: " + ShadowLog.getLogsForTag("Example").get(0).msg);
    }

    /** Licence usage script: run in the script-VM stand-in; app init posts the session to the licence-server stand-in. */
    private void licenceScript() throws Exception {
        LicenseServer server = new LicenseServer();
        // run() loads the licence source into the VM before eval, and the eval calls the functions
        // it defines.
        KonyJSVM vm = new KonyJSVM();
        vm.run(new PaaSLicenseSource());
        // appConfig is assigned before the init-event calls, with isturlbase set to the server's
        // base URL plus "/services".
        vm.eval("appConfig = {appId: 'example', appName: 'example', appVersion: '1.0', isturlbase: '" + server.baseUrl() + "/services'};"
                + "kony.application.setApplicationInitializationEvents({}); kony.application.initEvents.postappinit();");
        System.out.println("licence script: posted " + server.requests + ", offline sessions "
                + vm.eval("JSON.stringify(kony.ds.read('konyOfflineSessionsCount'))"));
        // The VM is closed before the server stops, after both values have been read.
        vm.close();
        server.stop();
    }

    /** Metrics client: init with a service doc, then a session report to the server stand-in (each POST runs in KNYHttpService). */
    private void metricsSession(Application app) throws Exception {
        com.wellato.stubs.server.MetricsServer server = new com.wellato.stubs.server.MetricsServer();
        com.wellato.cms.client.KonyCMSClient client = new com.wellato.cms.client.KonyCMSClient();
        // The service doc's reportingsvc object points both session and custom at paths on the
        // local server.
        client.initWithServiceDoc(app, "key", "secret", new JSONObject().put("appId", "a1").put("baseId", "b1").put("name", "Example")
                .put("reportingsvc", new JSONObject().put("session", server.url("/session")).put("custom", server.url("/custom"))));
        client.getMetricsService();
        client.performOnSuccessForInitFromSDK();
        // Sleeps only when no service is pending, so queued service starts run back to back. At
        // most 250 rounds; if nothing is received, get(0) below throws.
        for (int i = 0; i < 250 && server.received().isEmpty(); i++) {
            android.content.Intent intent = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
            if (intent != null) Robolectric.buildService(com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService.class, intent).create().startCommand(0, 1);
            else Thread.sleep(20);
        }
        System.out.println("metrics session report: " + server.received().get(0).path + " " + server.received().get(0).params);
        server.stop();
    }

    /** Wearable library: kony.wearable.sendMessage to every node of the paired-device stand-in (WearNetwork). */
    private void wearable() {
        com.wellato.stubs.wear.WearNetwork.addNode("watch1", "Watch", true);
        // A one-element array lets the anonymous Function store a value, because captured locals
        // must be effectively final.
        Object[] status = new Object[1];
        new com.solvavo.api.wearable.WearableLibrary().execute(4, new Object[] {"/hello", "hi", new Function() {
            @Override
            public Object[] execute(Object[] args) {
                status[0] = args[0];
                return null;
            }
        }});
        // Runs the main-looper tasks that deliver the message and the status callback before
        // status and the inbox are read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("wearable sendMessage: status " + status[0] + ", watch1 received "
                + new String(com.wellato.stubs.wear.WearNetwork.node("watch1").inbox.get(0).getData()));
    }

    /** Network core: a GET against a tiny server the example starts on 127.0.0.1 (direct mode, no service). */
    private void networkCore(Application app) throws Exception {
        // Port 0 lets the system choose a free port, which getAddress().getPort() reads back when
        // the URL is built. A backlog of 0 means the system default.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // The length passed to sendResponseHeaders matches the bytes written, and close() ends the
        // exchange.
        server.createContext("/hello", x -> { byte[] b = "hello".getBytes(); x.sendResponseHeaders(200, b.length); x.getResponseBody().write(b); x.close(); });
        server.start();
        java.util.concurrent.CompletableFuture<String> got = new java.util.concurrent.CompletableFuture<>();
        java.util.HashMap<String, Object> options = new java.util.HashMap<>();
        options.put("context", app);
        options.put("backgroundSyncEnabled", false);
        com.wellato.sdkcommons.Network.KNYNetworkUtility.GET("http://127.0.0.1:" + server.getAddress().getPort() + "/hello", null, null, (dict, e) -> {
            // dict is null when the request fails, so r is read only when a dictionary came back.
            // The error branch is checked first.
            com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse r = dict == null ? null : (com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse) dict.get("httpResponse");
            got.complete(e != null ? "error " + e.getErrorCode() : r.getStatusCode() + " " + new String(r.getBody()));
        }, options);
        // Waits at most 10 s. A TimeoutException ends the method before server.stop runs.
        System.out.println("network GET /hello: " + got.get(10, java.util.concurrent.TimeUnit.SECONDS));
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    /** TaskFramework: one executable task run through start(), its end awaited from its events. */
    private void taskFramework() throws Exception {
        Task doubler = new Task("doubler") {
            // Reads x, stores y = x * 2 (21 gives 42), then sets Ended, which is the state the
            // subscriber counts down on.
            @Override public void execute() { outputContext.put("y", (Integer) inputContext.get("x") * 2); setState(TaskState.Ended); }
        };
        CountDownLatch ended = new CountDownLatch(1);
        // Subscribing before start() means the Ended event cannot fire before anyone listens.
        doubler.subscribeForTaskUpdates(e -> { if (e.getCurrentTaskState() == TaskState.Ended) ended.countDown(); });
        doubler.setInputContext(Map.of("x", 21));
        doubler.start();
        // The await result is ignored. If 5 s pass first, the print shows whatever state and
        // output the task has at that moment.
        ended.await(5, TimeUnit.SECONDS);
        System.out.println("TaskFramework: " + doubler.getName() + " " + doubler.getState() + " " + doubler.getOutputContext());
    }

    /** Blob-sync jobs: the script side hands out one download job; the success callback gets the saved file. */
    private void blobSyncJob() throws Exception {
        JobServer server = new JobServer("id");
        // NO_WRAP keeps the Base64 text on one line, with no trailing newline in the record.
        server.put(new JSONObject().put("id", "r1").put("photo", Base64.encodeToString("blob".getBytes(), Base64.NO_WRAP)));
        LuaTable syncObjects = new LuaTable();
        syncObjects.add(table("id", "r1"));
        LuaTable jobs = new LuaTable();
        // The job names its server URL and the record field photo. Its params nest the record keys
        // under downloadrequest, d, syncobjects.
        jobs.add(table("url", server.url(), "blobid", "b1", "blobname", "photo", "requestState", 64.0,
                "params", table("downloadrequest", table("d", table("syncobjects", syncObjects)))));
        CountDownLatch done = new CountDownLatch(1);
        // print serves as both the success and the failure callback. It prints the first argument
        // and releases the latch either way.
        Function print = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                System.out.println("blob-sync job: " + args[0]);
                done.countDown();
                return null;
            }
        };
        // Each call hands out every pending job in a new table and clears the list, so each job is
        // handed out at most once and later calls get an empty table.
        Function getJobs = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                LuaTable handedOut = new LuaTable();
                handedOut.list.addAll(jobs.list);
                jobs.list.clear();
                return new Object[] {handedOut};
            }
        };
        DownloadUtil.binaryThreadInit(new Function(), getJobs, print, print);
        // Waits at most 10 s for either callback. The server is stopped either way.
        done.await(10, TimeUnit.SECONDS);
        server.stop();
    }

    /**
     * Takes alternating keys and values: table("id", "r1") maps id to r1. An odd number of
     * arguments throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static LuaTable table(Object... pairs) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < pairs.length; i += 2) {
            table.setTable(pairs[i], pairs[i + 1]);
        }
        return table;
    }
}
