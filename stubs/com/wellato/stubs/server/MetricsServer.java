/*
 * Stand-in for the metrics reporting server (not available here): an HTTP server on 127.0.0.1 that
 * takes the reporting POSTs (form body konyreportingparams=<JSON>) on any path and keeps each one
 * (path, headers by lower-case name, parsed JSON). A request without X-Kony-App-Key gets 401, one
 * without parseable parameters {"opstatus":1}, one accepted {"opstatus":0}. setFailing(true) makes
 * it answer 500 (still keeping what it got).
 */
package com.wellato.stubs.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MetricsServer {
    /** One POST as received. params is null when the body held no parseable konyreportingparams. */
    public static class Report {
        public final String path;
        public final Map<String, String> headers;
        public final JSONObject params;

        Report(String path, Map<String, String> headers, JSONObject params) {
            this.path = path;
            this.headers = headers;
            this.params = params;
        }
    }

    private final HttpServer server;
    private final List<Report> received = new CopyOnWriteArrayList<>();
    private volatile boolean failing;

    public MetricsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            JSONObject params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            received.add(new Report(exchange.getRequestURI().getPath(), headers, params));
            int status = failing ? 500 : headers.get("x-kony-app-key") == null ? 401 : 200;
            byte[] reply = ("{\"opstatus\":" + (params == null ? 1 : 0) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    private static JSONObject parse(String form) {
        for (String pair : form.split("&")) {
            try {
                if (pair.startsWith("konyreportingparams=")) {
                    return new JSONObject(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public List<Report> received() {
        return received;
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public void stop() {
        server.stop(0);
    }
}
