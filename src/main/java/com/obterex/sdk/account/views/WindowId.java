package com.obterex.sdk.account.views;

/**
 * The account windows, as BaseWindow.createWindowById builds them.
 */
public enum WindowId {
    MainLogin,
    EmailLogin,
    Register,
    BindAccount,
    BindAccountWithEmail,
    ResetPassword,
    ChangePassword,
    SwitchAccount,
    UserCenter,
    SwitchToBoundAccount,
    AccountMismatch
}
