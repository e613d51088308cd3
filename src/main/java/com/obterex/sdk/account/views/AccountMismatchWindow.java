package com.obterex.sdk.account.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

/**
 * Shown when the social account chosen on re-login is another one than the session's: switch to it, or keep the current account.
 */
public class AccountMismatchWindow extends ChoiceWindow {

    private static final View view = ((LayoutInflater) ContextUtils.getCurrentActivity()
            .getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.fp__account_account_mismatch, null);

    public AccountMismatchWindow() {
        super(view, WindowId.AccountMismatch, R.id.fp__account_bound_switch_account_button, R.id.fp__account_bound_use_current_account_button);
    }

    @Override
    protected void onFirstChoice() {
        ObterexAccount.getInstance().onAccountMismatchContinue();
    }

    @Override
    protected void onSecondChoice() {
        ObterexAccount.getInstance().onAccountMismatchCancel();
    }
}
