// Stand-in for Google Play billing, a billing service that is not part of this project: a plain
// replacement with the members that the Google Play billing helper calls.
// A purchase as the billing service gives it: its JSON text and the service's signature of it.
package com.obterex.sdk.payment.googleiab;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String originalJson;
    private final String signature;
    private final JSONObject data;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.data = new JSONObject(originalJson);
    }

    public String getSku() {
        return data.optString("productId");
    }

    public String getOrderId() {
        return data.optString("orderId");
    }

    public String getDeveloperPayload() {
        return data.optString("developerPayload");
    }

    String getToken() {
        return data.optString("purchaseToken");
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
