/*
 * Builds one analytics event as two JSON objects filled at construction: attributes holds the
 * event envelope (name, app, data version, timestamp, session, user), and properties holds device,
 * game-account and install context. Values come from the current activity and logged-in user, and
 * stored recent server, level and VIP values fill in when the user has none. toString nests
 * properties inside attributes to form the payload, and trace logs the event and passes it to the
 * BI singleton.
 */
package com.obterex.sdk.bi.events;

import android.app.Activity;
import android.util.Log;

import com.obterex.sdk.bi.BiEventQueue;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BiBaseEvent {

    private static final String LOG_TAG = BiBaseEvent.class.getSimpleName();

    protected String eventName;
    protected EventTag eventTag;
    protected JSONObject attributes;
    protected JSONObject properties;

    public BiBaseEvent(String eventName, EventTag eventTag) {
        this.eventName = eventName;
        this.eventTag = eventTag;
        Activity activity = ContextUtils.getCurrentActivity();
        UserInfo userInfo = ContextUtils.getCurrentUser();
        String fpUid = (userInfo == null) ? null : userInfo.getUid();
        String gameServerId = (userInfo == null) ? null : userInfo.getGameServerId();
        String level = (userInfo == null) ? null : userInfo.getLevel();
        String vipLevel = (userInfo == null) ? null : userInfo.getVipLevel();
        String gameUserId = (userInfo == null) ? null : userInfo.getGameUserId();
        String appVersionName = DeviceUtils.getGameVersionName(activity);
        int appVersionCode = DeviceUtils.getGameVersionCode(activity);
        String appVersion = appVersionName + "." + appVersionCode;

        attributes = new JSONObject();
        properties = new JSONObject();

        // A JSONException stops at the failing put, so later keys are skipped and the event keeps
        // only what was added before it.
        try {
            attributes.put("event", eventName);
            attributes.put("app_id", BiEventQueue.getAppTag());
            attributes.put("data_version", BiEventQueue.getDataVersion());
            // The millisecond timestamp is stored as a string, not a number; install_ts below uses
            // the same form.
            attributes.put("ts", System.currentTimeMillis() + "");
            attributes.put("session_id", ContextUtils.getSessionId());
            // With no logged-in user, every user-derived value is null, and org.json's put removes
            // a key given null, so user_id and game_user_id are then left out rather than written
            // as null.
            attributes.put("user_id", fpUid);

            properties.put("android_id", DeviceUtils.getAndroidId(activity));
            properties.put("device", DeviceUtils.getDeviceName());
            if (ObterexBi.getInstance().getGooglePlayAdId() != null) {
                properties.put("gaid", ObterexBi.getInstance().getGooglePlayAdId());
            }
            // For server id, level and VIP level, the live user value wins; otherwise the value
            // stored under the matching recent key is used, and the key is omitted if neither
            // exists.
            if (gameServerId != null) {
                properties.put("gameserver_id", gameServerId);
            } else {
                String recentlyServerId = LocalStorageUtils.retrieve(ContextUtils.KEY_RECENTLY_SERVERID, null);
                if (recentlyServerId != null) {
                    properties.put("gameserver_id", recentlyServerId);
                }
            }
            if (level != null) {
                properties.put("level", level);
            } else {
                String recentlyLevel = LocalStorageUtils.retrieve(ContextUtils.KEY_RECENTLY_LEVEL, null);
                if (recentlyLevel != null) {
                    properties.put("level", recentlyLevel);
                }
            }
            if (vipLevel != null) {
                properties.put("vip_level", vipLevel);
            } else {
                String recentlyVipLevel = LocalStorageUtils.retrieve(ContextUtils.KEY_RECENTLY_VIPLEVEL, null);
                if (recentlyVipLevel != null) {
                    properties.put("vip_level", recentlyVipLevel);
                }
            }
            properties.put("app_version", appVersion);
            properties.put("os", DeviceUtils.getOsName());
            properties.put("os_version", DeviceUtils.getOsVersion());
            properties.put("ip", ContextUtils.getExternalIp());
            properties.put("lang", DeviceUtils.getLanguage(Locale.getDefault()));
            properties.put("install_ts", LocalStorageUtils.getFirstLaunchTs() + "");
            properties.put("install_source", ObterexBi.getInstance().getInstallSource());
            properties.put("game_user_id", gameUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getAttributes() {
        return this.attributes;
    }

    public EventTag getEventTag() {
        return this.eventTag;
    }

    public JSONObject getProperties() {
        return this.properties;
    }

    /**
     * Mutates attributes by placing properties under the "properties" key, so after a call
     * getAttributes also carries the nested properties; repeat calls overwrite that same key. On
     * JSONException an empty string is returned.
     */
    @Override
    public String toString() {
        String ret = "";
        try {
            attributes.put("properties", this.properties);
            ret = attributes.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void trace() {
        Log.i(LOG_TAG, "BI Trace event: " + this.eventName + ", attributes = " + this.attributes + ", properties = " + this.properties);
        ObterexBi.getInstance().traceEvent(this);
    }

}
