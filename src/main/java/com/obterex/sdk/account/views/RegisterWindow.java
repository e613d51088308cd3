/*
 * Shows the registration form and checks its input before it asks the account to register. The
 * email, password and confirmation fields are cleared each time a window is built. On each click
 * the checks run in a fixed order. The first check that fails shows an alert, and its OK button
 * returns focus to the field at fault. Only input that passes all checks reaches
 * ObterexAccount.register.
 */
package com.obterex.sdk.account.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

public class RegisterWindow extends BaseWindow {
    /**
     * Length is counted in chars: "abc12" (5) is rejected and "abc123" (6) is accepted.
     */
    private static final int MIN_PASSWORD_LEN = 6;
    /**
     * Inflated for each window from the activity current at its construction.
     */
    private final View view = getContentView();

    /**
     * Fields are cleared on every construction.
     */
    public RegisterWindow() {
        // The field lookups below use view, which is assigned only after this super call returns.
        super(inflate(R.layout.fp__account_register), WindowId.Register);
        final EditText emailField = view.findViewById(R.id.fp__account_email_field);
        final EditText confirmPasswordField = view.findViewById(R.id.fp__account_confirm_password_field);
        final EditText passwordField = view.findViewById(R.id.fp__account_password_field);
        final Button registerBtn = view.findViewById(R.id.fp__account_register_button);

        // Keep the button text case as original
        registerBtn.setTransformationMethod(null);

        // Reset all fields
        emailField.setText("");
        // Text typed into an earlier register window does not carry over, because each window
        // starts from empty fields.
        passwordField.setText("");
        confirmPasswordField.setText("");

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order is email, then password length, then confirmation. A form with a bad
                // email and a short password reports only the email.
                String email = emailField.getText().toString();
                final String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                // An empty string is rejected before the pattern is tried; anything else must
                // fully match Android's email pattern.
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                            .setTitle(R.string.fp__account_error_occurred)
                            .setMessage(R.string.fp__account_error_invalid_email)
                            .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    emailField.requestFocus();
                                }
                            }).show();
                } else if (password.length() < MIN_PASSWORD_LEN) {
                    // This branch is reached only with a valid email, so its alert is about the
                    // password alone.
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                            .setTitle(R.string.fp__account_error_occurred)
                            .setMessage(R.string.fp__account_error_min_password_len)
                            .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    passwordField.requestFocus();
                                }
                            }).show();
                } else if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
                    // By this point the password has at least 6 chars, so an empty confirmation
                    // can never match it. Any difference, including case, counts as a mismatch.
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                            .setTitle(R.string.fp__account_error_occurred)
                            .setMessage(R.string.fp__account_error_password_not_match)
                            .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    confirmPasswordField.requestFocus();
                                }
                            }).show();
                } else {
                    // Nothing else happens in this listener after the call, so the form stays open
                    // with its values.
                    ObterexAccount.getInstance().register(email, password);
                }
            }
        });
    }

    /**
     * Returning true lets the user close this window; MainLoginWindow does not override this and
     * keeps BaseWindow's behavior.
     */
    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }
}
