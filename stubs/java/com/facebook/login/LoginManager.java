// Stand-in for the Facebook SDK, a sign-in service that is not part of this project: a plain
// replacement with the members that the social helper calls.
// A login starts the Facebook login activity for a result (action ACTION_LOGIN, the asked
// permissions in EXTRA_PERMISSIONS). The host hands the result to ObterexSdk.onActivityResult:
// RESULT_OK with the user's id, name and email in EXTRA_USER_ID, EXTRA_NAME and EXTRA_EMAIL makes
// a token with the permissions asked now and before; any other result is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final int REQUEST_CODE = 64206;

    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 3600 * 1000;
    private static final LoginManager instance = new LoginManager();

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(EXTRA_USER_ID)) {
                    callback.onCancel();
                    return;
                }
                try {
                    Set<String> permissions = new HashSet<>(data.getStringArrayListExtra(EXTRA_PERMISSIONS));
                    AccessToken current = AccessToken.getCurrentAccessToken();
                    String userId = data.getStringExtra(EXTRA_USER_ID);
                    if (current != null && userId.equals(current.getUserId())) {
                        permissions.addAll(current.getPermissions());
                    }
                    JSONObject profile = new JSONObject().put("id", userId)
                            .put("name", data.getStringExtra(EXTRA_NAME)).put("email", data.getStringExtra(EXTRA_EMAIL));
                    AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId, permissions,
                            System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS, profile);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } catch (Exception e) {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new java.util.ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
