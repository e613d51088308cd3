/*
 * Forwards Unity calls to the ObterexAccount singleton and reports its events back to Unity as
 * UnitySendMessage calls whose payloads are JSON strings, plain text or empty. setGameObject must
 * run first, because it records both the receiving Unity object and the current Activity. Every
 * method except isUserLoggedIn posts its work to that Activity's UI thread. Within this class,
 * only openSession installs an AccountDelegate on the singleton, so the login, bind, unbind, reset
 * and user-center callbacks below are wired up by that call. Integer account types from Unity are
 * mapped through a fixed name table before conversion.
 */
package com.obterex.sdk.unity3d;

import android.app.Activity;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Static bridge from Unity script calls to ObterexAccount. Every result goes back to the Unity
 * object named in gameObject through UnitySendMessage, so these methods return before the work is
 * done.
 */
public class ObterexAccountWrapper {
    /**
     * Unity object name passed as the first argument of every UnitySendMessage; AccountDelegate
     * reads it when each event fires, so changing it redirects later callbacks too.
     */
    private static String gameObject;
    /**
     * Captured only in setGameObject; until that runs it is null, and every runOnUiThread call
     * below throws NullPointerException.
     */
    private static Activity activity;

    /**
     * Refreshes the Activity as well as the target name, so calling it again after the Activity
     * changes makes later calls post to the new one.
     */
    public static void setGameObject(String value) {
        ObterexAccountWrapper.activity = ContextUtils.getCurrentActivity();
        ObterexAccountWrapper.gameObject = value;
    }

    //Helper method
    private static String getAccountTypeFromInt(int type) {
        // Index order is the contract with Unity: 0 is express, 1 email, 2 facebook, 3 vk, 4
        // wechat and 5 googleplus, so type 2 yields the name facebook.
        String[] types =
                {"express", "email", "facebook", "vk", "wechat", "googleplus"};
        // A type below 0 or above 5 throws ArrayIndexOutOfBoundsException; for the callers below
        // that happens inside the Runnable on the UI thread, not in the Unity call.
        return types[type];
    }

    //Internal Class
    static class AccountDelegate implements ObterexAccount.Delegate {
        @Override
        public void onOpenSession(boolean isLoggedIn) {
            // The session-open payload is one of two fixed JSON literals, each with the single key
            // is_logged_in.
            String jsonString;
            if (isLoggedIn) {
                jsonString = "{\"is_logged_in\":true}";
            } else {
                jsonString = "{\"is_logged_in\":false}";
            }
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountOpenSession",
                    jsonString);
        }

        @Override
        public void onLoginSuccess(ObterexSession session) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginSuccess",
                    session.toJsonString());
        }

        @Override
        public void onLoginError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLoginError",
                    error.toJsonString());
        }

        @Override
        public void onLogout() {
            // Logout sends an empty string as the message argument, so the Unity handler gets no
            // JSON to parse.
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountLogout", "");
        }

        @Override
        public void onCloseUserCenter() {
            // Get current session here
            ObterexSession session = ObterexAccount.getInstance().getSession();
            // Pass it back
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountCloseUserCenter", session.toJsonString());
        }

        @Override
        public void onBindAccountSuccess(ObterexSession session) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountBindAccountSuccess", session.toJsonString());
        }

        @Override
        public void onBindAccountError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountBindAccountError", error.toJsonString());
        }

        @Override
        public void onUnbindAccountSuccess(ObterexSession session) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountUnbindAccountSuccess", session.toJsonString());
        }

        @Override
        public void onUnbindAccountError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountUnbindAccountError", error.toJsonString());
        }

        @Override
        public void onResetPasswordError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountResetPasswordError", error.toJsonString());
        }

        /**
         * The pending state is reported under the name OnAccountResetPasswordSuccess, with the raw
         * email string rather than JSON as payload.
         */
        @Override
        public void onResetPasswordPending(String email) {
            UnityPlayer.UnitySendMessage(gameObject, "OnAccountResetPasswordSuccess", email);
        }
    }

    //Account method
    public static boolean isUserLoggedIn() {
        // Runs synchronously on the calling thread and returns the singleton's answer directly, so
        // it touches neither activity nor gameObject.
        return ObterexAccount.getInstance().isUserLoggedIn();
    }

    /**
     * A new AccountDelegate is passed to setDelegate before openSession within the same Runnable,
     * so the delegate is set before the session-open event can be reported.
     */
    public static void openSession() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().setDelegate(new AccountDelegate());
                ObterexAccount.getInstance().openSession();
            }
        });
    }

    public static void login() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().login();
            }
        });
    }

    public static void login(final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The int goes to a name and then to a ObterexAccountType, so it follows the table
                // in getAccountTypeFromInt. The same applies to bind and unbind.
                ObterexAccountType accountType = ObterexAccountType
                        .fromString(ObterexAccountWrapper.getAccountTypeFromInt(type));
                ObterexAccount.getInstance().login(accountType);
            }
        });
    }

    /**
     * Email and password travel as a two-key map under the keys email and password, with the type
     * fixed to Email rather than taken from the int table.
     */
    public static void loginWithEmail(final String email, final String password) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> info = new HashMap<String, String>();
                info.put("email", email);
                info.put("password", password);
                ObterexAccount.getInstance().login(ObterexAccountType.Email, info);
            }
        });
    }

    public static void logout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().logout();
            }
        });
    }

    public static void showUserCenter() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().showUserCenter();
            }
        });
    }

    public static void bind() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().bind();
            }
        });
    }

    public static void bind(final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccountType accountType = ObterexAccountType
                        .fromString(ObterexAccountWrapper.getAccountTypeFromInt(type));
                ObterexAccount.getInstance().bind(accountType);
            }
        });
    }

    public static void unbind(final int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccountType accountType = ObterexAccountType
                        .fromString(ObterexAccountWrapper.getAccountTypeFromInt(type));
                ObterexAccount.getInstance().unbind(accountType);
            }
        });
    }

    /**
     * Same int-to-type mapping as unbind(int), with platformIdOrEmail forwarded unchanged as the
     * second argument.
     */
    public static void unbind(final int type, final String platformIdOrEmail) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccountType accountType = ObterexAccountType
                        .fromString(ObterexAccountWrapper.getAccountTypeFromInt(type));
                ObterexAccount.getInstance().unbind(accountType, platformIdOrEmail);
            }
        });
    }

    // This is quite similar to perform register
    public static void registerWithEmail(final String email, final String password) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().register(email, password);
            }
        });
    }

    public static void resetPassword(final String email) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().resetPassword(email);
            }
        });
    }

    public static void createNewExpressAccount() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().createNewExpressAccount();
            }
        });
    }
}
