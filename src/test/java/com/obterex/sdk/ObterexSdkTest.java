/*
 * Robolectric tests of the ObterexSdk facade: lifecycle calls made before install, callApi's
 * routing, user and payment events, and the utility and error strings. Effects are checked where
 * they land: the lines that the stub log server files under each tag, local storage and the static
 * session. Each test starts from GameHost's clean SDK; most install the example game first with
 * SdkTestSupport.installGame.
 */
package com.obterex.sdk;

import static com.obterex.sdk.SdkTestSupport.await;
import static com.obterex.sdk.SdkTestSupport.eventNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObterexSdkTest extends GameHost {

    /**
     * Log tags under which the stub server files the RUM and core events of game 1001.
     */
    private static final String RUM = "game1001_rum";
    private static final String CORE = "game1001_core";

    @Test
    public void lifecycleCallsBeforeInstallWaitAndReplayInOrder() throws Exception {
        // Neither call can run yet: no install has been started.
        ObterexSdk.onResume(activity);
        ObterexSdk.onPause(activity);
        ObterexSdk.install(activity, SdkTestSupport.GAME_ID, SdkTestSupport.GAME_KEY,
                SdkTestSupport.sandbox(server), new ObterexSdk.OnInstallSdkListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(ObterexError error) {
                    }
                });
        // A login, then a stop and a start while the config loads: the replayed jobs leave the
        // start's session id.
        ObterexSdk.logUserLogin("100001");
        ObterexSdk.onStop(activity);
        ObterexSdk.onStart(activity);
        // Waits for the config to load and the queued jobs to run.
        await(ObterexSdk::isSdkInstalled);
        assertNotNull(ContextUtils.getSessionId());
        // The paused queue was saved; the next resume restores it and the third event sends all.
        ObterexSdk.onResume(activity);
        // One app_foreground from the first resume, one app_background from the pause and one
        // app_foreground from this resume.
        await(() -> server.logLines(RUM).size() == 3);
        assertEquals(Arrays.asList("app_foreground", "app_background", "app_foreground"), eventNames(server, RUM));
    }

    @Test
    public void callApiReachesEnabledModulesOnly() throws Exception {
        SdkTestSupport.installGame(activity, server);
        ObterexSdk.onResume(activity);
        // With no callback, callApi answers null; the flush sends the resume's queued
        // app_foreground.
        assertNull(ObterexSdk.callApi("rum.flush", null));
        await(() -> server.logLines(RUM).size() == 1);

        // A malformed name, a disabled module or a missing method give null or ReflectionError.
        assertNull(ObterexSdk.callApi("rumflush", null));
        // BI is off: no user has logged in.
        assertNull(ObterexSdk.callApi("bi.flush", null));
        // Each case answers through the callback before callApi returns, since the error is
        // checked with no wait; "rum.flush" fails here though it worked above without a callback.
        for (String name : new String[]{"rum", "bi.flush", "rum.flush"}) {
            AtomicReference<ObterexError> error = new AtomicReference<>();
            ObterexSdk.callApi(name, new Bundle(), new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                }

                @Override
                public void onError(ObterexError e) {
                    error.set(e);
                }
            });
            assertEquals(ObterexError.ReflectionError, error.get());
        }
    }

    @Test
    public void userEventsReachTheModules() throws Exception {
        SdkTestSupport.installGame(activity, server);
        ObterexSdk.logUserLogin("100001");
        // The login is what turns BI on.
        assertTrue(ObterexSdk.isModuleEnabled("bi"));

        Map<String, String> userInfo = new HashMap<>();
        userInfo.put("serverId", "s7");
        userInfo.put("userLevel", "12");
        userInfo.put("userVipLevel", "3");
        ObterexSdk.logUserInfoUpdate(userInfo);
        // Each value is stored under its own key, where later events read it.
        assertEquals("s7", LocalStorageUtils.retrieve("CONTEXT_UTILS_RECENTLY_SERVERID", null));
        assertEquals("12", LocalStorageUtils.retrieve("CONTEXT_UTILS_RECENTLY_LEVEL", null));
        assertEquals("3", LocalStorageUtils.retrieve("CONTEXT_UTILS_RECENTLY_VIPLEVEL", null));

        // Login traced session start and new user; the logout's session end makes three.
        ObterexSdk.logUserLogout();
        // The three core lines are session_start and new_user from the login, then session_end.
        await(() -> server.logLines(CORE).size() == 3);
        assertEquals(Arrays.asList("session_start", "new_user", "session_end"), eventNames(server, CORE));

        JSONObject payment = new JSONObject().put("real_amount", "0.99").put("real_currency", "USD")
                .put("virtual_currency", "100").put("payment_type", "googleiab");
        ObterexSdk.logPayment("gem_pack", "order-1", "cargo", payment);
        ObterexSdk.logNewUser("100002");
        ObterexSdk.callApi("bi.flush", null);
        // The payment goes to the finance tag and also to core, and logNewUser adds session_start
        // and new_user there; the bi.flush sends them.
        await(() -> server.logLines("game1001_finance").size() == 1 && server.logLines(CORE).size() == 6);
        assertEquals(Arrays.asList("payment", "session_start", "new_user"), eventNames(server, CORE).subList(3, 6));
        JSONObject properties = SdkTestSupport.events(server, "game1001_finance").get(0).getJSONObject("properties");
        assertEquals("0.99", properties.getString("amount"));
        // amount comes from real_amount, and gameserver_id from the "s7" stored by the info
        // update.
        assertEquals("s7", properties.getString("gameserver_id"));
    }

    @Test
    public void utilsAndErrorsUseTheStringResources() throws Exception {
        SdkTestSupport.installGame(activity, server);
        // The package is given one signature of the bytes 1, 2, 3.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        Signature signature = new Signature(new byte[]{1, 2, 3});
        info.signatures = new Signature[]{signature};
        // "SHA" is SHA-1, and Base64.DEFAULT ends the text with a line break, so the hash key must
        // match that form exactly.
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(signature.toByteArray()), Base64.DEFAULT);
        assertEquals(expected, ObterexSdkUtils.getHashKey(activity));

        assertEquals("Signature incorrect", ObterexSdkUtils.getLocalizedMessage("fp__error_1101"));
        // A key with no string resource comes back as the key itself.
        assertEquals("no_such_key", ObterexSdkUtils.getLocalizedMessage("no_such_key"));
        assertEquals("Reflection error", ObterexError.ReflectionError.getLocalizedErrorMsg());

        // The extra is set on the enum constant itself, so it stays on WrongEmail for later uses.
        ObterexError.WrongEmail.setExtra("a@b");
        JSONObject json = new JSONObject(ObterexError.WrongEmail.toJsonString());
        assertEquals(1104, json.getInt("errorCode"));
        assertEquals("Invalid email", json.getString("errorLocalizedMsg"));
        assertEquals("a@b", json.getString("extra"));
        // ErrorNone has had no extra set, so its JSON carries none.
        assertFalse(new JSONObject(ObterexError.ErrorNone.toJsonString()).has("extra"));
    }
}
