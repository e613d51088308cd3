/*
 * Wraps the Localytics library as a singleton marketing helper. initialize reads "app_key" from
 * the helper config and integrates Localytics with the current activity's application context.
 * After that, onPause and onResume close or open a Localytics session and upload, and tagEvent
 * passes events through unchanged.
 */
package com.obterex.sdk.marketing.localytics;

import com.obterex.sdk.marketing.BaseMarketingHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.localytics.android.Localytics;

import java.util.Map;

import org.json.JSONObject;

public class ObterexLocalyticsHelper extends BaseMarketingHelper {
    private static final ObterexLocalyticsHelper instance = new ObterexLocalyticsHelper();
    private String appKey;

    public static ObterexLocalyticsHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        // Repeat calls do nothing. The flag is set only after integrate returns, so a config
        // without "app_key" makes getString throw and leaves the helper uninitialized.
        if (isHelperInitialized())
            return;

        appKey = helperConfig.getString("app_key");

        Localytics.integrate(ContextUtils.getCurrentActivity().getApplicationContext(), appKey);

        this.helperConfig = helperConfig;
        this.helperInitialized = true;
    }

    @Override
    public void onPause() {
        Localytics.closeSession();
        // Both lifecycle hooks upload straight after changing the session state.
        Localytics.upload();
    }

    @Override
    public void onResume() {
        Localytics.openSession();
        Localytics.upload();
    }

    public void tagEvent(String eventName, Map<String, String> attributes) {
        Localytics.tagEvent(eventName, attributes);
    }
}
