/*
 * Exercises the logger through its native and script facades under Robolectric. The logger keeps
 * its configuration, level and active persistors in static state, so reset re-points it at the
 * test application and clears it before each test, and waitFor runs main-looper tasks until
 * asynchronous output shows up. Tests cover console lines in the Android log, rotating log files,
 * HTTP upload with a claims token and resend, configuration given as script-style hashtables,
 * error message text, and levels set from a server header value.
 */
package com.wellato.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyJSFacade;
import com.wellato.logger.Core.KonyNativeFacade;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.NetworkPersistor.Archiver;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.UserHelperClasses.NetworkPersistorConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private Application app;

    @Before
    public void reset() {
        // the logger's state is static and outlives each test: point it at this test's app
        app = RuntimeEnvironment.getApplication();
        KonyNativeFacade.setContext(app);
        KonyNativeFacade.setConfig(new LoggerConfig());
        // Mask 7 covers bits 1, 2 and 4, the file, console and network persistors that the tests
        // below activate.
        KonyNativeFacade.deactivatePersistors(7);
        KonyNativeFacade.flush(); // drops what earlier tests left accumulated
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart (about 10 seconds), running pending main-looper tasks
        // each time, then fails if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void consoleLineUnderLoggerTagOnlyForPassingStatements() throws Exception {
        KonyNativeFacade facade = new KonyNativeFacade("T", app);
        KonyNativeFacade.setLogLevel(LogLevel.INFO);
        KonyNativeFacade.activatePersistors(2 | 8); // rejected: 8 is no persister
        facade.logInfo("rejected");
        KonyNativeFacade.activatePersistors(2);
        // Of the four statements only hello is expected: nothing was active for the first, DEBUG
        // is below the INFO level, and the empty message yields no line.
        facade.logDebug("below level");
        facade.logInfo("");
        facade.logInfo("hello");
        waitFor(() -> !ShadowLog.getLogsForTag("T").isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(1, logs.size());
        assertEquals(android.util.Log.INFO, logs.get(0).type);
        // The expected line is bracketed fields: tag, empty app info, a UTC timestamp, the level,
        // an empty field, a thread name, then the message with no separator.
        assertTrue(logs.get(0).msg, logs.get(0).msg.matches("\\[T\\]\\[\\]\\[.+ UTC\\]\\[INFO\\]\\[\\]\\[.+\\]hello"));
    }

    @Test
    public void fileRotatesAndKeepsConfiguredNumberOfFiles() throws Exception {
        KonyNativeFacade facade = new KonyNativeFacade("F", app);
        FilePersistorConfig files = new FilePersistorConfig();
        // A 10-byte cap means each flush overflows a file, and with at most two files kept older
        // output is rotated out.
        files.setMaxFileSize(10);
        files.setMaxNumberOfLogFiles(2);
        KonyNativeFacade.setPersisterConfig(files);
        LoggerConfig config = new LoggerConfig();
        config.setLogLevel(LogLevel.ALL);
        // Statements limit 3 holds statements back until the third, and persistor list 1 sends
        // them to files only.
        config.setStatementsLimit(3);
        config.setActivatedPersistorList(1);
        KonyNativeFacade.setConfig(config);
        facade.logWarning("m1");
        facade.logWarning("m2");
        facade.logWarning("m3"); // the third statement flushes the batch
        File dir = new File(app.getExternalFilesDir(null), "KonyLogger");
        // Waits for m3 on disk with exactly two files present; the checks below then expect m1 and
        // m2 to be gone.
        waitFor(() -> read(dir).contains("m3") && dir.listFiles().length == 2);
        assertFalse(read(dir).contains("m1"));
        assertFalse(read(dir).contains("m2"));
    }

    private static String read(File dir) {
        StringBuilder all = new StringBuilder();
        File[] files = dir.listFiles();
        // listFiles returns null while the directory does not exist yet, which reads as no
        // content.
        for (File f : files == null ? new File[0] : files) {
            // Every file must be named KonyLogger, 17 digits, then .log.
            assertTrue(f.getName().matches("KonyLogger\\d{17}\\.log"));
            try {
                all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } catch (java.nio.file.NoSuchFileException rotatedAway) {
                // deleted by the rotation while being listed
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return all.toString();
    }

    @Test
    public void networkPostsWithClaimsTokenAndResendsFailedBatch() throws Exception {
        List<String> received = new ArrayList<>();
        // A one-element array lets the handler lambda change the status: the first request gets
        // 500 and every later one 200.
        int[] status = {500};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/l", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (received) {
                // Each entry is the X-Kony-Authorization header value and the request body joined
                // by a space.
                received.add(exchange.getRequestHeaders().getFirst("X-Kony-Authorization") + " " + body);
            }
            exchange.sendResponseHeaders(status[0], -1);
            status[0] = 200;
            exchange.close();
        });
        server.start();
        try {
            KonyNativeFacade facade = new KonyNativeFacade("N", app);
            NetworkPersistorConfig network = new NetworkPersistorConfig();
            network.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/l");
            KonyNativeFacade.setPersisterConfig(network);
            KonyNativeFacade.setClaimsToken("tok");
            KonyNativeFacade.setLogLevel(LogLevel.DEBUG);
            KonyNativeFacade.activatePersistors(4);
            facade.logError("first");
            KonyNativeFacade.flush();
            // After the 500 reply the failed batch waits in Archiver.queue; the test goes on once
            // it holds one entry.
            waitFor(() -> Archiver.queue != null && Archiver.queue.size() == 1);
            facade.logError("second");
            KonyNativeFacade.flush();
            // Three requests are expected: the failed first, the second statement, and a resend of
            // the first that matches it exactly.
            waitFor(() -> received.size() == 3);
            assertTrue(received.get(0), received.get(0).matches("tok \\[N\\].*\\[ERROR\\].*first\n"));
            assertTrue(received.get(1), received.get(1).startsWith("tok ") && received.get(1).endsWith("second\n"));
            assertEquals(received.get(0), received.get(2));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void scriptFacadeConfigReachesPersisters() throws Exception {
        Hashtable<Object, Object> filter = new Hashtable<>();
        // Numbers are doubles here; the assertion below expects log level 1.0 to come out as
        // TRACE.
        filter.put("logLevel", 1.0);
        Hashtable<Object, Object> formatter = new Hashtable<>();
        formatter.put("timeFormat", "HH:mm");
        formatter.put("timeZone", "UTC");
        Hashtable<Object, Object> appInfo = new Hashtable<>();
        appInfo.put("appID", "app");
        appInfo.put("appVersion", "1.0");
        Hashtable<Object, Object> fileProperties = new Hashtable<>();
        fileProperties.put("maxFileSize", 4096.0);
        Hashtable<Object, Object> file = new Hashtable<>();
        file.put("type", 1.0);
        file.put("properties", fileProperties);
        Vector<Hashtable<Object, Object>> persistors = new Vector<>();
        persistors.add(file);
        Hashtable<Object, Object> config = new Hashtable<>();
        config.put("logFilterConfig", filter);
        config.put("formatterConfig", formatter);
        config.put("appInfo", appInfo);
        config.put("activatedPersistorList", 2.0); // numbers as the script VM hands them
        config.put("persistors", persistors);

        // The facade reads the whole hashtable: filter, formatter, app info, the active list 2
        // (console) and the file persistor's properties.
        KonyJSFacade facade = new KonyJSFacade("J", config);
        Hashtable<Object, Object> statement = new Hashtable<>();
        statement.put("message", "from script");
        facade.logTrace(statement);
        assertEquals(LogLevel.TRACE.getLogLevelValue(), KonyJSFacade.getLogLevel());
        waitFor(() -> !ShadowLog.getLogsForTag("J").isEmpty());
        String line = ShadowLog.getLogsForTag("J").get(0).msg;
        // The line carries appID and appVersion joined by a space, HH:mm time in UTC from the
        // formatter settings, and JSThread as the thread.
        assertTrue(line, line.matches("\\[J\\]\\[app 1\\.0\\]\\[\\d\\d:\\d\\d UTC\\]\\[TRACE\\]\\[\\]\\[JSThread\\].*from script"));
    }

    @Test
    public void errorTextForKnownAndUnknownCodes() {
        // Known code 7 adds its name between the code and the message; unknown code 999 with a
        // null message gives [A] after the code.
        assertEquals("[Error Code:7][EMPTY_LOG_STATEMENT][x]", new LoggerException(7, "x").getMessage(true));
        assertEquals("[Error Code:999][A]", new LoggerException(999, (String) null).getMessage(true));
    }

    @Test
    public void levelFromServerHeaderValueWhileInvalidLevelsAndNonOverridingConfigKeepIt() {
        // Lower-case debug is accepted and sets DEBUG.
        KonyNativeFacade.setLogLevelAndActivateNetworkPersistor("debug");
        assertEquals(LogLevel.DEBUG.getLogLevelValue(), KonyNativeFacade.getLogLevel());
        // Neither the unknown name LOUD nor a script-side setLogLevel(3) moves the level off
        // DEBUG.
        KonyNativeFacade.setLogLevelAndActivateNetworkPersistor("LOUD");
        KonyJSFacade.setLogLevel(3);
        assertEquals(LogLevel.DEBUG.getLogLevelValue(), KonyJSFacade.getLogLevel());
        LoggerConfig notOverriding = new LoggerConfig();
        notOverriding.setOverrideConfig(false);
        notOverriding.setLogLevel(LogLevel.ERROR);
        KonyNativeFacade.setConfig(notOverriding); // a config is already applied: kept
        assertEquals(LogLevel.DEBUG.getLogLevelValue(), KonyJSFacade.getLogLevel());
        // OFF maps to LogLevel.NONE.
        KonyNativeFacade.setLogLevelAndActivateNetworkPersistor("OFF");
        assertEquals(LogLevel.NONE.getLogLevelValue(), KonyNativeFacade.getLogLevel());
    }
}
