package com.obterex.sdk.account.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

/**
 * Asks before switching account: confirming logs the current user out and opens the login window, cancelling goes back.
 */
public class SwitchAccountWindow extends ChoiceWindow {

    private static final View view = ((LayoutInflater) ContextUtils.getCurrentActivity()
            .getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.fp__account_switch_account, null);

    public SwitchAccountWindow() {
        super(view, WindowId.SwitchAccount, R.id.fp__account_confirm_switch_button, R.id.fp__account_cancel_button);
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
