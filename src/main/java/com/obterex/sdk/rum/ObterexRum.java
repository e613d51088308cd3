/*
 * Process-wide RUM module that wires together the sampler, the network receiver and the event
 * queue. initialize() reads the required config keys, sets up RumSampler, starts
 * NetworkChangeReceiver and creates the RumEventQueue. Once that is done, traced events pass
 * through the sampler into the queue. The lifecycle hooks save the queue on pause, restore it on
 * resume and send it on stop. traceEvent and the lifecycle hooks do nothing until the queue
 * exists.
 */
package com.obterex.sdk.rum;

import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.rum.events.RumAppBackgroundEvent;
import com.obterex.sdk.rum.events.RumAppForegroundEvent;
import com.obterex.sdk.rum.events.RumAppNetworkSwitchEvent;
import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.rum.events.RumServiceMonitoringEvent;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONObject;

public class ObterexRum extends BaseModule {
    private static final String LOG_TAG = ObterexRum.class.getSimpleName();
    /**
     * Created eagerly, so getInstance() never returns null.
     */
    private static final ObterexRum instance = new ObterexRum();
    private RumEventQueue eventQueue;

    public static ObterexRum getInstance() {
        return instance;
    }

    public void flush() {
        eventQueue.forceFlush();
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        if (!isModuleInitialized()) {
            try {
                String appId = config.getString("rum_app_id");
                String appTag = config.getString("rum_app_tag");
                String appKey = config.getString("rum_app_key");
                String rumVersion = config.getString("rum_version");
                String logServerUrl = config.getString("log_server_url");
                // With the default of 1, every added event reaches the threshold immediately and
                // is sent on its own.
                int eventCacheThreshold = config.has("cache_threshold")? config.getInt("cache_threshold") : 1;
                JSONObject samplingConfig = config.optJSONObject("sampling");
                RumSampler.getInstance().initialize(samplingConfig);
                NetworkChangeReceiver.initialize(ContextUtils.getCurrentActivity());
                eventQueue = new RumEventQueue(appId, appTag, appKey, rumVersion, logServerUrl, eventCacheThreshold);
                moduleConfig = config;
                moduleInitialized = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(LOG_TAG, "RUM module initialize failed");
            }
        }
    }

    public void onNetworkChange(String oldNetwork, String newNetwork) {
        Log.i(LOG_TAG, "Network changed: " + oldNetwork + "-->" + newNetwork);
        new RumAppNetworkSwitchEvent(oldNetwork, newNetwork).trace();
    }

    @Override
    public void onPause() {
        // Before initialize() succeeds there is no queue, so nothing is traced or saved.
        if (eventQueue != null) {
            new RumAppBackgroundEvent().trace();
            // Writes the held events to local storage and empties the queue.
            eventQueue.save();
        }
    }

    @Override
    public void onResume() {
        if (eventQueue != null) {
            // Restoring re-adds the saved events through the queue's limit and threshold, which
            // can start a send straight away.
            eventQueue.restore();
            new RumAppForegroundEvent().trace();
        }
    }

    @Override
    public void onStop() {
        if (eventQueue != null) {
            // Sends all held events now, whatever the threshold.
            flush();
        }
    }

    public void traceEvent(RumBaseEvent rumEvent) {
        // Events the sampler rejects are dropped for good, as are all events before initialize().
        if (eventQueue != null && RumSampler.getInstance().isEventShouldBeSent(rumEvent)) {
            eventQueue.add(rumEvent);
        }
    }

    /**
     * This overload carries no trace or span identifiers and no start or finish times.
     */
    public void traceServiceMonitoring(String service, String function, String host, int httpStatus, int errorCode, int serverTiming) {
        new RumServiceMonitoringEvent(service, function, host, httpStatus, errorCode, serverTiming).trace();
    }

    public void traceServiceMonitoring(String service, String function, String host, int httpStatus, int errorCode, int serverTiming, String traceId, String spanId, String parentSpanId, long startTime, long finishTime) {
        new RumServiceMonitoringEvent(service, function, host, httpStatus, errorCode, serverTiming, traceId, spanId, parentSpanId, startTime, finishTime).trace();
    }
}
