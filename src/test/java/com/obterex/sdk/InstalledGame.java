package com.obterex.sdk;

import android.app.Activity;

import com.obterex.stubs.StubServer;

import org.junit.After;
import org.junit.Before;

/**
 * Tests that start from the example game installed in the sandbox against the stub server.
 */
public abstract class InstalledGame {

    protected StubServer server;
    protected Activity activity;

    @Before
    public void installTheGame() throws Exception {
        server = SdkTestSupport.startServer();
        activity = SdkTestSupport.newActivity();
        SdkTestSupport.installGame(activity, server);
    }

    @After
    public void stopTheServer() {
        server.stop();
    }
}
