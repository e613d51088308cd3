package com.obterex.sdk.account;

import com.obterex.sdk.InstalledGame;

import org.junit.Before;

/**
 * Tests that start with the game's account session opened without a login, the delegate writing
 * down each callback.
 */
public abstract class OpenedAccountSession extends InstalledGame {

    protected AccountEvents events;
    protected ObterexAccount account;

    @Before
    public void openTheSession() throws Exception {
        account = ObterexAccount.getInstance();
        events = new AccountEvents();
        account.setDelegate(events);
        account.openSession();
        events.next("onOpenSession:false");
    }
}
