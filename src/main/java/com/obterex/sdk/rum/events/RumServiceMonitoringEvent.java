/*
 * Builds service_monitoring RUM events that record one HTTP call: service, URL, status, latency,
 * request and response sizes, and the network type read at construction. The second constructor
 * also records game server fields: the target user, request id, server id and the request and
 * received timestamps. Both write into the properties object set up by RumBaseEvent, where
 * RumSampler reads service_name for its service allow list.
 */
package com.obterex.sdk.rum.events;

import com.obterex.sdk.rum.NetworkChangeReceiver;

import org.json.JSONException;

public class RumServiceMonitoringEvent extends RumBaseEvent {

    public RumServiceMonitoringEvent(String serviceName,
                                     String httpUrl,
                                     String httpStatus,
                                     int httpLatency,
                                     int requestSize,
                                     int responseSize){
        super("service_monitoring");

        try {
            properties.put("service_name", serviceName);
            properties.put("http_url", httpUrl);
            properties.put("http_status", httpStatus);
            properties.put("http_latency", httpLatency);
            properties.put("request_size", requestSize);
            properties.put("response_size", responseSize);
            // The network type is read when the event is built, not when it is sent.
            properties.put("current_state", NetworkChangeReceiver.getCurrentNetworkType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RumServiceMonitoringEvent(String serviceName,
                                     String httpUrl,
                                     String httpStatus,
                                     int httpLatency,
                                     int requestSize,
                                     int responseSize,

                                     //parameters for gameserver service
                                     String targetUserId,
                                     String reqId,
                                     String gameServerId,
                                     long requestTs,
                                     long receivedTs){
        // The first seven puts match the other constructor, so a shared field added to one needs
        // adding to both.
        super("service_monitoring");

        try {
            properties.put("service_name", serviceName);
            properties.put("http_url", httpUrl);
            properties.put("http_status", httpStatus);
            properties.put("http_latency", httpLatency);
            properties.put("request_size", requestSize);
            properties.put("response_size", responseSize);
            properties.put("current_state", NetworkChangeReceiver.getCurrentNetworkType());

            properties.put("target_user_id", targetUserId);
            properties.put("req_id", reqId);
            properties.put("gameserver_id", gameServerId);
            // These timestamps are stored as JSON numbers, unlike the string ts attribute.
            properties.put("request_ts", requestTs);
            properties.put("received_ts", receivedTs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
