// Stand-in for Google Play billing, a billing service that is not part of this project: a plain
// replacement with the members that the Google Play billing helper calls.
// The store answers the product details from the catalogue stubs/data/billing.json and answers
// every purchase unpaid: it bills nothing (BILLING_UNAVAILABLE), so the device owns no purchase.
package com.obterex.sdk.payment.googleiab;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayStoreBillingService implements IInAppBillingService {

    public static final String CATALOGUE_FILE = "stubs/data/billing.json";

    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ERROR = 6;
    static final int ITEM_NOT_OWNED = 8;

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        try {
            JSONArray products = new JSONObject(new String(Files.readAllBytes(Paths.get(CATALOGUE_FILE)),
                    StandardCharsets.UTF_8)).getJSONArray("products");
            ArrayList<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (wanted.contains(product.getString("productId"))) {
                    details.add(product.toString());
                }
            }
            answer.putInt("RESPONSE_CODE", OK);
            answer.putStringArrayList("DETAILS_LIST", details);
        } catch (Exception e) {
            answer.putInt("RESPONSE_CODE", ERROR);
        }
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }
}
