/*
 * Keeps a single stack of account windows in which only the top one is displayed. Pushing hides
 * the current top and shows the new window. Popping dismisses the top and redisplays the one
 * beneath. showWindow skips a push only when the requested id is already on top. Login success and
 * logout hide and clear the whole stack. Pause hides the top, and resume shows it again, retrying
 * until the activity's content view is visible. Result callbacks either step back through the
 * stack or forward to static methods of the window classes.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.utils.ContextUtils;

import java.util.Stack;

public class WindowManager {
    private static final String LOG_TAG = WindowManager.class.getSimpleName();
    /**
     * The instance is created when the class loads, and the private constructor keeps it the only
     * one.
     */
    private static final WindowManager instance = new WindowManager();

    // Use stack to manage windows
    private Stack<BaseWindow> windowStack = new Stack<BaseWindow>();

    private WindowManager() {
    }

    /**
     * Every window is centered in the content view of whichever activity is current at display
     * time.
     */
    private void displayWindow(BaseWindow windowToShow) {
        Activity currentActivity = ContextUtils.getCurrentActivity();
        View container = currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        windowToShow.showAtLocation(container, Gravity.CENTER, 0, 0);
    }

    public static WindowManager getInstance() {
        return instance;
    }

    /**
     * This is a linear search by id across the whole stack, not just the top.
     */
    private boolean isWindowInStack(WindowId id) {
        for (BaseWindow iter : windowStack) {
            if (iter.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Windows are hidden rather than dismissed before the stack is emptied.
     */
    protected void clearWindows() {
        for (BaseWindow iter : windowStack) {
            iter.hide();
        }
        windowStack.clear();
    }

    public int getStackSize() {
        return windowStack.size();
    }

    public boolean isBindAccountWithEmailInStack() {
        return isWindowInStack(WindowId.BindAccountWithEmail);
    }

    public boolean isChangePasswordInStack() {
        return isWindowInStack(WindowId.ChangePassword);
    }

    public boolean isMainLoginInStack() {
        return isWindowInStack(WindowId.MainLogin);
    }

    public boolean isResetPasswordInStack() {
        return isWindowInStack(WindowId.ResetPassword);
    }

    public boolean isUserCenterInStack() {
        return isWindowInStack(WindowId.UserCenter);
    }

    public void onBindAccountError(ObterexError err) {
        // back() is called on whichever window is on top at that moment. With both ids in the
        // stack it is called twice, once per check, each time on the then-current top.
        if (isBindAccountWithEmailInStack() && !windowStack.empty()) {
            windowStack.peek().back();
        }
        if (isUserCenterInStack() && !windowStack.empty()) {
            windowStack.peek().back();
        }
        Toast.makeText(ContextUtils.getCurrentActivity(), err.getLocalizedErrorMsg(), Toast.LENGTH_LONG).show();
    }

    public void onBindAccountSuccess() {
        // No empty check is needed because finding the id means the stack is not empty.
        if (isBindAccountWithEmailInStack()) {
            windowStack.peek().back();
        }
        if (isUserCenterInStack()) {
            windowStack.peek().back();
        }
    }

    public void onChangePasswordError(ObterexError err) {
        ChangePasswordWindow.onChangePasswordError(err);
    }

    public void onChangePasswordPending(String msg) {
        ChangePasswordWindow.onChangePasswordPending(msg);
    }

    public void onLoginError(ObterexError err) {
        Toast.makeText(ContextUtils.getCurrentActivity(), err.getLocalizedErrorMsg(), Toast.LENGTH_LONG).show();
    }

    public void onLoginSuccess() {
        clearWindows();
    }

    public void onLogout() {
        clearWindows();
    }

    public void onPause() {
        Log.i(LOG_TAG, "onPause()");
        if (0 != windowStack.size()) {
            // Only the top needs hiding, since pushWindow already hid every window below it.
            windowStack.peek().hide();
        }
    }

    public void onResetPasswordError(ObterexError err) {
        ResetPasswordWindow.onResetPasswordError(err);
    }

    public void onResetPasswordPending(String email) {
        ResetPasswordWindow.onResetPasswordPending(email);
    }

    public void onResume() {
        Log.i(LOG_TAG, "onResume()");
        Activity currentActivity = ContextUtils.getCurrentActivity();
        View container = currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        // With an empty stack resume does nothing and no retry is scheduled.
        if (0 != windowStack.size()) {
            if (!container.isShown()) {
                // Container not ready yet; retry shortly
                final Handler handler = new Handler();
                // The Handler posts to the calling thread's looper. The check repeats every 50 ms
                // until the content view is shown, with no retry limit.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WindowManager.this.onResume();
                    }
                }, 50);
            } else {
                windowStack.peek().showAtLocation(container, Gravity.CENTER, 0, 0);
            }
        }
    }

    protected void popWindow() {
        if (!windowStack.isEmpty()) {
            BaseWindow window = windowStack.peek();
            // The top is dismissed before it is popped, and the new top is displayed only if one
            // remains.
            window.dismiss();
            windowStack.pop();
            if (!windowStack.isEmpty()) {
                displayWindow(windowStack.peek());
            }
        }
    }

    protected void pushWindow(BaseWindow windowToShow) {
        if (!windowStack.isEmpty()) {
            windowStack.peek().hide();
        }
        // The new window is added before it is displayed, so stack checks made during display
        // already see it.
        windowStack.add(windowToShow);
        displayWindow(windowToShow);
    }

    public void showAccountMismatch() {
        showWindow(WindowId.AccountMismatch);
    }

    public void showBind() {
        showWindow(WindowId.BindAccount);
    }

    public void showChangePassword() {
        showWindow(WindowId.ChangePassword);
    }

    public void showLogin() {
        showWindow(WindowId.MainLogin);
    }

    public void showSwitchAccount() {
        showWindow(WindowId.SwitchAccount);
    }

    public void showSwitchToBoundAccount() {
        showWindow(WindowId.SwitchToBoundAccount);
    }

    public void showUserCenter() {
        showWindow(WindowId.UserCenter);
    }

    protected void showWindow(WindowId windowId) {
        // Example: with MainLogin on top, showWindow(MainLogin) does nothing, but
        // showWindow(Register) pushes a new Register window even if one sits deeper in the stack.
        if (windowStack.isEmpty() || !windowStack.peek().id.equals(windowId)) {
            pushWindow(BaseWindow.createWindowById(windowId));
        }
    }
}
