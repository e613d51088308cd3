/*
 * Shows a form with the old password, a new one and its confirmation, checks them locally and
 * passes the old and new password to ObterexAccount.changePassword. Two static methods show the
 * outcome as a long toast on the current activity, so they need no window instance.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

public class ChangePasswordWindow extends BaseWindow {

    /**
     * All three fields, the old password included, must be at least 6 characters long.
     */
    private static final int MIN_PASSWORD_LEN = 6;
    private final View view = getContentView();

    public ChangePasswordWindow() {
        super(inflate(R.layout.fp__account_change_password), WindowId.ChangePassword);

        final EditText oldPasswordField = view.findViewById(R.id.fp__account_old_password_field);
        final EditText newPasswordField = view.findViewById(R.id.fp__account_new_password_field);
        final EditText confirmPasswordField = view.findViewById(R.id.fp__account_re_enter_new_password_field);
        final Button changePasswordButton = view.findViewById(R.id.fp__account_change_password_button);

        // Clears the button's text transformation so its label keeps its written case.
        changePasswordButton.setTransformationMethod(null);

        // The fields are cleared only at construction.
        oldPasswordField.setText("");
        newPasswordField.setText("");
        confirmPasswordField.setText("");

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordField.getText().toString();
                String newPassword = newPasswordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();

                //do all passwords have at least the minimum length?
                if(oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty() || oldPassword.length() < MIN_PASSWORD_LEN || newPassword.length() < MIN_PASSWORD_LEN || confirmPassword.length() < MIN_PASSWORD_LEN) {
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                        .setTitle(R.string.fp__account_error_occurred)
                        .setMessage(R.string.fp__account_error_min_password_len)
                        .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Focus ends on the confirmation field, since it is requested
                                // after the new-password field.
                                dialog.dismiss();
                                newPasswordField.requestFocus();
                                confirmPasswordField.requestFocus();
                            }
                        }).show();
                }
                //confirm password not equal to new password
                else if (confirmPassword.isEmpty() || !confirmPassword.equals(newPassword)) {
                    // Reached only when all three are long enough; an exact, case-sensitive
                    // comparison decides.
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
                    // The old password is checked only for length here; whether it is correct is
                    // left to changePassword, and no field is cleared after the call.
                    ObterexAccount.getInstance().changePassword(oldPassword, newPassword);
                }
            }
        });
    }

    /**
     * Shows the error's localized message; the activity is looked up at call time, not taken from
     * a window.
     */
    public static void onChangePasswordError(ObterexError error) {
        Activity activity = ContextUtils.getCurrentActivity();
        Toast.makeText(activity, error.getLocalizedErrorMsg(), Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the changed-password string resource as a long toast on the activity current at call
     * time.
     */
    public static void onChangePasswordPending(String msg) {
        Activity activity = ContextUtils.getCurrentActivity();
        Toast.makeText(activity, R.string.fp__account_change_password_changed, Toast.LENGTH_LONG).show();
    }
}
