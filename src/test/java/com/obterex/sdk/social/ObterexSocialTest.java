/*
 * Exercises the Facebook and Google+ helpers under Robolectric, both directly and through
 * ObterexSdk.callApi with a Bundle naming the social type. A call that opens a dialog is finished
 * by answer, which replies to the started activity with a result code and extra pairs. The
 * listener then records what it heard in the shared results list, and last waits for and pops the
 * newest entry. Tests reach the logged-in state by replaying ANN through a login, so calls made
 * before that exercise the not-logged-in errors.
 */
package com.obterex.sdk.social;

import static com.obterex.sdk.SdkTestSupport.answer;
import static com.obterex.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.obterex.sdk.InstalledGame;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.social.facebook.ObterexFacebookHelper;
import com.obterex.sdk.social.facebook.listeners.OnFacebookAskPermissionListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetGameFriendsListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetUserDataListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookSendGameRequestListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookShareListener;
import com.obterex.sdk.social.googleplus.ObterexGoogleplusHelper;
import com.obterex.sdk.social.googleplus.listeners.OnGoogleplusGetUserDataListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObterexSocialTest extends InstalledGame {

    /**
     * Key/value pairs given to answer as the login result extras, so user_id 1000001 comes back as
     * uid 1000001; SocialAccountTest replays the same user.
     */
    static final String[] ANN = {"user_id", "1000001", "name", "Ann Berg", "email", "ann@example.com"};

    private ObterexFacebookHelper facebook;
    /**
     * Ordered record of listener results. last pops from its end, so each assertion consumes one
     * entry, and a leftover entry would be read by the next last call.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        facebook = ObterexFacebookHelper.getInstance();
    }

    /**
     * Builds the argument Bundle for callApi's Social methods; social_type selects the network,
     * and these tests use "Facebook" and "GooglePlus".
     */
    private static Bundle social(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("social_type", type);
        return bundle;
    }

    // Every listener of these tests writes what it heard here, as "success:<value>" or the error.
    private void heard(String result) {
        results.add(result);
    }

    /**
     * Waits through await until some listener has reported, so results that arrive after the call
     * returns are not missed, then removes and returns the newest entry.
     */
    private String last() throws Exception {
        await(() -> !results.isEmpty());
        return results.remove(results.size() - 1);
    }

    /**
     * Callback for callApi. Success appends the JSON result after "success:", so callers strip
     * that prefix to parse it back; errors append the ObterexError constant name, such as
     * FacebookUserCanceledAction.
     */
    private ObterexCallback callback() {
        return new ObterexCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                heard("success:" + result);
            }

            @Override
            public void onError(ObterexError error) {
                heard(error.name());
            }
        };
    }

    private OnFacebookShareListener shareListener() {
        return new OnFacebookShareListener() {
            @Override
            public void onSuccess(String postId) {
                heard("success:" + postId);
            }

            @Override
            public void onError(ObterexError error) {
                heard(error.name());
            }
        };
    }

    private OnFacebookGetGameFriendsListener friendsListener() {
        return new OnFacebookGetGameFriendsListener() {
            @Override
            public void onSuccess(JSONArray friends) {
                heard("success:" + friends);
            }

            @Override
            public void onError(ObterexError error) {
                heard(error.name());
            }
        };
    }

    /**
     * Logs ANN in through callApi and fails the test unless the callback reports success, leaving
     * the shared Facebook session logged in for the calls that follow.
     */
    private void logInAnn() throws Exception {
        ObterexSdk.callApi("Social.login", social("Facebook"), callback());
        answer(activity, Activity.RESULT_OK, ANN);
        assertTrue(last().startsWith("success:"));
    }

    @Test
    public void facebookLoginLogoutAndCancelThroughCallApi() throws Exception {
        // Parameter types for the callApi form that names a method by signature and returns its
        // result, here the Boolean from isUserLoggedIn.
        Class[] bundle = {Bundle.class};
        assertEquals(false, ObterexSdk.callApi("Social.isUserLoggedIn", bundle, social("Facebook")));
        ObterexSdk.callApi("Social.login", social("Facebook"), callback());
        answer(activity, Activity.RESULT_CANCELED);
        assertEquals("FacebookUserCanceledAction", last());

        ObterexSdk.callApi("Social.login", social("Facebook"), callback());
        answer(activity, Activity.RESULT_OK, ANN);
        // Strips the "success:" prefix to parse the user. The extras user_id, name and email map
        // to uid, name and email, and the pic URL contains the uid.
        JSONObject user = new JSONObject(last().substring("success:".length()));
        assertEquals("1000001", user.getString("uid"));
        assertEquals("Ann Berg", user.getString("name"));
        assertEquals("ann@example.com", user.getString("email"));
        assertEquals("female", user.getString("gender"));
        assertEquals("https://graph.example/1000001/picture", user.getString("pic"));
        assertEquals(true, ObterexSdk.callApi("Social.isUserLoggedIn", bundle, social("Facebook")));

        // Logout through callApi takes no callback and takes effect at once, because the next
        // isUserLoggedIn already reads false.
        ObterexSdk.callApi("Social.logout", bundle, social("Facebook"));
        assertEquals(false, ObterexSdk.callApi("Social.isUserLoggedIn", bundle, social("Facebook")));
    }

    @Test
    public void facebookGraphAndPermissions() throws Exception {
        OnFacebookGetUserDataListener userListener = new OnFacebookGetUserDataListener() {
            @Override
            public void onSuccess(SocialUser user) {
                heard("success:" + user.getName());
            }

            @Override
            public void onError(ObterexError error) {
                heard(error.name());
            }
        };
        // Before any login, each graph call reports FacebookNotLoggedIn without a dialog being
        // answered.
        facebook.getUserData(userListener);
        assertEquals("FacebookNotLoggedIn", last());
        facebook.getGameFriends(friendsListener());
        assertEquals("FacebookNotLoggedIn", last());
        facebook.getGameInvitableFriends(friendsListener());
        assertEquals("FacebookNotLoggedIn", last());

        logInAnn();
        facebook.getUserData(userListener);
        assertEquals("success:Ann Berg", last());
        facebook.getGameFriends(friendsListener());
        // For Ann the game friends array holds two entries, with Bo Lind first.
        JSONArray friends = new JSONArray(last().substring("success:".length()));
        assertEquals(2, friends.length());
        assertEquals("Bo Lind", friends.getJSONObject(0).getString("name"));
        facebook.getGameInvitableFriends(friendsListener());
        assertEquals("AVkNf1", new JSONArray(last().substring("success:".length())).getJSONObject(0).getString("id"));

        // After a plain login the friends permission is already held but publishing is not, so
        // askPublishPermission has to go through a dialog.
        assertTrue(facebook.hasFriendsPermission());
        assertFalse(facebook.hasPublishPermission());
        OnFacebookAskPermissionListener permissionListener = new OnFacebookAskPermissionListener() {
            @Override
            public void onSuccess() {
                heard("success:");
            }

            @Override
            public void onError(ObterexError error) {
                heard(error.name());
            }
        };
        // A cancelled permission dialog reports FacebookUserCanceledAction. The OK answer to the
        // second request grants publishing and keeps the friends permission.
        facebook.askPublishPermission(permissionListener);
        answer(activity, Activity.RESULT_CANCELED);
        assertEquals("FacebookUserCanceledAction", last());
        facebook.askPublishPermission(permissionListener);
        answer(activity, Activity.RESULT_OK, ANN);
        assertEquals("success:", last());
        assertTrue(facebook.hasPublishPermission());
        assertTrue(facebook.hasFriendsPermission());
    }

    @Test
    public void facebookGameRequestsAndShares() throws Exception {
        OnFacebookSendGameRequestListener requestListener = new OnFacebookSendGameRequestListener() {
            @Override
            public void onSuccess(String requestId, List<String> recipients) {
                // Joins the request id and the recipients, so r1 sent to 1000002 and 1000003 is
                // recorded as success:r1[1000002, 1000003].
                heard("success:" + requestId + recipients);
            }

            @Override
            public void onError(ObterexError error) {
                heard(error.name());
            }
        };
        facebook.sendGameRequest("Join me", requestListener);
        assertEquals("FacebookNotLoggedIn", last());
        logInAnn();
        facebook.sendGameRequest("Join me", requestListener);
        // The returned Intent is the request the helper started and carries the message. The
        // comma-separated to extra of the answer becomes the recipient list.
        assertEquals("Join me", answer(activity, Activity.RESULT_OK, "request_id", "r1", "to", "1000002,1000003")
                .getStringExtra("message"));
        assertEquals("success:r1[1000002, 1000003]", last());
        facebook.sendGameRequest("1000002", "Help me", requestListener);
        // The form with a recipient puts that id into the dialog's to extra; cancelling still
        // reports FacebookUserCanceledAction.
        assertEquals("1000002", answer(activity, Activity.RESULT_CANCELED).getStringExtra("to"));
        assertEquals("FacebookUserCanceledAction", last());

        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        facebook.shareImage("My castle", photo, shareListener());
        // Each share kind names its content in the dialog's content_type extra, here
        // SharePhotoContent for a bitmap.
        assertEquals("SharePhotoContent", answer(activity, Activity.RESULT_OK, "post_id", "p1").getStringExtra("content_type"));
        assertEquals("success:p1", last());
        File file = new File(activity.getCacheDir(), "castle.png");
        try (FileOutputStream output = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        // The same bitmap, written as a PNG to the cache dir, tests the path form of shareImage.
        facebook.shareImage("My castle", file.getPath(), shareListener());
        answer(activity, Activity.RESULT_CANCELED);
        assertEquals("FacebookUserCanceledAction", last());
        facebook.shareLink("Castle", "Built today", "https://game.example/castle", "https://game.example/castle.png", shareListener());
        assertEquals("ShareLinkContent", answer(activity, Activity.RESULT_OK).getStringExtra("content_type"));
        // An OK result without a post_id extra is reported as FacebookException, unlike the shares
        // that return a post_id.
        assertEquals("FacebookException", last());
        facebook.shareOpenGraphStory("obterexgame", "build", "castle", "Castle", "Built today",
                "https://game.example/castle", "https://game.example/castle.png", shareListener());
        assertEquals("ShareOpenGraphContent", answer(activity, Activity.RESULT_OK, "post_id", "p2").getStringExtra("content_type"));
        assertEquals("success:p2", last());
        facebook.shareVideo("file:///sdcard/castle.mp4", shareListener());
        assertEquals("ShareVideoContent", answer(activity, Activity.RESULT_OK, "post_id", "p3").getStringExtra("content_type"));
        assertEquals("success:p3", last());
    }

    private OnGoogleplusGetUserDataListener googleUserListener() {
        return new OnGoogleplusGetUserDataListener() {
            @Override
            public void onSuccess(SocialUser socialUser) {
                heard("success:" + socialUser.getEmail());
            }

            @Override
            public void onError(ObterexError error) {
                heard(error.name());
            }
        };
    }

    @Test
    public void googleSignInThroughTheResult() throws Exception {
        // One shared Google+ helper instance is acted on by both the callApi login and getUserData
        // below.
        ObterexGoogleplusHelper google = ObterexGoogleplusHelper.getInstance();
        // Without Play services the client cannot connect, and the sign-in hears of it.
        ObterexSdk.callApi("Social.login", social("GooglePlus"), callback());
        // Without the Play services package the login fails before any dialog. Answering the
        // started activity afterwards reports GooglePlusConnectionFailed a second time.
        assertEquals("GooglePlusConnectionFailed", last());
        answer(activity, Activity.RESULT_CANCELED);
        assertEquals("GooglePlusConnectionFailed", last());

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing a package named com.google.android.gms in the shadow package manager lets the
        // next login connect.
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        ObterexSdk.callApi("Social.login", social("GooglePlus"), callback());
        // Connected but not signed in yet: there is no user.
        google.getUserData(googleUserListener());
        assertEquals("GooglePlusCurrentPersonIsNull", last());
        // The sign-in result's id becomes uid. The access_token checked below is a value that is
        // not among the extras.
        answer(activity, Activity.RESULT_OK, "id", "g-77", "display_name", "Eve Gr", "email", "eve@example.com");
        JSONObject user = new JSONObject(last().substring("success:".length()));
        assertEquals("g-77", user.getString("uid"));
        assertEquals("game1001.apps.example", user.getString("access_token"));
        assertEquals(true, ObterexSdk.callApi("Social.isUserLoggedIn", new Class[]{Bundle.class}, social("GooglePlus")));
        google.getUserData(googleUserListener());
        assertEquals("success:eve@example.com", last());
        // Logout through callApi returns null for Google+. After it, getUserData again reports
        // GooglePlusCurrentPersonIsNull.
        assertNull(ObterexSdk.callApi("Social.logout", new Class[]{Bundle.class}, social("GooglePlus")));
        google.getUserData(googleUserListener());
        assertEquals("GooglePlusCurrentPersonIsNull", last());
    }
}
