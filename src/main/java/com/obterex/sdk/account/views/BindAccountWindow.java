/*
 * Shows the account-binding popup: buttons that bind the current session to Facebook or Google
 * Plus, a link to the email-binding window and a button that opens the account-switching window.
 * The constructor finds the views, wires each click, then calls reload(), which
 * BaseWindow.showAtLocation also calls on every show. reload() writes the session's FPID into the
 * label and fetches the supported account types once, caching them in availableAccountTypes.
 * setButtonsVisibility() then lays out the bind buttons from that cache and the session's account
 * type, while binding itself is handed to ObterexAccount.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

import java.util.Set;

public class BindAccountWindow extends BaseWindow {

    /**
     * Inflated for each window from the activity current at its construction.
     */
    private final View view = getContentView();

    private ImageButton switchAccountButton;
    private Button bindFbLargeBtn;
    private Button bindGpLargeBtn;
    private ImageButton bindFbSmallBtn;
    private ImageButton bindGpSmallBtn;
    private TextView fpidText;

    private TextView bindEmailClickable;

    /**
     * Supported account types, or null until the first successful fetch; reload() fetches while it
     * is null and reuses it afterwards, so the set is not refreshed while this window lives.
     */
    private Set<ObterexAccountType> availableAccountTypes;

    public BindAccountWindow() {
        super(inflate(R.layout.fp__account_bind_account), WindowId.BindAccount);

        // Java runs field initializers only after super() returns, so view already holds the
        // inflated layout when these lookups run.
        switchAccountButton = view.findViewById(R.id.fp__account_switch_account_button);
        bindFbLargeBtn = view.findViewById(R.id.fp__account_bind_fb_large_button);
        bindGpLargeBtn = view.findViewById(R.id.fp__account_bind_gp_large_button);
        bindFbSmallBtn = view.findViewById(R.id.fp__account_bind_fb_small_button);
        bindGpSmallBtn = view.findViewById(R.id.fp__account_bind_gp_small_button);
        fpidText = view.findViewById(R.id.fp__account_fpid);

        bindEmailClickable = view.findViewById(R.id.fp__account_bind_email_clickable);

        // Clearing the transformation method shows the large buttons' labels as written, without a
        // theme's all-caps style.
        bindFbLargeBtn.setTransformationMethod(null);
        bindGpLargeBtn.setTransformationMethod(null);

        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.SwitchAccount);
            }
        });

        // The large and small buttons for one provider start the same bind; setButtonsVisibility()
        // decides which of the pair is shown.
        bindFbLargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.Facebook);
            }
        });

        bindGpLargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.GooglePlus);
            }
        });

        bindFbSmallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.Facebook);
            }
        });

        bindGpSmallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.GooglePlus);
            }
        });

        bindEmailClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.BindAccountWithEmail);
            }
        });

        // Runs once at construction so the label is filled and the type fetch starts before the
        // first show; showing the window runs reload() again.
        reload();
    }

    /**
     * Needs availableAccountTypes to be non-null, and reload() calls it only once the cache is
     * set. Only Facebook and Google Plus are counted: {Facebook, Email} gives 1 and shows just the
     * large Facebook button, {Facebook, GooglePlus} gives 2 and shows both small buttons, and an
     * empty set gives 0 and hides all four.
     */
    private void setButtonsVisibility() {
        ObterexAccountType currentAccountType =
            ObterexAccount.getInstance().getSession().getAccountType();

        int counter = 0;
        if (availableAccountTypes.contains(ObterexAccountType.Facebook)) {
            counter++;
        }
        if (availableAccountTypes.contains(ObterexAccountType.GooglePlus)) {
            counter++;
        }

        // If current account session is email account, hide email binding clickable
        if (currentAccountType.equals(ObterexAccountType.Email)) {
            bindEmailClickable.setVisibility(View.GONE);
        } else {
            bindEmailClickable.setVisibility(View.VISIBLE);
        }

        // No available account types, hide all
        if (counter == 0) {
            bindFbLargeBtn.setVisibility(View.GONE);
            bindGpLargeBtn.setVisibility(View.GONE);
            bindFbSmallBtn.setVisibility(View.GONE);
            bindGpSmallBtn.setVisibility(View.GONE);
        } else {
            // Only 1 available account type, show large button
            if (counter == 1) {
                bindFbSmallBtn.setVisibility(View.GONE);
                bindGpSmallBtn.setVisibility(View.GONE);

                // With a count of 1, exactly one of the two types is present, so only its large
                // button is visible.
                if (availableAccountTypes.contains(ObterexAccountType.Facebook)) {
                    bindFbLargeBtn.setVisibility(View.VISIBLE);
                    bindGpLargeBtn.setVisibility(View.GONE);
                } else if (availableAccountTypes.contains(ObterexAccountType.GooglePlus)) {
                    bindGpLargeBtn.setVisibility(View.VISIBLE);
                    bindFbLargeBtn.setVisibility(View.GONE);
                }
            } else {
                bindFbLargeBtn.setVisibility(View.GONE);
                bindGpLargeBtn.setVisibility(View.GONE);

                // A count of 2 means both types are in the set, so both small buttons become
                // visible.
                if (availableAccountTypes.contains(ObterexAccountType.Facebook)) {
                    bindFbSmallBtn.setVisibility(View.VISIBLE);
                }
                if (availableAccountTypes.contains(ObterexAccountType.GooglePlus)) {
                    bindGpSmallBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void reload() {
        // Put the current FPID into the "{...}" placeholder of the label, as the user center does,
        // so each reload shows the current player's FPID.
        String fpidTextStr = fpidText.getText().toString();
        // The pattern matches braces holding only digits or nothing: a label such as "ID: {}" with
        // FPID 12345 becomes "ID: {12345}", and a later reload matches "{12345}" again and puts in
        // the current FPID.
        fpidTextStr = fpidTextStr.replaceAll("\\{\\d*\\}", "{" + ObterexAccount.getInstance().getSession().getFpid() + "}");
        fpidText.setText(fpidTextStr);

        if (WindowManager.getInstance().isUserCenterInStack()) {
            switchAccountButton.setVisibility(View.GONE);
        } else {
            switchAccountButton.setVisibility(View.VISIBLE);
        }

        // Available account types already obtained before
        if (availableAccountTypes != null) {
            setButtonsVisibility();
        }
        // Get available account types
        else {
            // The progress dialog and any error alert are built on the activity current at this
            // call, which the listener keeps through the final locals.
            final Activity activity = ContextUtils.getCurrentActivity();
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            ObterexAccount.getInstance().getAvailableAccountTypes(new ObterexAccount.OnGetAccountTypesListener() {
                @Override
                public void onError(ObterexError error) {
                    // On failure the cache stays null and no buttons are updated, so the next
                    // reload() fetches again.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new AlertDialog.Builder(activity)
                        .setTitle(R.string.fp__account_error_occurred)
                        .setMessage(R.string.fp__account_no_available_account_types)
                        .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                }

                @Override
                public void onSuccess(Set<ObterexAccountType> accountTypes) {
                    // Caching first lets later reloads skip the fetch; the progress dialog closes
                    // only after the buttons are laid out.
                    availableAccountTypes = accountTypes;
                    setButtonsVisibility();

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }
}
