/*
 * Drives the Unity account wrapper through opening a session, a failed email login, a guest login,
 * a failed unbind and logout. Each result is read from the Unity message the wrapper sends to the
 * Game object set in setUp.
 */
package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.InstalledGame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountWrapperTest extends InstalledGame {

    private UnityMessages messages;

    @Before
    public void setUp() throws Exception {
        ObterexAccountWrapper.setGameObject("Game");
        messages = new UnityMessages("Game");
    }

    @Test
    public void accountCallsReportThroughTheirMessages() throws Exception {
        ObterexAccountWrapper.openSession();
        assertFalse(new JSONObject(messages.next("OnAccountOpenSession")).getBoolean("is_logged_in"));
        ObterexAccountWrapper.loginWithEmail("nobody@example.com", "secret1");
        // Wrong credentials come back as errorCode 1110 in OnAccountLoginError, and the unbind
        // below reports the same code.
        assertEquals(1110, new JSONObject(messages.next("OnAccountLoginError")).getInt("errorCode"));

        // The integer picks the account type; 0 gives an Express session, as the account_type in
        // the success message shows.
        ObterexAccountWrapper.login(0);
        JSONObject session = new JSONObject(messages.next("OnAccountLoginSuccess"));
        assertEquals("Express", session.getString("account_type"));
        assertTrue(ObterexAccountWrapper.isUserLoggedIn());

        ObterexAccountWrapper.unbind(1);
        assertEquals(1110, new JSONObject(messages.next("OnAccountUnbindAccountError")).getInt("errorCode"));
        ObterexAccountWrapper.logout();
        messages.next("OnAccountLogout");
    }
}
