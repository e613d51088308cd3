// Stand-in for Google Play services, which is not part of this project: a plain replacement with
// the members that the SDK calls.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
