/*
 * Shows the email sign-in form: the login button checks the email format and a 6-character minimum
 * password length, alerts on the first failure and refocuses that field, then passes both values
 * in a map to ObterexAccount.login with the Email type. A link opens the reset-password window
 * through WindowManager.
 */
package com.obterex.sdk.account.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;

public class EmailLoginWindow extends BaseWindow {

    private final static int MIN_PASSWORD_LEN = 6;
    /**
     * Set from the inflated layout passed to super(), since field initializers run after the
     * superclass constructor returns.
     */
    private final View view = getContentView();

    public EmailLoginWindow() {
        super(inflate(R.layout.fp__account_email_login), WindowId.EmailLogin);

        final EditText emailField = view.findViewById(R.id.fp__account_email_field);
        final EditText passwordField = view.findViewById(R.id.fp__account_password_field);
        final Button loginButton = view.findViewById(R.id.fp__account_email_login_button);
        final TextView resetPasswordClickable = view.findViewById(R.id.fp__account_reset_password_clickable);

        // Clearing the transformation method shows the login label as written, not in a theme's
        // all-caps style.
        loginButton.setTransformationMethod(null);
        // Both fields start empty for each new window, and the email field takes focus first.
        emailField.setText("");
        passwordField.setText("");

        emailField.requestFocus();

        // Email login button
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();

                // Check email format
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
                }
                // Check password length
                else if (password.length() < MIN_PASSWORD_LEN) {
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
                } else {
                    // The keys "email" and "password" carry the credentials to login(); the
                    // sign-in result is not handled in this window.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("email", email);
                    params.put("password", password);

                    ObterexAccount.getInstance().login(ObterexAccountType.Email, params);
                }
            }
        });

        // Reset password clickable
        resetPasswordClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.ResetPassword);
            }
        });
    }

    /**
     * Returning true makes BaseWindow.back(), which also runs for a dismissal with no pending
     * operation, pop this window even when it is the only one on the stack.
     */
    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }
}
