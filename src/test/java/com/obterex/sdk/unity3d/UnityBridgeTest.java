/*
 * Checks the Unity-facing SDK and utils wrappers. Install reports to the Game object as
 * OnObterexSdkInstallSuccess or OnObterexSdkInstallError. A logged payment reaches the test
 * server's finance log, and device figures come back as strings. The advertising id is both sent
 * to Unity and stamped on BI events. Results are polled with await over the shared list of Unity
 * messages, whose newest entry last returns.
 */
package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import com.obterex.sdk.GameHost;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest extends GameHost {

    @Before
    public void setUp() throws Exception {
        ObterexSdkWrapper.setGameObject("Game");
    }

    @Test
    public void installReportsSuccessAndErrorThroughUnityMessages() throws Exception {
        // Feeds the test server's settings to RuntimeConstantsUtils before the install that is
        // expected to succeed.
        RuntimeConstantsUtils.update(server.settings());
        ObterexSdkWrapper.install(activity, SdkTestSupport.GAME_ID, SdkTestSupport.GAME_KEY, "sandbox");
        SdkTestSupport.await(() -> SdkTestSupport.unityMessages().contains("Game.OnObterexSdkInstallSuccess: "));
        assertTrue(ObterexSdkWrapper.isSdkInstalled());

        // A payment that the game logs reaches BI with its product and order.
        ObterexSdkWrapper.logUserLogin("100001");
        // The last argument is a JSON string. Its real_amount 4.99 becomes the event's amount,
        // while the order and product arguments become transaction_id and iap_product_id.
        ObterexSdkWrapper.logPayment("googleiab", "order-9", "gem_pack",
                "{\"real_amount\":\"4.99\",\"real_currency\":\"EUR\",\"virtual_currency\":\"500\",\"payment_type\":\"iap\"}");
        // Sends the queued BI events now, so the single finance log line can be awaited.
        ObterexBi.getInstance().flush();
        SdkTestSupport.await(() -> server.logLines("game1001_finance").size() == 1);
        JSONObject payment = SdkTestSupport.events(server, "game1001_finance").get(0).getJSONObject("properties");
        assertEquals("gem_pack", payment.getString("iap_product_id"));
        assertEquals("order-9", payment.getString("transaction_id"));
        assertEquals("4.99", payment.getString("amount"));

        // resetSdk clears the installed state so that the second install runs again; with a wrong
        // key it ends in errorCode 102.
        SdkTestSupport.resetSdk();
        ObterexSdkWrapper.install(activity, SdkTestSupport.GAME_ID, "wrong key", "production");
        String prefix = "Game.OnObterexSdkInstallError: ";
        SdkTestSupport.await(() -> last(SdkTestSupport.unityMessages()).startsWith(prefix));
        JSONObject error = new JSONObject(last(SdkTestSupport.unityMessages()).substring(prefix.length()));
        assertEquals(102, error.getInt("errorCode"));
    }

    @Test
    @Config(qualifiers = "xlarge-long")
    public void utilsWrapperAnswersTheDeviceFigures() {
        ObterexSdkWrapper.onResume(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals("9774d56d682e549c", ObterexSdkUtilsWrapper.getAndroidID());
        assertEquals("xlarge", ObterexSdkUtilsWrapper.getScreenSize());
        assertEquals("tablet", ObterexSdkUtilsWrapper.getDeviceType());
        assertEquals("long", ObterexSdkUtilsWrapper.getScreenOrientation());
        assertEquals(String.valueOf(metrics.widthPixels), ObterexSdkUtilsWrapper.getDisplayWidth());
        assertEquals(String.valueOf(metrics.heightPixels), ObterexSdkUtilsWrapper.getDisplayHeight());
        assertEquals(String.valueOf(metrics.densityDpi), ObterexSdkUtilsWrapper.getScreenDensity());
        // The memory figures are strings, and only their order is checked: total is at least
        // available.
        assertTrue(Long.parseLong(ObterexSdkUtilsWrapper.getTotalMemory()) >= Long.parseLong(ObterexSdkUtilsWrapper.getAvailableMemory()));
    }

    @Test
    public void advertisingIdReachesUnityAndTheBiEvents() throws Exception {
        // Both cached ad ids are cleared first, so the GAID is fetched again and has to reach
        // ObterexBi once more.
        SdkTestSupport.setStatic(ObterexSdkUtilsWrapper.class, "googlePlayAdId", null);
        SdkTestSupport.setField(ObterexBi.getInstance(), "googlePlayAdId", null);
        SdkTestSupport.installGame(activity, server);
        ObterexSdkUtilsWrapper.setGameObject("Game");
        ObterexSdkUtilsWrapper.getGAID();
        String prefix = "Game.OnObterexSdkUtilsGetGaidSuccess: ";
        SdkTestSupport.await(() -> last(SdkTestSupport.unityMessages()).startsWith(prefix));
        String gaid = last(SdkTestSupport.unityMessages()).substring(prefix.length());
        // The id is checked by shape only: 36 characters of hex digits and dashes.
        assertTrue(gaid.matches("[0-9a-f-]{36}"));

        com.obterex.sdk.ObterexSdk.logUserLogin("100001");
        // After the user login, the test waits until BI holds an ad id. A traced session start
        // then becomes the third game1001_core line and must carry that id as gaid.
        SdkTestSupport.await(() -> ObterexBi.getInstance().getGooglePlayAdId() != null);
        new com.obterex.sdk.bi.events.BiKpiSessionStartEvent().trace();
        SdkTestSupport.await(() -> server.logLines("game1001_core").size() == 3);
        assertEquals(gaid, SdkTestSupport.events(server, "game1001_core").get(2).getJSONObject("properties").getString("gaid"));
    }

    /**
     * Returns an empty string for an empty list, so the await conditions can call startsWith
     * before any message has arrived.
     */
    private static String last(List<String> messages) {
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }
}
