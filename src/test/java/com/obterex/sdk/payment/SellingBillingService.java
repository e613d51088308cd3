/*
 * Keeps owned purchases in memory and plays the billing service's side of a purchase. getBuyIntent
 * puts the sku and payload into a PendingIntent. pay reads them back, records a new owned purchase
 * and returns the result intent. getPurchases lists owned purchases and consumePurchase removes
 * them by token. pay and getPurchases build signatures with one formula, so a purchase carries the
 * same signature on either path.
 */
package com.obterex.sdk.payment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.obterex.sdk.payment.googleiab.PlayStoreBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The tests' own billing service, which sells: its buy intent takes the payment, and the purchase
 * stays owned until it is consumed. Product details come from the store's catalogue.
 */
public class SellingBillingService implements IInAppBillingService {

    private final Context context;
    private final PlayStoreBillingService store = new PlayStoreBillingService();
    /**
     * Purchase JSON keyed by purchase token. Insertion order keeps getPurchases' data and
     * signature lists aligned and in buying order.
     */
    private final Map<String, String> owned = new LinkedHashMap<>();
    /**
     * Counts purchases made here: the first gets orderId GPA.0000-1 and token token-1, the second
     * token-2.
     */
    private int orders;
    /**
     * Each buy intent gets a fresh request code. PendingIntent.getActivity treats intents that
     * differ only in extras as equal, so a repeated code would hand a second purchase the first
     * one's sku and payload.
     */
    private int buyIntents;

    public SellingBillingService(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers 0 for every API version and purchase type.
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        // Product details come unchanged from PlayStoreBillingService.
        return store.getSkuDetails(apiVersion, packageName, type, skusBundle);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent pay = new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("sku", sku).putExtra("payload", developerPayload);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++buyIntents, pay, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    // The payment taken for what the buy intent asked: the result that the billing activity gives.
    public Intent pay(Intent buyIntent) throws Exception {
        // Paying makes the purchase owned, so getPurchases lists it until it is consumed.
        String purchase = owned(buyIntent.getStringExtra("sku"), buyIntent.getStringExtra("payload"));
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", "signature-of-" + purchase.hashCode());
    }

    // A purchase that the device owns and has not consumed.
    public String owned(String sku, String payload) throws Exception {
        String token = "token-" + (++orders);
        String purchase = new JSONObject().put("orderId", "GPA.0000-" + orders).put("productId", sku)
                .put("developerPayload", payload).put("purchaseToken", token).toString();
        owned.put(token, purchase);
        return purchase;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // continuationToken is not read; every owned purchase comes in one answer.
        ArrayList<String> signatures = new ArrayList<>();
        for (String purchase : owned.values()) {
            signatures.add("signature-of-" + purchase.hashCode());
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        // A new list of the values, so later changes to owned leave an answer already given as it
        // was.
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Returns 0 when the token was owned and has been removed, and 8 when the token is
        // unknown, as on a second consume of the same token.
        return owned.remove(purchaseToken) == null ? 8 : 0;
    }
}
