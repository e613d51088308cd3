package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obterex.sdk.SdkTestSupport;
import com.obterex.stubs.StubServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountWrapperTest {

    private StubServer server;
    private int seen;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        Activity activity = SdkTestSupport.newActivity();
        SdkTestSupport.installGame(activity, server);
        ObterexAccountWrapper.setGameObject("Game");
        seen = SdkTestSupport.unityMessages().size();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The next message sent to Unity, which must be this method's; its content.
    private String next(String method) throws Exception {
        SdkTestSupport.await(() -> SdkTestSupport.unityMessages().size() > seen);
        List<String> messages = SdkTestSupport.unityMessages();
        String message = messages.get(seen++);
        String prefix = "Game." + method + ": ";
        assertTrue(message, message.startsWith(prefix));
        return message.substring(prefix.length());
    }

    @Test
    public void accountCallsReportThroughTheirMessages() throws Exception {
        ObterexAccountWrapper.openSession();
        assertFalse(new JSONObject(next("OnAccountOpenSession")).getBoolean("is_logged_in"));
        ObterexAccountWrapper.loginWithEmail("nobody@example.com", "secret1");
        assertEquals(1110, new JSONObject(next("OnAccountLoginError")).getInt("errorCode"));

        ObterexAccountWrapper.login(0);
        JSONObject session = new JSONObject(next("OnAccountLoginSuccess"));
        assertEquals("Express", session.getString("account_type"));
        assertTrue(ObterexAccountWrapper.isUserLoggedIn());

        ObterexAccountWrapper.unbind(1);
        assertEquals(1110, new JSONObject(next("OnAccountUnbindAccountError")).getInt("errorCode"));
        ObterexAccountWrapper.logout();
        next("OnAccountLogout");
    }
}
