/*
 * Lets tests see the SDK's account windows as a player would, by reading the private "windowStack"
 * of the WindowManager singleton through reflection. top() names the top window by its class's
 * simple name, or returns "" when the stack is empty, and view resolves a resource id by name
 * inside the top window's content view. type and click act on the views that view finds, so a
 * window must be open first: Stack.peek on an empty stack throws EmptyStackException.
 */
package com.obterex.sdk.account;

import static com.obterex.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.account.views.BaseWindow;
import com.obterex.sdk.account.views.WindowManager;

import java.util.Stack;

/**
 * The account windows as a player sees them: the stack, the top window and its views.
 */
public class Windows {

    @SuppressWarnings("unchecked")
    public static Stack<BaseWindow> windows() {
        try {
            // Any reflection failure is rethrown unchecked, so callers need not declare it.
            return (Stack<BaseWindow>) SdkTestSupport.getField(WindowManager.getInstance(), "windowStack");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String top() {
        return windows().isEmpty() ? "" : windows().peek().getClass().getSimpleName();
    }

    public static View view(String name) {
        View content = windows().peek().getContentView();
        // Ids are looked up by name in the "com.obterex.sdk" package, so tests can name views
        // without the R class.
        return content.findViewById(content.getResources().getIdentifier(name, "id", "com.obterex.sdk"));
    }

    public static void type(String field, String text) throws Exception {
        ((EditText) view(field)).setText(text);
    }

    public static void click(String name) throws Exception {
        // performClick returns true only when a click listener ran; the view name is the failure
        // message.
        assertTrue(name, view(name).performClick());
        // Each click ends with await on a condition that already holds, as the tests also do after
        // sleeping, before anything the click caused is read.
        await(() -> true);
    }
}
