/*
 * Stand-in for the app platform's host activity (the runtime that loads these libraries; no registry
 * serves it). It keeps the activity context and the application context (handed over at process start by
 * the application object, KonyApplication) and runs script callbacks posted to its
 * main-thread handler: a Message with what == 1 carries the Function in obj and its arguments in the
 * bundle as "key0", "key1", ...; appState is 1 while the activity is started (foreground). It tells
 * registered life-cycle listeners of start and stop and hands the Play-services error dialog's result to
 * registered result handlers.
 */
package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.wallet.PaymentData;
import com.solvavo.js.api.GooglePayManager;
import com.solvavo.api.wearable.ResultHandler;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class KonyMain extends Activity {
    static Context appContext;
    private static KonyMain activity;
    private static Handler mainHandler;
    public static int mSDKVersion = android.os.Build.VERSION.SDK_INT;
    /** The app's target SDK, read when the activity is created. */
    public static int targetSdkVersion;
    /** Set once the platform's local service has been started in this process. */
    public static boolean localServiceStarted;
    /** 1 while the activity is started (foreground), 2 once it stopped, 0 before it started. */
    public static int appState;
    /** 3: the app's resources live in its app folder (a.a().j()); else in the assets. */
    public static int appType;
    private static final ArrayList<KonyActivityLifeCycleListener> lifeCycleListeners = new ArrayList<>();
    private final ArrayList<ResultHandler> resultHandlers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        targetSdkVersion = getApplicationInfo().targetSdkVersion;
    }

    @Override
    protected void onStart() {
        super.onStart();
        appState = 1;
        for (KonyActivityLifeCycleListener listener : new ArrayList<>(lifeCycleListeners)) {
            listener.onStart();
        }
    }

    @Override
    protected void onStop() {
        appState = 2;
        for (KonyActivityLifeCycleListener listener : new ArrayList<>(lifeCycleListeners)) {
            listener.onStop();
        }
        super.onStop();
    }

    /** The Play-services error dialog (request code 999) hands its result to the registered handlers. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            for (ResultHandler handler : new ArrayList<>(resultHandlers)) {
                handler.onErrorResolution(resultCode);
            }
        } else if (requestCode == 991) {
            // the platform hands the payment sheet's result back to Google Pay
            if (resultCode == RESULT_OK) {
                GooglePayManager.getInstance().onPaymentDataResult(PaymentData.getFromIntent(data));
            } else {
                GooglePayManager.getInstance().notifyError(resultCode);
            }
        }
    }

    public void addResultHandler(ResultHandler handler) {
        resultHandlers.add(handler);
    }

    public void removeResultHandler(ResultHandler handler) {
        resultHandlers.remove(handler);
    }

    public static void addActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
        lifeCycleListeners.add(listener);
    }

    public static void removeActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
        lifeCycleListeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static KonyMain getActivityContext() {
        return activity;
    }

    public static int getAppType() {
        return appType;
    }

    /** Drawable id of a resource name (with or without an extension), 0 when there is none. */
    public static int j(String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return appContext.getResources().getIdentifier(base, "drawable", appContext.getPackageName());
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1 && msg.obj instanceof Function) {
                        runCallback((Function) msg.obj, msg.getData());
                    }
                }
            };
        }
        return mainHandler;
    }

    private static void runCallback(Function callback, Bundle data) {
        ArrayList<Object> args = new ArrayList<>();
        while (data != null && data.containsKey("key" + args.size())) {
            args.add(data.get("key" + args.size()));
        }
        try {
            callback.execute(args.toArray());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void postOnMainThread(Runnable task) {
        getMainHandler().post(task);
    }

    /** A bundled resource by file name: the app folder's file when appType is 3, else an asset; null if absent. */
    public InputStream openResourceStream(String name) {
        if (appType == 3) {
            return ResourceLoader.openStream(name);
        }
        try {
            return getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }

    /** Raw resource id of a file name (extension dropped), 0 when there is none. */
    public int getRawResourceId(String name) {
        int dot = name.lastIndexOf('.');
        return getResources().getIdentifier(dot > 0 ? name.substring(0, dot) : name, "raw", getPackageName());
    }

    /** Background work the libraries run; the host only counts it. */
    public static int backgroundTasks;

    public void onBackgroundTaskStarted() {
        synchronized (KonyMain.class) {
            backgroundTasks++;
        }
    }

    public void onBackgroundTaskFinished() {
        synchronized (KonyMain.class) {
            backgroundTasks--;
        }
    }
}
