/*
 * Common base for Caffeine helpers: each subclass implements initialize with its own config
 * section, and the lifecycle hooks default to doing nothing, so a helper overrides only the ones
 * it needs.
 */
package com.obterex.sdk.caffeine;

import org.json.JSONObject;

public abstract class BaseCaffeineHelper {

    protected JSONObject helperConfig;
    /**
     * Neither field is assigned in this class, so both stay null and false unless a subclass sets
     * them.
     */
    protected boolean helperInitialized;

    public abstract void initialize(JSONObject moduleConfig) throws Exception;

    public JSONObject getHelperConfig() {
        return helperConfig;
    }

    /**
     * Removes both words anywhere in the class name, e.g. ObterexFooHelper gives "foo".
     */
    public String getHelperName() {
        return this.getClass().getSimpleName().replaceAll("Obterex|Helper", "").toLowerCase();
    }

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public void onStart() {
        return;
    }

    public void onResume() {
        return;
    }

    public void onUserLogin(String fpUserId) {
        return;
    }
}
