/*
 * Tests the ObterexAccount API without its windows, against the stub server, starting from the
 * opened session set up by OpenedAccountSession. Each call is followed by events.next, which
 * returns the FPID carried by a success callback or the error name carried by an error callback.
 * SdkTestSupport.relaunchSession simulates a new launch that keeps the cached session, and
 * setField edits that session by reflection to make it expired or unknown.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.SdkTestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObterexAccountTest extends OpenedAccountSession {

    /**
     * Builds the parameter map that Email logins and binds take, under the "email" and "password"
     * keys.
     */
    private static Map<String, String> emailAndPassword(String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        return params;
    }

    @Test
    public void openSessionReusesOnlyAValidCachedSession() throws Exception {
        // Logging out of the opened session before any login only reports the logout.
        account.getSession().logout();
        events.next("onLogout");
        account.login(ObterexAccountType.Express);
        String fpid = events.next("onLoginSuccess:");

        // After a relaunch the cached, still valid session is reused: the open reports "true" and
        // the same FPID logs in again.
        SdkTestSupport.relaunchSession();
        account.openSession();
        assertEquals("true", events.next("onOpenSession:"));
        assertEquals(fpid, events.next("onLoginSuccess:"));

        // An expired session is not checked; a session that the server does not know is refused.
        SdkTestSupport.relaunchSession();
        // expireOn is in seconds: the current milliseconds divided by 1000, minus 60, is a time
        // one minute in the past.
        SdkTestSupport.setField(account.getSession(), "expireOn", System.currentTimeMillis() / 1000 - 60);
        account.openSession();
        assertEquals("false", events.next("onOpenSession:"));
        SdkTestSupport.relaunchSession();
        // The expiry stays valid here, but the FPID is replaced with one the stub server has never
        // issued.
        SdkTestSupport.setField(account.getSession(), "fpid", "999999");
        account.openSession();
        assertEquals("false", events.next("onOpenSession:"));
        // The refused session is opened: the player can log in.
        account.login(ObterexAccountType.Express);
        // The next express login returns the first guest's FPID again.
        assertEquals(fpid, events.next("onLoginSuccess:"));
    }

    @Test
    public void expressEmailAndRegisterLoginsAndTheirErrors() throws Exception {
        account.login(ObterexAccountType.Express);
        String guest = events.next("onLoginSuccess:");
        // An express login yields an FPID made only of digits.
        assertTrue(guest.matches("\\d+"));
        // The SDK heard of the login: BI, which waits for one, is running.
        assertTrue(ObterexSdk.isModuleEnabled("bi"));
        account.logout();
        events.next("onLogout");

        account.register("player@example.com", "secret1");
        String registered = events.next("onLoginSuccess:");
        // Registering creates a different account from the guest's.
        assertNotEquals(guest, registered);
        account.logout();
        events.next("onLogout");

        account.login(ObterexAccountType.Email, emailAndPassword("player@example.com", "wrong-password"));
        // Error callbacks carry the error name, here for a known email with the wrong password.
        assertEquals("WrongPassword", events.next("onLoginError:"));
        account.register("player@example.com", "another1");
        assertEquals("EmailExisted", events.next("onLoginError:"));
        account.login(ObterexAccountType.Email, emailAndPassword("player@example.com", "secret1"));
        assertEquals(registered, events.next("onLoginSuccess:"));
        // The session now records the email used to log in.
        assertEquals("player@example.com", account.getSession().getEmail());
    }

    @Test
    public void bindAndUnbindAnEmail() throws Exception {
        // Another player owns this email.
        account.register("owner@example.com", "secret1");
        String owner = events.next("onLoginSuccess:");
        account.logout();
        events.next("onLogout");

        account.login(ObterexAccountType.Express);
        String guest = events.next("onLoginSuccess:");
        // Binding an email that another player already owns fails and leaves the guest session
        // unchanged.
        account.bind(ObterexAccountType.Email, emailAndPassword("owner@example.com", "secret1"));
        assertEquals("AccountBoundToOther", events.next("onBindAccountError:"));
        assertEquals(guest, account.getSession().getFpid());

        account.bind(ObterexAccountType.Email, emailAndPassword("guest@example.com", "secret2"));
        assertEquals(guest, events.next("onBindAccountSuccess:"));
        // A successful bind keeps the guest's FPID and changes the account type to Email.
        assertEquals(ObterexAccountType.Email, account.getSession().getAccountType());
        assertNotEquals(owner, guest);

        account.unbind(ObterexAccountType.Email);
        assertEquals(guest, events.next("onUnbindAccountSuccess:"));
        assertNull(account.getSession().getEmail());
        // Unbinding clears the email and returns the account to Express; a second unbind then has
        // no email to remove.
        assertEquals(ObterexAccountType.Express, account.getSession().getAccountType());
        account.unbind(ObterexAccountType.Email);
        assertEquals("EmailNotFound", events.next("onUnbindAccountError:"));
    }

    @Test
    public void resetPasswordAndNewExpressAccount() throws Exception {
        account.register("player@example.com", "secret1");
        String fpid = events.next("onLoginSuccess:");
        account.resetPassword("player@example.com");
        // The pending reset reports the FPID of the player who owns the email.
        assertEquals(fpid, events.next("onResetPasswordPending:"));
        account.resetPassword("nobody@example.com");
        assertEquals("EmailNotFound", events.next("onResetPasswordError:"));

        account.logout();
        events.next("onLogout");
        account.login(ObterexAccountType.Express);
        String guest = events.next("onLoginSuccess:");
        account.logout();
        events.next("onLogout");
        // A new express account gets an FPID that differs from the earlier guest's.
        account.createNewExpressAccount();
        assertNotEquals(guest, events.next("onLoginSuccess:"));
    }
}
