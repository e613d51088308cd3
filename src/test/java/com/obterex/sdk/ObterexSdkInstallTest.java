package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obterex.stubs.StubServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObterexSdkInstallTest {

    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        server = SdkTestSupport.startServer();
        activity = SdkTestSupport.newActivity();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // "ok" or the error that install reported.
    private String install(String gameId, String gameKey, Map<String, String> settings) throws Exception {
        SdkTestSupport.resetSdk();
        AtomicReference<String> result = new AtomicReference<>();
        ObterexSdk.install(activity, gameId, gameKey, settings, new ObterexSdk.OnInstallSdkListener() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onError(ObterexError error) {
                result.set(error.name());
            }
        });
        SdkTestSupport.await(() -> result.get() != null);
        return result.get();
    }

    private Map<String, String> sandbox() {
        Map<String, String> settings = server.settings();
        settings.put("environment", "sandbox");
        return settings;
    }

    @Test
    public void installLoadsTheConfigThenUsesAndRefreshesTheCache() throws Exception {
        assertEquals("ok", install(SdkTestSupport.GAME_ID, SdkTestSupport.GAME_KEY, sandbox()));
        assertTrue(ObterexSdk.isSdkInstalled());
        assertEquals(1, server.requests("/config"));

        // A second launch answers from the cache at once and refreshes it in the background.
        assertEquals("ok", install(SdkTestSupport.GAME_ID, SdkTestSupport.GAME_KEY, sandbox()));
        SdkTestSupport.await(() -> server.requests("/config") == 2);

        // With the server down, the cached config still installs.
        server.stop();
        assertEquals("ok", install(SdkTestSupport.GAME_ID, SdkTestSupport.GAME_KEY, sandbox()));
    }

    @Test
    public void installReportsTheConfigServersFailures() throws Exception {
        Map<String, String> settings = sandbox();
        server.stop();
        assertEquals("FailedToConnectToConfigServer", install(SdkTestSupport.GAME_ID, SdkTestSupport.GAME_KEY, settings));
        server = SdkTestSupport.startServer();
        settings = sandbox();
        assertEquals("InvalidConfigRequestData", install(SdkTestSupport.GAME_ID, "wrong key", settings));
        assertEquals("SdkNotInstall", install("1002", "0a1b2c3d4e5f60718293a4b5c6d7e8f9", settings));
    }
}
