// Stand-in for the Facebook SDK, a sign-in service that is not part of this project: a plain
// replacement with the members that the social helper calls.
// Graph requests answer from stubs/data/facebook.json: "me" is the token's user there, or the
// profile that came with the login; "me/friends" and "me/invitable_friends" are that user's lists.
// Callbacks come on the main thread, after the request, as the real ones do.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers Graph requests by reading a local JSON file instead of calling the Graph API as the
 * Facebook SDK does, and ignores the HTTP method given to the constructor.
 */
public class GraphRequest {

    public static final String DATA_FILE = "stubs/data/facebook.json";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK, which runs the request off the calling thread and returns a task,
     * executeAsync here reads the data file on the calling thread, returns nothing, and only posts
     * the callback to the main looper.
     */
    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, new FacebookException("An active access token is needed"));
        }
        try {
            JSONObject users = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)),
                    StandardCharsets.UTF_8)).getJSONObject("users");
            JSONObject user = users.optJSONObject(accessToken.getUserId());
            switch (graphPath) {
                case "me":
                    JSONObject me = new JSONObject(accessToken.getProfile().toString());
                    if (user != null) {
                        for (String field : new String[]{"gender", "picture"}) {
                            if (user.has(field)) {
                                me.put(field, user.get(field));
                            }
                        }
                    }
                    return new GraphResponse(me, null);
                case "me/friends":
                case "me/invitable_friends":
                    String list = graphPath.substring(3);
                    JSONArray data = user == null || !user.has(list) ? new JSONArray() : user.getJSONArray(list);
                    return new GraphResponse(new JSONObject().put("data", data), null);
                default:
                    return new GraphResponse(null, new FacebookException("Unknown path " + graphPath));
            }
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookException(e.toString()));
        }
    }
}
