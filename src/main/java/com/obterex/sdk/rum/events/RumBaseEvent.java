/*
 * Builds a RUM event as two JSON objects, attributes with identity fields such as app, event name,
 * device id, session and user, and properties with app and device details, all captured at
 * construction. Subclasses add their own properties in their constructors, toString nests
 * properties into attributes for sending, and trace logs the event and passes it to ObterexRum.
 */
package com.obterex.sdk.rum.events;

import android.app.Activity;
import android.util.Log;

import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.rum.ObterexRum;
import com.obterex.sdk.rum.RumEventQueue;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RumBaseEvent {
    private static final String LOG_TAG = RumBaseEvent.class.getSimpleName();

    protected String eventName = null;

    protected JSONObject attributes = null;
    protected JSONObject properties = null;

    public RumBaseEvent(String eventName){
        this.eventName = eventName;

        Activity activity;

        activity = ContextUtils.getCurrentActivity();

        UserInfo userInfo;

        userInfo = ContextUtils.getCurrentUser();

        String userId = null;

        if (userInfo != null){
            userId = userInfo.getUid();
        }

        // Joins version name and code with a dot, e.g. name 1.2 and code 34 give 1.2.34.
        String appVersion = DeviceUtils.getGameVersionName(activity) + "." + DeviceUtils.getGameVersionCode(activity);

        attributes = new JSONObject();
        properties = new JSONObject();

        try {
            attributes.put("app_id", RumEventQueue.getAppId());
            attributes.put("data_version", RumEventQueue.getRumVersion());
            attributes.put("event", eventName);
            attributes.put("rum_id", DeviceUtils.getAndroidId(activity));
            // The timestamp is stored as a string of epoch milliseconds, not as a number.
            attributes.put("ts", "" + System.currentTimeMillis());
            attributes.put("session_id", ContextUtils.getSessionId());
            attributes.put("user_id", userId);

            properties.put("app_version", appVersion);
            properties.put("device", DeviceUtils.getDeviceName());
            properties.put("os", DeviceUtils.getOsName());
            properties.put("os_version", DeviceUtils.getOsVersion());
            properties.put("ip", ContextUtils.getExternalIp());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public JSONObject getAttributes() {
        return attributes;
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        String eventStr = "";

        try {
            // This writes properties into attributes itself, so attributes holds a "properties"
            // key after the first call and later calls replace it.
            attributes.put("properties", properties);
            eventStr = attributes.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eventStr;
    }

    public void trace(){
        //trace this event to ObterexRum instance

        Log.i(LOG_TAG, "RUM Trace event: " + eventName + " attributes = " + attributes.toString() + " properties = " + properties.toString());

        ObterexRum.getInstance().traceEvent(this);
    }
}
