// Stand-in for the Helpshift SDK, a support service that is not part of this project: a plain
// replacement with the members that the SDK calls. It says what it is told in the log.
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public class Core {

    static final String LOG_TAG = "Helpshift";

    public static void init(Object provider) {
        Log.i(LOG_TAG, "init " + provider.getClass().getSimpleName());
    }

    public static void install(Application application, String apiKey, String domain, String appId,
                               Map<String, Object> config) {
        Log.i(LOG_TAG, "install app " + appId + " on " + domain + " " + config);
    }

    public static void handlePush(Context context, Bundle data) {
        Log.i(LOG_TAG, "handlePush " + data.getString("alert"));
    }

    public static void registerDeviceToken(Context context, String token) {
        Log.i(LOG_TAG, "registerDeviceToken " + token);
    }
}
