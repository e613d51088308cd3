/*
 * Forwards Unity calls to the ObterexFacebookHelper singleton and returns each outcome to the
 * Unity object in gameObject. Each outcome has its own success or failure message name. Every
 * request passes an anonymous listener, so gameObject must be set before any listener fires. Share
 * and game-request replies are JSON built by string concatenation, and permission requests reply
 * with the bare strings true or false. The two friend-list calls reshape the returned array on a
 * new background thread and post the reply to the main looper of the current Activity.
 */
package com.obterex.sdk.unity3d;

import android.os.Handler;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;
import com.obterex.sdk.social.facebook.ObterexFacebookHelper;
import com.obterex.sdk.social.facebook.listeners.OnFacebookAskPermissionListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetGameFriendsListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookGetUserDataListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookSendGameRequestListener;
import com.obterex.sdk.social.facebook.listeners.OnFacebookShareListener;
import com.obterex.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls go straight to ObterexFacebookHelper on the caller's thread, not the UI thread. Results
 * come back to gameObject through UnitySendMessage.
 */
public class ObterexFacebookWrapper {
    /**
     * Read when a listener fires, not when the request starts, so a change in between sends the
     * reply to the new object.
     */
    private static String gameObject;
    private static OnFacebookShareListener shareListener = new OnFacebookShareListener() {
        @Override
        public void onSuccess(String postId) {
            String result = "{\"post_id\": \"" + postId + "\"}";
            UnityPlayer.UnitySendMessage(gameObject,
                    "OnFacebookShareSuccess", result);
        }

        @Override
        public void onError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareError",
                    error.toJsonString());
        }
    };

    /**
     * Unlike the account wrapper, this captures no Activity; the friend-list callbacks fetch the
     * current Activity at the moment they run.
     */
    public static void setGameObject(String value) {
        ObterexFacebookWrapper.gameObject = value;
    }

    /**
     * Synchronous query: the answer is the return value, and no Unity message is sent.
     */
    public static boolean hasFriendsPermission() {
        return ObterexFacebookHelper.getInstance().hasFriendsPermission();
    }

    public static boolean hasPublishPermission() {
        return ObterexFacebookHelper.getInstance().hasPublishPermission();
    }

    /**
     * Both outcomes use the same message name, so the payload true or false is the only signal and
     * the error details are dropped.
     */
    public static void askFriendsPermission() {
        ObterexFacebookHelper.getInstance().askFriendsPermission(new OnFacebookAskPermissionListener() {
            @Override
            public void onSuccess() {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookAskFriendsPermission", "true");
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookAskFriendsPermission", "false");
            }
        });
    }

    public static void askPublishPermission() {
        ObterexFacebookHelper.getInstance().askPublishPermission(new OnFacebookAskPermissionListener() {
            @Override
            public void onSuccess() {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookAskPublishPermission", "true");
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookAskPublishPermission", "false");
            }
        });
    }

    /**
     * The helper receives caption before image, the reverse of this method's parameter order;
     * replies use the same message names as shareLink.
     */
    public static void shareImage(String image, String name, String caption,
                                  String taskUniqueId) {

        ObterexFacebookHelper.getInstance().shareImage(caption, image, new OnFacebookShareListener() {
            @Override
            public void onSuccess(String postId) {
                // postId is placed between literal quotes, so postId 123_456 gives {"post_id":
                // "123_456"}.
                String result = "{\"post_id\": \"" + postId + "\"}";
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookShareSuccess", result);
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareError",
                        error.toJsonString());
            }
        });

    }

    public static void shareLink(String url, String name, String caption,
                                 String taskUniqueId) {
        // Arguments are reordered for the helper: name, caption, url, then taskUniqueId.
        ObterexFacebookHelper.getInstance().shareLink(name,
                caption,
                url,
                taskUniqueId,
                new OnFacebookShareListener() {
                    @Override
                    public void onSuccess(String postId) {
                        String result = "{\"post_id\": \"" + postId + "\"}";
                        UnityPlayer.UnitySendMessage(gameObject,
                                "OnFacebookShareSuccess", result);
                    }

                    @Override
                    public void onError(ObterexError error) {
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookShareError",
                                error.toJsonString());
                    }
                });
    }

    public static void shareOpenGraphStory(String appActionName,
                                           String appActionObjectName,
                                           String appActionObjectUrl,
                                           String link,
                                           String title,
                                           String subTitle,
                                           String taskUniqueId) {
        ObterexFacebookHelper.getInstance().shareOpenGraphStory(appActionName,
                appActionObjectName,
                appActionObjectUrl,
                link,
                title,
                subTitle,
                taskUniqueId,
                new OnFacebookShareListener() {
                    @Override
                    public void onSuccess(String postId) {
                        // Same payload shape as a plain share, but sent under the OpenGraphStory
                        // message names so Unity can tell the two kinds apart.
                        String result = "{\"post_id\": \"" + postId + "\"}";
                        UnityPlayer.UnitySendMessage(gameObject,
                                "OnFacebookOpenGraphStoryShareSuccess", result);
                    }

                    @Override
                    public void onError(ObterexError error) {
                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookOpenGraphStoryShareError", error.toJsonString());
                    }
                });
    }

    public static void sendGameRequest(String data) {
        ObterexFacebookHelper.getInstance().sendGameRequest(data, new OnFacebookSendGameRequestListener() {
            @Override
            public void onSuccess(String requestId, List<String> platformIds) {
                // The id list goes through JSONArray, so each id is quoted, and request r1 with
                // ids a and b gives {"request_id": "r1","platform_ids":["a","b"]}.
                String result = "{\"request_id\": \"" + requestId + "\""
                        + ",\"platform_ids\":"
                        + new JSONArray(platformIds).toString() + "}";
                UnityPlayer
                        .UnitySendMessage(gameObject,
                                "OnFacebookSendGameRequestSuccess", result);
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookSendGameRequestError",
                        error.toJsonString());
            }
        });
    }

    public static void sendGameRequestWithPlatformId(String data,
                                                     String platformIds) {
        // Here the target ids come first and data second, while sendGameRequest passes only data.
        ObterexFacebookHelper.getInstance().sendGameRequest(platformIds, data, new OnFacebookSendGameRequestListener() {
            @Override
            public void onSuccess(String requestId, List<String> platformIds) {
                String result = "{\"request_id\": \"" + requestId + "\""
                        + ",\"platform_ids\":"
                        + new JSONArray(platformIds).toString() + "}";
                UnityPlayer
                        .UnitySendMessage(gameObject,
                                "OnFacebookSendGameRequestSuccess", result);
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookSendGameRequestError",
                        error.toJsonString());
            }
        });
    }

    public static void getUserData() {
        ObterexFacebookHelper.getInstance().getUserData(new OnFacebookGetUserDataListener() {
            @Override
            public void onSuccess(SocialUser user) {
                // The payload is the text form of whatever SocialUser.toJson returns.
                String result = user.toJson().toString();
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetUserDataSuccess", result);
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetUserDataError", error.toJsonString());
            }
        });
    }

    public static void getGameFriends() {
        ObterexFacebookHelper.getInstance().getGameFriends(new OnFacebookGetGameFriendsListener() {
            @Override
            public void onSuccess(final JSONArray friends) {
                // The Handler is bound to the current Activity's main looper, so each reply below
                // is posted back to the main thread after the background parse.
                final Handler handler = new Handler(ContextUtils.getCurrentActivity().getMainLooper());
                // The reshaping loop runs on a new thread, so the listener's thread is not held
                // while every friend is parsed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list is reported as a success with an empty array, so Unity
                        // can tell no friends from a parse failure.
                        if (friends.length() > 0) {
                            try {
                                final JSONArray friendsJsonArray = new JSONArray();
                                for (int i = 0; i < friends.length(); i++) {
                                    JSONObject friend = friends.optJSONObject(i);
                                    // picture is read as a string and parsed again, then data the
                                    // same way, to reach url; for example picture
                                    // {"data":{"url":"u"}} yields pic u.
                                    JSONObject pic = new JSONObject(friend.getString("picture"));
                                    JSONObject picData = new JSONObject(
                                            pic.getString("data"));
                                    String pictureUrl = picData.getString("url");
                                    HashMap<String, String> friendMap = new HashMap<String, String>();
                                    friendMap.put("id", friend.getString("id"));
                                    friendMap.put("name", friend.getString("name"));
                                    friendMap.put("pic", pictureUrl);
                                    // gender is copied only when present, so each output entry has
                                    // id, name and pic and sometimes gender.
                                    if (friend.has("gender")) {
                                        friendMap.put("gender", friend.getString("gender"));
                                    }
                                    friendsJsonArray.put(new JSONObject(friendMap));
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsSuccess", friendsJsonArray.toString());
                                    }
                                });
                            } catch (JSONException e) {
                                // One malformed friend fails the whole list, because any
                                // JSONException replaces the result with the fixed
                                // FacebookGetFriendsDataFailed error and no partial array is sent.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsError",
                                                ObterexError.FacebookGetFriendsDataFailed.toJsonString());
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsSuccess",
                                            friends.toString());
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onError(ObterexError error) {
                // Helper errors skip the background thread and are sent on whichever thread
                // invoked the listener.
                UnityPlayer.UnitySendMessage(gameObject, "OnFacebookGetGameFriendsError", error.toJsonString());
            }
        });
    }

    /**
     * Same reshaping as getGameFriends under the InvitableFriends message names; it also prints
     * the stack trace on a parse failure before posting the error.
     */
    public static void getGameInvitableFriends() {
        ObterexFacebookHelper.getInstance().getGameInvitableFriends(new OnFacebookGetGameFriendsListener() {
            @Override
            public void onSuccess(final JSONArray friends) {
                final Handler handler = new Handler(ContextUtils.getCurrentActivity().getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // As in getGameFriends, a zero-length array skips parsing and is echoed
                        // back as a success.
                        if (friends.length() > 0) {
                            try {
                                final JSONArray friendsJsonArray = new JSONArray();
                                for (int i = 0; i < friends.length(); i++) {
                                    JSONObject friend = friends.optJSONObject(i);
                                    JSONObject pic = new JSONObject(friend.getString("picture"));
                                    JSONObject picData = new JSONObject(
                                            pic.getString("data"));
                                    String pictureUrl = picData.getString("url");
                                    HashMap<String, String> friendMap = new HashMap<String, String>();
                                    friendMap.put("id", friend.getString("id"));
                                    friendMap.put("name", friend.getString("name"));
                                    friendMap.put("pic", pictureUrl);
                                    if (friend.has("gender")) {
                                        friendMap.put("gender", friend.getString("gender"));
                                    }
                                    friendsJsonArray.put(new JSONObject(friendMap));
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject,
                                                "OnFacebookGetGameInvitableFriendsSuccess", friendsJsonArray.toString());
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnityPlayer.UnitySendMessage(gameObject,
                                                "OnFacebookGetGameInvitableFriendsError",
                                                ObterexError.FacebookGetFriendsDataFailed.toJsonString());
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UnityPlayer.UnitySendMessage(gameObject,
                                            "OnFacebookGetGameInvitableFriendsSuccess", friends.toString());
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject,
                        "OnFacebookGetGameInvitableFriendsError",
                        error.toJsonString());
            }
        });
    }
}
