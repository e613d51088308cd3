// Stand-in for Google Play billing, a billing service that is not part of this project: a plain
// replacement with the members that the Google Play billing helper calls.
// The billing service of the device, as IabHelper.mService holds it. Each call answers a Bundle
// with RESPONSE_CODE (0 is OK) and its data, as the real service does.
package com.android.vending.billing;

import android.os.Bundle;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type);

    // DETAILS_LIST: the products' details as JSON texts.
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

    // BUY_INTENT: the activity that takes the payment, started for a result.
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    // INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST: the purchases not consumed yet.
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
