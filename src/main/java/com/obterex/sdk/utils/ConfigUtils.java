/*
 * Loads the game's remote configuration and caches it in local storage under a meta ID built from
 * the game ID, environment, config version and game version. loadConfig serves a matching cached
 * copy at once and then refreshes it in the background with asyncLoadConfig, which sends at most
 * three requests and never calls a listener. When the cache is missing or stale, loadConfig calls
 * loadRemoteConfig, which reports to the listener and falls back to any stored copy on network
 * errors. Both request paths share the static configSet and configMetaID and sign their requests
 * with makeSignature.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.ObterexJsonRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtils {

    /**
     * Callback for loadConfig. On a cache hit it is called before loadConfig returns; otherwise it
     * is called from the network response handlers.
     */
    public interface OnLoadConfigListener {
        void onSuccess(JSONObject configSet);

        void onError(ObterexError errorType);
    }

    private static final String LOG_TAG = ConfigUtils.class.getSimpleName();

    private static final String KEY_CONFIG_META_ID = "config_meta_id";

    private static final String KEY_CONFIG = "config_set";

    /**
     * Meta ID for the current game setup. loadConfig computes it and both request paths save it
     * beside each config, so they rely on loadConfig having run first.
     */
    private static String configMetaID = null;

    /**
     * The last loaded config, whether read from the cache, loaded remotely or refreshed in the
     * background. getConfigSet returns it, and it is null before any load.
     */
    private static JSONObject configSet;

    private static int asyncLoadConfigAttemptsLeft;

    /**
     * Background refresh. The counter is decremented before the request is sent; a status other
     * than 1, a parse failure or a network error sends the request again while the counter is
     * nonzero. Starting from 3, the calls see 3, 2 and 1 and leave 0, so at most three requests go
     * out. Success only replaces configSet and the stored copy.
     */
    private static void asyncLoadConfig() {
        Log.i(LOG_TAG, "Async load config request asyncLoadConfigAttemptsLeft = " + asyncLoadConfigAttemptsLeft);
        asyncLoadConfigAttemptsLeft--;
        final Activity activity = ContextUtils.getCurrentActivity();
        final String configVersion = RuntimeConstantsUtils.getConfigVersion();
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", ContextUtils.getGameId());
        params.put("version", configVersion);
        params.put("environment", RuntimeConstantsUtils.getEnvironment());
        params.put("game_version", DeviceUtils.getGameVersionName(activity));
        params.put("android_id", DeviceUtils.getAndroidId(activity));
        params.put("device", "android");
        params.put("domain", "funsdk");
        Log.i(LOG_TAG, "Request for game config, parameters: " + params.toString());
        final String CONTENT_CONFIG_URI = RuntimeConstantsUtils.getConfigEndpoint();
        ObterexJsonRequest request = new ObterexJsonRequest(Request.Method.POST, CONTENT_CONFIG_URI, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("status") == 1) {
                                // For config versions 3.0 and 4.0 the server sends config_set as
                                // an encrypted string, which is decrypted with the game key before
                                // parsing; other versions send it as a JSON object.
                                if ("4.0".equals(configVersion) || "3.0".equals(configVersion)) {
                                    String config = response.getString("config_set");
                                    config = DeviceUtils.decryptAES(config, ContextUtils.getGameKey());
                                    configSet = new JSONObject(config);
                                } else {
                                    configSet = response.getJSONObject("config_set");
                                }
                                LocalStorageUtils.save(KEY_CONFIG, configSet.toString());
                                // Storing the meta ID with the config is what lets the next
                                // loadConfig accept this copy as current.
                                LocalStorageUtils.save(KEY_CONFIG_META_ID, configMetaID);
                                Log.i(LOG_TAG, "async config from server success");
                            } else {
                                Log.e(LOG_TAG, "Invalid configuration response: " + response);
                                if (asyncLoadConfigAttemptsLeft != 0) {
                                    asyncLoadConfig();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (asyncLoadConfigAttemptsLeft != 0) {
                                asyncLoadConfig();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_TAG, "Can neither load config from server");
                if (asyncLoadConfigAttemptsLeft != 0) {
                    asyncLoadConfig();
                }
            }
        });
        request.setAuth(makeSignature(params));
        NetworkUtils.add(request);
    }

    /**
     * Joins the four parts with dashes: game "12", env "prod", config "4.0" and game version "1.3"
     * give "12-prod-4.0-1.3". Changing any part makes the stored config count as stale.
     */
    private static String getConfigMetaID(String gameId, String env, String confVersion, String gameVersion) {
        return String.format("%s-%s-%s-%s", gameId, env, confVersion, gameVersion);
    }

    public static JSONObject getConfigSet() {
        return configSet;
    }

    public static void loadConfig(final OnLoadConfigListener listener) {
        // First check the local cache.
        // If no cache or config changed, load from remote.
        // If loading from remote failed, try loading from local storage.
        // If both failed, then return error.
        try {
            // Both stored values default to null when absent, which forces a remote load.
            String cMetaID = LocalStorageUtils.retrieve(KEY_CONFIG_META_ID, null);
            String cConfig = LocalStorageUtils.retrieve(KEY_CONFIG, null);
            configMetaID = getConfigMetaID(
                    ContextUtils.getGameId(),
                    RuntimeConstantsUtils.getEnvironment(),
                    RuntimeConstantsUtils.getConfigVersion(),
                    DeviceUtils.getGameVersionName(ContextUtils.getCurrentActivity()));
            // A cache hit needs the stored meta ID to match the current one exactly, so a new game
            // version or environment goes to the server first.
            if (configMetaID != null && cMetaID != null && cConfig != null && configMetaID.equals(cMetaID)) {
                configSet = new JSONObject(cConfig);
                listener.onSuccess(configSet);
                Log.i(LOG_TAG, "load config from cache success");
            } else {
                loadRemoteConfig(listener);
                return;
            }
        } catch (JSONException e) {
            // A stored config that no longer parses is treated like a cache miss.
            e.printStackTrace();
            loadRemoteConfig(listener);
            return;
        }
        // Refresh the cached config in the background, retrying up to three times.
        asyncLoadConfigAttemptsLeft = 3;
        // Reached only on a cache hit, after the listener already has the cached config; the
        // refresh never notifies it.
        asyncLoadConfig();
    }

    /**
     * Foreground load, used when the cache cannot be. It sends the same request as the background
     * refresh, but every outcome is reported to the listener.
     */
    private static void loadRemoteConfig(final OnLoadConfigListener listener) {
        final Activity activity = ContextUtils.getCurrentActivity();
        final String configVersion = RuntimeConstantsUtils.getConfigVersion();
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", ContextUtils.getGameId());
        params.put("version", configVersion);
        params.put("environment", RuntimeConstantsUtils.getEnvironment());
        params.put("game_version", DeviceUtils.getGameVersionName(activity));
        params.put("android_id", DeviceUtils.getAndroidId(activity));
        params.put("device", "android");
        params.put("domain", "funsdk");
        Log.i(LOG_TAG, "Request for game config, parameters: " + params.toString());
        final String CONTENT_CONFIG_URI = RuntimeConstantsUtils.getConfigEndpoint();
        ObterexJsonRequest request = new ObterexJsonRequest(Request.Method.POST, CONTENT_CONFIG_URI, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The catch also covers listener.onSuccess, so an exception thrown
                            // inside the listener is also reported as FailedToParseConfig.
                            if (response.getInt("status") == 1) {
                                if ("4.0".equals(configVersion) || "3.0".equals(configVersion)) {
                                    String config = response.getString("config_set");
                                    config = DeviceUtils.decryptAES(config, ContextUtils.getGameKey());
                                    configSet = new JSONObject(config);
                                } else {
                                    configSet = response.getJSONObject("config_set");
                                }
                                LocalStorageUtils.save(KEY_CONFIG, configSet.toString());
                                LocalStorageUtils.save(KEY_CONFIG_META_ID, configMetaID);
                                listener.onSuccess(configSet);
                            } else {
                                Log.e(LOG_TAG, "Invalid configuration response: " + response);
                                listener.onError(ObterexError.InvalidConfigRequestData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError(ObterexError.FailedToParseConfig);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error any stored config is used without checking its meta ID, so it
                // may come from another game version or environment.
                String cConfig = LocalStorageUtils.retrieve(KEY_CONFIG, null);
                if (cConfig != null) {
                    try {
                        configSet = new JSONObject(cConfig);
                        listener.onSuccess(configSet);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError(ObterexError.FailedToConnectToConfigServer);
                    }
                } else {
                    Log.e(LOG_TAG, "Can neither load config from server nor load config from local cache");
                    listener.onError(ObterexError.FailedToConnectToConfigServer);
                }
            }
        });
        request.setAuth(makeSignature(params));
        NetworkUtils.add(request);
    }

    /**
     * Builds the auth header. Values are taken in sorted key order, each followed by "#", then the
     * game key is appended, and the MD5 of the whole string is placed after "FP <gameId>:".
     * Sorting makes the result independent of the map's iteration order: {version:"4.0",
     * device:"android"} hashes "android#4.0#" followed by the key. A null value adds the text
     * "null#".
     */
    public static String makeSignature(Map<String, String> params) {
        TreeSet<String> keys = new TreeSet<String>(params.keySet());
        String plainText = "";
        for (String key : keys) {
            plainText += (params.get(key) + "#");
        }
        String key = ContextUtils.getGameKey();
        plainText += key;
        StringBuilder authHeaderBuilder = new StringBuilder("FP ")
                .append(ContextUtils.getGameId())
                .append(":").append(DeviceUtils.md5(plainText));
        return authHeaderBuilder.toString();
    }
}
