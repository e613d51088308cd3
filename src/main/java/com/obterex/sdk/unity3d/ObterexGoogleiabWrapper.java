/*
 * Passes Unity purchase calls to the ObterexGoogleiabHelper singleton and reports initialization
 * and purchase outcomes to the Unity object in gameObject through UnitySendMessage. startHelper
 * installs a GoogleiabDelegate before starting the helper. canMakePurchases and both buy overloads
 * run directly on the caller's thread.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields and the delegate are static, so a single Unity object receives every payment message.
 */
public class ObterexGoogleiabWrapper {
    private static String gameObject;

    public static void setGameObject(String value) {
        ObterexGoogleiabWrapper.gameObject = value;
    }

    public static boolean canMakePurchases() {
        return ObterexGoogleiabHelper.getInstance().canMakePurchases();
    }

    public static void buy(String productId, String throughCargo) {
        ObterexGoogleiabHelper.getInstance().buy(productId, throughCargo);
    }

    public static void buy(String productId, String throughCargo, String extraInfo) {
        ObterexGoogleiabHelper.getInstance().buy(productId, throughCargo, extraInfo);
    }

    /**
     * Setting the delegate first means an initialization result reported during startHelper
     * already has a receiver.
     */
    public static void startHelper() {
        ObterexGoogleiabHelper.getInstance().setDelegate(new GoogleiabDelegate());
        ObterexGoogleiabHelper.getInstance().startHelper();
    }

    private static class GoogleiabDelegate implements ObterexGoogleiabHelper.Delegate {

        @Override
        public void onInitializeSuccess(JSONArray products) {
            // A null product array becomes an empty string rather than null or [], so Unity has to
            // handle an empty payload.
            String resultString = "";
            if (products != null) {
                resultString = products.toString();
            }
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeSuccess", resultString);
        }

        @Override
        public void onInitializeError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentInitializeError", error.toJsonString());
        }

        @Override
        public void onPurchaseSuccess(String productId, String throughCargo) {
            // The payload is built by hand, each value quoted as a JSON string. For example,
            // product "p1" with cargo "c1" gives {"product_id": "p1", "through_cargo": "c1"}.
            final String result = "{\"product_id\": " + JSONObject.quote(productId)
                    + ", \"through_cargo\": " + JSONObject.quote(throughCargo) + "}";
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseSuccess", result);
        }

        @Override
        public void onPurchaseError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnPaymentPurchaseError", error.toJsonString());
        }
    }
}
