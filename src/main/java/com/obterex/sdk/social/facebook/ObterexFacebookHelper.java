package com.obterex.sdk.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.facebook.listeners.OnFacebookAskPermissionListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetGameFriendsListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetUserDataListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookSendGameRequestListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookShareListener;
import com.obterex.sdk.utils.ContextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the Facebook implementation of BaseSocialHelper. Every asynchronous result reaches the
 * caller through the listener passed in, never through a return value.
 */
public class ObterexFacebookHelper extends BaseSocialHelper {
    private static final String LOG_TAG = ObterexFacebookHelper.class.getSimpleName();

    private static final String FRIENDS_PERMISSION = "user_friends";
    private static final String PUBLISH_PERMISSION = "publish_actions";
    private static final String GRAPH_FIELDS = "id,name,email,gender,picture";
    /**
     * This set is the default login request and also the allow-list for "default_permissions" in
     * the config.
     */
    private static final List<String> DEFAULT_PERMISSIONS = Arrays.asList("public_profile", "user_friends", "email");
    /**
     * The single instance is created eagerly when the class loads. It is not usable until
     * initialize() has run.
     */
    private static final ObterexFacebookHelper instance = new ObterexFacebookHelper();

    private String appId;
    private String appNamespace;
    private boolean isLoginBehaviorUseWebOnly;
    private List<String> facebookPermissionsFromConfig;

    private CallbackManager callbackManager;
    private SocialUser user;

    /**
     * The token is always read from the SDK rather than cached here, so login, logout and
     * refreshes made through LoginManager are seen at once.
     */
    private AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * Get the instance of this class
     *
     * @return the instance of this class
     */
    public static ObterexFacebookHelper getInstance() {
        return instance;
    }

    /**
     * Send a request to friends
     *
     * @param content  the game request content
     * @param listener callback listener
     */
    private void sendRequest(GameRequestContent content,
                             final OnFacebookSendGameRequestListener listener) {
        // Game requests require a valid login. share() makes no such check.
        if (!isUserLoggedIn()) {
            listener.onError(ObterexError.FacebookNotLoggedIn);
            return;
        }

        GameRequestDialog requestDialog = new GameRequestDialog(ContextUtils.getCurrentActivity());
        requestDialog.registerCallback(
                callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onCancel() {
                        listener.onError(ObterexError.FacebookUserCanceledAction);
                    }

                    public void onError(FacebookException error) {
                        listener.onError(ObterexError.FacebookException);
                    }

                    public void onSuccess(GameRequestDialog.Result result) {
                        // A success result without a request id is reported as an error.
                        if (result.getRequestId() != null) {
                            listener.onSuccess(result.getRequestId(), result.getRequestRecipients());
                        } else {
                            listener.onError(ObterexError.FacebookException);
                        }
                    }
                });

        requestDialog.show(content);
    }

    /**
     * Share something on Facebook
     *
     * @param content  the content to share
     * @param listener callback listener
     */
    private void share(ShareContent content, final OnFacebookShareListener listener) {
        Activity activity = ContextUtils.getCurrentActivity();
        ShareDialog shareDialog = new ShareDialog(activity);
        FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
            public void onCancel() {
                listener.onError(ObterexError.FacebookUserCanceledAction);
            }

            public void onError(FacebookException e) {
                listener.onError(ObterexError.FacebookException);
            }

            public void onSuccess(Sharer.Result result) {
                listener.onSuccess(result.getPostId());
            }
        };

        shareDialog.registerCallback(callbackManager, callback);
        // If the SDK cannot show a dialog for this content type, the listener hears of it as an
        // error.
        if (ShareDialog.canShow(content.getClass())) {
            shareDialog.show(content);
        } else {
            listener.onError(ObterexError.FacebookException);
        }
    }

    /**
     * Ask friends permission
     *
     * @param listener callback listener
     */
    public void askFriendsPermission(final OnFacebookAskPermissionListener listener) {
        AccessToken accessToken = getAccessToken();
        // The login request runs only when there is no token or the token lacks the permission. If
        // the permission is already granted, the method returns without calling the listener, so
        // callers that need a result either way check hasFriendsPermission() first.
        if (accessToken == null || !accessToken.getPermissions().contains(FRIENDS_PERMISSION)) {
            // LoginManager is shared by login() and both permission requests, and all of them
            // register on the same callbackManager. The callback registered most recently is the
            // one that receives the next login result.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            listener.onSuccess();
                        }

                        @Override
                        public void onCancel() {
                            listener.onError(ObterexError.FacebookUserCanceledAction);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            listener.onError(ObterexError.FacebookException);
                        }
                    });
            LoginManager.getInstance()
                    .logInWithReadPermissions(ContextUtils.getCurrentActivity(), Arrays.asList(FRIENDS_PERMISSION));
        }
    }

    /**
     * Ask publish permissions
     *
     * @param listener callback listener
     */
    public void askPublishPermission(final OnFacebookAskPermissionListener listener) {
        AccessToken accessToken = getAccessToken();
        // As in askFriendsPermission, nothing happens and the listener is not called when the
        // permission is already held.
        if (accessToken == null || !accessToken.getPermissions().contains(PUBLISH_PERMISSION)) {
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            listener.onSuccess();
                        }

                        @Override
                        public void onCancel() {
                            listener.onError(ObterexError.FacebookUserCanceledAction);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            listener.onError(ObterexError.FacebookException);
                        }
                    });
            // The SDK keeps read and publish permissions apart, so this uses the publish variant.
            LoginManager.getInstance()
                    .logInWithPublishPermissions(ContextUtils.getCurrentActivity(), Arrays.asList(PUBLISH_PERMISSION));
        }
    }

    /**
     * Get a list of user's friends who has installed the game on Facebook
     *
     * @param listener callback listener
     */
    public void getGameFriends(final OnFacebookGetGameFriendsListener listener) {
        if (!isUserLoggedIn()) {
            listener.onError(ObterexError.FacebookNotLoggedIn);
            return;
        }

        GraphRequest request = GraphRequest.newMyFriendsRequest(
                getAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
                        if (graphResponse.getError() != null) {
                            listener.onError(ObterexError.FacebookGetFriendsDataFailed);
                        } else {
                            listener.onSuccess(jsonArray);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", GRAPH_FIELDS);
        // Only one page, of up to 1000 friends, is requested. No further pages are fetched.
        parameters.putString("limit", "1000");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Get a list of user's friends who has NOT installed the game on Facebook
     *
     * @param listener callback listener
     */
    public void getGameInvitableFriends(final OnFacebookGetGameFriendsListener listener) {
        if (!isUserLoggedIn()) {
            listener.onError(ObterexError.FacebookNotLoggedIn);
            return;
        }

        Bundle params = new Bundle();
        // As with getGameFriends, only the first page of up to 1000 entries is passed to the
        // listener.
        params.putString("limit", "1000");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/invitable_friends",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (response != null) {
                            try {
                                // An error response carries no JSON object, and a body without
                                // "data" throws. Both cases end in the catch below and are
                                // reported as FacebookGetFriendsDataFailed.
                                JSONObject rawData = response.getJSONObject();
                                JSONArray array = rawData.getJSONArray("data");
                                listener.onSuccess(array);
                            } catch (Exception e) {
                                listener.onError(ObterexError.FacebookGetFriendsDataFailed);
                            }
                        } else {
                            listener.onError(ObterexError.FacebookGetFriendsDataFailed);
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Get social platform name
     *
     * @return platform name in string
     */
    @Override
    public String getPlatformName() {
        // This is the platform key for Facebook.
        return "fb";
    }

    /**
     * Get user's Facebook profile data
     *
     * @param listener callback listener
     */
    public void getUserData(final OnFacebookGetUserDataListener listener) {
        if (!isUserLoggedIn()) {
            listener.onError(ObterexError.FacebookNotLoggedIn);
            return;
        }

        final AccessToken accessToken = getAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                        if (graphResponse.getError() != null) {
                            listener.onError(ObterexError.FacebookException);
                        } else {
                            // The whole profile response is written to the log, including email
                            // when present.
                            Log.i(LOG_TAG, "getUserData: " + jsonObject);

                            String id = null;
                            String name = null;
                            String email = null;
                            String gender = null;
                            String avatar = null;

                            try {
                                // Each field stays null when it is absent, for example email when
                                // that permission was not granted.
                                if (jsonObject.has("id")) {
                                    id = jsonObject.getString("id");
                                }

                                if (jsonObject.has("name")) {
                                    name = jsonObject.getString("name");
                                }

                                if (jsonObject.has("email")) {
                                    email = jsonObject.getString("email");
                                }

                                if (jsonObject.has("gender")) {
                                    gender = jsonObject.getString("gender");
                                }

                                // The avatar is read from picture.data.url, the shape the
                                // "picture" field in GRAPH_FIELDS returns. Any missing level
                                // leaves the avatar null without failing the whole call.
                                try {
                                    avatar = jsonObject.getJSONObject("picture")
                                            .getJSONObject("data")
                                            .getString("url");
                                } catch (Exception e) {
                                    // the picture is optional; leave avatar null
                                }

                                // The built user is kept in the field and carries the token string
                                // that the request was made with.
                                user = new SocialUser(id, avatar, name, gender, email, accessToken.getToken());
                                listener.onSuccess(user);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError(ObterexError.FacebookGetUserDataFailed);
                            }
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", GRAPH_FIELDS);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Check if friends permission is granted or not
     *
     * @return true if granted, false if not
     */
    public boolean hasFriendsPermission() {
        AccessToken accessToken = getAccessToken();
        return accessToken != null && accessToken.getPermissions().contains(FRIENDS_PERMISSION);
    }

    /**
     * Check if publish permission is granted or not
     *
     * @return true if granted, false if not
     */
    public boolean hasPublishPermission() {
        AccessToken accessToken = getAccessToken();
        return accessToken != null && accessToken.getPermissions().contains(PUBLISH_PERMISSION);
    }

    /**
     * Initialize the social platform helper
     *
     * @param helperConfig initialization config
     */
    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        // Initialization runs once. Later calls are ignored, even with a different config.
        // helperInitialized is set only at the end, so a missing "app_id" or "app_namespace"
        // throws before the helper counts as initialized, and a later call can try again.
        if (!isHelperInitialized()) {
            appId = helperConfig.getString("app_id");
            appNamespace = helperConfig.getString("app_namespace");
            // When the key is absent, web-only login stays off.
            if (helperConfig.has("is_use_web_only_login")) {
                isLoginBehaviorUseWebOnly = helperConfig.getBoolean("is_use_web_only_login");
            }

            // The configured list is filtered against DEFAULT_PERMISSIONS, so it can only narrow
            // the default set. For example, ["email", "user_birthday"] keeps ["email"] and logs a
            // warning for the other entry. If every entry is rejected, the list ends up empty and
            // login() falls back to DEFAULT_PERMISSIONS.
            if (helperConfig.has("default_permissions")) {
                JSONArray facebookPermissions = helperConfig.getJSONArray("default_permissions");
                facebookPermissionsFromConfig = new ArrayList<>();
                for (int i = 0; i < facebookPermissions.length(); ++i) {
                    if (!DEFAULT_PERMISSIONS.contains(facebookPermissions.getString(i))) {
                        Log.i("FacebookConfigWarnning", "Facebook default permisson config error, please check!!!");
                    } else {
                        facebookPermissionsFromConfig.add(facebookPermissions.getString(i));
                    }
                }
            }

            // The SDK is initialized with the application context of the current activity, and
            // before the app id is set and the CallbackManager is created.
            FacebookSdk.sdkInitialize(ContextUtils.getCurrentActivity().getApplicationContext());
            FacebookSdk.setApplicationId(appId);
            callbackManager = CallbackManager.Factory.create();

            this.helperConfig = helperConfig;
            this.helperInitialized = true;
        }
    }

    /**
     * Get a boolean indicate whether user has logged in or not
     *
     * @return a boolean indicate whether user has logged in or not
     */
    @Override
    public boolean isUserLoggedIn() {
        // An expired token counts as logged out, so login() runs the full login flow again instead
        // of only fetching the profile.
        return getAccessToken() != null && !getAccessToken().isExpired();
    }

    /**
     * Log user in with the social platform
     *
     * @param callback callback listener
     */
    @Override
    public void login(final ObterexCallback callback) {
        // With a valid token, the login dialog is skipped and only the profile is fetched.
        if (isUserLoggedIn()) {
            getUserData(new OnFacebookGetUserDataListener() {
                @Override
                public void onSuccess(SocialUser user) {
                    callback.onSuccess(user.toJson());
                }

                @Override
                public void onError(ObterexError error) {
                    callback.onError(error);
                }
            });
        } else {
            // The login behavior is set on the shared LoginManager and stays in effect for later
            // logins and permission requests. It is never reset to the default here.
            if (isLoginBehaviorUseWebOnly) {
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
            }
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            getUserData(new OnFacebookGetUserDataListener() {
                                @Override
                                public void onSuccess(SocialUser user) {
                                    callback.onSuccess(user.toJson());
                                }

                                @Override
                                public void onError(ObterexError error) {
                                    callback.onError(error);
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            callback.onError(ObterexError.FacebookUserCanceledAction);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            callback.onError(ObterexError.FacebookException);
                        }
                    });

            // Configured permissions are used only when at least one passed the filter in
            // initialize().
            if (facebookPermissionsFromConfig != null && !facebookPermissionsFromConfig.isEmpty()) {
                LoginManager.getInstance()
                        .logInWithReadPermissions(ContextUtils.getCurrentActivity(), facebookPermissionsFromConfig);
            } else {
                LoginManager.getInstance()
                        .logInWithReadPermissions(ContextUtils.getCurrentActivity(), DEFAULT_PERMISSIONS);
            }
        }
    }

    /**
     * Log user out from the social platform
     */
    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Pass activity result from Activity
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        result data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login and dialog callbacks are all registered on callbackManager, so they fire only when
        // the hosting Activity forwards its results here. initialize() must have run first,
        // because that is where callbackManager is created.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Send a request to friends
     *
     * @param message  the message will be sent along with the requests.
     * @param listener callback listener
     */
    public void sendGameRequest(String message, OnFacebookSendGameRequestListener listener) {
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .build();
        sendRequest(content, listener);
    }

    /**
     * Send a request to friends
     *
     * @param friendIdList the ids of friends will receive the requests
     * @param message      the message will be sent along with the requests.
     * @param listener     callback listener
     */
    public void sendGameRequest(String friendIdList, String message, OnFacebookSendGameRequestListener listener) {
        GameRequestContent content = new GameRequestContent.Builder()
                .setTo(friendIdList)
                .setMessage(message)
                .build();
        sendRequest(content, listener);
    }

    /**
     * Share a photo on Facebook
     *
     * @param message  the text will be attached with the photo
     * @param photo    the bitmap of photo will be shared
     * @param listener callback listener
     */
    public void shareImage(String message, Bitmap photo, OnFacebookShareListener listener) {
        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(photo)
                .setCaption(message)
                .build();

        SharePhotoContent photoContent = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .build();
        share(photoContent, listener);
    }

    /**
     * Share a photo on Facebook
     *
     * @param message  the text will be attached with the photo
     * @param pathImg  the image path of the photo will be shared
     * @param listener callback listener
     */
    public void shareImage(String message, String pathImg, OnFacebookShareListener listener) {
        try {
            // Any exception thrown while decoding or sharing is reported to the listener as
            // FacebookException.
            shareImage(message, BitmapFactory.decodeFile(pathImg), listener);
        } catch (Exception e) {
            listener.onError(ObterexError.FacebookException);
        }
    }

    /**
     * Share a hyper link on Facebook
     *
     * @param title       the title of the hyper link
     * @param description the description of the hyper link
     * @param linkUrl     the link url
     * @param imgUrl      the image url of the hyper link
     * @param listener    callback listener
     */
    public void shareLink(String title, String description, String linkUrl, String imgUrl, OnFacebookShareListener listener) {
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(linkUrl))
                .setImageUrl(Uri.parse(imgUrl))
                .build();
        share(linkContent, listener);
    }

    /**
     * Share an Open Graph story on Facebook
     *
     * @param appNamespace  FB app namespace
     * @param actionName    the action you were with object
     * @param objectName    the object you were at
     * @param title         the title of the object
     * @param description   the description of the object
     * @param objectUrl     the url of the object
     * @param objectImgUrl  the image url of the object
     * @param callback      callback listener
     */
    public void shareOpenGraphStory(String appNamespace, String actionName, String objectName,
                                    String title, String description, String objectUrl, String objectImgUrl,
                                    OnFacebookShareListener callback) {
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type", appNamespace + ":" + objectName)
                .putString("og:title", title)
                .putString("og:url", objectUrl)
                .putString("og:image", objectImgUrl)
                .putString("og:description", description)
                .build();

        ShareOpenGraphAction shareAction = new ShareOpenGraphAction.Builder()
                .setActionType(appNamespace + ":" + actionName)
                .putObject(objectName, object)
                .build();

        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName(objectName)
                .setAction(shareAction)
                .build();
        share(content, callback);
    }

    /**
     * Share a local video on Facebook
     *
     * @param localUrl local url of the video
     * @param listener callback listener
     */
    public void shareVideo(String localUrl, OnFacebookShareListener listener) {
        // localUrl is parsed as a Uri, so it should be a file or content Uri rather than a bare
        // path.
        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(Uri.parse(localUrl))
                .build();

        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(video)
                .build();
        share(content, listener);
    }
}
