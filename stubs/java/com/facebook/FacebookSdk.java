// Stand-in for the Facebook SDK, a sign-in service that is not part of this project: a plain
// replacement with the members that the social helper calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;
    private static String applicationId;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }
}
