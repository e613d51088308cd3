// Stand-in for the Chartboost SDK, an ad service that is not part of this project: a plain
// replacement with the members that the SDK calls. It keeps what it is told and says it in the log.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {

    private static final String LOG_TAG = "Chartboost";

    private static String appId;
    private static String lifecycleState = "none";

    public static void startWithAppId(Activity activity, String id, String signature) {
        appId = id;
        Log.i(LOG_TAG, "started with app " + appId + " on thread " + Thread.currentThread().getName());
    }

    public static void onCreate(Activity activity) {
        lifecycle("created");
    }

    public static void onStart(Activity activity) {
        lifecycle("started");
    }

    public static void onResume(Activity activity) {
        lifecycle("resumed");
    }

    public static void onPause(Activity activity) {
        lifecycle("paused");
    }

    public static void onStop(Activity activity) {
        lifecycle("stopped");
    }

    private static void lifecycle(String state) {
        lifecycleState = state;
        Log.i(LOG_TAG, "app " + appId + " " + lifecycleState);
    }
}
