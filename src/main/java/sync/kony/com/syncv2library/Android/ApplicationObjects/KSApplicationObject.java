/*
 * Process-wide singleton that holds the context. The nested holder class creates the instance on
 * the first getInstance call, and JVM class initialization ensures it is created once.
 */
package sync.kony.com.syncv2library.Android.ApplicationObjects;

import android.content.Context;

/**
 * Holds the application context that the host hands to the sync library.
 */
public class KSApplicationObject {

    /**
     * Null until the host calls setApplicationContext.
     */
    private Context applicationContext;

    private KSApplicationObject() {
    }

    public static KSApplicationObject getInstance() {
        return LazyLoader.INSTANCE;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    private static class LazyLoader {
        private static final KSApplicationObject INSTANCE = new KSApplicationObject();
    }
}
