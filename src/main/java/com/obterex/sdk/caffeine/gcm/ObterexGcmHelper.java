/*
 * Configures push messaging from a JSON config, starts device-token registration when a user logs
 * in, and reports push "open" events to a remote hook. The single shared instance is also read and
 * written by the listener services: ObterexGcmListenerService stores the last campaign id here and
 * reads the vibrate flag. initialize must succeed before onUserLogin, because onUserLogin passes
 * the static sender id to ObterexRegisterIntentService, which does nothing when it is null.
 * onStart recognises an activity launched from a push notification by its intent action. The
 * report then resets that action so the same launch is not reported twice.
 */
package com.obterex.sdk.caffeine.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obterex.sdk.caffeine.BaseCaffeineHelper;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONException;
import org.json.JSONObject;

public final class ObterexGcmHelper extends BaseCaffeineHelper {
    private static final String LOG_TAG = ObterexGcmHelper.class.getSimpleName();

    /**
     * Created eagerly so the helper and both services in the same process share one object and its
     * campaignId and enableVibrate values.
     */
    private static final ObterexGcmHelper instance = new ObterexGcmHelper();

    /**
     * Static and set only by initialize; read by onUserLogin and handed on to the registration
     * service.
     */
    private static String senderId;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Stays true unless the config has enable_vibrate, so notifications built before initialize
     * runs also try to vibrate.
     */
    private boolean enableVibrate = true;

    /**
     * Placed on the notification's launch intent by ObterexGcmListenerService, and matched in
     * onStart to tell a push-opened launch from a normal one.
     */
    public static final String GCM_PUSH_ACTION = "FP_GCM_PUSH_INTENT_ACTION";

    /**
     * Written by the listener service only when a message has a campaign_id, so a later report can
     * carry the id of an earlier campaign.
     */
    public String campaignId;

    public static ObterexGcmHelper getInstance() {
        return instance;
    }

    /**
     * Any result other than SUCCESS counts as unsupported, and so does any exception while
     * fetching the activity or querying availability.
     */
    private boolean checkPlayServices() {
        try {
            Activity activity = ContextUtils.getCurrentActivity();
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            if (resultCode != ConnectionResult.SUCCESS) {
                Log.e(LOG_TAG, "This device is not supported");
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public boolean isEnableVibrate() {
        return enableVibrate;
    }

    @Override
    public void onResume() {
        Log.i(LOG_TAG, "ObterexGcmHelper onResume");
    }

    @Override
    public void onStart() {
        Log.i(LOG_TAG, "ObterexGcmHelper onStart intent action =  " + ContextUtils.getCurrentActivity().getIntent().getAction());
        // A match means the app was opened by tapping the notification; caffeinePushEventReport
        // then resets the action to ACTION_MAIN, so a later onStart of the same activity does not
        // report again.
        if (GCM_PUSH_ACTION.equals(ContextUtils.getCurrentActivity().getIntent().getAction())) {
            caffeinePushEventReport("open");
        }
    }

    @Override
    public void initialize(JSONObject config) throws JSONException {
        // A second call is ignored, so calling it again with a new config does not replace the
        // stored sender id or vibrate flag.
        if (isHelperInitialized())
            return;

        // Without Play Services the helper stays uninitialized, so
        // ObterexInstanceIDListenerService also skips token refreshes.
        if (!checkPlayServices()) {
            return;
        }

        // get sender id from config
        senderId = config.getString("sender_id");

        // This line is reached only if sender_id was present; otherwise getString throws
        // JSONException before helperInitialized is set.
        if (config.has("enable_vibrate")) {
            enableVibrate = config.getBoolean("enable_vibrate");
        }

        helperConfig = config;
        // The flag is set last, so a config that fails part-way leaves the helper retryable.
        helperInitialized = true;
    }

    @Override
    public void onUserLogin(String uid) {
        Activity activity = ContextUtils.getCurrentActivity();
        // This has to be set before the service starts, because onHandleIntent reads the static
        // field rather than anything in the intent.
        ObterexRegisterIntentService.setSenderId(senderId);
        Intent intent = new Intent(activity, ObterexRegisterIntentService.class);
        activity.startService(intent);
    }


    public void caffeinePushEventReport(String event) {
        Log.i(LOG_TAG, "caffeinePushEventReport start");
        Bundle params = new Bundle();
        if (campaignId != null)
            params.putString("campaign_id", campaignId);
        params.putString("game_id", ContextUtils.getGameId());
        // The user id is added only when an activity is current; the logged-in user comes first,
        // then the last stored user id, and otherwise the key is left out.
        if (ContextUtils.getCurrentActivity() != null) {
            UserInfo currentUser = ContextUtils.getCurrentUser();
            if (currentUser != null) {
                params.putString("obterex_id", currentUser.getUid());
            } else {
                String lastObterexId = LocalStorageUtils.retrieve(ContextUtils.KEY_RECENTLY_USERID, null);
                if (lastObterexId != null)
                    params.putString("obterex_id", lastObterexId);
            }
        }

        params.putString("device_type", "android");
        params.putString("event", event);

        Log.i(LOG_TAG, "caffeinePushEventReport = " + params.toString());

        JSONObject jsonObj = new JSONObject();

        try {
            // Every Bundle value was put as a string, so getString reads each one back; the
            // request body therefore holds only string fields.
            for (String key : params.keySet()) {
                jsonObj.put(key, params.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (API_PUSH_EVENT_HOOK, jsonObj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(LOG_TAG, "caffeinePushEvent resopnse = " + response.toString());
                            // Only a status of "1" is logged as success. A missing status throws
                            // JSONException and is logged as a send failure.
                            if (response.getString("status").equals("1")) {
                                Log.i(LOG_TAG, "Caffeine push event report success");
                            } else {
                                Log.i(LOG_TAG, "Caffeine push event report failed");
                            }
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "Failed to send event hook to caffeine server");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.e(LOG_TAG, "Failed to send event hook to caffeine server");

                    }
                });

        // The request goes onto the shared queue asynchronously; its outcome is only logged, and
        // nothing is retried.
        NetworkUtils.add(jsonRequest);

        Intent intent = ContextUtils.getCurrentActivity().getIntent();
        // The action is reset right away, not after the response, so the "open" event is reported
        // once per launch even if the request fails.
        intent.setAction(Intent.ACTION_MAIN);
    }


    private static final String API_PUSH_EVENT_HOOK = "https://push.example/push/event_hook";
}
