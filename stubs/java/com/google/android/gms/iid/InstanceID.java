// Stand-in for Google Play services, which is not part of this project: a plain replacement with
// the members that the SDK calls.
// The token is the SHA-256 of this app's package, its instance id (a random id kept in the app's
// storage), the sender id and the scope: the same for the same sender until the app's data goes.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.iid";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    private String getId() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).commit();
        }
        return id;
    }

    public String getToken(String authorizedEntity, String scope, android.os.Bundle extras) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((context.getPackageName() + ":" + getId()
                    + ":" + authorizedEntity + ":" + scope).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b & 0xff));
            }
            return token.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
