/*
 * Fetches a registration token for the sender id that ObterexGcmHelper.onUserLogin sets
 * statically, then passes it to the helpshift module when that module is enabled. It also posts a
 * signed device record to the device endpoint. The signature is built from the record's string
 * values sorted by key, joined with '#', with SALT appended and hashed by DeviceUtils.md5; the
 * result goes in as "s". Work runs on the IntentService worker thread, and the upload is queued
 * asynchronously.
 */
package com.obterex.sdk.caffeine.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexRegisterIntentService extends IntentService {
    private static final String LOG_TAG = ObterexRegisterIntentService.class.getSimpleName();

    private static final String API_ADD_DEVICE = "http://device.example/device/add";
    /**
     * Appended as the last element of the string that is hashed for the "s" field.
     */
    private static final String SALT = "YOUR_SALT";

    /**
     * Static, so the value set by the helper is visible to whichever service instance the system
     * creates.
     */
    private static String senderId;
    /**
     * Static, so the response callback logs the token from the most recent fetch.
     */
    private static String regToken;

    public ObterexRegisterIntentService() {
        super(LOG_TAG);
    }

    public static void setSenderId(String senderId) {
        ObterexRegisterIntentService.senderId = senderId;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a sender id nothing is fetched or sent; a later token refresh or login starts
        // the service again.
        if (senderId != null) {
            try {
                InstanceID instanceID = InstanceID.getInstance(this);
                // getToken blocks on the network, which is acceptable here because onHandleIntent
                // runs off the main thread.
                regToken = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                Log.i(LOG_TAG, "GCM registration token: " + regToken);
                // Any exception from fetching or sending, including a missing current user below,
                // is caught here, and nothing is posted.
                sendRegistrationTokenToCaffeine();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "Error getting registration token");
            }

        } else {
            Log.w(LOG_TAG, "Calling onHandleIntent(), but senderId is null");
        }
    }

    private void sendRegistrationTokenToCaffeine() {
        // Helpshift registration happens before, and independently of, the device upload.
        if (ObterexSdk.isModuleEnabled("helpshift")) {
            Bundle params = new Bundle();
            params.putString("reg_id", regToken);
            ObterexSdk.callApi("helpshift.registerDeviceToken", new Class<?>[]{Bundle.class}, params);
        }

        // Send register info to Caffeine server
        UserInfo currentUser = ContextUtils.getCurrentUser();

        Bundle postParams = new Bundle();
        postParams.putString("game_id", ContextUtils.getGameId());
        postParams.putString("obterex_id", currentUser.getUid());

        // game_user_id is added only when present, so the list of signed values has ten or eleven
        // entries.
        if (currentUser.getGameUserId() != null) {
            postParams.putString("game_user_id", currentUser.getGameUserId());
        }

        postParams.putString("push_type", "gcm");
        postParams.putString("os_type", "Android");
        postParams.putString("os_version", DeviceUtils.getOsVersion());
        postParams.putString("device_info", DeviceUtils.getDeviceName());
        postParams.putString("lang", RuntimeConstantsUtils.getLanguageCode());
        postParams.putString("push_token", regToken);
        postParams.putString("client_version", Integer.toString(DeviceUtils.getGameVersionCode(this)));
        // The standard offset from GMT, as "+08:00".
        int offsetMinutes = TimeZone.getDefault().getRawOffset() / 60000;
        // Worked example: a raw offset of -12600000 ms gives -210 minutes, which becomes '-',
        // 210/60 = 3 and 210%60 = 30, so "-03:30".
        postParams.putString("timezone", String.format(Locale.US, "%c%02d:%02d", offsetMinutes < 0 ? '-' : '+', Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60));

        List<String> keys = new ArrayList(postParams.keySet());
        // Sorting the keys makes the hash input independent of Bundle iteration order. It runs
        // client_version, device_info, game_id, game_user_id, lang, obterex_id, os_type,
        // os_version, push_token, push_type, timezone.
        Collections.sort(keys);

        List<String> values = new ArrayList();
        for (String key : keys) {
            values.add(postParams.getString(key));
        }

        String valuesLinked = TextUtils.join("#", values);
        String signArg = valuesLinked + '#' + SALT;
        String sign = DeviceUtils.md5(signArg);
        // "s" is added after the values are collected, so it is not part of its own hash input.
        postParams.putString("s", sign);

        JSONObject jsonObj = new JSONObject();

        try {
            for (String key : postParams.keySet()) {
                jsonObj.put(key, postParams.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Each call builds a new request queue rather than using the shared NetworkUtils queue.
        RequestQueue queue = Volley.newRequestQueue(this);

        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (API_ADD_DEVICE, jsonObj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a status of "1" counts as success; the outcome is only logged,
                            // and the upload is not retried.
                            if (response.getString("status").equals("1")){
                                Log.i(LOG_TAG, "Succeed to send registration token to server: " + regToken);
                            } else {
                                Log.e(LOG_TAG, "Failed to send registration token to server");
                            }

                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "Failed to send registration token to server");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.e(LOG_TAG, "Failed to send registration token to server");
                    }
                });

        queue.add(jsonRequest);
    }
}
