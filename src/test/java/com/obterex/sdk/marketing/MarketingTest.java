/*
 * Drives the marketing integrations through ObterexSdk's lifecycle and login calls, and checks
 * what reaches Adjust, Chartboost and Localytics. Adjust's packages and its pause and resume calls
 * are read from the shared AdjustBackend instance. Its packages list keeps entries from earlier
 * tests, so the checks compare against a snapshot, and each scan holds the backend's lock while
 * await polls the condition. Chartboost and Localytics are checked through lines in the SDK test
 * log. The attribution test reads the messages sent to the Unity game object.
 */
package com.obterex.sdk.marketing;

import static com.obterex.sdk.SdkTestSupport.await;
import static com.obterex.sdk.SdkTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.AdjustAttribution;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.InstalledGame;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.marketing.adjust.ObterexAdjustHelper;
import com.obterex.sdk.marketing.localytics.ObterexLocalyticsHelper;
import com.obterex.sdk.unity3d.ObterexSdkWrapper;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketingTest extends InstalledGame {

    /**
     * AdjustBackend.instance is a static singleton, so this field sees the same lists in every
     * test.
     */
    private final AdjustBackend adjust = AdjustBackend.instance;

    @After
    public void tearDown() throws Exception {
        // Reset by reflection because the first-launch test turns it on, and a leftover true would
        // make later logins track first-launch events again.
        SdkTestSupport.setField(ObterexAdjustHelper.getInstance(), "isResendEventEnabled", false);
    }

    // The first-launch events that Adjust would send, as their fpid callback values.
    private String firstLaunchEvents() {
        StringBuilder fpids = new StringBuilder();
        // Locking on adjust matches AdjustBackend's synchronized methods, so no package is added
        // while the loop iterates. Matching packages add their fpids in package order, e.g.
        // "100001 100003 ".
        synchronized (adjust) {
            for (ActivityPackage activityPackage : adjust.packages) {
                // Only packages with event token abc123 count, and each of them must also carry
                // app token qwerty123456.
                if ("abc123".equals(activityPackage.getParameters().get("event_token"))) {
                    assertEquals("qwerty123456", activityPackage.getParameters().get("app_token"));
                    String callbackParameters = activityPackage.getParameters().get("callback_params");
                    // The regex replaces the whole callback_params JSON text with the digits of
                    // its fpid value, so {"fpid":"100001"} yields 100001. Text without a numeric
                    // fpid is kept whole, and a package without callback_params makes the loop
                    // throw.
                    fpids.append(callbackParameters.replaceAll(".*\"fpid\":\"(\\d+)\".*", "$1")).append(' ');
                }
            }
        }
        return fpids.toString();
    }

    @Test
    public void adjustTracksTheFirstLaunchAndFollowsTheApp() throws Exception {
        ObterexSdk.onResume(activity);
        // The snapshot is taken after Adjust has resumed sending; every later expectation is this
        // snapshot plus the fpids of this test's logins.
        await(() -> adjust.sending.contains("resumed"));
        String before = firstLaunchEvents();
        ObterexSdk.logUserLogin("100001");
        // While LocalStorageUtils reports a first launch, one login adds one first-launch event
        // carrying its fpid.
        await(() -> firstLaunchEvents().equals(before + "100001 "));

        // A later launch tracks nothing, unless resending is enabled.
        SdkTestSupport.setStatic(LocalStorageUtils.class, "firstLaunch", false);
        ObterexSdk.logUserLogin("100002");
        SdkTestSupport.setField(ObterexAdjustHelper.getInstance(), "isResendEventEnabled", true);
        ObterexSdk.logUserLogin("100003");
        // Traced: 100002 logs in with resending off and adds no event, then 100003 logs in with it
        // on and adds one, giving the snapshot plus "100001 100003 ".
        await(() -> firstLaunchEvents().equals(before + "100001 100003 "));

        // Cleared so that the paused check cannot be met by an entry left from earlier.
        adjust.sending.clear();
        ObterexSdk.onPause(activity);
        await(() -> adjust.sending.contains("paused"));
        // The referrer extra is URL-encoded, and the package is matched against its decoded form,
        // utm_source=store.
        ObterexSdk.onInstallReferrerReceiver(activity, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dstore"));
        await(() -> {
            synchronized (adjust) {
                for (ActivityPackage activityPackage : adjust.packages) {
                    if ("utm_source=store".equals(activityPackage.getParameters().get("referrer"))) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals("sandbox", RuntimeConstantsUtils.getEnvironment());
    }

    @Test
    public void attributionClickLabelReachesTheMarketingListener() throws Exception {
        // The game object is set before the wrapper install so that messages go to "Game". The SDK
        // is then reset and installed again through the Unity wrapper, and the test waits for
        // installation before logging in.
        ObterexSdkWrapper.setGameObject("Game");
        RuntimeConstantsUtils.update(server.settings());
        SdkTestSupport.resetSdk();
        ObterexSdkWrapper.install(activity, SdkTestSupport.GAME_ID, SdkTestSupport.GAME_KEY, "sandbox");
        await(ObterexSdk::isSdkInstalled);
        ObterexSdk.logUserLogin("100001");
        ObterexSdk.onResume(activity);
        AdjustAttribution attribution = new AdjustAttribution();
        // A tracker token built from nanoTime makes this attribution differ from any attribution
        // given before.
        attribution.trackerToken = "t" + System.nanoTime();
        attribution.clickLabel = "summer-sale";
        adjust.answerAttribution(attribution);
        await(() -> SdkTestSupport.unityMessages().toString().contains("OnObterexSdkReceiveMarketingMessage"));
        // The last Unity message is taken to be the marketing one, and its JSON starts at its
        // first brace.
        String message = SdkTestSupport.unityMessages().get(SdkTestSupport.unityMessages().size() - 1);
        JSONObject marketing = new JSONObject(message.substring(message.indexOf('{')));
        assertEquals("adjust", marketing.getString("channel"));
        assertEquals("summer-sale", marketing.getString("label"));
        assertEquals("100001", marketing.getString("fpid"));
    }

    @Test
    public void chartboostAndLocalyticsFollowTheLifecycle() throws Exception {
        // The expected start line names the main looper's thread, so Chartboost must start on the
        // main thread.
        String mainThread = Looper.getMainLooper().getThread().getName();
        await(() -> logged("Chartboost", "started with app 5a1b2c3d4e5f on thread " + mainThread));
        ObterexSdk.onStart(activity);
        ObterexSdk.onResume(activity);
        assertTrue(logged("Chartboost", "app 5a1b2c3d4e5f resumed"));
        assertTrue(logged("Localytics", "integrated app loc-1001-key"));
        assertTrue(logged("Localytics", "session opened"));
        // The event is logged with its attribute map in Map.toString form, {level=5}.
        ObterexLocalyticsHelper.getInstance().tagEvent("level_up", Collections.singletonMap("level", "5"));
        assertTrue(logged("Localytics", "event level_up {level=5}"));
        ObterexSdk.onPause(activity);
        ObterexSdk.onStop(activity);
        assertTrue(logged("Chartboost", "app 5a1b2c3d4e5f stopped"));
        assertTrue(logged("Localytics", "session closed"));
    }
}
