// Stand-in for Google Play services, a sign-in service that is not part of this project: a plain
// replacement with the members that the SDK calls.
// The sign-in intent starts Google's sign-in activity (action ACTION_SIGN_IN). The host hands the
// result to ObterexSdk.onActivityResult with the account in EXTRA_ID, EXTRA_DISPLAY_NAME,
// EXTRA_EMAIL and EXTRA_PHOTO_URL; a result without an id is a failed or cancelled sign-in.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {

        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
        public static final String EXTRA_ID = "id";
        public static final String EXTRA_DISPLAY_NAME = "display_name";
        public static final String EXTRA_EMAIL = "email";
        public static final String EXTRA_PHOTO_URL = "photo_url";

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN).putExtra("request_email", client.getSignInOptions().isEmailRequested());
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra(EXTRA_ID) == null) {
                return new GoogleSignInResult(null);
            }
            String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
            return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                    data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL),
                    photoUrl == null ? null : Uri.parse(photoUrl)));
        }

        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(new Status(0));
        }
    }
}
