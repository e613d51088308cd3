// Stand-in for Google Play billing, a billing service that is not part of this project: a plain
// replacement with the members that the Google Play billing helper calls.
// The helper talks to the device's billing service: the Play Store stand-in, which answers unpaid,
// unless the device has another one. A purchase flow starts the service's buy intent for a result;
// the host hands the result to ObterexSdk.onActivityResult, and RESULT_OK carries the service's
// INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE.
package com.obterex.sdk.payment.googleiab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class IabHelper {

    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String LOG_TAG = "IabHelper";

    // The billing service that the device has.
    private static IInAppBillingService deviceService = new PlayStoreBillingService();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IInAppBillingService mService;

    private final Context context;
    private boolean debugLogging;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The public key is ignored, so no purchase gets a signature check, unlike Google's helper,
     * which verifies each with it.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    // Makes this the device's billing service, in place of the store that answers unpaid.
    public static void setDeviceService(IInAppBillingService service) {
        deviceService = service;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Answers at once on the caller's thread, unlike Google's helper, which binds to the billing
     * service and reports once connected.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mService = deviceService;
        int response = mService.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
        listener.onIabSetupFinished(new IabResult(response, "Setup finished"));
    }

    /**
     * Here this drops a pending purchase, whose later result then goes unhandled; in Google's
     * helper it only ends the running async operation.
     */
    public void flagEndAsync() {
        purchaseListener = null;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        log("Buy intent for " + sku + ": response " + response);
        if (response != 0) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        try {
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR_BASE - 4, "Failed to send intent"), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        // Null data counts as a user cancel here; Google's helper reports a bad response.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled"), null);
            return true;
        }
        int response = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        if (response != 0 || purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(response != 0 ? response : IABHELPER_BAD_RESPONSE,
                    "Purchase failed"), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data"), null);
        }
        return true;
    }

    /**
     * Runs on the caller's thread and reads only the first page of purchases, unlike Google's
     * helper, which uses a background thread and follows continuation tokens.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Bundle owned = mService.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt("RESPONSE_CODE");
        Inventory inventory = new Inventory();
        if (response == 0) {
            ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < purchases.size(); i++) {
                try {
                    inventory.addPurchase(new Purchase(purchases.get(i), signatures.get(i)));
                } catch (Exception e) {
                    response = IABHELPER_BAD_RESPONSE;
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(response, "Inventory"), inventory);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        int response = mService.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
        listener.onConsumeFinished(purchase, new IabResult(response, "Consume"));
    }

    public void dispose() {
        mService = null;
        purchaseListener = null;
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d(LOG_TAG, message);
        }
    }
}
