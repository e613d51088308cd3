// Stand-in for Google Play services, a sign-in service that is not part of this project: a plain
// replacement with the members that the SDK calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean emailRequested;

    private GoogleSignInOptions(boolean emailRequested) {
        this.emailRequested = emailRequested;
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }

    public static class Builder {
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            emailRequested = options.emailRequested;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(emailRequested);
        }
    }
}
