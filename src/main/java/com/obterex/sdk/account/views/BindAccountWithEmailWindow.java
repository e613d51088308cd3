/*
 * Collects an email, a password and its confirmation, and on the bind button checks them in turn:
 * email format, then password length, then that the confirmation matches. The first failing check
 * shows an alert whose OK button refocuses the field at fault, and no request is made. When all
 * pass, the email and password go in a map to ObterexAccount.bind with the Email type.
 */
package com.obterex.sdk.account.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;

public class BindAccountWithEmailWindow extends BaseWindow {

    /**
     * Passwords need at least 6 characters: "abcde" is refused, "abcdef" passes.
     */
    private static final int MIN_PASSWORD_LEN = 6;
    /**
     * Inflated for each window from the activity current at its construction, like the other
     * windows.
     */
    private final View view = getContentView();

    public BindAccountWithEmailWindow() {
        // Field initializers run after super() returns, so view already holds the inflated layout
        // when the lookups below run.
        super(inflate(R.layout.fp__account_bind_account_with_email), WindowId.BindAccountWithEmail);

        final EditText emailField = view.findViewById(R.id.fp__account_email_field);
        final EditText passwordField = view.findViewById(R.id.fp__account_password_field);
        final EditText confirmPasswordField = view.findViewById(R.id.fp__account_confirm_password_field);
        final Button bindWithEmailButton = view.findViewById(R.id.fp__account_bind_with_email_button);

        // Removes the button's text transformation so its label shows as written rather than in a
        // theme's all-caps style.
        bindWithEmailButton.setTransformationMethod(null);
        // Text typed later persists until the next construction.
        emailField.setText("");
        passwordField.setText("");
        confirmPasswordField.setText("");

        // Starts the cursor in the email field, the first one checked.
        emailField.requestFocus();

        bindWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read as typed, without trimming, so a leading or trailing space in
                // the email makes the format check fail.
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();

                // Check email format
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    // Only the first failing check is reported: a bad email with a two-letter
                    // password shows just the email alert.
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
                        })
                        .show();
                }
                // Check if password mismatched
                else if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
                    // The comparison is exact and case-sensitive, so "Secret1" and "secret1" count
                    // as a mismatch.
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
                }
                // Valid email and password, bind with email
                else {
                    // The keys "email" and "password" are what bind() receives for the Email type;
                    // the result of binding is not handled in this window.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("email", email);
                    params.put("password", password);

                    ObterexAccount.getInstance().bind(ObterexAccountType.Email, params);
                }
            }
        });
    }
}
