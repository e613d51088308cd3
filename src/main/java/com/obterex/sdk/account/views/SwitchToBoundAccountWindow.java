package com.obterex.sdk.account.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

/**
 * Offers to log in again with the social account that the cached session is bound to, or to play on with the express account.
 */
public class SwitchToBoundAccountWindow extends ChoiceWindow {

    private static final View view = ((LayoutInflater) ContextUtils.getCurrentActivity()
            .getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.fp__account_switch_to_bound_account, null);

    public SwitchToBoundAccountWindow() {
        super(view, WindowId.SwitchToBoundAccount, R.id.fp__account_bound_play_with_bound_account_button, R.id.fp__account_bound_quick_play_anyway_button);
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
