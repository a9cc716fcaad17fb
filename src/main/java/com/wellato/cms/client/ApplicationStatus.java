/*
 * Tracks whether the app is in the foreground by registering one shared instance for every
 * activity's lifecycle callbacks, and tells registered listeners when that state flips. A pause
 * posts a delayed check on the handler, and a resume within that delay cancels it, so moving
 * between activities does not count as leaving the app. The foreground and paused flags are the
 * state shared between the callbacks and the delayed Runnable. When an activity stops or is
 * destroyed, buffered metrics events are saved and the buffer is emptied. One of the parameterised
 * init or get methods must run before the no-argument get can succeed.
 */
package com.wellato.cms.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("NewApi")
class ApplicationStatus implements Application.ActivityLifecycleCallbacks {
    /**
     * Milliseconds between a pause and the background check, as passed to postDelayed.
     */
    public static final long CHECK_DELAY = 500;
    private static ApplicationStatus instance;
    /**
     * The most recently posted background check, kept so the next pause or resume can cancel it.
     */
    private Runnable check;
    private Handler handler;
    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop is iterating,
     * without ConcurrentModificationException.
     */
    public List<Listener> listeners;
    public static final String TAG = ApplicationStatus.class.getName();
    /**
     * Both flags start true: the app counts as foreground, and as paused until the first resume
     * arrives.
     */
    private boolean foreground = true;
    private boolean paused = true;

    public interface Listener {
        void onBecameBackground();

        void onBecameForeground();
    }

    ApplicationStatus() {
        // new Handler() binds to the looper of the constructing thread, so the delayed checks run
        // on that thread.
        this.handler = new Handler();
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Creates and registers the singleton only once. Later calls return the existing instance,
     * even when given another Application, and do not register again.
     */
    public static ApplicationStatus init(Application application) {
        KonyLogger.getSharedInstance().logTrace("Entered init()");
        if (instance == null) {
            instance = new ApplicationStatus();
            application.registerActivityLifecycleCallbacks(instance);
            KonyLogger.getSharedInstance().logInfo("Retrieved ApplicationStatus object");
        }
        return instance;
    }

    public static ApplicationStatus get(Application application) {
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    /**
     * Only an application context that is an Application can create the instance; any other
     * context leads to IllegalStateException.
     */
    public static ApplicationStatus get(Context context) {
        if (instance == null) {
            Context applicationContext = context.getApplicationContext();
            KonyLogger.getSharedInstance().logInfo("Retrieved application context");
            if (applicationContext instanceof Application) {
                init((Application) applicationContext);
            } else {
                KonyLogger.getSharedInstance().logError("Error in retrieving ApplicationStatus instance");
                throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
            }
        }
        return instance;
    }

    /**
     * Throws IllegalStateException until init or a parameterised get has created the instance.
     */
    public static ApplicationStatus get() {
        if (instance != null) {
            return instance;
        }
        KonyLogger.getSharedInstance().logInfo("Instance of ApplicationStatus NULL");
        throw new IllegalStateException("Foreground is not initialised - invoke at least once with parameterised init/get");
    }

    public boolean isForeground() {
        KonyLogger.getSharedInstance().logTrace("In isForeground()");
        return this.foreground;
    }

    public boolean isBackground() {
        KonyLogger.getSharedInstance().logTrace("In isBackground()");
        return !this.foreground;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void addListener(Listener listener) {
        KonyLogger.getSharedInstance().logTrace("In addListener()");
        this.listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        KonyLogger.getSharedInstance().logTrace("In removeListener()");
        this.listeners.remove(listener);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
        KonyLogger.getSharedInstance().logTrace("In onActivityResumed()");
        // Read before the flag is set, so listeners hear onBecameForeground only on a
        // background-to-foreground transition.
        boolean wasBackground = !this.foreground;
        this.foreground = true;
        this.paused = false;
        // Cancelling the pending check stops a pause followed by a quick resume from flipping the
        // app to background. For example, with a pause at 0 ms and a resume at 200 ms, the check
        // due at 500 ms never runs.
        if (this.check != null) {
            this.handler.removeCallbacks(this.check);
        }
        if (wasBackground) {
            KonyLogger.getSharedInstance().logInfo("went foreground");
            for (Listener listener : this.listeners) {
                try {
                    listener.onBecameForeground();
                } catch (Exception e) {
                    KonyLogger.getSharedInstance().logException("Listener threw exception!!!!!", e);
                }
            }
            return;
        }
        KonyLogger.getSharedInstance().logInfo("still foreground");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        KonyLogger.getSharedInstance().logTrace("In onActivityPaused()");
        this.paused = true;
        // Only one check stays pending, because each newer pause replaces the older one.
        if (this.check != null) {
            this.handler.removeCallbacks(this.check);
        }
        Handler handler = this.handler;
        // Report background only if no activity resumed within the delay
        Runnable backgroundCheck = new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Both flags are read again when the Runnable fires. paused must still be true,
                // and foreground being true ensures background listeners are notified only once
                // per transition.
                if (ApplicationStatus.this.foreground && ApplicationStatus.this.paused) {
                    ApplicationStatus.this.foreground = false;
                    KonyLogger.getSharedInstance().logInfo("went background");
                    for (Listener listener : ApplicationStatus.this.listeners) {
                        try {
                            listener.onBecameBackground();
                        } catch (Exception e) {
                            KonyLogger.getSharedInstance().logException("Listener threw exception!!!!", e);
                        }
                    }
                    return;
                }
                KonyLogger.getSharedInstance().logInfo("still foreground");
            }
        };
        this.check = backgroundCheck;
        handler.postDelayed(backgroundCheck, CHECK_DELAY);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        // Stopping and destroying an activity both flush buffered metrics events to storage.
        saveAllEventsInStorage();
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
        saveAllEventsInStorage();
    }

    private void saveAllEventsInStorage() {
        // Events go to the database only when the buffer holds any, and a zero result from
        // storeEventsInDB is logged as nothing inserted.
        if (!MetricsUtility.eventBuffer.isEmpty()) {
            long storeEventsInDB = MetricsServiceImpl.storeEventsInDB(MetricsUtility.eventBuffer);
            if (storeEventsInDB != 0) {
                KonyLogger.getSharedInstance().logDebug("Events Inserted in DB onActivity state changed: " + storeEventsInDB);
            } else {
                KonyLogger.getSharedInstance().logDebug("No Events Inserted in DB onActivity state changed");
            }
        }
        // The buffer is cleared on every call, whether or not anything was stored.
        MetricsUtility.eventBuffer.clear();
    }
}
