// Stand-in for the Localytics SDK, an analytics service that is not part of this project: a plain
// replacement with the members that the SDK calls. It keeps what it is told and says it in the log.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Localytics {

    private static final String LOG_TAG = "Localytics";

    private static String appKey;
    private static boolean sessionOpen;
    private static final List<String> pending = new ArrayList<>();

    public static void integrate(Context context, String key) {
        appKey = key;
        Log.i(LOG_TAG, "integrated app " + appKey);
    }

    public static void openSession() {
        sessionOpen = true;
        keep("session opened");
    }

    public static void closeSession() {
        sessionOpen = false;
        keep("session closed");
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        keep("event " + eventName + " " + attributes + (sessionOpen ? "" : " outside a session"));
    }

    // Uploads what was kept since the last upload.
    public static void upload() {
        Log.i(LOG_TAG, "upload for app " + appKey + ": " + pending);
        pending.clear();
    }

    private static void keep(String entry) {
        pending.add(entry);
        Log.i(LOG_TAG, entry);
    }
}
