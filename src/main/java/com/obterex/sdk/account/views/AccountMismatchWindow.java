package com.obterex.sdk.account.views;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;

/**
 * Shown when the social account chosen on re-login is another one than the session's: switch to it, or keep the current account.
 */
public class AccountMismatchWindow extends ChoiceWindow {

    public AccountMismatchWindow() {
        super(inflate(R.layout.fp__account_account_mismatch), WindowId.AccountMismatch, R.id.fp__account_bound_switch_account_button, R.id.fp__account_bound_use_current_account_button);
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
