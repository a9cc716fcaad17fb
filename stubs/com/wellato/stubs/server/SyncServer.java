/*
 * Stand-in for the object service's sync server (not available here): a small HTTP server on 127.0.0.1.
 * It serves the metadata document that a test gives it at /metadata (with opstatus 0 added), and the
 * incremental document instead when the request asks for changes since a timestamp ($filter). Other paths
 * are answered by the handlers registered in routes. It keeps every request it gets.
 */
package com.wellato.stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class SyncServer {

    /** One request as received. */
    public static class Request {
        public final String method, uri, body;
        public final Headers headers;

        Request(String method, String uri, Headers headers, String body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }
    }

    /** Full metadata document served at /metadata; incremental one for $filter=timestamp eq .. requests. */
    public volatile String metadata, incrementalMetadata;
    /** Handlers by path: each returns the JSON body to answer (200), or null for 404. */
    public final Map<String, Function<Request, String>> routes = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public SyncServer() throws IOException {
        routes.put("/metadata", r -> withOpstatus(decoded(r.uri).contains("$filter=timestamp eq ") && incrementalMetadata != null
                ? incrementalMetadata : metadata));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "{\"opstatus\":500, \"errmsg\":\"" + e + "\"}");
            }
        });
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), exchange.getRequestHeaders(), body);
        requests.add(request);
        Function<Request, String> route = routes.get(exchange.getRequestURI().getPath());
        String answer = route == null ? null : route.apply(request);
        reply(exchange, answer == null ? 404 : 200, answer == null ? "{\"opstatus\":404}" : answer);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Adds "opstatus":0 to a JSON object that carries none. */
    public static String withOpstatus(String json) {
        if (json == null || json.contains("\"opstatus\"")) {
            return json;
        }
        String trimmed = json.trim();
        return "{\"opstatus\":0" + (trimmed.equals("{}") ? "}" : "," + trimmed.substring(1));
    }

    private static String decoded(String uri) {
        return URLDecoder.decode(uri, StandardCharsets.UTF_8);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getMetadataUrl() {
        return getUrl() + "/metadata";
    }

    public void stop() {
        server.stop(0);
    }
}
