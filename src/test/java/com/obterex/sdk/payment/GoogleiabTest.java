/*
 * Tests in-app billing through ObterexGoogleiabHelper and its Unity wrapper. setUp logs a player
 * in and gives the helper a delegate that turns each callback into a string in heard; next() waits
 * for the oldest one and removes it, so assertions read callbacks in arrival order. In a purchase
 * the helper starts an activity for result. answerPurchase picks up that started intent and
 * returns its result through ObterexSdk.onActivityResult, with SellingBillingService.pay building
 * the paid data. Tests that need a selling store pass a SellingBillingService to
 * IabHelper.setDeviceService before startHelper. The others use the default service, which lists
 * two products but buys nothing.
 */
package com.obterex.sdk.payment;

import static com.obterex.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.InstalledGame;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.payment.googleiab.IabHelper;
import com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper;
import com.obterex.sdk.unity3d.ObterexGoogleiabWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleiabTest extends InstalledGame {

    private ObterexGoogleiabHelper googleiab;
    /**
     * Filled by the delegate and drained by next(); each entry is "purchased:sku:cargo",
     * "products:count" or an error name.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ObterexSdk.logUserLogin("100001");
        googleiab = ObterexGoogleiabHelper.getInstance();
        googleiab.setDelegate(new ObterexGoogleiabHelper.Delegate() {
            @Override
            public void onPurchaseSuccess(String skuId, String throughCargo) {
                heard.add("purchased:" + skuId + ":" + throughCargo);
            }

            @Override
            public void onPurchaseError(ObterexError error) {
                heard.add(error.name());
            }

            @Override
            public void onInitializeSuccess(JSONArray products) {
                heard.add("products:" + products.length());
            }

            @Override
            public void onInitializeError(ObterexError error) {
                heard.add(error.name());
            }
        });
    }

    private String next() throws Exception {
        await(() -> !heard.isEmpty());
        // Removes from the front, so a callback left unread stays first and shifts what every
        // later next() returns.
        return heard.remove(0);
    }

    // The host shows the billing activity that the purchase flow started and hands back its result.
    private void answerPurchase(SellingBillingService billing, boolean pay) throws Exception {
        // The started intent's request code is passed back unchanged so the result can be matched
        // to its purchase flow.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A cancel returns RESULT_CANCELED with no data. Paying returns RESULT_OK with the intent
        // built by pay, which also makes the purchase owned.
        ObterexSdk.onActivityResult(activity, started.requestCode, pay ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                pay ? billing.pay(started.intent) : null);
    }

    @Test
    public void theStoreAnswersProductsAndBillsNothing() throws Exception {
        // Before startHelper has run, buy reports a failure and the helper cannot purchase.
        googleiab.buy("gem_pack_small", "cargo-1");
        assertEquals("GoogleIabFailedToBuy", next());
        assertFalse(googleiab.canMakePurchases());

        // The default service lists two products, but buying still fails.
        googleiab.startHelper();
        assertEquals("products:2", next());
        assertTrue(googleiab.canMakePurchases());
        googleiab.buy("gem_pack_small", "cargo-1");
        assertEquals("GoogleIabFailedToBuy", next());

        // Logging out turns purchasing off, and only a new login plus startHelper turns it back
        // on; onDestroy turns it off again.
        ObterexSdk.logUserLogout();
        assertFalse(googleiab.canMakePurchases());
        ObterexSdk.logUserLogin("100001");
        googleiab.startHelper();
        assertEquals("products:2", next());
        ObterexSdk.onDestroy(activity);
        assertFalse(googleiab.canMakePurchases());
    }

    @Test
    public void aPaidPurchaseIsCheckedConsumedAndLogged() throws Exception {
        SellingBillingService billing = new SellingBillingService(activity);
        // The selling service is set before startHelper so that the helper uses it.
        IabHelper.setDeviceService(billing);
        googleiab.startHelper();
        assertEquals("products:2", next());

        googleiab.buy("gem_pack_large", "cargo-2");
        answerPurchase(billing, false);
        assertEquals("GoogleIabUserCanceled", next());

        googleiab.buy("gem_pack_large", "cargo-3");
        answerPurchase(billing, true);
        assertEquals("purchased:gem_pack_large:cargo-3", next());
        // One request to /payment/googleiab means only the paid purchase was verified; the empty
        // purchase list afterwards shows it was consumed.
        assertEquals(1, server.requests("/payment/googleiab"));
        assertTrue(billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        // bi.flush makes the finance event reach the server log, with gem_pack_large's price,
        // currency, virtual currency amount and product id.
        ObterexSdk.callApi("bi.flush", null);
        await(() -> server.logLines("game1001_finance").size() == 1);
        JSONObject payment = SdkTestSupport.events(server, "game1001_finance").get(0).getJSONObject("properties");
        assertEquals("4.99", payment.getString("amount"));
        assertEquals("USD", payment.getString("currency"));
        assertEquals("600", payment.getString("virtual_currency_amount"));
        assertEquals("gem_pack_large", payment.getString("iap_product_id"));
    }

    @Test
    public void unfinishedPurchasesAreSentAgainAndAnUnansweredServerGivesUp() throws Exception {
        SellingBillingService billing = new SellingBillingService(activity);
        // An owned, unconsumed purchase is found during startHelper and reported as purchased,
        // with its cargo, after the products.
        billing.owned("gem_pack_small", "cargo-4");
        IabHelper.setDeviceService(billing);
        googleiab.startHelper();
        assertEquals("products:2", next());
        assertEquals("purchased:gem_pack_small:cargo-4", next());

        // The payment server refuses a product that the game does not sell.
        googleiab.buy("gem_pack_huge", "cargo-5");
        answerPurchase(billing, true);
        // The rejection reaches the delegate as UnsuccessfulPaymentResponsedata.
        assertEquals("UnsuccessfulPaymentResponsedata", next());

        // With the server stopped, the purchase cannot be verified and the delegate hears
        // FailedToConnectPaymentServer.
        server.stop();
        googleiab.buy("gem_pack_small", "cargo-5");
        answerPurchase(billing, true);
        assertEquals("FailedToConnectPaymentServer", next());
    }

    @Test
    public void unityBridgeReportsThroughItsMessages() throws Exception {
        // Unity messages read as game object, method, then a JSON payload, e.g.
        // Game.OnPaymentPurchaseError followed by an errorCode object.
        ObterexGoogleiabWrapper.setGameObject("Game");
        ObterexGoogleiabWrapper.startHelper();
        await(() -> SdkTestSupport.unityMessages().toString().contains("Game.OnPaymentInitializeSuccess"));
        assertTrue(ObterexGoogleiabWrapper.canMakePurchases());
        // With the default service the buy fails, and the wrapper reports errorCode 3101 in its
        // JSON.
        ObterexGoogleiabWrapper.buy("gem_pack_small", "cargo-6");
        await(() -> SdkTestSupport.unityMessages().toString().contains("Game.OnPaymentPurchaseError: {\"errorCode\":3101"));

        // On the next start an unfinished purchase reaches Unity as JSON, whatever its cargo holds.
        SellingBillingService billing = new SellingBillingService(activity);
        billing.owned("gem_pack_small", "cargo \"7\"");
        IabHelper.setDeviceService(billing);
        // onDestroy stops the running helper, so the following startHelper starts over with the
        // selling service and finds the owned purchase.
        ObterexSdk.onDestroy(activity);
        ObterexGoogleiabWrapper.startHelper();
        String prefix = "Game.OnPaymentPurchaseSuccess: ";
        await(() -> SdkTestSupport.unityMessages().stream().anyMatch(message -> message.startsWith(prefix)));
        String purchase = SdkTestSupport.unityMessages().stream().filter(message -> message.startsWith(prefix)).findFirst().get();
        // The quotes in the cargo survive the JSON encoding, so parsing the payload gives back the
        // exact cargo.
        assertEquals("cargo \"7\"", new JSONObject(purchase.substring(prefix.length())).getString("through_cargo"));
    }
}
