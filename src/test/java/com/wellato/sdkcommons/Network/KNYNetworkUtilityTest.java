/*
 * Tests KNYNetworkUtility's HTTP verbs against a local HttpServer that records the method, URI,
 * headers and body of the last request and answers with a configurable status and body. Each call
 * reports through an INetworkCallback that queues the response map and exception, and result()
 * waits up to ten seconds for one. With backgroundSyncEnabled false no service intent is involved;
 * the first test removes that option and starts the queued KNYHttpService intent itself. Teardown
 * clears integrity settings and global headers and query params, which are process-wide, so they
 * do not reach later tests.
 */
package com.wellato.sdkcommons.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.wellato.logger.Core.KonyNativeFacade;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHTTPMessageIntegrityManager;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** KNYNetworkUtility against an HttpServer on 127.0.0.1; direct mode unless a test pumps the service. */
@RunWith(RobolectricTestRunner.class)
public class KNYNetworkUtilityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Written by the server's handler thread for the last request and read by the test after the
     * callback arrives.
     */
    private String base, method, uri, body;
    private Headers seen;
    private int status = 200;
    private String reply = "pong";
    /**
     * null sends no integrity header back; true sends a valid response signature, false sends 0.
     */
    private Boolean signReply;
    private final Map<String, Object> options = new HashMap<>();
    /**
     * Capacity 4 limits waiting callbacks; add throws if a fifth arrives before the test takes
     * one.
     */
    private final BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(4);

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            method = x.getRequestMethod();
            uri = x.getRequestURI().toString();
            seen = x.getRequestHeaders();
            body = new String(x.getRequestBody().readAllBytes(), "UTF-8");
            if (signReply != null) {
                // The reply signature is SHA-256 of Response:salt:random:hash of the body, reusing
                // the random part the client put before the semicolon; salt s matches the test's
                // props, so for pong it hashes "Response:s:" + r + ":" + hex("pong").
                String r = seen.getFirst("X-integrity").split(";")[0];
                x.getResponseHeaders().add("X-integrity", signReply ? hex("Response:s:" + r + ":" + hex(reply)) : "0");
            }
            byte[] b = reply.getBytes("UTF-8");
            // The length is the byte count, 4 for pong, which the first test reads back from
            // Content-length.
            x.sendResponseHeaders(status, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        options.put("context", app);
        options.put("backgroundSyncEnabled", false);
        options.put("networkConnectionTimeout", 5000);
    }

    @After
    public void stop() {
        server.stop(0);
        KNYHTTPMessageIntegrityManager.removeIntegrityCheck();
        KNYGlobalNetworkParams.getInstance().removeHeader("G");
        KNYGlobalNetworkParams.getInstance().removeHeader("H");
        KNYGlobalNetworkParams.getInstance().removeQueryParam("q");
        KNYGlobalNetworkParams.getInstance().removeHeader("X-KONY-DEVICE-LOG-LEVEL");
    }

    private INetworkCallback cb() {
        // The callback can run on another thread; the queue hands its two arguments to the test
        // thread.
        return (dict, e) -> results.add(new Object[]{dict, e});
    }

    private Object[] result() throws InterruptedException {
        Object[] r = results.poll(10, TimeUnit.SECONDS);
        assertTrue("no callback", r != null);
        return r;
    }

    private static KNYHttpResponse response(Object[] r) {
        // The response object is stored under httpResponse in the callback map.
        return (KNYHttpResponse) ((Map) r[0]).get("httpResponse");
    }

    private static int code(Object[] r) {
        return ((NetworkException) r[1]).getErrorCode();
    }

    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        // Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void getThroughTheServiceSendsParamsAndHeaders() throws Exception {
        // Without backgroundSyncEnabled false the request is handed to KNYHttpService as a
        // started-service intent, which this test finds by polling and runs.
        options.remove("backgroundSyncEnabled");
        KNYNetworkUtility.GET(base + "/ping", map("a", "b c"), map("H", "v"), cb(), options);
        Intent intent = null;
        // Polls up to 200 times, 20 ms apart, for the queued intent.
        for (int i = 0; i < 200 && intent == null; i++, Thread.sleep(20)) intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(KNYHttpService.class, intent).create().startCommand(0, 1);
        Object[] r = result();
        assertNull(r[1]);
        // Params are form-encoded into the query, the space in b c becoming +.
        assertEquals("/ping?a=b+c", uri);
        assertEquals("v", seen.getFirst("H"));
        KNYHttpResponse response = response(r);
        assertEquals(200, response.getStatusCode());
        assertEquals("pong", new String(response.getBody()));
        assertEquals("4", response.getHeaders().get("Content-length").get(0));
        // No integrity check was set up, so the status is notDone.
        assertEquals(KNYIntegrityCheckStatus.notDone, ((Map) r[0]).get("IntegrityStatus"));
    }

    @Test
    public void postAndPutFormatBodiesAndDeleteIsSent() throws Exception {
        // The JSON content type sends the string body unchanged.
        KNYNetworkUtility.POST(base + "/j", null, new HashMap<>(), KNYRequestContentType.KNYRequestContentTypeJSON, "{\"a\":1}", cb(), options);
        assertNull(result()[1]);
        assertEquals("POST {\"a\":1}", method + " " + body);

        HashMap<String, Object> form = new HashMap<>();
        form.put("a", "x y");
        KNYNetworkUtility.PUT(base + "/f", null, new HashMap<>(), KNYRequestContentType.KNYRequestContentTypeFormURLEncoded, form, cb(), options);
        assertNull(result()[1]);
        // Form encoding turns the map into a=x+y.
        assertEquals("PUT a=x+y", method + " " + body);

        LinkedHashMap<String, Object> part = new LinkedHashMap<>();
        part.put("name", "f");
        part.put("partContent", "hello");
        HashMap<String, Object> multipart = new HashMap<>();
        multipart.put("parts", new ArrayList<>(Arrays.asList(part)));
        KNYNetworkUtility.POST(base + "/m", null, new HashMap<>(), KNYRequestContentType.KNYRequestContentTypeMultipart, multipart, cb(), options);
        assertNull(result()[1]);
        // The boundary is taken from the request's Content-Type and must delimit the part in the
        // body.
        String boundary = seen.getFirst("Content-Type").split("boundary=")[1];
        assertTrue(body, body.contains("--" + boundary) && body.contains("name=\"f\"") && body.contains("hello"));

        KNYNetworkUtility.DELETE(base + "/d", null, null, cb(), options);
        assertNull(result()[1]);
        assertEquals("DELETE", method);
    }

    @Test
    public void multipartJsonPartKeepsItsTypeAndText() throws Exception {
        LinkedHashMap<String, Object> part = new LinkedHashMap<>();
        part.put("name", "j");
        part.put("Content-Type", "application/json");
        // Non-ASCII characters check that the part text and its declared type come through intact.
        part.put("partContent", "{\"t\":\"\u043c\u0438\u0440\"}");
        HashMap<String, Object> multipart = new HashMap<>();
        multipart.put("parts", new ArrayList<>(Arrays.asList(part)));
        KNYNetworkUtility.POST(base + "/m", null, new HashMap<>(), KNYRequestContentType.KNYRequestContentTypeMultipart, multipart, cb(), options);
        assertNull(result()[1]);
        assertTrue(body, body.contains("application/json") && body.contains("{\"t\":\"\u043c\u0438\u0440\"}"));
    }

    @Test
    public void errorsCarryTheirCodes() throws Exception {
        // A 404 reports error 2030 while still carrying the response status and body.
        status = 404;
        KNYNetworkUtility.GET(base + "/missing", null, null, cb(), options);
        Object[] r = result();
        assertEquals(2030, code(r));
        assertEquals(404, response(r).getStatusCode());
        assertEquals("pong", new String(response(r).getBody()));

        // The test expects the connection to port 1 to fail, giving 2034.
        KNYNetworkUtility.GET("http://127.0.0.1:1/x", null, null, cb(), options);
        assertEquals(2034, code(result()));

        // A malformed URL gives 2039 and no response map at all.
        KNYNetworkUtility.GET("notaurl", null, null, cb(), options);
        r = result();
        assertEquals(2039, code(r));
        assertNull(r[0]);
    }

    @Test
    public void globalParamsGoWithEveryRequestAndPerCallValuesWin() throws Exception {
        // H is set both globally and per call; the per-call value v must win, while G and q come
        // from the globals.
        KNYGlobalNetworkParams.getInstance().addHeaders(map("G", "g", "H", "global"));
        KNYGlobalNetworkParams.getInstance().addQueryParams(map("q", "1"));
        KNYNetworkUtility.GET(base + "/p", map("a", "2"), map("H", "v"), cb(), options);
        assertNull(result()[1]);
        assertTrue(uri, uri.contains("q=1") && uri.contains("a=2"));
        assertEquals("g", seen.getFirst("G"));
        assertEquals("v", seen.getFirst("H"));
    }

    private static String hex(String data) {
        try {
            StringBuilder s = new StringBuilder();
            // Uppercase hex of SHA-256 over the UTF-8 bytes, the form the integrity header
            // compares against.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"))) s.append(String.format("%02X", b));
            return s.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void messageIntegrityHeaderIsSignedAndTheResponseValidated() throws Exception {
        HashMap<String, Object> props = new HashMap<>();
        props.put("algo", "SHA256");
        props.put("salt", "s");
        props.put("headerName", "X-integrity");
        props.put("validateResp", true);
        // Signing is set up for hosts in hostNamesList, here the server's address.
        props.put("hostNamesList", new ArrayList<>(Arrays.asList("127.0.0.1")));
        KNYHTTPMessageIntegrityManager.setIntegrityCheck(props);
        for (boolean good : new boolean[]{true, false}) {
            signReply = good;
            KNYNetworkUtility.POST(base + "/i", null, new HashMap<>(), KNYRequestContentType.KNYRequestContentTypeJSON, "{}", cb(), options);
            Object[] r = result();
            // The request header is random;signature, the random part 8 to 16 uppercase letters or
            // digits and the signature SHA-256 of Request:s:random:hash of the body.
            String[] header = seen.getFirst("X-integrity").split(";");
            assertTrue(header[0].matches("[A-Z0-9]{8,16}"));
            assertEquals(hex("Request:s:" + header[0] + ":" + hex("{}")), header[1]);
            // A correct reply signature yields successful; the 0 reply yields failed.
            assertEquals(good ? KNYIntegrityCheckStatus.successful : KNYIntegrityCheckStatus.failed, ((Map) r[0]).get("IntegrityStatus"));
        }
    }

    @Test
    public void serverLogLevelHeaderSetsTheLoggerLevel() throws Exception {
        // A single-connection socket server answers with a fixed reply carrying
        // X-KONY-DEVICE-LOG-LEVEL: DEBUG.
        try (ServerSocket raw = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket s = raw.accept()) {
                    InputStream in = s.getInputStream();
                    // Reads until four CR or LF characters in a row, the blank line ending the
                    // request headers; any other character resets the count.
                    for (int n = 0, c; n < 4 && (c = in.read()) != -1; ) n = (c == '\r' || c == '\n') ? n + 1 : 0;
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nX-KONY-DEVICE-LOG-LEVEL: DEBUG\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                    out.flush();
                } catch (Exception ignored) {
                }
            }).start();
            KNYNetworkUtility.GET("http://127.0.0.1:" + raw.getLocalPort() + "/l", null, null, cb(), options);
            assertNull(result()[1]);
        }
        // The DEBUG header is expected to set the logger level to 2 and to be kept as a global
        // header, which teardown removes.
        assertEquals(2, KonyNativeFacade.getLogLevel());
        assertEquals("DEBUG", KNYGlobalNetworkParams.getInstance().getHeaders().get("X-KONY-DEVICE-LOG-LEVEL"));
        // Puts the static logger level back to OFF so it does not carry into later tests.
        KonyNativeFacade.setLogLevelAndActivateNetworkPersistor("OFF");
    }
}
