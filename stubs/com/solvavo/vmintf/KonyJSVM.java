/*
 * Stand-in for the platform's JavaScript VM (the runtime that runs app and platform scripts; no
 * registry serves it). It runs script sources in Rhino over a plain stand-in of the platform script
 * API that they call: kony.print, kony.ds (a key-value store kept in the app's shared preferences, so it
 * outlives the VM), kony.timer (timers kept for the host to fire), kony.os, kony.application (the events kept
 * for the host to raise), kony.net and konyNetworkProvider (form POSTs over HttpURLConnection; a server that
 * cannot be reached gives a failed reply), kony.sdk, and the constants they read. Native code creates script
 * objects through createJSObject; the app's VM (getAppVM) runs its functional modules' scripts.
 */
package com.solvavo.vmintf;

import android.content.SharedPreferences;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.js.appsrc.KonyJavaScriptSource;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class KonyJSVM {
    private static final String PLATFORM_API = String.join("\n",
            "var kony = {};",
            "var constants = {APPLICATION_MODE_NATIVE: 1, APPLICATION_MODE_HYBRID: 2, APPLICATION_MODE_WRAPPER: 3};",
            "kony.print = function (message) {};",
            "kony.ds = {",
            "  save: function (value, key) { host.store().edit().putString(key, JSON.stringify(value)).commit(); },",
            "  read: function (key) { var value = host.store().getString(key, null); return value === null ? null : JSON.parse(String(value)); },",
            "  remove: function (key) { host.store().edit().remove(key).commit(); }",
            "};",
            "kony.timer = {scheduled: {},",
            "  schedule: function (id, callback, seconds, repeat) { kony.timer.scheduled[id] = {callback: callback, seconds: seconds, repeat: repeat}; },",
            "  cancel: function (id) { delete kony.timer.scheduled[id]; }};",
            "kony.os = {deviceInfo: function () { return {name: 'android', version: '15', model: 'robolectric'}; },",
            "  userAgent: function () { return 'Mozilla/5.0 (Linux; Android 15)'; }};",
            "kony.application = {getApplicationMode: function () { return constants.APPLICATION_MODE_NATIVE; },",
            "  getCurrentForm: function () { return null; },",
            "  setApplicationCallbacks: function (events) { kony.application.callbacks = events; },",
            "  setApplicationInitializationEvents: function (events) { kony.application.initEvents = events; }};",
            "function httpPost(url, params) {",
            "  var body = [];",
            "  for (var key in params) { body.push(encodeURIComponent(key) + '=' + encodeURIComponent(params[key])); }",
            "  var reply = String(host.post(url, body.join('&')));",
            "  var result;",
            "  try { result = JSON.parse(reply.substring(reply.indexOf('\\n') + 1)); } catch (e) { result = {}; }",
            "  result.httpStatusCode = Number(reply.substring(0, reply.indexOf('\\n')));",
            "  return result;",
            "}",
            "kony.net = {invokeServiceSync: function (url, input) { return httpPost(url, input); },",
            "  invokeServiceAsync: function (url, input, callback) { callback(400, httpPost(url, input)); }};",
            "function konyNetworkProvider() {}",
            "konyNetworkProvider.prototype.post = function (url, params, headers, success, failure) {",
            "  var result = httpPost(url, params);",
            "  if (result.httpStatusCode === 200) { success(result); } else { failure(result); }",
            "};",
            "kony.sdk = {getChannelType: function () { return 'mobile'; }, getDeviceId: function () { return host.deviceId(); },",
            "  getPlatformName: function () { return 'android'; },",
            "  verifyAndCallClosure: function (closure, arg) { if (typeof closure === 'function') { closure(arg); } }};");

    private static KonyJSVM appVM;
    private final Context context;
    private final Scriptable scope;

    /** The app's VM, made on first use. */
    public static synchronized KonyJSVM getAppVM() {
        if (appVM == null) {
            appVM = new KonyJSVM();
        }
        return appVM;
    }

    /** A script object of the given type (e.g. "kony.types.RawBytes"), made with the given constructor arguments. */
    public static KonyJSObject createJSObject(String type, Object[] arguments) {
        return new KonyJSObject(type, arguments);
    }

    public KonyJSVM() {
        context = Context.enter();
        context.setLanguageVersion(Context.VERSION_ES6);
        scope = context.initStandardObjects();
        ScriptableObject.putProperty(scope, "host", Context.javaToJS(this, scope));
        eval(PLATFORM_API);
    }

    /** Runs a source handed over by native code: its fragments joined end to end. */
    public void run(KonyJavaScriptSource source) {
        context.evaluateString(scope, String.join("", source.getSource()), source.getSourceName(), 1, null);
    }

    /** Runs a script file of the app, such as a functional module's. */
    public void run(String sourceName, InputStream script) throws IOException {
        context.evaluateReader(scope, new InputStreamReader(script, StandardCharsets.UTF_8), sourceName, 1, null);
    }

    public Object eval(String script) {
        return context.evaluateString(scope, script, "host", 1, null);
    }

    public void close() {
        Context.exit();
    }

    public String deviceId() {
        return "robolectric-" + Integer.toHexString(System.identityHashCode(this));
    }

    /** kony.ds's store: the app's shared preferences. */
    public SharedPreferences store() {
        return KonyMain.getAppContext().getSharedPreferences("kony.ds", android.content.Context.MODE_PRIVATE);
    }

    /**
     * A form POST for the script API; the reply is the status code, a newline and the body. A server that
     * cannot be reached gives status 0 and no body, which the script sees as a failed reply.
     */
    public String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        int status;
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
        } catch (ConnectException e) {
            return "0\n";
        }
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return status + "\n" + body;
    }
}
