/*
 * The game's account delegate in tests: each callback appends a string to events, and sessions are
 * recorded by fpid and errors by enum name. A test either consumes callbacks in order with next,
 * which waits through SdkTestSupport.await and advances a read cursor, or looks only at the newest
 * with last.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertTrue;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.SdkTestSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's delegate in the account tests: it writes down each callback as "name:value".
 */
public class AccountEvents implements ObterexAccount.Delegate {

    /**
     * Callbacks in the order they arrived; writes and last() hold the object's lock.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Index of the first event that next has not yet handed out; only next moves it.
     */
    private int seen;

    // Waits for the next callback, which must start with the prefix, and answers the rest of it.
    public String next(String prefix) throws InterruptedException {
        // Waits until an unread event exists; if it fails the prefix check, the assertion message
        // is the event itself.
        SdkTestSupport.await(() -> events.size() > seen);
        String event = events.get(seen++);
        assertTrue(event, event.startsWith(prefix));
        // E.g. "onLoginSuccess:42" with the prefix "onLoginSuccess:" gives "42".
        return event.substring(prefix.length());
    }

    public synchronized String last() {
        // An empty string when no callback has come yet.
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    private synchronized void add(String event) {
        events.add(event);
    }

    @Override
    public void onBindAccountError(ObterexError error) {
        add("onBindAccountError:" + error.name());
    }

    @Override
    public void onBindAccountSuccess(ObterexSession session) {
        add("onBindAccountSuccess:" + session.getFpid());
    }

    @Override
    public void onCloseUserCenter() {
        add("onCloseUserCenter");
    }

    @Override
    public void onLoginError(ObterexError error) {
        add("onLoginError:" + error.name());
    }

    @Override
    public void onLoginSuccess(ObterexSession session) {
        add("onLoginSuccess:" + session.getFpid());
    }

    @Override
    public void onLogout() {
        add("onLogout");
    }

    @Override
    public void onOpenSession(boolean isLoggedIn) {
        // Recorded as "onOpenSession:true" or "onOpenSession:false".
        add("onOpenSession:" + isLoggedIn);
    }

    @Override
    public void onResetPasswordError(ObterexError error) {
        add("onResetPasswordError:" + error.name());
    }

    @Override
    public void onResetPasswordPending(String email) {
        add("onResetPasswordPending:" + email);
    }

    @Override
    public void onUnbindAccountError(ObterexError error) {
        add("onUnbindAccountError:" + error.name());
    }

    @Override
    public void onUnbindAccountSuccess(ObterexSession session) {
        add("onUnbindAccountSuccess:" + session.getFpid());
    }
}
