/*
 * Stand-in for the platform's local service: a started Service that keeps the app's process alive while a
 * background push is handed to the script side. It does no work of its own.
 */
package com.solvavo.api.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class KonyLocalService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
