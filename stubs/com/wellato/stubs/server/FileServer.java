/*
 * Stand-in for the platform's file/binary service and an S3-style object store (not available here):
 * a small HTTP server on 127.0.0.1 that serves the files it is given, whole (200) or by Range (206
 * with Content-Range), answers upload-template requests with a template naming its upload mode, and
 * keeps what binary and multipart uploads send. With S3 credentials set, it refuses (403) requests
 * whose AWS Signature Version 4 it cannot recompute.
 */
package com.wellato.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FileServer {
    /** Files served, by request URI (path and query). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Upload-template endpoints (path to upload mode). */
    public final Map<String, String> uploadTemplates = new ConcurrentHashMap<>();
    /** What uploads sent: file bodies by file name, multipart text fields by field name. */
    public final Map<String, byte[]> received = new ConcurrentHashMap<>();
    /** Range headers of the GET requests, in order. */
    public final java.util.List<String> ranges = new java.util.concurrent.CopyOnWriteArrayList<>();
    private String s3AccessKey, s3Secret;
    private final HttpServer server;

    public FileServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setS3Credentials(String accessKey, String secret) {
        s3AccessKey = accessKey;
        s3Secret = secret;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange x) throws Exception {
        String uri = x.getRequestURI().toString();
        byte[] body = x.getRequestBody().readAllBytes();
        if (s3Secret != null && !signatureMatches(x, body)) {
            reply(x, 403, "SignatureDoesNotMatch".getBytes(StandardCharsets.UTF_8), null);
        } else if (x.getRequestMethod().equals("GET")) {
            serveFile(x, files.get(uri));
        } else if (uploadTemplates.containsKey(uri)) {
            String template = "{\"uploadMode\":\"" + uploadTemplates.get(uri) + "\",\"domain\":\"#middlewaredomain\","
                    + "\"relativepath\":\"/files/$fileName\",\"method\":\"POST\",\"requestBody\":{\"folderId\":\"f\"}}";
            reply(x, 200, template.getBytes(StandardCharsets.UTF_8), "application/json");
        } else {
            String contentType = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("multipart/form-data")) {
                keepParts(body, ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8));
            } else {
                received.put(uri.substring(uri.lastIndexOf('/') + 1), body);
            }
            reply(x, 200, ("{\"opstatus\":0,\"size\":" + body.length + "}").getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private void serveFile(HttpExchange x, byte[] file) throws IOException {
        String range = x.getRequestHeaders().getFirst("Range");
        ranges.add(String.valueOf(range));
        if (file == null) {
            reply(x, 404, "Not Found".getBytes(StandardCharsets.UTF_8), null);
        } else if (range == null) {
            reply(x, 200, file, "application/octet-stream");
        } else {
            // Unlike S3, this stub reads only the first-last form: an open range such as
            // bytes=100- or a suffix range such as bytes=-500 fails to parse, and the handler
            // answers 500.
            String[] bounds = range.substring(range.indexOf('=') + 1).split("-");
            int start = Integer.parseInt(bounds[0]);
            int end = Math.min(file.length - 1, Integer.parseInt(bounds[1]));
            if (start >= file.length) {
                reply(x, 416, new byte[0], null);
                return;
            }
            x.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
            reply(x, 206, Arrays.copyOfRange(file, start, end + 1), "application/octet-stream");
        }
    }

    /** Keeps each part of a multipart body: a file part under its filename, other parts under their name. */
    private void keepParts(byte[] body, byte[] boundary) {
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headersStart = at + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            int contentStart = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            if (next < 0 || contentStart < 0 || contentStart > next) {
                return;
            }
            String headers = new String(body, headersStart, contentStart - headersStart, StandardCharsets.UTF_8);
            String key = headers.contains("filename=\"") ? between(headers, "filename=\"") : between(headers, "name=\"");
            received.put(key, Arrays.copyOfRange(body, contentStart + 4, next - 2));
            at = next;
        }
    }

    private static String between(String text, String prefix) {
        int start = text.indexOf(prefix) + prefix.length();
        return text.substring(start, text.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    /** Recomputes the request's AWS Signature Version 4 from its method, path, signed headers and body. */
    private boolean signatureMatches(HttpExchange x, byte[] body) throws Exception {
        String authorization = x.getRequestHeaders().getFirst("Authorization");
        String payloadHash = hex(MessageDigest.getInstance("SHA-256").digest(body));
        // Unlike S3, which also accepts UNSIGNED-PAYLOAD, this stub refuses any request whose
        // X-Amz-Content-Sha256 is not the hex SHA-256 of the body it received.
        if (authorization == null || !payloadHash.equals(x.getRequestHeaders().getFirst("X-Amz-Content-Sha256"))) {
            return false;
        }
        String[] scope = authorization.substring(authorization.indexOf("Credential=") + 11).split(",")[0].split("/");
        String signedHeaders = authorization.substring(authorization.indexOf("SignedHeaders=") + 14).split(",")[0];
        // S3 builds the canonical query from its parameters sorted by name and URI-encoded, while
        // this stub takes the raw query string as it arrived.
        StringBuilder canonical = new StringBuilder(x.getRequestMethod() + "\n" + x.getRequestURI().getRawPath() + "\n"
                + (x.getRequestURI().getRawQuery() == null ? "" : x.getRequestURI().getRawQuery()) + "\n");
        for (String name : signedHeaders.split(";")) {
            canonical.append(name).append(':').append(x.getRequestHeaders().getFirst(name).trim()).append('\n');
        }
        canonical.append('\n').append(signedHeaders).append('\n').append(payloadHash);
        // Unlike S3, which refuses a signature whose X-Amz-Date is too far from its clock, this
        // stub never checks the date, so an old signature still matches.
        String date = x.getRequestHeaders().getFirst("X-Amz-Date");
        String credentialScope = scope[1] + "/" + scope[2] + "/" + scope[3] + "/" + scope[4];
        String stringToSign = "AWS4-HMAC-SHA256\n" + date + "\n" + credentialScope + "\n"
                + hex(MessageDigest.getInstance("SHA-256").digest(canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("AWS4" + s3Secret).getBytes(StandardCharsets.UTF_8);
        for (String part : new String[] {scope[1], scope[2], scope[3], scope[4], stringToSign}) {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            key = mac.doFinal(part.getBytes(StandardCharsets.UTF_8));
        }
        return scope[0].equals(s3AccessKey) && authorization.endsWith("Signature=" + hex(key));
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    private static void reply(HttpExchange x, int status, byte[] body, String contentType) throws IOException {
        if (contentType != null) {
            x.getResponseHeaders().add("Content-Type", contentType);
        }
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            x.getResponseBody().write(body);
        }
        x.close();
    }
}
