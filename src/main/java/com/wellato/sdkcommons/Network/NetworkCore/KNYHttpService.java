/*
 * Starts each request on its own new background HandlerThread and, when background mode is on,
 * ties the request's lifetime to a started Android Service. startHttpConnection creates the
 * thread, and once its looper is ready a KNYHttpServiceHandler is built and sent the first phase
 * message. In background mode the handler is parked in a static map under a nanoTime token, and
 * the service is started with that token. onStartCommand then looks up the handler and queues the
 * remaining phases, and stopService is called back when the request ends, stopping the service
 * once every started request has completed.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A Service subclass for handling asynchronous HTTP requests
 * on a separate handler thread.
 */
public class KNYHttpService extends Service {

    private static final String ACTION_HTTP_CONNECTION =
            "sync.kony.com.syncv2library.Android.Utils.Network.action.http.conn";
    private static final String SERVICE_HANDLER_KEY =
            "sync.kony.com.syncv2library.Android.Utils.Network.extra.param.key";

    /**
     * These counters are shared between onStartCommand on the main thread and stopService on
     * handler threads, so each update is made under the instance lock.
     */
    private int totalNoOfRequests;
    private int totalNoOfRequestsCompleted;
    private int mostRecentStartId;

    /**
     * Static so that a handler created on a worker thread can be found by the service instance. It
     * is filled lazily from the synchronized map in the holder class.
     */
    private static Map<Long, KNYHttpServiceHandler> serviceHandlers = null;

    public static void startHttpConnection(final Context context,
                                           final KNYHttpServiceParameters serviceParams) {


        // The looper exists only after the thread starts, so the rest of the setup waits for
        // onLooperPrepared and runs on the new thread.
        HandlerThread handler = new HandlerThread("KNYHttpService", Process.THREAD_PRIORITY_BACKGROUND) {

            @Override
            protected void onLooperPrepared() {
                startHttpConnection(context, serviceParams, this);
            }
        };

        handler.start();
    }

    private static void startHttpConnection(Context context, KNYHttpServiceParameters serviceParams, HandlerThread handlerThread) {

        // The nanoTime value at this moment serves as the token that keys the handler in the map
        // and travels in the intent extra.
        long now = System.nanoTime();
        KNYHttpServiceHandler serviceHandler = new KNYHttpServiceHandler(handlerThread.getLooper(), serviceParams);
        KNYHttpServicePhase.BeginPrepare.sendMessageTo(serviceHandler);

        if (serviceParams.isRunInBackground()) {

            if (serviceHandlers == null) {
                serviceHandlers = HttpServiceHandlersMapLazyHolder.INSTANCE;
            }

            serviceHandlers.put(now, serviceHandler);

            KNYLoggerUtility.getSharedInstance().logDebug("Initiating service with key " + now + " for " + serviceParams.getRequest().getUrl());
            Intent intent = new Intent(context, KNYHttpService.class);
            intent.setAction(ACTION_HTTP_CONNECTION);
            intent.putExtra(SERVICE_HANDLER_KEY, now);
            context.startService(intent);

        } else {

            // Without the service, the caller's context is used and the remaining phases are
            // queued directly on the handler thread.
            serviceHandler.setContext(context);
            KNYHttpServicePhase.EndPrepare.sendMessageTo(serviceHandler);
            handleHttpConnection(serviceHandler);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            String action = intent.getAction();
            if (ACTION_HTTP_CONNECTION.equals(action)) {

                synchronized (this) {
                    totalNoOfRequests++;
                    mostRecentStartId = startId;
                }

                // The token identifies the handler stored before startService; 0 is returned when
                // the extra is missing.
                long token = intent.getLongExtra(SERVICE_HANDLER_KEY, 0);

                KNYLoggerUtility.getSharedInstance().logDebug("Starting service with key: " + token + " startId: " + startId);
                KNYHttpServiceHandler serviceHandler = serviceHandlers.get(token);
                serviceHandler.setService(this, startId, token);

                KNYHttpServicePhase.EndPrepare.sendMessageTo(serviceHandler);
                handleHttpConnection(serviceHandler);
            }

        } else {

            // A null intent carries no request, so this start is stopped at once.
            stopSelf(startId);
        }

        // START_NOT_STICKY means that if the process is killed, the service is not recreated to
        // redeliver these intents.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

        KNYLoggerUtility.getSharedInstance().logDebug("Destroying Service");
    }

    /**
     * Called from a handler thread when a background request ends. The service stops only when
     * completions catch up with starts, and then with the most recent startId. For example, starts
     * 1 and 2 followed by two completions give counts of 1 of 2 and then 2 of 2, so stopSelf(2)
     * runs.
     */
    public void stopService(int startId, long token) {
        serviceHandlers.remove(token);

        KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for key: " + token + " and startId: " + startId);

        synchronized (this) {
            totalNoOfRequestsCompleted++;

            if (totalNoOfRequestsCompleted == totalNoOfRequests) {
                KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for most recent startId " + mostRecentStartId);
                stopSelf(mostRecentStartId);
            }
        }
    }

    /**
     * Both phases go to the same looper, so they run in order after any phases queued earlier.
     */
    private static void handleHttpConnection(KNYHttpServiceHandler knyHttpServiceHandler) {

        KNYHttpServicePhase.BeginRequest.sendMessageTo(knyHttpServiceHandler);
        KNYHttpServicePhase.ProcessRequest.sendMessageTo(knyHttpServiceHandler);
    }

    private static class HttpServiceHandlersMapLazyHolder {
        /**
         * The holder class defers creating the map until it is first needed in background mode.
         */
        private static final Map<Long, KNYHttpServiceHandler> INSTANCE = Collections.synchronizedMap(new HashMap<Long, KNYHttpServiceHandler>(32));
    }
}
