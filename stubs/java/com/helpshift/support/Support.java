// Stand-in for the Helpshift SDK, a support service that is not part of this project: a plain
// replacement with the members that the SDK calls. It says what it is told in the log.
// showFAQs and showConversation open the support screen: an activity started with action
// ACTION_SUPPORT, the screen in EXTRA_SCREEN and the config that they are handed in EXTRA_CONFIG.
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Support {

    public static final String ACTION_SUPPORT = "com.helpshift.SUPPORT";
    public static final String EXTRA_SCREEN = "screen";
    public static final String EXTRA_CONFIG = "config";

    private static final String LOG_TAG = "Helpshift";
    private static final Support instance = new Support();

    public enum EnableContactUs {
        ALWAYS,
        NEVER,
        AFTER_VIEWING_FAQS
    }

    public static Support getInstance() {
        return instance;
    }

    public static void setSDKLanguage(String language) {
        Log.i(LOG_TAG, "setSDKLanguage " + language);
    }

    public static void setUserIdentifier(String userIdentifier) {
        Log.i(LOG_TAG, "setUserIdentifier " + userIdentifier);
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        show(activity, "conversation", config);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        show(activity, "faqs", config);
    }

    private static void show(Activity activity, String screen, Map<String, Object> config) {
        Intent intent = new Intent(ACTION_SUPPORT);
        intent.putExtra(EXTRA_SCREEN, screen);
        intent.putExtra(EXTRA_CONFIG, (Serializable) new HashMap<>(config));
        activity.startActivity(intent);
    }
}
