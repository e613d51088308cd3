// Stand-in for Google Play services, a sign-in service that is not part of this project: a plain
// replacement with the members that the SDK calls.
// The client connects at once, as Play services do on a device that has them.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    private final GoogleSignInOptions signInOptions;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        signInOptions = builder.signInOptions;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void clearDefaultAccountAndReconnect() {
        connected = true;
    }

    public GoogleSignInOptions getSignInOptions() {
        return signInOptions;
    }

    public static class Builder {
        private GoogleSignInOptions signInOptions;

        public Builder(Context context) {
        }

        public Builder addApi(String api, GoogleSignInOptions options) {
            signInOptions = options;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
