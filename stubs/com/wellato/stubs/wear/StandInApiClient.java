/*
 * Stand-in for the GoogleApiClient that Play services builds (see WearNetwork): it always connects, telling its
 * connection callbacks on the main looper as Play services does; blockingConnect refuses the main thread as the
 * real one does. Disconnecting drops the listeners added through it.
 */
package com.wellato.stubs.wear;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class StandInApiClient extends GoogleApiClient {
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;
    private volatile boolean connecting;

    StandInApiClient(List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
        this.callbacks = new ArrayList<>(callbacks);
        this.failedListeners = new ArrayList<>(failedListeners);
    }

    /**
     * Always succeeds and never tells the failed listeners, unlike the real client, which reports
     * a failed connection to its OnConnectionFailedListeners.
     */
    @Override
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connecting) {
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onConnected(null);
                }
            }
        });
    }

    @Override
    public ConnectionResult blockingConnect() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("blockingConnect must not be called on the UI thread");
        }
        connected = true;
        connecting = false;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    @Override
    public ConnectionResult blockingConnect(long time, TimeUnit unit) {
        return blockingConnect();
    }

    @Override
    public void disconnect() {
        connected = false;
        connecting = false;
        WearNetwork.removeListeners(this);
    }

    @Override
    public void reconnect() {
        disconnect();
        connect();
    }

    @Override public boolean isConnected() { return connected; }
    @Override public boolean isConnecting() { return connecting; }
    @Override public boolean hasConnectedApi(Api<?> api) { return connected; }
    @Override public ConnectionResult getConnectionResult(Api<?> api) { return new ConnectionResult(ConnectionResult.SUCCESS); }
    @Override public void registerConnectionCallbacks(ConnectionCallbacks callback) { callbacks.add(callback); }
    @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callback) { return callbacks.contains(callback); }
    @Override public void unregisterConnectionCallbacks(ConnectionCallbacks callback) { callbacks.remove(callback); }
    @Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { failedListeners.add(listener); }
    @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return failedListeners.contains(listener); }
    @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { failedListeners.remove(listener); }
    /**
     * Throws UnsupportedOperationException here, where the real client returns a PendingResult for
     * clearing the default account and reconnecting.
     */
    @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { throw new UnsupportedOperationException(); }
    @Override public void stopAutoManage(FragmentActivity activity) { throw new UnsupportedOperationException(); }
    /**
     * Writes nothing, while the real client dumps its state to the writer.
     */
    @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
}
