package com.obterex.sdk.account.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

/**
 * Asks before switching account: confirming logs the current user out and opens the login window, cancelling goes back.
 */
public class SwitchAccountWindow extends BaseWindow {

    private static final View view = ((LayoutInflater) ContextUtils.getCurrentActivity()
            .getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.fp__account_switch_account, null);

    public SwitchAccountWindow() {
        super(view, WindowId.SwitchAccount);

        Button confirmButton = (Button) view.findViewById(R.id.fp__account_confirm_switch_button);
        Button cancelButton = (Button) view.findViewById(R.id.fp__account_cancel_button);
        confirmButton.setTransformationMethod(null);
        cancelButton.setTransformationMethod(null);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().logout();
                WindowManager.getInstance().showLogin();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }
}
