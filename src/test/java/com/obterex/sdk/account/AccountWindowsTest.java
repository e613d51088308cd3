/*
 * Drives the SDK's account windows as a player would, under Robolectric, starting each test from a
 * session that OpenedAccountSession opened without a login. A test calls an ObterexAccount or
 * WindowManager entry point, then uses the Windows helpers to read the top window's class name and
 * to type into or click its views by resource name. Outcomes are read from alert dialogs, toasts,
 * the welcome view in the shadow window manager and the stub server's request counts. Delegate
 * callbacks are taken in order with events.next, which consumes the next recorded callback with
 * the given prefix and returns the text after that prefix.
 */
package com.obterex.sdk.account;

import static com.obterex.sdk.SdkTestSupport.await;
import static com.obterex.sdk.account.Windows.click;
import static com.obterex.sdk.account.Windows.top;
import static com.obterex.sdk.account.Windows.type;
import static com.obterex.sdk.account.Windows.view;
import static com.obterex.sdk.account.Windows.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.account.views.WindowManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AccountWindowsTest extends OpenedAccountSession {

    // The alert that a window showed, as its message; the dialog is closed again.
    private String alert() {
        // Takes the newest alert and then resets the shadow's record, so a later call cannot see
        // this same dialog again and fails when a window shows no new alert.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        ShadowAlertDialog.reset();
        return message;
    }

    @Test
    public void loginWindowsCheckTheirInputBeforeSending() throws Exception {
        // Called with no account type, login opens the main login window instead of logging in.
        account.login();
        assertEquals("MainLoginWindow", top());
        // This content view is kept so that the end of the test can prove a recreated activity
        // gets new views.
        View shown = windows().peek().getContentView();
        // Waits for the single /passport request made after the window opened; the count is
        // checked again after the refused forms.
        await(() -> server.requests("/passport") == 1);
        // With this game's setup, the express button shows and the large Facebook button is
        // hidden.
        assertEquals(View.VISIBLE, view("fp__account_express_login_button").getVisibility());
        assertEquals(View.GONE, view("fp__account_fb_large_login_button").getVisibility());

        click("fp__account_email_login_clickable");
        assertEquals("EmailLoginWindow", top());
        // The email field is still empty here, so the first check refuses it.
        click("fp__account_email_login_button");
        assertEquals("Please enter a valid email address.", alert());
        // "player@example" has no dot after the @, and it is refused too.
        type("fp__account_email_field", "player@example");
        click("fp__account_email_login_button");
        assertEquals("Please enter a valid email address.", alert());
        type("fp__account_email_field", "player@example.com");
        // "short" has 5 characters, one below the minimum of 6, so the password check fails after
        // the email passes.
        type("fp__account_password_field", "short");
        click("fp__account_email_login_button");
        assertEquals("The password must have at least 6 characters.", alert());

        // Back returns to the main login window, from which the register window opens.
        click("com_obterex_sdk_account_back_button");
        click("fp__account_register_clickable");
        assertEquals("RegisterWindow", top());
        type("fp__account_email_field", "player@example.com");
        type("fp__account_password_field", "secret1");
        type("fp__account_confirm_password_field", "secret2");
        click("fp__account_register_button");
        assertEquals("The passwords do not match.", alert());
        // Still one /passport request: none of the refused forms reached the server.
        assertEquals(1, server.requests("/passport"));

        // With matching passwords the registration is sent, the login succeeds and every window
        // closes.
        type("fp__account_confirm_password_field", "secret1");
        click("fp__account_register_button");
        events.next("onLoginSuccess:");
        assertTrue(windows().isEmpty());

        // After the activity is recreated, the login window has views of its own.
        account.logout();
        events.next("onLogout");
        // A new activity is resumed, as after a recreation, before the login window is shown
        // again.
        ObterexSdk.onResume(SdkTestSupport.newActivity());
        account.login();
        assertNotSame(shown, windows().peek().getContentView());
        click("fp__account_express_login_button");
        events.next("onLoginSuccess:");
    }

    // The text of the welcome message that the last login showed.
    private String welcome() {
        // The last root view that holds the welcome id wins, so a newer welcome replaces an older
        // match found earlier in the loop.
        TextView welcome = null;
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        for (View root : windowManager.getViews()) {
            View found = root.findViewById(com.obterex.sdk.account.R.id.fp__account_login_welcome_msg);
            welcome = found == null ? welcome : (TextView) found;
        }
        assertNotNull(welcome);
        return welcome.getText().toString();
    }

    @Test
    public void expressButtonLogsInAndWelcomesThePlayer() throws Exception {
        account.login();
        click("fp__account_express_login_button");
        String fpid = events.next("onLoginSuccess:");
        // An empty string from top() means the window stack is empty after the express login.
        assertEquals("", top());
        assertEquals("Welcome, " + fpid + "!", welcome());

        // A dollar sign in the player's name is shown as it is.
        account.logout();
        events.next("onLogout");
        // Registration logs in straight away, and the welcome then names the player by this email.
        account.register("pay$1@example.com", "secret1");
        events.next("onLoginSuccess:");
        assertEquals("Welcome, pay$1@example.com!", welcome());
    }

    @Test
    public void userCenterShowsTheAccountAndQueuesCallbacksUntilClosed() throws Exception {
        // Logging in with an explicit type skips the login windows.
        account.login(ObterexAccountType.Express);
        String fpid = events.next("onLoginSuccess:");
        account.showUserCenter();
        assertEquals("UserCenterWindow", top());
        // The braces around the FPID are part of the shown text.
        assertEquals("Your FPID: {" + fpid + "}", ((TextView) view("fp__account_fpid")).getText().toString());
        // An express account shows "(Guest)" as its bound info.
        assertEquals("(Guest)", ((TextView) view("fp__account_bound_info")).getText().toString());
        for (String shown : new String[]{"fp__account_bind_account_button", "fp__account_switch_account_button",
                "fp__account_change_password_button", "fp__account_fanpage_button", "fp__account_logout_clickable",
                "fp__account_support_button"}) {
            assertEquals(shown, View.VISIBLE, view(shown).getVisibility());
        }
        // Helpshift is enabled after the login: support shows its FAQs.
        click("fp__account_support_button");
        // The support button starts an activity; its intent asks for the "faqs" screen.
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals("faqs", support.getStringExtra("screen"));

        // Binding from the user center: the bind window, then the email form.
        click("fp__account_bind_account_button");
        assertEquals("BindAccountWindow", top());
        // The email option becomes visible only after some delay, so the test waits for it instead
        // of clicking at once.
        await(() -> view("fp__account_bind_email_clickable").getVisibility() == View.VISIBLE);
        assertEquals("Your FPID: {" + fpid + "}", ((TextView) view("fp__account_fpid")).getText().toString());
        click("fp__account_bind_email_clickable");
        type("fp__account_email_field", "guest@example.com");
        type("fp__account_password_field", "secret1");
        type("fp__account_confirm_password_field", "secret1");
        click("fp__account_bind_with_email_button");
        // A successful bind closes the bind and email windows, leaving only the user center on the
        // stack.
        await(() -> windows().size() == 1);
        assertEquals("UserCenterWindow", top());
        // The delegate hears of the bind only when the user center closes.
        assertEquals(1, events.events.size() - 1);
        click("fp__account_close_button");
        // Closing the user center delivers the queued bind success with the same FPID, followed by
        // the close callback.
        assertEquals(fpid, events.next("onBindAccountSuccess:"));
        events.next("onCloseUserCenter");

        // The next player's bind window shows the next player's FPID.
        account.logout();
        events.next("onLogout");
        account.login(ObterexAccountType.Express);
        String next = events.next("onLoginSuccess:");
        // bind() with no type opens the bind window for the player now logged in.
        account.bind();
        await(() -> "BindAccountWindow".equals(top()));
        assertEquals("Your FPID: {" + next + "}", ((TextView) view("fp__account_fpid")).getText().toString());

        // Where binding is off, the user center leaves the bound info as the layout has it: empty.
        View userCenter = LayoutInflater.from(activity).inflate(R.layout.fp__account_user_center, null);
        assertEquals("", ((TextView) userCenter.findViewById(R.id.fp__account_bound_info)).getText().toString());
    }

    @Test
    public void passwordWindowsAndSwitchAccount() throws Exception {
        account.register("player@example.com", "secret1");
        events.next("onLoginSuccess:");
        account.showUserCenter();
        click("fp__account_change_password_button");
        assertEquals("ChangePasswordWindow", top());
        // The old password is masked; the button keeps its text's case.
        assertTrue(((EditText) view("fp__account_old_password_field")).getTransformationMethod()
                instanceof PasswordTransformationMethod);
        assertNull(((Button) view("fp__account_change_password_button")).getTransformationMethod());
        type("fp__account_old_password_field", "secret1");
        // "secret22" has 8 characters, above the 6-character minimum, and the re-entered copy
        // matches.
        type("fp__account_new_password_field", "secret22");
        type("fp__account_re_enter_new_password_field", "secret22");
        click("fp__account_change_password_button");
        await(() -> "Your password has been changed.".equals(ShadowToast.getTextOfLatestToast()));
        // A direct API call with a wrong old password reports its failure through a toast, not an
        // alert.
        account.changePassword("wrong-old", "secret33");
        await(() -> "Incorrect password".equals(ShadowToast.getTextOfLatestToast()));

        // Switch account: cancel goes back, confirm logs out and opens the login window.
        WindowManager.getInstance().showSwitchAccount();
        assertEquals("SwitchAccountWindow", top());
        click("fp__account_cancel_button");
        // Cancel closes only the switch window.
        assertEquals("ChangePasswordWindow", top());
        WindowManager.getInstance().showSwitchAccount();
        click("fp__account_confirm_switch_button");
        events.next("onLogout");
        // Confirming logs out (onLogout) and leaves the main login window on top.
        assertEquals("MainLoginWindow", top());

        click("fp__account_email_login_clickable");
        click("fp__account_reset_password_clickable");
        assertEquals("ResetPasswordWindow", top());
        type("fp__account_reset_email_field", "player@example.com");
        click("fp__account_reset_button");
        // Only the opening of the reset toast's text is checked.
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("We have sent you an email"));
    }

    // A new launch of the game, whose config forces binding once this many seconds have passed
    // since the first login.
    private void relaunchForcingBindingAfter(int seconds) throws Exception {
        // The game is installed again and the session relaunched, so the cached session from the
        // earlier login is reopened under the new config.
        SdkTestSupport.installGame(activity, server);
        SdkTestSupport.relaunchSession();
        // The module flag is cleared by reflection before initialize is given the config with
        // forced binding.
        SdkTestSupport.setField(account, "moduleInitialized", false);
        account.initialize(new JSONObject().put("enable_force_binding_window", true).put("force_binding_after_seconds", seconds));
        account.openSession();
        // The cached session opens with "true"; the caller then reads the login or bind outcome
        // that follows.
        events.next("onOpenSession:true");
    }

    @Test
    public void forcedBindingComesWhenItsTimeHasPassedAndCompletesTheLogin() throws Exception {
        account.login(ObterexAccountType.Express);
        String fpid = events.next("onLoginSuccess:");
        // 3600 seconds cannot have passed since the login just made, so no bind window opens and
        // the cached login completes at once.
        relaunchForcingBindingAfter(3600);
        assertEquals(fpid, events.next("onLoginSuccess:"));
        assertEquals("", top());

        // The bind window opens; a failed bind still completes the login for the SDK.
        relaunchForcingBindingAfter(0);
        await(() -> "BindAccountWindow".equals(top()));
        // BI stays off while the forced bind window is open, because the SDK has not yet been told
        // of the login.
        assertFalse(ObterexSdk.isModuleEnabled("bi"));
        // An express bind through the API ends the forced step: the outcome is reported as
        // onLoginSuccess with the same FPID, and BI starts.
        account.bind(ObterexAccountType.Express);
        assertEquals(fpid, events.next("onLoginSuccess:"));
        assertTrue(ObterexSdk.isModuleEnabled("bi"));

        // A bind through the windows completes it too, and closes them.
        relaunchForcingBindingAfter(0);
        await(() -> view("fp__account_bind_email_clickable").getVisibility() == View.VISIBLE);
        click("fp__account_bind_email_clickable");
        type("fp__account_email_field", "guest@example.com");
        type("fp__account_password_field", "secret1");
        type("fp__account_confirm_password_field", "secret1");
        click("fp__account_bind_with_email_button");
        // A bind through the email form also ends in onLoginSuccess, not a bind callback, and
        // closes every window.
        assertEquals(fpid, events.next("onLoginSuccess:"));
        assertTrue(windows().isEmpty());
        assertTrue(ObterexSdk.isModuleEnabled("bi"));
    }
}
