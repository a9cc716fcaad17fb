/*
 * Stand-in for the offline-objects sync server (not available here): a small HTTP server on 127.0.0.1
 * for one object service. It serves the metadata document it is given, keeps the records uploaded to
 * it (keys and server-made keys as that metadata declares), answers each uploaded record (stored
 * fields, "_<key>" with the client's value for a key it made, or a per-record error for records
 * matching a reject rule), replays its answer to a repeated X-Kony-RequestCacheId, serves the records
 * changed after a delta context in batches with a batch context and hasMoreRecords, serves binary
 * fields by GET, and can be told to fail or delay its replies.
 */
package com.wellato.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SyncServer {
    /** Records of each object (by fully qualified name), by key; deleted ones stay as tombstones. */
    private final Map<String, Map<String, JSONObject>> records = new LinkedHashMap<>();
    /** Key fields of each object, and the objects whose key the server makes. */
    private final Map<String, List<String>> keys = new LinkedHashMap<>();
    private final Map<String, String> serverMadeKeys = new LinkedHashMap<>();
    private final Map<String, String> answersByRequestId = new ConcurrentHashMap<>();
    /** Number of records in each upload request, in order. */
    public final List<Integer> uploadBatchSizes = new CopyOnWriteArrayList<>();
    /** Number of records in each download reply, in order. */
    public final List<Integer> downloadBatchSizes = new CopyOnWriteArrayList<>();
    /** X-Kony-RequestCacheId of each upload request that had one, in order. */
    public final List<String> requestCacheIds = new CopyOnWriteArrayList<>();
    private final String metadata;
    private final HttpServer server;
    private long changeNumber;
    private int nextKey = 1000;
    private String rejectField, rejectMessage;
    private Object rejectValue;
    private int failStatus, failOpstatus;
    private volatile long delayMillis;
    /** Requests received, counted before any delay. */
    public volatile int requests;

    public SyncServer(String metadataJson) throws IOException, JSONException {
        metadata = metadataJson;
        JSONArray namespaces = new JSONObject(metadataJson).getJSONArray("namespaces");
        for (int i = 0; i < namespaces.length(); i++) {
            String namespace = namespaces.getJSONObject(i).optString("name");
            JSONArray objects = namespaces.getJSONObject(i).getJSONArray("objects");
            for (int j = 0; j < objects.length(); j++) {
                JSONObject object = objects.getJSONObject(j);
                String name = namespace.isEmpty() ? object.getString("name") : namespace + "." + object.getString("name");
                List<String> keyFields = new ArrayList<>();
                for (int k = 0; k < object.getJSONArray("key").length(); k++) {
                    keyFields.add(object.getJSONArray("key").getString(k));
                }
                keys.put(name, keyFields);
                records.put(name, new LinkedHashMap<String, JSONObject>());
                JSONArray fields = object.getJSONArray("fields");
                for (int k = 0; k < fields.length(); k++) {
                    if (fields.getJSONObject(k).optBoolean("auto_generated") && keyFields.contains(fields.getJSONObject(k).getString("name"))) {
                        serverMadeKeys.put(name, fields.getJSONObject(k).getString("name"));
                    }
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException | RuntimeException e) {
                reply(exchange, 500, "{\"opstatus\":500300,\"errmsg\":\"" + e + "\"}");
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** The object service url; the metadata is at url() + "/metadata". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/os";
    }

    public void stop() {
        server.stop(0);
    }

    /** Records whose field holds the value are refused with the message (opstatus 500201). */
    public synchronized void rejectWhen(String field, Object value, String message) {
        rejectField = field;
        rejectValue = value;
        rejectMessage = message;
    }

    /** The next request is answered with this HTTP status and opstatus, and changes nothing. */
    public synchronized void failNext(int httpStatus, int opstatus) {
        failStatus = httpStatus;
        failOpstatus = opstatus;
    }

    /** Every reply waits this long after the request arrived. */
    public void delay(long millis) {
        delayMillis = millis;
    }

    /** Stores a record as a change made on the server. */
    public synchronized void put(String object, Map<String, Object> fields) throws JSONException {
        JSONObject record = new JSONObject(fields);
        record.put("_change", ++changeNumber);
        records.get(object).put(keyOf(object, record), record);
    }

    /** The record held under the key values (joined by "|"), without its change number; null if none. */
    public synchronized JSONObject get(String object, String key) throws JSONException {
        JSONObject record = records.get(object).get(key);
        if (record == null || record.optBoolean("_deleted")) {
            return null;
        }
        JSONObject copy = new JSONObject(record.toString());
        copy.remove("_change");
        return copy;
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        requests++;
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int fail;
        synchronized (this) {
            fail = failStatus;
            failStatus = 0;
        }
        if (delayMillis > 0) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        int status;
        String answer;
        synchronized (this) {
            if (fail != 0) {
                status = fail;
                answer = new JSONObject().put("opstatus", failOpstatus).put("errmsg", "Told to fail").toString();
            } else if (path.equals("/os/metadata")) {
                status = 200;
                answer = new JSONObject(metadata).put("opstatus", 0).toString();
            } else if (path.startsWith("/os/binary/")) {
                byte[] bytes = binary(path.substring("/os/binary/".length()), query);
                exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
                if (bytes != null) {
                    exchange.getResponseBody().write(bytes);
                }
                return;
            } else {
                String object = path.equals("/os") ? null : path.substring("/os/".length());
                status = 200;
                if ("UPLOAD".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("X-Http-Method-Override"))) {
                    String requestId = exchange.getRequestHeaders().getFirst("X-Kony-RequestCacheId");
                    if (requestId != null) {
                        requestCacheIds.add(requestId);
                    }
                    answer = requestId != null ? answersByRequestId.get(requestId) : null;
                    if (answer == null) {
                        answer = upload(new JSONObject(body));
                        if (requestId != null) {
                            answersByRequestId.put(requestId, answer);
                        }
                    }
                } else {
                    answer = download(object, body, query);
                }
            }
        }
        reply(exchange, status, answer);
    }

    private String upload(JSONObject request) throws JSONException {
        List<JSONObject> uploaded = new ArrayList<>();
        flatten(request.getJSONArray("records"), uploaded);
        uploadBatchSizes.add(uploaded.size());
        JSONArray answers = new JSONArray();
        for (JSONObject record : uploaded) {
            JSONObject metadata = record.getJSONObject("_metadata");
            String object = objectNamed(metadata.getString("object"));
            JSONObject fields = new JSONObject(record.toString());
            fields.remove("_metadata");
            JSONObject answer;
            if (rejectField != null && fields.has(rejectField) && String.valueOf(rejectValue).equals(String.valueOf(fields.get(rejectField)))) {
                answer = keyFields(object, fields);
                metadata.put("opstatus", 500201).put("errmsg", rejectMessage);
            } else {
                answer = store(object, fields, metadata.optString("action"));
                metadata.put("opstatus", 0);
            }
            metadata.put("object", object);
            answer.put("_metadata", metadata);
            answers.put(answer);
        }
        return new JSONObject().put("opstatus", 0).put("records", answers).toString();
    }

    /** Applies one uploaded change and returns what the server now holds for it. */
    private JSONObject store(String object, JSONObject fields, String action) throws JSONException {
        Map<String, JSONObject> held = records.get(object);
        String keyField = serverMadeKeys.get(object);
        Object clientKey = null;
        if ("create".equals(action) && keyField != null) {
            clientKey = fields.get(keyField);
            int key = nextKey++;
            fields.put(keyField, clientKey instanceof Number ? (Object) key : String.valueOf(key));
        }
        String key = keyOf(object, fields);
        JSONObject record = held.get(key);
        if ("delete".equals(action)) {
            record = keyFields(object, fields).put("_deleted", true);
        } else if (record == null || record.optBoolean("_deleted")) {
            record = fields;
        } else {
            for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
                String name = names.next();
                record.put(name, fields.get(name));
            }
        }
        record.put("_change", ++changeNumber);
        held.put(key, record);
        JSONObject answer = new JSONObject(record.toString());
        answer.remove("_change");
        answer.remove("_deleted");
        if (clientKey != null) {
            answer.put("_" + keyField, clientKey);
        }
        return answer;
    }

    /**
     * Batch 1 names the delta context of each object (or nothing: everything); the records changed
     * after it up to the current change number go out oldest first, batchsize at a time. Later batches
     * send back the batch context, which holds the selection and how many records went out already.
     */
    private String download(String object, String body, Map<String, String> query) throws JSONException {
        JSONObject context;
        JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        if (request.has("upto")) {
            context = request;
        } else {
            JSONObject objs = request.has("delta_context") ? request.getJSONObject("delta_context").getJSONObject("objs") : new JSONObject();
            JSONObject deltas = new JSONObject();
            for (String name : records.keySet()) {
                if (object == null || objectNamed(object).equals(name)) {
                    String sent = objs.has(name) ? name : shortName(name);
                    deltas.put(name, objs.has(sent) ? Long.parseLong(objs.getJSONObject(sent).optString("delta", "0")) : 0);
                }
            }
            context = new JSONObject().put("objs", deltas).put("upto", changeNumber).put("offset", 0);
        }
        List<JSONObject> changed = new ArrayList<>();
        JSONObject deltas = context.getJSONObject("objs");
        for (Iterator<String> names = deltas.keys(); names.hasNext(); ) {
            String name = names.next();
            for (JSONObject record : records.get(name).values()) {
                long change = record.getLong("_change");
                if (change > deltas.getLong(name) && change <= context.getLong("upto")) {
                    changed.add(new JSONObject(record.toString()).put("_metadata", new JSONObject().put("object", name)
                            .put("action", record.optBoolean("_deleted") ? "delete" : "update")));
                }
            }
        }
        changed.sort((one, two) -> Long.compare(one.optLong("_change"), two.optLong("_change")));
        int offset = context.getInt("offset");
        int size = query.containsKey("$batchsize") ? Integer.parseInt(query.get("$batchsize")) : 500;
        JSONArray batch = new JSONArray();
        long last = 0;
        for (int i = offset; i < changed.size() && i < offset + size; i++) {
            last = changed.get(i).getLong("_change");
            changed.get(i).remove("_change");
            changed.get(i).remove("_deleted");
            batch.put(changed.get(i));
        }
        downloadBatchSizes.add(batch.length());
        boolean hasMore = offset + batch.length() < changed.size();
        context.put("offset", offset + batch.length());
        JSONObject reached = new JSONObject();
        for (Iterator<String> names = deltas.keys(); names.hasNext(); ) {
            String name = names.next();
            reached.put(name, String.valueOf(hasMore ? Math.max(last, deltas.getLong(name)) : context.getLong("upto")));
        }
        JSONObject answer = new JSONObject().put("opstatus", 0).put("records", batch).put("hasMoreRecords", hasMore)
                .put("batch_context", context.toString());
        answer.put("deltaContext", object == null ? reached : reached.get(objectNamed(object)));
        return answer.toString();
    }

    /** GET binary/<object>?<key>=<value>&..&fieldname=<field>: the field's base64 value, decoded. */
    private byte[] binary(String object, Map<String, String> query) throws JSONException {
        String name = objectNamed(object);
        JSONObject key = new JSONObject();
        for (String field : keys.get(name)) {
            key.put(field, query.get(field));
        }
        JSONObject record = records.get(name).get(keyOf(name, key));
        if (record == null || !record.has(query.get("fieldname"))) {
            return null;
        }
        return Base64.getDecoder().decode(record.getString(query.get("fieldname")));
    }

    private String objectNamed(String name) {
        for (String known : records.keySet()) {
            if (known.equals(name) || shortName(known).equals(name)) {
                return known;
            }
        }
        throw new IllegalArgumentException("Unknown object " + name);
    }

    private static String shortName(String name) {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private String keyOf(String object, JSONObject record) {
        StringBuilder key = new StringBuilder();
        for (String field : keys.get(object)) {
            key.append(key.length() == 0 ? "" : "|").append(record.opt(field));
        }
        return key.toString();
    }

    private JSONObject keyFields(String object, JSONObject record) throws JSONException {
        JSONObject keyFields = new JSONObject();
        for (String field : keys.get(object)) {
            keyFields.put(field, record.opt(field));
        }
        return keyFields;
    }

    /** Records, and the child records nested under object names in hierarchical uploads. */
    private static void flatten(JSONArray array, List<JSONObject> into) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject record = array.getJSONObject(i);
            List<String> children = new ArrayList<>();
            for (Iterator<String> names = record.keys(); names.hasNext(); ) {
                String name = names.next();
                if (record.get(name) instanceof JSONArray) {
                    children.add(name);
                }
            }
            into.add(record);
            for (String child : children) {
                flatten((JSONArray) record.remove(child), into);
            }
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int at = pair.indexOf('=');
                query.put(URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), "UTF-8"), at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
