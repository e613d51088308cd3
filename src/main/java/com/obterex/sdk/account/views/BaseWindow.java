package com.obterex.sdk.account.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

/**
 * Base for the account popups. Each subclass passes in its inflated layout and its WindowId. Every
 * close goes through dismiss(), which uses the pending Operation to decide whether to really close
 * or to treat the close as going back.
 */
public abstract class BaseWindow extends PopupWindow {

    /**
     * Records why the window is being dismissed. None means the dismiss was not started by back()
     * or hide().
     */
    private enum Operation { None, Back, Hide };

    protected WindowId id;
    private View view;
    private Operation operation;

    public BaseWindow(View view, WindowId windowId) {
        super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.view           	= view;
        this.id             	= windowId;
        this.operation      	= Operation.None;

        setBackgroundDrawable(null);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);

        // Consumes any touch whose point lies outside the content view's hit rectangle. Touches
        // inside return false and reach the view normally.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rect = new Rect();
                BaseWindow.this.view.getHitRect(rect);

                return !rect.contains((int)event.getX(), (int)event.getY());
            }
        });

        // The back button is optional in a layout. The stack size is read only once, here, so a
        // window built while the stack is empty keeps an invisible button.
        ImageButton backButton = view.findViewById(R.id.com_obterex_sdk_account_back_button);
        if (backButton != null) {
            // Hide the button if no window is in the stack yet
            if (WindowManager.getInstance().getStackSize() < 1) {
                backButton.setVisibility(View.INVISIBLE);
            }
            // Handle click back button inside a window
            else {
                // Back to previous window
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        back();
                    }
                });
            }
        }
    }

    /**
     * Inflates a window's layout from the activity that is current now, so each window holds views
     * of the activity that shows it and none outlives its window.
     */
    protected static View inflate(int layoutId) {
        return ((LayoutInflater) ContextUtils.getCurrentActivity()
                .getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutId, null);
    }

    /**
     * Builds a new window for the id. Returns null for any id without a case, so callers must
     * handle null.
     */
    public static BaseWindow createWindowById(WindowId windowId) {
        BaseWindow window = null;

        switch (windowId) {
            case MainLogin:
                window = new MainLoginWindow();
                break;
            case EmailLogin:
                window = new EmailLoginWindow();
                break;
            case Register:
                window = new RegisterWindow();
                break;
            case BindAccount:
                window = new BindAccountWindow();
                break;
            case BindAccountWithEmail:
                window = new BindAccountWithEmailWindow();
                break;
            case ResetPassword:
                window = new ResetPasswordWindow();
                break;
            case ChangePassword:
                window = new ChangePasswordWindow();
                break;
            case SwitchAccount:
                window = new SwitchAccountWindow();
                break;
            case UserCenter:
                window = new UserCenterWindow();
                break;
            case SwitchToBoundAccount:
                window = new SwitchToBoundAccountWindow();
                break;
            case AccountMismatch:
                window = new AccountMismatchWindow();
                break;
            default:
                break;
        }

        return window;
    }

    private synchronized void setOperation(Operation operation) {
        this.operation = operation;
    }

    /**
     * Return to the last window, pop current window out of the stack
     * If no previous window and the user cannot close this one, do nothing
     */
    protected void back() {
        // Goes back only if a window lies beneath this one, or if this window may be closed even
        // when it is the last one. Operation is set before popping, so that if the pop dismisses
        // this window, dismiss() closes it instead of calling back() again.
        if (WindowManager.getInstance().getStackSize() > 1 || canBeClosedByUser()) {
            setOperation(Operation.Back);
            WindowManager.getInstance().popWindow();
        }
    }

    /**
     * Specify whether the user can close the login window
     * @return true if the user can close the login window, false otherwise
     */
    protected boolean canBeClosedByUser() {
        return false;
    }

    @Override
    public void dismiss() {
        // With an operation pending, the popup really closes and the state resets to None. The
        // next dismiss that has no operation is then again treated as back. If back() declines,
        // the window stays open.
        if (!operation.equals(Operation.None)) {
            super.dismiss();
            setOperation(Operation.None);
        }
        // Dismissed without a pending operation, treat it as going back
        else {
            back();
        }
    }

    /**
     * Hide the current window, without removing it from the stack
     */
    protected void hide() {
        // Hide makes dismiss() close the popup without popWindow(), so the window stays in the
        // stack.
        setOperation(Operation.Hide);
        dismiss();
    }

    public void reload() {
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Reload runs after every show, so the content reflects the current session each time.
        reload();
    }
}
