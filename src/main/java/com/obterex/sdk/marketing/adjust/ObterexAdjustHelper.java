/*
 * Connects the SDK's marketing hooks to Adjust. initialize reads the tokens from a JSON config,
 * builds an AdjustConfig and starts Adjust once. Activity lifecycle calls and install referrer
 * intents are passed straight to Adjust. A click label from attribution is kept in a static field
 * and sent to the marketing listener as soon as it arrives for a known user, or later from
 * onUserLogin.
 */
package com.obterex.sdk.marketing.adjust;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.marketing.BaseMarketingHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import org.json.JSONObject;

public class ObterexAdjustHelper extends BaseMarketingHelper {
    private static final String LOG_TAG = ObterexAdjustHelper.class.getSimpleName();
    private static final ObterexAdjustHelper instance = new ObterexAdjustHelper();

    private String appToken;
    private String firstLaunchEventToken;
    /**
     * Stays false unless the config has enable_resend_event; when true, every login tracks the
     * first-launch event again.
     */
    private boolean isResendEventEnabled = false;

    public static ObterexAdjustHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        // Later calls are ignored once helperInitialized is set, so Adjust.onCreate runs once; a
        // missing app_token or first_launch_event_token makes getString throw before Adjust is
        // configured.
        if (!isHelperInitialized()) {
            // Set app token obtained from Adjust
            appToken = helperConfig.getString("app_token");
            // Set event token obtained from Adjust
            firstLaunchEventToken = helperConfig.getString("first_launch_event_token");

            if (helperConfig.has("enable_resend_event")) {
                isResendEventEnabled = helperConfig.getBoolean("enable_resend_event");
            }

            String environment = RuntimeConstantsUtils.getEnvironment();

            // Initialize the Adjust instance
            AdjustConfig adjustConfig = new AdjustConfig(ContextUtils.getCurrentActivity(), appToken, environment);
            // Set the logging level
            adjustConfig.setLogLevel(LogLevel.VERBOSE);

            // Attribution may arrive before or after login: with a user id already known the label
            // is sent here, otherwise onUserLogin sends it.
            adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                    Log.i(LOG_TAG, "adjustAttribution.trackerToken = " + adjustAttribution.trackerToken);
                    Log.i(LOG_TAG, "adjustAttribution.trackerName = " + adjustAttribution.trackerName);
                    Log.i(LOG_TAG, "adjustAttribution.clickLabel = " + adjustAttribution.clickLabel);

                    // A null click label leaves any label stored earlier in place.
                    if (adjustAttribution.clickLabel != null) {
                        adjustClickLabel = adjustAttribution.clickLabel;
                        if (ContextUtils.getCurrentUser().getUid() != null && ObterexSdk.marketingListener != null) {
                            ObterexSdk.marketingListener.onReceiveMarketingMessage("adjust", adjustClickLabel, ContextUtils.getCurrentUser().getUid());
                        }
                    }
                }
            });

            Adjust.onCreate(adjustConfig);

            this.helperConfig = helperConfig;
            // Set only after Adjust.onCreate returns, so an exception earlier leaves the flag
            // false and a later call can try again.
            helperInitialized = true;
        }
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        Log.i(LOG_TAG, "Adjust send install referrer");
        new AdjustReferrerReceiver().onReceive(context, intent);
    }

    @Override
    public void onPause() {
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        Adjust.onResume();
    }

    @Override
    public void onUserLogin(String fpid) {
        Log.i(LOG_TAG, "Adjust helper onUserLogin.");
        // For tracking first launch event
        if (ObterexSdk.isFirstLaunch() || isResendEventEnabled) {
            AdjustEvent adjustEvent = new AdjustEvent(firstLaunchEventToken);
            adjustEvent.addCallbackParameter("fpid", fpid);

            Adjust.trackEvent(adjustEvent);
        }

        // Covers attribution that arrived before a user id existed; with both present, the
        // listener can get the label from this path and from the attribution callback.
        if (fpid != null && adjustClickLabel != null) {
            Log.i(LOG_TAG, "Adjust helper onReceiveMarketingMessage.");
            // Send fpid and adjust click label to the marketing listener
            if (ObterexSdk.marketingListener != null) {
                ObterexSdk.marketingListener.onReceiveMarketingMessage("adjust", adjustClickLabel, fpid);
            }
        }
    }

    /**
     * Static, so the label outlives single calls and is shared by every instance.
     */
    private static String adjustClickLabel;
}
