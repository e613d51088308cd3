package com.obterex.sdk.account.views;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;

/**
 * Asks before switching account: confirming logs the current user out and opens the login window, cancelling goes back.
 */
public class SwitchAccountWindow extends ChoiceWindow {

    public SwitchAccountWindow() {
        super(inflate(R.layout.fp__account_switch_account), WindowId.SwitchAccount, R.id.fp__account_confirm_switch_button, R.id.fp__account_cancel_button);
    }

    @Override
    protected void onFirstChoice() {
        ObterexAccount.getInstance().logout();
        WindowManager.getInstance().showLogin();
    }

    @Override
    protected void onSecondChoice() {
        back();
    }
}
