/*
 * Signs a user in with Google through Play services and hands the profile to the SDK as a
 * SocialUser. initialize builds and connects one GoogleApiClient using the "client_id" config.
 * login then opens the sign-in activity, and the host activity must pass its result to
 * onActivityResult, which builds the user and answers the callback that login saved. getUserData
 * reads that stored user, logout clears it and signs out, and onDestroy disconnects the client.
 * One shared instance holds all of this state.
 */
package com.obterex.sdk.social.googleplus;

import android.content.Intent;
import android.util.Log;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.googleplus.listeners.OnGoogleplusGetUserDataListener;
import com.obterex.sdk.utils.ContextUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

public class ObterexGoogleplusHelper extends BaseSocialHelper implements GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = ObterexGoogleplusHelper.class.getSimpleName();

    private GoogleApiClient googleApiClient;

    private ObterexCallback loginCallback;
    /**
     * Request code given to startActivityForResult; onActivityResult ignores every other code, so
     * results of unrelated activities never reach loginCallback.
     */
    private static final int RC_SIGN_IN = 9001;


    /**
     * Set only by a successful sign-in result and cleared by logout; getUserData reports an error
     * while it is null.
     */
    private SocialUser user;

    /**
     * Created eagerly, so every caller shares the client, callback and user kept in these fields.
     */
    private static final ObterexGoogleplusHelper instance = new ObterexGoogleplusHelper();

    // app client id
    private String clientId;
    public static ObterexGoogleplusHelper getInstance() {
        return instance;
    }

    @Override
    public String getPlatformName() {
        return "gp";
    }

    public void getUserData(OnGoogleplusGetUserDataListener onGooglePlusGetUserDataListener){
        // isUserLoggedIn only checks that the client is connected, and initialize already starts
        // that connection, so the null check on user is what tells a signed-in user apart.
        if (!isUserLoggedIn() || user == null) {
            onGooglePlusGetUserDataListener.onError(ObterexError.GooglePlusCurrentPersonIsNull);
        } else {
            onGooglePlusGetUserDataListener.onSuccess(user);
        }
    }

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        // Once helperInitialized is set, later calls do nothing, so a second config never replaces
        // the first client or clientId. getString throws if "client_id" is absent, before the flag
        // is set, leaving the helper uninitialized.
        if (!isHelperInitialized()) {
            this.clientId = helperConfig.getString("client_id");
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            googleApiClient = new GoogleApiClient.Builder(ContextUtils.getCurrentActivity())
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addOnConnectionFailedListener(this)
                    .build();
            // connect returns at once; a failure arrives later through onConnectionFailed.
            googleApiClient.connect();

            this.helperConfig = helperConfig;
            helperInitialized = true;
        }
    }


    @Override
    public boolean isUserLoggedIn() {
        return googleApiClient != null && googleApiClient.isConnected() ;
    }

    /**
     * Needs initialize to have run first, since googleApiClient is used here without a null check.
     */
    @Override
    public void login(ObterexCallback callback) {
        // clear up all the previous states
        googleApiClient.clearDefaultAccountAndReconnect();
        // Saved before the activity starts because the outcome comes back later through
        // onActivityResult, which answers this callback.
        this.loginCallback = callback;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        ContextUtils.getCurrentActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void logout() {
        // The local user is cleared at once; the sign-out status is not examined.
        user = null;
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
            }
        });
    }

    /**
     * com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener#onConnectionFailed(ConnectionResult)
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(LOG_TAG, "onConnectionFailed:" + connectionResult);
        // Goes to the callback saved by the most recent login(); before any login() call there is
        // no one to tell.
        if (loginCallback != null) {
            loginCallback.onError(ObterexError.GooglePlusConnectionFailed);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // Any unsuccessful result is reported to loginCallback as a connection failure, and
            // the stored user is left as it was.
            if (result.isSuccess()) {
                // Signed in successfully.
                GoogleSignInAccount acct = result.getSignInAccount();
                String id = acct.getId();
                String name = acct.getDisplayName();
                String email = acct.getEmail();
                // getPhotoUrl is null when the account has no photo, so picUrl stays null instead
                // of calling toString on null.
                String picUrl = acct.getPhotoUrl() == null ? null : acct.getPhotoUrl().toString();

                // The access token is the configured client id, the same for every user.
                user = new SocialUser(id, picUrl, name, null, email, this.clientId);
                loginCallback.onSuccess(user.toJson());
            } else {
                loginCallback.onError(ObterexError.GooglePlusConnectionFailed);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Disconnects a live connection or one still being made.
        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            // Skipped when initialize never ran, because the client is then still null.
            googleApiClient.disconnect();
        }
    }
}
