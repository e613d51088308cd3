/*
 * Tests RUM reporting against the game1001_rum log of the test server. The first two tests create
 * events through a connectivity broadcast, direct traceServiceMonitoring calls and the activity
 * lifecycle, then count the logged lines. Pausing keeps unsent events in local storage under
 * "Rum", one per line, and resuming sends them and removes the key. The third test sets
 * RumSampler's stored draw and lists directly and asks whether single events should be sent.
 */
package com.obterex.sdk.rum;

import static com.obterex.sdk.SdkTestSupport.await;
import static com.obterex.sdk.SdkTestSupport.eventNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.InstalledGame;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObterexRumTest extends InstalledGame {

    private static final String RUM = "game1001_rum";

    @Test
    public void networkSwitchAndServiceMonitoringAreTracedAndStopFlushes() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network and broadcasting the change produces an app_network_switch
        // event from the former network to NONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> true);
        // Both overloads log a service_monitoring event: the short one and the one that also takes
        // trace, span and parent ids.
        ObterexRum.getInstance().traceServiceMonitoring("login", "/api/login", "game.example", 200, 0, 35);
        ObterexRum.getInstance().traceServiceMonitoring("shop", "/api/buy", "game.example", 500, 7, 90,
                "trace", "span", "parent", 1L, 2L);
        // The three events arrive in the order they were created.
        await(() -> server.logLines(RUM).size() == 3);
        assertEquals(Arrays.asList("app_network_switch", "service_monitoring", "service_monitoring"), eventNames(server, RUM));
        JSONObject properties = SdkTestSupport.events(server, RUM).get(0).getJSONObject("properties");
        assertEquals("NONE", properties.getString("new_network"));
        assertNotEquals("NONE", properties.getString("old_network"));

        ObterexSdk.onResume(activity);
        ObterexSdk.onStop(activity);
        // Resuming and then stopping adds app_foreground as the fourth line.
        await(() -> server.logLines(RUM).size() == 4);
        assertEquals("app_foreground", eventNames(server, RUM).get(3));
        // A flush sends each event once.
        ObterexRum.getInstance().flush();
        Thread.sleep(300);
        await(() -> true);
        assertEquals(4, server.logLines(RUM).size());
    }

    @Test
    public void pauseSavesAndResumeRestores() throws Exception {
        ObterexSdk.onResume(activity);
        ObterexSdk.onPause(activity);
        // After a resume and a pause, two events are stored, one per line.
        assertEquals(2, LocalStorageUtils.retrieve("Rum", "").split("\n").length);
        ObterexSdk.onResume(activity);
        // Resuming sends, three lines arrive, and the stored key is removed.
        await(() -> server.logLines(RUM).size() == 3);
        assertEquals(null, LocalStorageUtils.retrieve("Rum", null));
    }

    @Test
    public void samplerKeepsItsDrawAndAppliesTheLists() throws Exception {
        RumSampler sampler = RumSampler.getInstance();
        RumBaseEvent event = new RumBaseEvent("app_foreground");

        // A stored draw stays while the rate is unchanged, and is drawn again when it changes.
        LocalStorageUtils.save("rum_sample_rate", 0.5f);
        LocalStorageUtils.save("rum_is_sampled_out", true);
        // The same rate as the stored 0.5 keeps the stored sampled-out draw.
        sampler.initialize(new JSONObject().put("sample_rate", 0.5));
        assertFalse(sampler.isEventShouldBeSent(event));
        // A changed rate draws again. At 1.0 the device is always in and at 0.0 always out, which
        // makes both redraws predictable.
        sampler.initialize(new JSONObject().put("sample_rate", 1.0));
        assertTrue(sampler.isEventShouldBeSent(event));
        sampler.initialize(new JSONObject().put("sample_rate", 0.0));
        assertFalse(sampler.isEventShouldBeSent(event));

        // White lists let a sampled-out device send; the black list stops a user always.
        sampler.initialize(new JSONObject().put("sample_rate", 0.0)
                .put("event_white_list", new JSONArray().put("app_foreground")));
        // Each white list is tried alone at rate 0.0: first the event name list, then service
        // names matched against the service_name property, then user ids matched against the
        // user_id attribute.
        assertTrue(sampler.isEventShouldBeSent(event));
        RumBaseEvent service = new RumBaseEvent("service_monitoring");
        service.getProperties().put("service_name", "login");
        sampler.initialize(new JSONObject().put("sample_rate", 0.0)
                .put("service_name_white_list", new JSONArray().put("login")));
        assertTrue(sampler.isEventShouldBeSent(service));
        event.getAttributes().put("user_id", "100001");
        sampler.initialize(new JSONObject().put("sample_rate", 0.0).put("user_white_list", new JSONArray().put("100001")));
        assertTrue(sampler.isEventShouldBeSent(event));
        sampler.initialize(new JSONObject().put("sample_rate", 1.0).put("user_black_list", new JSONArray().put("100001")));
        assertFalse(sampler.isEventShouldBeSent(event));
    }
}
