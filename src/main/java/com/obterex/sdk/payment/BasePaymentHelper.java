/*
 * Abstract base for payment helpers. Subclasses supply initialize and canMakePurchases. Every
 * lifecycle and user hook defaults to an empty body, so a subclass overrides only the callbacks it
 * needs.
 */
package com.obterex.sdk.payment;

import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;

public abstract class BasePaymentHelper {
    protected JSONObject helperConfig;
    /**
     * The base never writes either field. getHelperConfig and isHelperInitialized report only what
     * a subclass's initialize stores, and return null and false until then.
     */
    protected boolean helperInitialized;

    public abstract void initialize(JSONObject helperConfig) throws Exception;

    public abstract boolean canMakePurchases();

    public JSONObject getHelperConfig() {
        return helperConfig;
    }

    /**
     * Every match is removed, not only the prefix and suffix: ObterexAlipayHelper gives "alipay".
     */
    public String getHelperName() {
        // Strip the "Obterex" prefix and "Helper" suffix from the class name
        return getClass().getSimpleName().replaceAll("Obterex|Helper", "").toLowerCase();
    }

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    /**
     * The empty default lets the payment module forward every callback to every helper without
     * checking which ones override it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onDestroy() {

    }

    public void onNewUser(String userId) {}

    public void onPause() {

    }

    public void onPayment(Map<String, String> paymentInfo) {}

    public void onResume() {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onUserInfoUpdate(Map<String, String> userInfo) {}

    public void onUserLogin(String userId) {}

    public void onUserLogout() {}
}
