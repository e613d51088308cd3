/*
 * Shows a one-field form that requests a password reset for an email address, and holds the static
 * callbacks that report the result. The field is cleared and focused on construction. A click
 * checks the email and either shows an alert that refocuses the field or calls
 * ObterexAccount.resetPassword. WindowManager forwards the error and pending results to the two
 * static methods, which show toasts on the current activity.
 */
package com.obterex.sdk.account.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

public class ResetPasswordWindow extends BaseWindow {
    /**
     * Inflated for each window from the activity current at its construction.
     */
    private final View view = getContentView();

    /**
     * The field is cleared and focused on every construction.
     */
    public ResetPasswordWindow() {
        // The view field used below is assigned only after this super call returns.
        super(inflate(R.layout.fp__account_reset_password), WindowId.ResetPassword);

        // Keep the button text case as original
        Button resetBtn = view.findViewById(R.id.fp__account_reset_button);
        final EditText resetEmailField = view.findViewById(R.id.fp__account_reset_email_field);
        resetBtn.setTransformationMethod(null);

        // Reset input field
        resetEmailField.setText("");
        resetEmailField.requestFocus();

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = resetEmailField.getText().toString();
                // The email check matches the one in the register window: empty input or input
                // that does not fully match the pattern opens the same invalid-email alert.
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                            .setTitle(R.string.fp__account_error_occurred)
                            .setMessage(R.string.fp__account_error_invalid_email)
                            .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    resetEmailField.requestFocus();
                                }
                            }).show();
                } else {
                    // The form stays open after the request; the outcome arrives later through the
                    // static methods below.
                    ObterexAccount.getInstance().resetPassword(email);
                }
            }
        });
    }

    /**
     * The toast uses the error's localized message and the activity current at call time, not the
     * one the window was built in.
     */
    public static void onResetPasswordError(ObterexError err) {
        Toast.makeText(ContextUtils.getCurrentActivity(), err.getLocalizedErrorMsg(), Toast.LENGTH_LONG).show();
    }

    /**
     * The toast shows a fixed resource string, so the email passed in does not appear in it.
     */
    public static void onResetPasswordPending(String email) {
        Toast.makeText(ContextUtils.getCurrentActivity(), R.string.fp__account_reset_complete, Toast.LENGTH_LONG).show();
    }
}
