/*
 * Runs in-app purchases through the billing service and a remote payment server, reporting every
 * outcome to one Delegate. A caller sets the delegate, passes a config to initialize, then calls
 * startHelper. Setup runs on a worker thread and product details are fetched on another. Back on
 * the main thread the helper is marked started, the products go to onInitializeSuccess and
 * leftover purchases are checked again. buy launches the purchase flow, whose result must come
 * back through onActivityResult; each purchase then goes through sendRequest to the payment
 * server, and only a status of 1 leads to consumePurchase and onPurchaseSuccess.
 */
package com.obterex.sdk.payment.googleiab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as one shared instance from getInstance, so its started flag, price map and resend counts
 * are shared by every caller.
 */
public class ObterexGoogleiabHelper extends BasePaymentHelper {
    private static final String LOG_TAG = ObterexGoogleiabHelper.class.getSimpleName();
    private static final ObterexGoogleiabHelper instance = new ObterexGoogleiabHelper();
    private static final String PRODUCT_TYPE = "inapp";
    private static final int API_VERSION = 3;
    /**
     * Sends allowed per purchase: the count goes 0 to 1, 1 to 2 and 2 to 3 over three sends, and a
     * fourth call that finds 3 reports FailedToConnectPaymentServer instead of sending.
     */
    private static final int RESEND_TIME = 3;
    /**
     * Send count per purchase, keyed by the Purchase object handed to sendRequest; nothing in this
     * class removes entries.
     */
    HashMap<Purchase, Integer> resendCounter = new HashMap<>();
    private String base64EncodedPublicKey;
    private String paymentAppId;
    private String paymentServerUrl;
    private String requestServerId;
    private Delegate delegate;
    /**
     * Product ids read from the config key "products"; these are the ids queried for details.
     */
    private JSONArray productIds;
    /**
     * Replaced with a fresh copy after each product fetch and handed to onInitializeSuccess.
     */
    private JSONArray skuDetails;
    private IabHelper iabHelper;
    /**
     * Set true only on the main thread after products are fetched, cleared by onDestroy and
     * onUserLogout; buy and canMakePurchases both depend on it.
     */
    private boolean helperStarted;
    /**
     * Product id to price and currency, filled by getSkuDetails and read by sendRequest to add
     * amount and currency_code.
     */
    private HashMap<String, SKU> skus = new HashMap<>();
    /**
     * Request code given to launchPurchaseFlow; the matching activity result has to reach
     * onActivityResult so the purchase listener fires.
     */
    private final static int RC_REQUEST = 10001;

    /**
     * Price of one product in whole currency units, already converted from micros.
     */
    private class SKU {
        double amount;
        String currencyCode;

        SKU(double amount, String currencyCode) {
            this.amount = amount;
            this.currencyCode = currencyCode;
        }
    }

    /**
     * Looks up purchases the billing service still lists and runs each one through the normal
     * server-then-consume path.
     */
    private void checkOngoingPurchases() {
        //re-check unfinished purchase
        try {
            iabHelper.flagEndAsync();
            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (result.isSuccess()) {
                        List<Purchase> purchases = inventory.getAllPurchases();
                        if (purchases.size() > 0) {
                            Log.i(LOG_TAG, "Unfinished purchase found, try to consume");
                            // A purchase that reached the billing service but not the server, or
                            // was not consumed, is completed here with the same retry limit as a
                            // new one.
                            for (Purchase purchase : purchases) {
                                sendRequest(purchase);
                            }
                        } else {
                            Log.i(LOG_TAG, "Cool, no unfinished purchase found");
                        }
                    }
                }
            });
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Runs only after the payment server accepted the purchase; paymentResponseData is the
     * server's "data" object, passed on to the payment log.
     */
    private void consumePurchase(Purchase purchase, JSONObject paymentResponseData) {
        try {
            iabHelper.flagEndAsync();
            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isSuccess()) {
                        String skuid = purchase.getSku();
                        String throughCargo = purchase.getDeveloperPayload();
                        // The payment is logged with the server data before the delegate hears of
                        // success.
                        ObterexSdk.logPayment(purchase.getSku(), purchase.getOrderId(), purchase.getDeveloperPayload(), paymentResponseData);
                        delegate.onPurchaseSuccess(skuid, throughCargo);
                        Log.i(LOG_TAG, "Purchase consumed");
                    } else {
                        delegate.onPurchaseError(ObterexError.GoogleIabFailedToConsume);
                        Log.e(LOG_TAG, "Failed to consume purchase");
                    }
                }
            });
        } catch (Exception x) {
            // An exception while starting consumption is reported the same way as a failed consume
            // result.
            delegate.onPurchaseError(ObterexError.GoogleIabFailedToConsume);
            Log.e(LOG_TAG, "Failed to consume purchase");
        }
    }

    public static ObterexGoogleiabHelper getInstance() {
        return instance;
    }

    /**
     * Starts the fetch on a worker thread and returns null at once; the outcome reaches the
     * delegate through onInitializeSuccess or onInitializeError.
     */
    private JSONArray getProductsInfo() {
        // Bound to the current activity's main looper so the final start-up step and delegate
        // callback run on the main thread.
        final Handler mainThreadHandler = new Handler(ContextUtils.getCurrentActivity().getMainLooper());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> chunk = new ArrayList<>();
                    JSONArray skuDetails = new JSONArray();
                    // Ids are queried in groups of 20: with 45 ids the calls get 20, 20 and then 5
                    // ids.
                    for (int i = 0; i < productIds.length(); ++i) {
                        chunk.add(productIds.getString(i));
                        if (chunk.size() == 20) {
                            getSkuDetails(skuDetails, chunk);
                            chunk.clear();
                        }
                    }
                    // Queries the last partial group; with exactly 40 ids this is skipped because
                    // the chunk was cleared after the second full group.
                    if (chunk.size() != 0) {
                        getSkuDetails(skuDetails, chunk);
                    }
                    Log.i(LOG_TAG, "Retrieved products information, count: " + skuDetails.length());
                    Log.i(LOG_TAG, skuDetails.toString(2));
                    try {
                        // The local array shadows the field; its entries are copied into a new
                        // field array, so a second start replaces the previous product list.
                        ObterexGoogleiabHelper.this.skuDetails = new JSONArray();
                        for (int i = 0; i < skuDetails.length(); ++i) {
                            ObterexGoogleiabHelper.this.skuDetails.put(skuDetails.get(i));
                        }
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ObterexGoogleiabHelper.this.skuDetails == null) {
                                    Log.e(LOG_TAG, "Could not retrieve products info, failed to start helper");
                                    ObterexGoogleiabHelper.this.delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
                                } else {
                                    helperStarted = true;
                                    Log.i(LOG_TAG, "Helper started");
                                    if (ObterexGoogleiabHelper.this.skuDetails != null) {
                                        ObterexGoogleiabHelper.this.delegate.onInitializeSuccess(ObterexGoogleiabHelper.this.skuDetails);
                                        // Leftover purchases are checked only once the helper is
                                        // started and the delegate has the products.
                                        checkOngoingPurchases();
                                    } else {
                                        Log.e(LOG_TAG, "Failed to retrieve products information");
                                        ObterexGoogleiabHelper.this.delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
                                    }
                                }
                            }
                        });
                    } catch (Exception x) {
                        x.printStackTrace();
                        ObterexGoogleiabHelper.this.delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                    // Also catches a JSONException from reading productIds.
                    ObterexGoogleiabHelper.this.delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
                }
            }
        });

        t.start();
        return null;
    }

    /**
     * Makes a blocking call on the billing service, so it runs on the worker thread from
     * getProductsInfo; matched entries are appended to the shared skuDetails array and recorded in
     * skus.
     */
    private void getSkuDetails(JSONArray skuDetails, ArrayList<String> chunk) {
        String packageName = DeviceUtils.getPackageName(ContextUtils.getCurrentActivity());
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", chunk);
        try {
            Bundle skuDetailsBundle = iabHelper.mService.getSkuDetails(API_VERSION, packageName, PRODUCT_TYPE, querySkus);
            int response = skuDetailsBundle.getInt("RESPONSE_CODE");
            // A nonzero response code is only logged, so that group adds nothing and start-up goes
            // on with the remaining products.
            if (response == 0) {
                JSONArray responseList = new JSONArray(skuDetailsBundle.get("DETAILS_LIST").toString());
                for (int i = 0; i < responseList.length(); ++i) {
                    skuDetails.put(responseList.get(i));
                    try {
                        String productID = responseList.getJSONObject(i).getString("productId");
                        long priceAmount = responseList.getJSONObject(i).getLong("price_amount_micros");
                        String currencyCode = responseList.getJSONObject(i).getString("price_currency_code");
                        // Micros are divided by one million: 1990000 becomes 1.99.
                        skus.put(productID, new SKU(priceAmount / 1000000.0, currencyCode));
                    } catch (Exception x) {
                        Log.e(LOG_TAG, x.toString());
                    }
                }
            } else {
                Log.e(LOG_TAG, "Failed to retrieve products information.");
            }
        } catch (Exception x) {
            x.printStackTrace();
            // getProductsInfo reports the failed start.
            throw new IllegalStateException(x);
        }
    }

    /**
     * Posts the purchase's signed data to the payment server through Volley; each failed attempt
     * calls this again, until the count in resendCounter reaches RESEND_TIME.
     */
    private void sendRequest(final Purchase purchase) {
        int currentSendTime = 0;
        if (resendCounter.containsKey(purchase)) {
            currentSendTime = resendCounter.get(purchase);
        }
        if (currentSendTime == RESEND_TIME) {
            Log.e(LOG_TAG, "Send request failed");
            delegate.onPurchaseError(ObterexError.FailedToConnectPaymentServer);
            return;
        }
        // The count rises before the request is sent, so a request that never returns still uses
        // up one of the three sends.
        resendCounter.put(purchase, currentSendTime + 1);

        String productId = purchase.getSku();
        String signature = purchase.getSignature();
        String signedData = purchase.getOriginalJson();
        String throughCargo = purchase.getDeveloperPayload();
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", paymentAppId);
        params.put("uid", ContextUtils.getCurrentUser().getUid());
        params.put("product_id", productId);
        params.put("signature", signature);
        params.put("signed_data", signedData);
        params.put("through_cargo", throughCargo);
        // requestServerId keeps the last value set by the three-argument buy, including for later
        // two-argument buys and for leftover purchases.
        if (requestServerId != null) {
            params.put("appservid", requestServerId);
        }
        if (skus.containsKey(productId)) {
            // The double is turned to text as is: 1.99 becomes "1.99" and 5.0 becomes "5.0".
            params.put("amount", skus.get(productId).amount + "");
            params.put("currency_code", skus.get(productId).currencyCode);
        }
        Log.i(LOG_TAG, "Buy sendRequest parameters = " + params.toString());
        ObterexJsonRequest repositoryRequest = new ObterexJsonRequest(paymentServerUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int status = response.getInt("status");
                            // Only status 1 leads to consumption; any other value is reported as
                            // an unsuccessful response and is not retried.
                            if (status == 1) {
                                JSONObject data = response.getJSONObject("data");
                                Log.i(LOG_TAG, "Request sent, try to consume purchase");
                                consumePurchase(purchase, data);
                            } else {
                                Log.e(LOG_TAG, "Failed to send request");
                                delegate.onPurchaseError(ObterexError.UnsuccessfulPaymentResponsedata);
                            }
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "Send request failed, try to re-send");
                            sendRequest(purchase);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(LOG_TAG, "Send request failed, try to re-send");
                        sendRequest(purchase);
                    }
                });
        NetworkUtils.add(repositoryRequest);
    }

    /**
     * Reports GoogleIabFailedToBuy at once unless startHelper has finished; success is reported
     * later, only after the server accepts and the purchase is consumed.
     */
    public void buy(final String skuId, final String throughCargo) {
        if (!helperStarted) {
            delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
            return;
        } else {
            Activity activity = ContextUtils.getCurrentActivity();
            try {
                IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        if (result.isSuccess()) {
                            sendRequest(purchase);
                        } else {
                            ObterexError error;
                            // Each listed response code maps to the error named beside it; codes 1
                            // and -1005 share one, and any other code becomes
                            // GoogleIabFailedToBuy.
                            switch (result.getResponse()) {
                                case 4:
                                    error = ObterexError.GoogleIabItemUnavailable;
                                    break;
                                case 1:
                                case -1005:
                                    error = ObterexError.GoogleIabUserCanceled;
                                    break;
                                case 7:
                                    error = ObterexError.GoogleIabAlreadyOwned;
                                    break;
                                default:
                                    error = ObterexError.GoogleIabFailedToBuy;
                                    break;

                            }
                            delegate.onPurchaseError(error);
                        }
                    }
                };
                iabHelper.flagEndAsync();
                // throughCargo is passed as the purchase's developer payload and comes back from
                // getDeveloperPayload in sendRequest and consumePurchase.
                iabHelper.launchPurchaseFlow(activity, skuId, RC_REQUEST, listener, throughCargo);
            } catch (Exception x) {
                delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
            }
        }
    }

    /**
     * Stores serverId before buying so sendRequest can add it as "appservid".
     */
    public void buy(final String skuId, final String serverId, final String throughCargo) {
        Log.i(LOG_TAG, "buy with productId = " + skuId + " serverId = " + serverId + " throughCargo = " + throughCargo);
        requestServerId = serverId;
        buy(skuId, throughCargo);
    }

    @Override
    public boolean canMakePurchases() {
        return helperStarted;
    }

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        if (isHelperInitialized()) {
            return;
        }
        // A missing key throws JSONException after earlier fields may already be set, but
        // helperInitialized stays false, so a later call reads the config again.
        base64EncodedPublicKey = helperConfig.getString("base64_encoded_public_key");
        paymentAppId = helperConfig.getString("payment_app_id");
        paymentServerUrl = helperConfig.getString("payment_server_url");
        productIds = helperConfig.getJSONArray("products");
        this.helperConfig = helperConfig;
        helperInitialized = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper != null) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (iabHelper == null) {
            return;
        }

        try {
            iabHelper.dispose();
        } catch (IllegalArgumentException x) {
            x.printStackTrace();
        } finally {
            helperStarted = false;
            iabHelper = null;
        }
    }

    @Override
    public void onUserLogout() {
        if (iabHelper == null) {
            return;
        }

        try {
            iabHelper.dispose();
        } catch (IllegalArgumentException x) {
            x.printStackTrace();
        } finally {
            helperStarted = false;
            iabHelper = null;
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Creates a new billing helper on each call from the current activity and the stored key, then
     * runs setup on a worker thread.
     */
    public void startHelper() {
        final Activity activity = ContextUtils.getCurrentActivity();
        iabHelper = new IabHelper(activity, base64EncodedPublicKey);
        iabHelper.enableDebugLogging(true);
        final Handler mainThreadHandler = new Handler(activity.getMainLooper());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(final IabResult result) {
                            // The setup result is posted to the main thread, so getProductsInfo
                            // and any onInitializeError from here run there.
                            mainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.isSuccess()) {
                                        getProductsInfo();
                                    } else {
                                        delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
                                    }
                                }
                            });
                        }
                    });
                } catch (final Exception x) {
                    // A setup exception is also reported on the main thread, as
                    // InitGoogleIabFailed.
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            x.printStackTrace();
                            Log.e(LOG_TAG, "Failed to start helper");
                            delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
                        }
                    });
                }

            }
        });
        t.start();
    }

    /**
     * Receives every outcome: onInitializeSuccess gets the fetched product details, and
     * onPurchaseSuccess gets the product id and the payload given to buy.
     */
    public interface Delegate {
        void onPurchaseSuccess(String skuId, String throughCargo);

        void onPurchaseError(ObterexError error);

        void onInitializeSuccess(JSONArray products);

        void onInitializeError(ObterexError error);
    }
}
