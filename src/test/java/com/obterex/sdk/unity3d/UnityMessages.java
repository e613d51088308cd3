package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertTrue;

import com.obterex.sdk.SdkTestSupport;

import java.util.List;

/**
 * The messages that a Unity GameObject gets, read in order.
 */
class UnityMessages {

    private final String gameObject;
    private int seen;

    UnityMessages(String gameObject) {
        this.gameObject = gameObject;
        this.seen = SdkTestSupport.unityMessages().size();
    }

    // Waits for the next message, which must be for this method, and answers its content.
    String next(String method) throws Exception {
        SdkTestSupport.await(() -> SdkTestSupport.unityMessages().size() > seen);
        List<String> messages = SdkTestSupport.unityMessages();
        String message = messages.get(seen++);
        String prefix = gameObject + "." + method + ": ";
        assertTrue(message, message.startsWith(prefix));
        return message.substring(prefix.length());
    }
}
