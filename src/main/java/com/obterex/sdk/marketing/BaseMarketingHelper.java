/*
 * Base for marketing helpers. Subclasses supply initialize, and every lifecycle hook has an empty
 * default, so a helper overrides only the events it uses.
 */
package com.obterex.sdk.marketing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public abstract class BaseMarketingHelper {

    /**
     * These are only read in this class. Any values come from subclasses; otherwise they stay
     * false and null.
     */
    protected boolean helperInitialized;
    protected JSONObject helperConfig;

    public JSONObject getHelperConfig() {
        return this.helperConfig;
    }

    /**
     * Removes every "Obterex" and "Helper" and then lowercases. For example, ObterexFooHelper
     * gives "foo".
     */
    public String getHelperName() {
        return this.getClass().getSimpleName().replaceAll("Obterex|Helper", "").toLowerCase();
    }

    public abstract void initialize(JSONObject config) throws Exception;

    public boolean isHelperInitialized() {
        return this.helperInitialized;
    }

    public void onDestroy() {

    }

    public void onInstallReferrerReceiver(Context context,
                                          Intent intent) {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onUserLogin(String userId) {

    }
}
