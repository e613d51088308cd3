/*
 * Robolectric tests of ObterexSdk.install against the stub server, each on GameHost's fresh
 * activity and server. Every install goes through SdkTestSupport.install, which resets the SDK's
 * static state, installs, and waits for the listener to report "ok" or an error's name. One test
 * follows a config load, a cached relaunch with a background refresh, and an offline install; the
 * other maps config-server failures to error names.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObterexSdkInstallTest extends GameHost {

    private String install(String gameId, String gameKey, Map<String, String> settings) throws Exception {
        return SdkTestSupport.install(activity, gameId, gameKey, settings);
    }

    private Map<String, String> sandbox() {
        return SdkTestSupport.sandbox(server);
    }

    @Test
    public void installLoadsTheConfigThenUsesAndRefreshesTheCache() throws Exception {
        assertEquals("ok", install(SdkTestSupport.GAME_ID, SdkTestSupport.GAME_KEY, sandbox()));
        assertTrue(ObterexSdk.isSdkInstalled());
        // Exactly one config request after the first install.
        assertEquals(1, server.requests("/config"));
        // RUM needs no login and starts at install; BI waits for a login.
        assertTrue(ObterexSdk.isModuleEnabled("rum"));
        assertFalse(ObterexSdk.isModuleEnabled("bi"));

        // A second launch answers from the cache at once and refreshes it in the background.
        assertEquals("ok", install(SdkTestSupport.GAME_ID, SdkTestSupport.GAME_KEY, sandbox()));
        // The install already answered, so the count reaches 2 only once the background refresh is
        // sent.
        SdkTestSupport.await(() -> server.requests("/config") == 2);

        // With the server down, the cached config still installs.
        server.stop();
        assertEquals("ok", install(SdkTestSupport.GAME_ID, SdkTestSupport.GAME_KEY, sandbox()));
    }

    @Test
    public void installReportsTheConfigServersFailures() throws Exception {
        Map<String, String> settings = sandbox();
        // The settings were read while the server ran, so after the stop they point at a server
        // that no longer answers.
        server.stop();
        assertEquals("FailedToConnectToConfigServer", install(SdkTestSupport.GAME_ID, SdkTestSupport.GAME_KEY, settings));
        // The restarted server hands out its own settings, so they are read again.
        server = SdkTestSupport.startServer();
        settings = sandbox();
        // The right game id with a wrong key.
        assertEquals("InvalidConfigRequestData", install(SdkTestSupport.GAME_ID, "wrong key", settings));
        // A different game id with a key of the same shape.
        assertEquals("SdkNotInstall", install("1002", "0a1b2c3d4e5f60718293a4b5c6d7e8f9", settings));
    }
}
