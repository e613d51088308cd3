/*
 * Runs the Unity Facebook wrapper through its calls in order, reading each outcome from the
 * message named after the call, which UnityMessages collects for the Game object. The order
 * matters. getUserData fails before any login. askFriendsPermission serves as the login that the
 * later graph, request and share calls rely on. The last part logs out and logs in a user without
 * friends. Dialogs are finished by answer, and its returned Intent shows the extras the wrapper
 * passed.
 */
package com.obterex.sdk.unity3d;

import static com.obterex.sdk.SdkTestSupport.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obterex.sdk.InstalledGame;
import com.obterex.sdk.social.facebook.ObterexFacebookHelper;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest extends InstalledGame {

    private UnityMessages messages;

    @Before
    public void setUp() throws Exception {
        ObterexFacebookWrapper.setGameObject("Game");
        messages = new UnityMessages("Game");
    }

    @Test
    public void facebookCallsReportThroughTheirMessages() throws Exception {
        ObterexFacebookWrapper.getUserData();
        // With no user logged in, getUserData reports errorCode 2100 instead of a user.
        assertEquals(2100, new JSONObject(messages.next("OnFacebookGetUserDataError")).getInt("errorCode"));
        ObterexFacebookWrapper.askFriendsPermission();
        answer(activity, Activity.RESULT_OK, "user_id", "1000001", "name", "Ann Berg", "email", "ann@example.com");
        // Permission results arrive as the strings "true" or "false"; the cancelled publish
        // request below gives "false".
        assertEquals("true", messages.next("OnFacebookAskFriendsPermission"));
        assertTrue(ObterexFacebookWrapper.hasFriendsPermission());
        assertFalse(ObterexFacebookWrapper.hasPublishPermission());
        ObterexFacebookWrapper.askPublishPermission();
        answer(activity, Activity.RESULT_CANCELED);
        assertEquals("false", messages.next("OnFacebookAskPublishPermission"));

        ObterexFacebookWrapper.getUserData();
        assertEquals("Ann Berg", new JSONObject(messages.next("OnFacebookGetUserDataSuccess")).getString("name"));
        ObterexFacebookWrapper.getGameFriends();
        JSONArray friends = new JSONArray(messages.next("OnFacebookGetGameFriendsSuccess"));
        JSONObject bo = friends.getJSONObject(0);
        assertEquals("1000002", bo.getString("id"));
        assertEquals("https://graph.example/1000002/picture", bo.getString("pic"));
        assertEquals("male", bo.getString("gender"));
        // Fields a friend lacks are left out rather than set empty, so the second friend has no
        // gender key.
        assertFalse(friends.getJSONObject(1).has("gender"));
        ObterexFacebookWrapper.getGameInvitableFriends();
        assertEquals("Dana Okafor", new JSONArray(messages.next("OnFacebookGetGameInvitableFriendsSuccess")).getJSONObject(0).getString("name"));

        // The message comes first and the platform id second. The id reaches the dialog as its to
        // extra and comes back in platform_ids.
        ObterexFacebookWrapper.sendGameRequestWithPlatformId("Help me", "1000002");
        Intent dialog = answer(activity, Activity.RESULT_OK, "request_id", "r9", "to", "1000002");
        assertEquals("Help me", dialog.getStringExtra("message"));
        assertEquals("1000002", dialog.getStringExtra("to"));
        JSONObject request = new JSONObject(messages.next("OnFacebookSendGameRequestSuccess"));
        assertEquals("r9", request.getString("request_id"));
        assertEquals("1000002", request.getJSONArray("platform_ids").getString(0));
        // The arguments are url, title and description, plus a last argument not checked here.
        // They reach the dialog as the url, title and description extras.
        ObterexFacebookWrapper.shareLink("https://game.example", "Castle", "Built today", "t1");
        dialog = answer(activity, Activity.RESULT_OK, "post_id", "p7");
        assertEquals("p7", new JSONObject(messages.next("OnFacebookShareSuccess")).getString("post_id"));
        assertEquals("Castle", dialog.getStringExtra("title"));
        assertEquals("Built today", dialog.getStringExtra("description"));
        assertEquals("https://game.example", dialog.getStringExtra("url"));
        ObterexFacebookWrapper.shareImage("src/main/res/drawable/fp__account_fb_logo.png", "Castle", "Built today", "t1");
        dialog = answer(activity, Activity.RESULT_OK, "post_id", "p8");
        assertEquals("p8", new JSONObject(messages.next("OnFacebookShareSuccess")).getString("post_id"));
        // The description becomes the single caption, and the images extra counts one image read
        // from the given path.
        assertEquals(Arrays.asList("Built today"), dialog.getStringArrayListExtra("captions"));
        assertEquals(1, dialog.getIntExtra("images", 0));
        ObterexFacebookWrapper.shareOpenGraphStory("build", "castle", "https://game.example/castle",
                "https://game.example", "Castle", "Built today", "t2");
        answer(activity, Activity.RESULT_CANCELED);
        // A cancelled open graph share reports errorCode 2104 on its own error message.
        assertEquals(2104, new JSONObject(messages.next("OnFacebookOpenGraphStoryShareError")).getInt("errorCode"));

        // A player none of whose friends play, or can be invited, gets empty lists.
        ObterexFacebookHelper.getInstance().logout();
        ObterexFacebookWrapper.askFriendsPermission();
        // Fay has no game friends or invitable friends, so both lists arrive as the literal "[]"
        // rather than as an error.
        answer(activity, Activity.RESULT_OK, "user_id", "1000009", "name", "Fay Lone");
        messages.next("OnFacebookAskFriendsPermission");
        ObterexFacebookWrapper.getGameFriends();
        assertEquals("[]", messages.next("OnFacebookGetGameFriendsSuccess"));
        ObterexFacebookWrapper.getGameInvitableFriends();
        assertEquals("[]", messages.next("OnFacebookGetGameInvitableFriendsSuccess"));
    }
}
