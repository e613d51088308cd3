/*
 * Builds the user center shown to a logged-in user. Its buttons log out, bind, switch account,
 * change password, open support, open the fan page and close the window. Optional controls are
 * made visible in the constructor only when the account or the SDK enables them. Session details
 * such as the FPID and bound account are written by reload, which the constructor calls last and
 * which can run again later on the same window. Closing and logout both report the close to the
 * account before leaving.
 */
package com.obterex.sdk.account.views;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

public class UserCenterWindow extends BaseWindow {
    /**
     * Inflated for each window from the activity current at its construction.
     */
    private final View view = getContentView();

    /**
     * Every control is looked up once from this window's view; reload reuses the same references.
     */
    private Button closeBtn = view.findViewById(R.id.fp__account_close_button);
    private Button bindBtn = view.findViewById(R.id.fp__account_bind_account_button);
    private Button switchBtn = view.findViewById(R.id.fp__account_switch_account_button);
    private Button changePasswordBtn = view.findViewById(R.id.fp__account_change_password_button);
    private Button supportBtn = view.findViewById(R.id.fp__account_support_button);
    private Button fanpageBtn = view.findViewById(R.id.fp__account_fanpage_button);
    private TextView logoutClickable = view.findViewById(R.id.fp__account_logout_clickable);
    private TextView fpidField = view.findViewById(R.id.fp__account_fpid);
    private TextView boundInfoField = view.findViewById(R.id.fp__account_bound_info);

    public UserCenterWindow() {
        super(inflate(R.layout.fp__account_user_center), WindowId.UserCenter);
        // Keep the button text case as original
        closeBtn.setTransformationMethod(null);
        bindBtn.setTransformationMethod(null);
        switchBtn.setTransformationMethod(null);
        changePasswordBtn.setTransformationMethod(null);
        supportBtn.setTransformationMethod(null);
        fanpageBtn.setTransformationMethod(null);

        logoutClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close is reported before logout, so the account sees the user center closed
                // before the logout starts.
                ObterexAccount.getInstance().onCloseUserCenter();
                ObterexAccount.getInstance().logout();
            }
        });
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().bind();
            }
        });
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switch and change password push new windows above this one rather than closing
                // it.
                WindowManager.getInstance().showSwitchAccount();
            }
        });
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showChangePassword();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Queued account jobs run before the close is reported and the window is
                // dismissed; the order follows this sequence.
                ObterexAccount.getInstance().runJobsInQueue();
                ObterexAccount.getInstance().onCloseUserCenter();
                dismiss();
            }
        });
        // The support button is shown and wired only when the module is enabled; otherwise it
        // keeps its inflated visibility and has no listener.
        if (ObterexSdk.isModuleEnabled("helpshift")) {
            supportBtn.setVisibility(View.VISIBLE);
            supportBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The API is named by string and called with a null argument.
                    ObterexSdk.callApi("helpshift.showFAQs", null);
                }
            });
        }
        if (ObterexAccount.getInstance().isEnableLogoutInUserCenter()) {
            logoutClickable.setVisibility(View.VISIBLE);
        }
        // The URL is read on each click, not at construction, so a changed fan page URL takes
        // effect without rebuilding the window.
        if (ObterexAccount.getInstance().isEnableFanpage()) {
            fanpageBtn.setVisibility(View.VISIBLE);
            fanpageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(ObterexAccount.getInstance().getFanpageUrl());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    // The view intent is started from the activity current at click time.
                    ContextUtils.getCurrentActivity().startActivity(it);
                }
            });
        }
        // This fills the session-dependent fields once the listeners and optional buttons are in
        // place.
        reload();
    }

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    /**
     * This only ever turns the switch and change-password buttons on, never off, so a button
     * shown once stays shown in this window. The bind button is shown for Express and Email
     * sessions and hidden for social ones.
     */
    @Override
    public void reload() {
        ObterexAccount account = ObterexAccount.getInstance();
        ObterexSession session = account.getSession();
        // Put the current FPID into the "{...}" placeholder of the label
        fpidField.setText(fpidField.getText().toString().replaceAll("\\{\\d*\\}", "{" + session.getFpid() + "}"));
        // When binding is disabled, the bound-info text and bind button are left as inflated.
        if (account.isEnableBindAccountInUserCenter()) {
            ObterexAccountType type = session.getAccountType();
            if (type.equals(ObterexAccountType.Express)) {
                boundInfoField.setText("(Guest)");
                bindBtn.setVisibility(View.VISIBLE);
            } else if (type.equals(ObterexAccountType.Email)) {
                boundInfoField.setText("(" + session.getEmail() + ")");
                bindBtn.setVisibility(View.VISIBLE);
            } else {
                // For social sessions the text reads "(platform:name)", built from the account
                // type's social platform and the session's SNS name.
                boundInfoField.setText("(" + type.getSocialPlatform() + ":" + session.getSnsName() + ")");
                bindBtn.setVisibility(View.GONE);
            }
        }
        if (account.isEnableSwitchAccountInUserCenter()) {
            switchBtn.setVisibility(View.VISIBLE);
        }
        if (account.isEnableChangePassword()) {
            changePasswordBtn.setVisibility(View.VISIBLE);
        }
    }
}
