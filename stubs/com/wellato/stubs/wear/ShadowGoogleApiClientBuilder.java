/*
 * Stand-in hook (a Robolectric shadow, listed in src/test/resources/robolectric.properties): Play services'
 * GoogleApiClient.Builder builds a StandInApiClient, which connects to the WearNetwork stand-in.
 */
package com.wellato.stubs.wear;

import com.google.android.gms.common.api.GoogleApiClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(GoogleApiClient.Builder.class)
public class ShadowGoogleApiClientBuilder {
    @RealObject
    private GoogleApiClient.Builder builder;
    private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<GoogleApiClient.OnConnectionFailedListener> failedListeners = new ArrayList<>();

    @Implementation
    protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
        callbacks.add(callback);
        return builder;
    }

    @Implementation
    protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
        failedListeners.add(listener);
        return builder;
    }

    @Implementation
    protected GoogleApiClient build() {
        // Unlike Play services, whose build throws when no API was added, this skips that check
        // and hands only these collected listeners to StandInApiClient.
        return new StandInApiClient(callbacks, failedListeners);
    }
}
