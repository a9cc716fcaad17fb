/*
 * Stand-in for the app platform's host activity (the runtime that loads these libraries; no registry
 * serves it). It keeps the application and activity contexts and runs script callbacks posted to its
 * main-thread handler: a Message with what == 1 carries the Function in obj and its arguments in the
 * bundle as "key0", "key1", ...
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
import com.solvavo.vm.Function;

import java.util.ArrayList;

public class KonyMain extends Activity {
    private static Context appContext;
    private static KonyMain activity;
    private static Handler mainHandler;
    public static int mSDKVersion = android.os.Build.VERSION.SDK_INT;
    /** 3: the app's resources live in its app folder (a.a().j()); else in the assets. */
    public static int appType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = getApplicationContext();
    }

    /** The platform hands the payment sheet's result (request 991) back to Google Pay. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 991) {
            if (resultCode == RESULT_OK) {
                GooglePayManager.getInstance().onPaymentDataResult(PaymentData.getFromIntent(data));
            } else {
                GooglePayManager.getInstance().notifyError(resultCode);
            }
        }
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

    public static KonyMain getActContext() {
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

    public static Handler ao() {
        return getMainHandler();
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
}
