package com.obterex.sdk.social;

import static com.obterex.sdk.SdkTestSupport.answer;
import static com.obterex.sdk.account.Windows.click;
import static com.obterex.sdk.account.Windows.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.account.OpenedAccountSession;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.social.facebook.ObterexFacebookHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialAccountTest extends OpenedAccountSession {

    private static final String[] BO = {"user_id", "1000002", "name", "Bo Lind", "email", "bo@example.com"};

    // Ann logs in with Facebook: her account on the server.
    private String annLogsIn() throws Exception {
        account.login(ObterexAccountType.Facebook);
        answer(activity, Activity.RESULT_OK, ObterexSocialTest.ANN);
        return events.next("onLoginSuccess:");
    }

    // The next launch finds the cached Facebook session while Facebook is logged out.
    private void relaunchWithFacebookLoggedOut() throws Exception {
        ObterexFacebookHelper.getInstance().logout();
        SdkTestSupport.relaunchSession();
        account.openSession();
        SdkTestSupport.await(() -> "SwitchToBoundAccountWindow".equals(top()));
    }

    @Test
    public void socialLoginAndBinding() throws Exception {
        String ann = annLogsIn();
        assertEquals("fb:1000001", account.getSession().getSnsId());
        assertEquals("Ann Berg", account.getSession().getSnsName());
        account.logout();
        events.next("onLogout");
        assertFalse(ObterexFacebookHelper.getInstance().isUserLoggedIn());

        // A guest binds Bo's Facebook account.
        account.login(ObterexAccountType.Express);
        String guest = events.next("onLoginSuccess:");
        account.bind(ObterexAccountType.Facebook);
        answer(activity, Activity.RESULT_OK, BO);
        assertEquals(guest, events.next("onBindAccountSuccess:"));

        // Ann's Facebook account belongs to Ann: binding it to another player fails and logs out.
        account.logout();
        events.next("onLogout");
        account.login(ObterexAccountType.Express);
        assertNotEquals(ann, events.next("onLoginSuccess:"));
        account.bind(ObterexAccountType.Facebook);
        answer(activity, Activity.RESULT_OK, ObterexSocialTest.ANN);
        assertEquals("FacebookAccountBoundToOther", events.next("onBindAccountError:"));
        assertFalse(ObterexFacebookHelper.getInstance().isUserLoggedIn());
    }

    @Test
    public void cachedSocialSessionAsksToLogInAgain() throws Exception {
        String ann = annLogsIn();
        relaunchWithFacebookLoggedOut();

        // Playing with the bound account logs Ann in again.
        click("fp__account_bound_play_with_bound_account_button");
        answer(activity, Activity.RESULT_OK, ObterexSocialTest.ANN);
        assertEquals(ann, events.next("onLoginSuccess:"));
        assertEquals("", top());

        // Quick play keeps the account, now as a guest.
        relaunchWithFacebookLoggedOut();
        click("fp__account_bound_quick_play_anyway_button");
        events.next("onOpenSession:true");
        assertEquals(ann, events.next("onLoginSuccess:"));
        assertTrue(account.isUserLoggedIn());
        SdkTestSupport.relaunchSession();
        assertEquals(ObterexAccountType.Express, account.getSession().getAccountType());
    }

    @Test
    public void anotherSocialAccountOnReLoginShowsTheMismatchWindow() throws Exception {
        String ann = annLogsIn();
        relaunchWithFacebookLoggedOut();
        click("fp__account_bound_play_with_bound_account_button");
        answer(activity, Activity.RESULT_OK, BO);
        assertEquals("AccountMismatchWindow", top());

        // Switching logs in Bo's account.
        click("fp__account_bound_switch_account_button");
        String bo = events.next("onLoginSuccess:");
        assertNotEquals(ann, bo);
        assertEquals("fb:1000002", account.getSession().getSnsId());
        assertTrue(ObterexFacebookHelper.getInstance().isUserLoggedIn());

        // Using the current account asks for the social login again; cancelling it leaves the
        // session without a login.
        account.logout();
        events.next("onLogout");
        annLogsIn();
        relaunchWithFacebookLoggedOut();
        click("fp__account_bound_play_with_bound_account_button");
        answer(activity, Activity.RESULT_OK, BO);
        ObterexFacebookHelper.getInstance().logout();
        click("fp__account_bound_use_current_account_button");
        assertEquals("com.facebook.LOGIN", answer(activity, Activity.RESULT_CANCELED).getAction());
        assertEquals("false", events.next("onOpenSession:"));

        // Where switching to the bound account is off, the cached session of a player who left
        // Facebook only opens, and a new login goes through.
        annLogsIn();
        ObterexFacebookHelper.getInstance().logout();
        SdkTestSupport.relaunchSession();
        SdkTestSupport.setField(account, "enableSwitchToBoundAccount", false);
        try {
            account.openSession();
            assertEquals("false", events.next("onOpenSession:"));
        } finally {
            SdkTestSupport.setField(account, "enableSwitchToBoundAccount", true);
        }
        account.login(ObterexAccountType.Express);
        events.next("onLoginSuccess:");
    }
}
