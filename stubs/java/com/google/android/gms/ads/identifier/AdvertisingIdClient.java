// Stand-in for Google Play services, which is not part of this project: a plain replacement with
// the members that the SDK calls.
// The advertising id is a random id that the device keeps, here in the app's storage.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

    private static final String PREFERENCES = "com.google.android.gms.ads";

    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("adid", id).commit();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
