// Stand-in for Google Play services, a sign-in service that is not part of this project: a plain
// replacement with the members that the SDK calls.
// The client connects at once, as Play services do on a device that has them. Without them the
// connection fails, and the failure listener hears of it on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final GoogleSignInOptions signInOptions;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;
    private boolean connecting;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        signInOptions = builder.signInOptions;
        failedListener = builder.failedListener;
    }

    public void connect() {
        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (result == ConnectionResult.SUCCESS) {
            connected = true;
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connecting) {
                    connecting = false;
                    if (failedListener != null) {
                        failedListener.onConnectionFailed(new ConnectionResult(result));
                    }
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
        connecting = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void clearDefaultAccountAndReconnect() {
        connect();
    }

    public GoogleSignInOptions getSignInOptions() {
        return signInOptions;
    }

    public static class Builder {
        private final Context context;
        private GoogleSignInOptions signInOptions;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(String api, GoogleSignInOptions options) {
            signInOptions = options;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
