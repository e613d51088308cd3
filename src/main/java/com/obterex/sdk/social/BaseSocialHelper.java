package com.obterex.sdk.social;

import android.content.Intent;

import com.obterex.sdk.ObterexCallback;

import org.json.JSONObject;

public abstract class BaseSocialHelper {
    protected boolean helperInitialized;

    protected JSONObject helperConfig;

    public JSONObject getHelperConfig() {
        return helperConfig;
    }

    /**
     * Removes every "Obterex" and "Helper" and lowercases the rest, e.g. ObterexDemoHelper gives
     * "demo". ObterexSocial keys helpers by this lowercased form.
     */
    public String getHelperName(){
        return this.getClass().getSimpleName().replaceAll("Obterex|Helper", "").toLowerCase();
    }

    public abstract String getPlatformName();

    public abstract void initialize(JSONObject config) throws Exception;

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public abstract boolean isUserLoggedIn();

    public abstract void login(ObterexCallback callback);

    public abstract void logout();

    /**
     * Lifecycle hooks are no-ops by default, and subclasses override only the ones they need.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * This function should be called in onDestroy function
     */
    public void onDestroy(){

    }

    /**
     * This function should be called in onPause function
     */
    public void onPause(){

    }

    /**
     * This function should be called in onResume function
     */
    public void onResume(){

    }

    /**
     * This function should be called in onStart function
     */
    public void onStart(){

    }

    /**
     * This function should be called in onStop function
     */
    public void onStop(){

    }

}
