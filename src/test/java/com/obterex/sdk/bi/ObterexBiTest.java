/*
 * Checks the BI module's event queues against the stub server's log streams game1001_core,
 * game1001_finance and game1001_custom. setUp logs user 100001 in, which queues session_start and
 * new_user in the core queue. A queue sends a batch once it holds three events, or on flush; pause
 * writes the queues to local storage under their tag name, and resume reads them back. eventNames
 * and SdkTestSupport.events read, in order, what the server received on a stream.
 */
package com.obterex.sdk.bi;

import static com.obterex.sdk.SdkTestSupport.await;
import static com.obterex.sdk.SdkTestSupport.eventNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.InstalledGame;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.bi.events.BiKpiSessionStartEvent;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObterexBiTest extends InstalledGame {

    private static final String CORE = "game1001_core";
    private static final String FINANCE = "game1001_finance";
    private static final String CUSTOM = "game1001_custom";

    private ObterexBi bi;

    @Before
    public void setUp() throws Exception {
        // These two login events stay queued, since two is below the threshold of three.
        ObterexSdk.logUserLogin("100001");
        bi = ObterexBi.getInstance();
    }

    @Test
    public void sessionEventsCarryTheUserDeviceAndGame() throws Exception {
        // The login traced session_start and new_user; a second login of the same user is not new.
        ObterexSdk.logUserLogin("100001");
        ObterexSdk.onStart(activity);
        ObterexSdk.onStop(activity);
        // The second login adds only session_start, making three and sending the batch; onStart
        // and onStop then add session_start and session_end, for five lines in all.
        await(() -> server.logLines(CORE).size() == 5);
        assertEquals(Arrays.asList("session_start", "new_user", "session_start", "session_start", "session_end"),
                eventNames(server, CORE));
        JSONObject event = SdkTestSupport.events(server, CORE).get(0);
        assertEquals("100001", event.getString("user_id"));
        assertEquals("game1001", event.getString("app_id"));
        assertEquals("9774d56d682e549c", event.getJSONObject("properties").getString("android_id"));
        // Only the start of the session id is checked.
        assertTrue(event.getString("session_id").startsWith("a001001000000100001"));

        // Without a session id, start and stop trace nothing.
        ContextUtils.clearSessionId();
        bi.onStart();
        bi.onStop();
        bi.flush();
        Thread.sleep(300);
        await(() -> true);
        assertEquals(5, server.logLines(CORE).size());

        // A login payload with commas is known again on its second login.
        bi.onUserLogin("{\"fpid\":\"100002\",\"server\":\"s7\"}");
        bi.onUserLogin("{\"fpid\":\"100002\",\"server\":\"s7\"}");
        bi.flush();
        Thread.sleep(300);
        await(() -> server.logLines(CORE).size() >= 8);
        assertEquals(Arrays.asList("session_start", "new_user", "session_start"),
                eventNames(server, CORE).subList(5, server.logLines(CORE).size()));
    }

    @Test
    public void eventsGoToTheirStreamsInBatchesOfTheThreshold() throws Exception {
        // The flush sends the two waiting login events.
        bi.flush();
        await(() -> server.logLines(CORE).size() == 2);
        // A payment is traced both to finance and to core, while level_up goes to custom.
        bi.traceEvent("payment", new JSONObject().put("amount", "1.99"));
        bi.traceEvent("level_up", new JSONObject().put("level", 5));
        bi.traceTransaction("t1", "spend", "gold", "-10", "sword", "r1", "shop", "weapon");
        bi.traceRawEvent(new JSONObject().put("event", "raw_one"));
        // Below the threshold of three nothing is sent, until a flush.
        Thread.sleep(300);
        assertEquals(2, server.logLines(CORE).size());
        assertTrue(server.logLines(CUSTOM).isEmpty());
        // A third custom event reaches the threshold and sends the custom batch without a flush;
        // null properties are accepted.
        bi.traceEvent("level_up", null);
        await(() -> server.logLines(CUSTOM).size() == 3);
        assertEquals(Arrays.asList("level_up", "raw_one", "level_up"), eventNames(server, CUSTOM));
        // The first custom event keeps its properties: level 5.
        assertEquals(5, SdkTestSupport.events(server, CUSTOM).get(0).getJSONObject("properties").getInt("level"));
        bi.flush();
        // The flush sends finance's two waiting events and core's one.
        await(() -> server.logLines(FINANCE).size() == 2 && server.logLines(CORE).size() == 3);
        assertEquals(Arrays.asList("payment", "transaction"), eventNames(server, FINANCE));
        assertEquals("payment", eventNames(server, CORE).get(2));
    }

    @Test
    public void refusedBatchGoesBackToTheHeadAndPauseSavesTheQueues() throws Exception {
        // The queue is built directly with a key the stub server refuses, and a threshold of
        // three.
        BiEventQueue queue = new BiEventQueue("game1001", "wrong key", "1.0", server.baseUrl() + "/log", 3);
        for (String name : new String[]{"a", "b", "c"}) {
            queue.add(com.obterex.sdk.bi.events.EventTag.Custom, "{\"event\":\"" + name + "\"}");
        }
        // The three adds trigger a send; the sleep and the await give the refused batch time to be
        // put back.
        await(() -> server.requests("/log") >= 1);
        Thread.sleep(300);
        await(() -> true);
        queue.saveAll();
        // The refused batch is back at the head in its original order, saved as newline-joined
        // JSON under the tag name.
        assertEquals("{\"event\":\"a\"}\n{\"event\":\"b\"}\n{\"event\":\"c\"}", LocalStorageUtils.retrieve("Custom", null));
        assertTrue(server.logLines(CUSTOM).isEmpty());
    }

    @Test
    public void pauseSavesAndResumeRestoresTheQueues() throws Exception {
        // The login's two events wait below the threshold; pause moves them to storage.
        ObterexSdk.onPause(activity);
        // The login's two core events are stored as two newline-separated lines.
        assertEquals(2, LocalStorageUtils.retrieve("Core", "").split("\n").length);
        ObterexSdk.onResume(activity);
        // Resume reads the stored core events back and leaves nothing under the key.
        assertEquals(null, LocalStorageUtils.retrieve("Core", null));
        // This third core event reaches the threshold, so the two restored events are sent with
        // it.
        new BiKpiSessionStartEvent().trace();
        await(() -> server.logLines(CORE).size() == 3);
        assertEquals(Arrays.asList("session_start", "new_user", "session_start"), eventNames(server, CORE));
        assertEquals(null, LocalStorageUtils.retrieve("Core", null));
    }
}
