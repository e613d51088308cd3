/*
 * Builds the main login window, where each login button starts an account login of its type and
 * the register and email-login links push other windows through the window manager. The
 * constructor shows a progress dialog and asks the account for its allowed account types. On
 * success, setButtonsVisibility picks large or small social buttons according to how many social
 * types are allowed. Either callback dismisses the dialog. Java runs field initializers after the
 * super constructor returns and in declaration order, so view must stay declared above the button
 * fields that read from it.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class MainLoginWindow extends BaseWindow {
    /**
     * Inflated for each window from the activity current at its construction.
     */
    private final View view = getContentView();

    /**
     * These fields point into this window's view.
     */
    private Button expressLoginBtn = view.findViewById(R.id.fp__account_express_login_button);
    /**
     * The large buttons serve the case of exactly one social type, and the small ones the case of
     * two; setButtonsVisibility decides which set shows.
     */
    private Button fbLargeLoginBtn = view.findViewById(R.id.fp__account_fb_large_login_button);
    private Button gpLargeLoginBtn = view.findViewById(R.id.fp__account_gp_large_login_button);
    private ImageButton fbSmallLoginBtn = view.findViewById(R.id.fp__account_fb_small_login_button);
    private ImageButton gpSmallLoginBtn = view.findViewById(R.id.fp__account_gp_small_login_button);

    public MainLoginWindow() {
        super(inflate(R.layout.fp__account_main_login), WindowId.MainLogin);

        // Keep the button text case as original
        TextView registerClickable = view.findViewById(R.id.fp__account_register_clickable);
        TextView emailLoginClickable = view.findViewById(R.id.fp__account_email_login_clickable);
        expressLoginBtn.setTransformationMethod(null);
        fbLargeLoginBtn.setTransformationMethod(null);
        gpLargeLoginBtn.setTransformationMethod(null);

        // Setup click listeners
        expressLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The large and small buttons of one platform call the same login, so only their
                // layout differs.
                ObterexAccount.getInstance().login(ObterexAccountType.Express);
            }
        });
        fbLargeLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().login(ObterexAccountType.Facebook);
            }
        });
        gpLargeLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().login(ObterexAccountType.GooglePlus);
            }
        });
        fbSmallLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().login(ObterexAccountType.Facebook);
            }
        });
        gpSmallLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().login(ObterexAccountType.GooglePlus);
            }
        });
        registerClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Register and email login are separate windows pushed on top of this one, and
                // this window stays below them in the stack.
                WindowManager.getInstance().showWindow(WindowId.Register);
            }
        });
        emailLoginClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showWindow(WindowId.EmailLogin);
            }
        });

        // Get allowed account types and show/hide the login buttons accordingly,
        // showing a progress indicator while they are loading.
        Activity activity = ContextUtils.getCurrentActivity();
        // The dialog is bound to the activity current at construction, and it is final so the
        // anonymous listener below can reach it.
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");
        dialog.show();
        ObterexAccount.getInstance().getAvailableAccountTypes(new ObterexAccount.OnGetAccountTypesListener() {
            @Override
            public void onError(ObterexError err) {
                // On error the dialog is closed but the buttons keep the visibility they were
                // inflated with, and no message is shown here. The isShowing check skips dismiss
                // when the dialog is already gone.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(Set<ObterexAccountType> types) {
                // Visibility is set before the dialog closes, so the user never sees the
                // unfiltered buttons after loading ends.
                setButtonsVisibility(types);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Only the social buttons and their label are changed; the express button and the links keep
     * their state. Example: types {Express, Facebook} gives a count of 1, so the label and both
     * small icons are hidden, the large Facebook button is shown and the large Google button is
     * hidden. With both Facebook and GooglePlus the count is 2, so both large buttons are hidden
     * and both small icons and the label are shown. With neither, every social control is hidden.
     */
    private void setButtonsVisibility(Set<ObterexAccountType> types) {
        TextView socialPlayWithField = view.findViewById(R.id.fp__account_social_play_with);
        int numOfSocialLogin = (types.contains(ObterexAccountType.Facebook) ? 1 : 0) +
                (types.contains(ObterexAccountType.GooglePlus) ? 1 : 0);
        // Each count is 0 or 1, so the sum runs from 0 to 2 and the final else covers exactly 2.
        if (numOfSocialLogin == 0) {
            socialPlayWithField.setVisibility(View.GONE);
            fbLargeLoginBtn.setVisibility(View.GONE);
            gpLargeLoginBtn.setVisibility(View.GONE);
            fbSmallLoginBtn.setVisibility(View.GONE);
            gpSmallLoginBtn.setVisibility(View.GONE);
        } else if (numOfSocialLogin == 1) {
            socialPlayWithField.setVisibility(View.GONE);
            fbSmallLoginBtn.setVisibility(View.GONE);
            gpSmallLoginBtn.setVisibility(View.GONE);
            if (types.contains(ObterexAccountType.Facebook)) {
                fbLargeLoginBtn.setVisibility(View.VISIBLE);
                gpLargeLoginBtn.setVisibility(View.GONE);
            } else if (types.contains(ObterexAccountType.GooglePlus)) {
                gpLargeLoginBtn.setVisibility(View.VISIBLE);
                fbLargeLoginBtn.setVisibility(View.GONE);
            }
        } else {
            socialPlayWithField.setVisibility(View.VISIBLE);
            fbLargeLoginBtn.setVisibility(View.GONE);
            gpLargeLoginBtn.setVisibility(View.GONE);
            if (types.contains(ObterexAccountType.Facebook)) {
                fbSmallLoginBtn.setVisibility(View.VISIBLE);
            }
            if (types.contains(ObterexAccountType.GooglePlus)) {
                gpSmallLoginBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
