package com.obterex.sdk;

import android.app.Activity;

import com.obterex.stubs.StubServer;

import org.junit.After;
import org.junit.Before;

/**
 * Tests run in a host activity with the stub server on loopback, the SDK not installed yet.
 */
public abstract class GameHost {

    protected StubServer server;
    protected Activity activity;

    @Before
    public void startTheHost() throws Exception {
        SdkTestSupport.resetSdk();
        server = SdkTestSupport.startServer();
        activity = SdkTestSupport.newActivity();
    }

    @After
    public void stopTheServer() {
        server.stop();
    }
}
