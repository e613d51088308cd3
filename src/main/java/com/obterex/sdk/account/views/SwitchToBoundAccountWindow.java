package com.obterex.sdk.account.views;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;

/**
 * Offers to log in again with the social account that the cached session is bound to, or to play on with the express account.
 */
public class SwitchToBoundAccountWindow extends ChoiceWindow {

    public SwitchToBoundAccountWindow() {
        super(inflate(R.layout.fp__account_switch_to_bound_account), WindowId.SwitchToBoundAccount, R.id.fp__account_bound_play_with_bound_account_button, R.id.fp__account_bound_quick_play_anyway_button);
    }

    @Override
    protected void onFirstChoice() {
        ObterexAccount.getInstance().socialReLogin();
    }

    @Override
    protected void onSecondChoice() {
        ObterexAccount.getInstance().onSwitchToSocialLoginCancel();
    }
}
