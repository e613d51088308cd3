package com.obterex.sdk;

import org.junit.Before;

/**
 * Tests that start from the example game installed in the sandbox against the stub server.
 */
public abstract class InstalledGame extends GameHost {

    @Before
    public void installTheGame() throws Exception {
        SdkTestSupport.installGame(activity, server);
    }
}
