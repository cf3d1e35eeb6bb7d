/* Stand-in for Play services' GoogleApiClient: the location APIs it serves run on the device's
 * android.location.LocationManager, so connect() always succeeds; the callbacks run on the main
 * looper, as with the real client. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    /**
     * The Builder's failed-connection listeners are not passed on, so onConnectionFailed is never
     * called here, unlike the library, which calls them when a connection fails.
     */
    private GoogleApiClient(Builder builder) {
        this.context = builder.context.getApplicationContext() != null
                ? builder.context.getApplicationContext() : builder.context;
        this.connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
    }

    public Context getContext() {
        return context;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(() -> {
            synchronized (GoogleApiClient.this) {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
            }
            for (ConnectionCallbacks callbacks : connectionCallbacks) {
                callbacks.onConnected(null);
            }
        });
    }

    /** Closes the connection; a connect still under way then reports nothing. */
    public synchronized void disconnect() {
        connecting = false;
        connected = false;
    }
}
