/*
 * Starts Chartboost from a JSON config that holds app_id and app_sig, and passes activity
 * lifecycle events on to it using the activity that ContextUtils reports as current. Start-up is
 * posted to that activity's UI thread, while the initialized flag is set at once without waiting
 * for that work to run.
 */
package com.obterex.sdk.marketing.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.obterex.sdk.marketing.BaseMarketingHelper;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONObject;

public class ObterexChartboostHelper extends BaseMarketingHelper {
    private static final String LOG_TAG = ObterexChartboostHelper.class.getSimpleName();
    private static final ObterexChartboostHelper instance = new ObterexChartboostHelper();

    private String appId;
    private String appSig;

    public static ObterexChartboostHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        if (!isHelperInitialized()) {
            // Set app id obtained from Chartboost
            appId = helperConfig.getString("app_id");
            // Set app signature obtained from Chartboost
            appSig = helperConfig.getString("app_sig");

            // Declared final so the Runnable uses the activity that was current when initialize
            // ran; a null current activity makes runOnUiThread throw.
            final Activity activity = ContextUtils.getCurrentActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Chartboost.startWithAppId(activity, appId, appSig);
                    Chartboost.onCreate(activity);
                }
            });

            this.helperConfig = helperConfig;
            helperInitialized = true;
        }
    }

    @Override
    public void onPause() {
        // Each lifecycle call looks up the current activity again, so it targets whatever activity
        // is current at that moment, not the one captured at start-up.
        Chartboost.onPause(ContextUtils.getCurrentActivity());
    }

    @Override
    public void onResume() {
        Chartboost.onResume(ContextUtils.getCurrentActivity());
    }

    @Override
    public void onStart() {
        Chartboost.onStart(ContextUtils.getCurrentActivity());
    }

    @Override
    public void onStop() {
        Chartboost.onStop(ContextUtils.getCurrentActivity());
    }
}
