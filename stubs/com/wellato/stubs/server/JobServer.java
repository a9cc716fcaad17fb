/*
 * Stand-in for the blob-sync job server (not available here): an HTTP server on 127.0.0.1 that keeps
 * records by a key column. A job posts form parameters; a parameter holding {"d":{"syncobjects":[..]}}
 * names the record by the key column. An "uploadrequest" stores the object's fields in that record;
 * any other request answers with the stored record (its blob columns in base64). An unknown record
 * gets an error reply. Replies: {"d":{"error":false,"results":[record]}} or {"d":{"error":true,...}}.
 */
package com.wellato.stubs.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Iterator;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JobServer {
    private final HttpServer server;
    private final String keyColumn;
    private final Map<String, JSONObject> records = new ConcurrentHashMap<>();

    public JobServer(String keyColumn) throws IOException {
        this.keyColumn = keyColumn;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = answer(body).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/blob";
    }

    public void put(JSONObject record) throws JSONException {
        records.put(record.get(keyColumn).toString(), record);
    }

    public JSONObject get(Object key) {
        return records.get(key.toString());
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject answer(String form) {
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String name = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!value.startsWith("{")) {
                    continue;
                }
                JSONObject object = new JSONObject(value).getJSONObject("d").getJSONArray("syncobjects").getJSONObject(0);
                String key = object.get(keyColumn).toString();
                if (name.equals("uploadrequest")) {
                    JSONObject record = records.containsKey(key) ? records.get(key) : new JSONObject();
                    for (Iterator<String> fields = object.keys(); fields.hasNext(); ) {
                        String field = fields.next();
                        record.put(field, object.get(field));
                    }
                    records.put(key, record);
                    return reply(record);
                }
                if (records.containsKey(key)) {
                    return reply(records.get(key));
                }
                return new JSONObject().put("d", new JSONObject().put("error", true).put("message", "no record " + key));
            }
            return new JSONObject().put("d", new JSONObject().put("error", true).put("message", "no syncobjects"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static JSONObject reply(JSONObject record) throws JSONException {
        return new JSONObject().put("d", new JSONObject().put("error", false).put("results", new JSONArray().put(record)));
    }
}
