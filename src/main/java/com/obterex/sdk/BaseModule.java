package com.obterex.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public abstract class BaseModule {

    // Config of the current module.
    protected JSONObject moduleConfig;

    // Indicate if the current module has already been initialized.
    protected boolean moduleInitialized;

    public JSONObject getModuleConfig() {
        return moduleConfig;
    }

    // Get the name of the module.
    public String getModuleName() {
        // Strips "Obterex" and lowercases, so ObterexFacebook gives "facebook". This must match
        // the package and class name that ObterexSdk.getModuleByName builds from the config key.
        return getClass().getSimpleName().replaceAll("Obterex", "").toLowerCase();
    }

    // A module can have several helpers, each can serve for a specific functionality.
    public boolean isHelperEnabled(String helperName) {
        return false;
    }

    // Indicate whether the module has been initialized.
    public boolean isModuleInitialized() {
        return moduleInitialized;
    }

    // Indicate whether the module should be initialized after the user has been logged in.
    public boolean isUserLoginRequired() {
        // Returning true keeps the module out of install-time initialization. Its config waits in
        // the pending map until a user logs in.
        return false;
    }

    // Initialize the module with its config.
    public abstract void initialize(JSONObject config) throws Exception;

    // The following actions are wrappers of Android activity lifecycle and user events.
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public void onDestroy() {
    }

    /**
     * Lifecycle and user hooks default to no-ops, so a module overrides only the events it
     * handles.
     */
    public void onInstallReferrerReceiver(Context context, Intent intent) {
    }

    public void onNewUser(String fpid) {
    }

    public void onPause() {
    }

    public void onPayment(String productId, String orderId, String price, JSONObject bundle) {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onUserInfoUpdate(Map<String, String> userInfo) {
    }

    public void onUserLogin(String fpid) {
    }

    public void onUserLogout() {
    }
}
