/*
 * Handles incoming push messages. Each message's campaign id is stored on the ObterexGcmHelper
 * singleton, so a later "open" report can include it. Messages with origin "helpshift" go to the
 * game's notification listener and, through reflection, to the Helpshift module. All other
 * messages become a system notification, but only when the app is not in the foreground. Tapping
 * that notification launches the app's launch activity with GCM_PUSH_ACTION, and
 * ObterexGcmHelper.onStart detects that action.
 */
package com.obterex.sdk.caffeine.gcm;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Calendar;

public class ObterexGcmListenerService extends GcmListenerService {
    private static final String LOG_TAG = ObterexGcmListenerService.class.getSimpleName();

    private static final int REQUEST_CODE = 0;
    private static final long[] VIBRATE_PATTERN = new long[] { 500 };

    /**
     * Holds the campaign id of the most recent message; it is copied to the helper only when
     * non-null.
     */
    private String campaignId;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(LOG_TAG, "onMessageReceived data = " + data.toString());
        String message = data.getString("message");
        campaignId = data.getString("campaign_id");

        if (campaignId != null) {
            Log.d(LOG_TAG, "ObterexGcmListenerService onMessageReceived Campaign_id: " + campaignId);
            // A message without campaign_id leaves the helper's previous value in place rather
            // than clearing it.
            ObterexGcmHelper.getInstance().campaignId = campaignId;
        }

        Log.d(LOG_TAG, "From: " + from);
        Log.d(LOG_TAG, "Message: " + message);

        String origin = data.getString("origin");

        // Helpshift messages never reach sendNotification here; whether they are shown depends on
        // the listener and the handlePush call.
        if (origin != null && origin.equals("helpshift")) {
            // Forward the helpshift notification to the game's listener if one is set.
            if (ObterexSdk.notificationListener != null) {
                // The listener receives the alert text instead of message when the payload has
                // one.
                if (data.containsKey("alert"))
                    message = data.getString("alert");

                ObterexSdk.notificationListener.onReceivePushNotification("helpshift", message);
            }

            try {
                // The class is reached by name through reflection, so this package does not link
                // against the Helpshift module. initHelpshift runs first, then handlePush receives
                // this service and the raw payload. An exception from either call is printed and
                // dropped.
                ReflectionUtils.invokeInstanceMethod("com.obterex.sdk.helpshift.ObterexHelpshift",
                        "initHelpshift", null, new Object[0]);

                ReflectionUtils.invokeInstanceMethod("com.obterex.sdk.helpshift.ObterexHelpshift",
                        "handlePush", new Class[]{GcmListenerService.class, Bundle.class }, new Object[]{this, data});

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            sendNotification(message);
        }
    }

    private void sendNotification(String message) {
        PackageManager pm = getPackageManager();
        boolean isAppInForeground = false;

        try {
            // If the foreground check throws, the flag stays false and the notification is shown.
            isAppInForeground = ContextUtils.getIsAppInForeground();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.d(LOG_TAG, "isAppInForeground: " + String.valueOf(isAppInForeground) + ", don't show notification");
            if (!isAppInForeground) {
                PendingIntent contentIntent;
                // getLaunchIntentForPackage returns null when the app has no launcher activity;
                // the resulting exception falls to the outer catch, and no notification is posted.
                contentIntent = PendingIntent.getActivity(this,
                        REQUEST_CODE,
                        pm.getLaunchIntentForPackage(getPackageName()).setAction(ObterexGcmHelper.GCM_PUSH_ACTION),
                        PendingIntent.FLAG_ONE_SHOT);

                // Look up the custom notification icon by its drawable resource name.
                Context context = getApplicationContext();
                // getIdentifier returns 0 when no drawable named fp__gcm_icon exists, which
                // triggers the fallback below.
                int iconResID = context.getResources().getIdentifier("fp__gcm_icon", "drawable", context.getPackageName());

                // Default icon fallback to application icon
                if (iconResID == 0) {
                    iconResID = getApplicationInfo().icon;
                }

                String title = "GCM Message";
                // A labelRes of 0 means the label is a literal string, so it is read through
                // getApplicationLabel. A positive value is a string resource, and the "GCM
                // Message" default remains only for other values.
                int titleResID = getApplicationInfo().labelRes;
                if (titleResID == 0) {
                    title = pm.getApplicationLabel(getApplicationInfo()).toString();
                } else if (titleResID > 0) {
                    title = getString(titleResID);
                }

                Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(iconResID)
                                .setContentTitle(title)
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setWhen(System.currentTimeMillis())
                                .setSound(defaultSoundUri)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                .setContentIntent(contentIntent);

                // Vibration is added only when the helper flag is true and the manifest requests
                // VIBRATE. Without that permission, setVibrate is never called.
                if (ObterexGcmHelper.getInstance().isEnableVibrate()) {
                    PackageInfo info = pm.getPackageInfo(
                            getPackageName(), PackageManager.GET_PERMISSIONS);
                    if (info.requestedPermissions != null) {
                        for (String p : info.requestedPermissions) {
                            if (p.equals(Manifest.permission.VIBRATE)) {
                                mBuilder.setVibrate(VIBRATE_PATTERN);
                            }
                        }
                    }
                }


                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Calendar now = Calendar.getInstance();
                // The cast keeps only the low 32 bits of the current time in milliseconds. Each
                // notification thus gets its own id and does not replace an earlier one, unless
                // two are posted in the same millisecond.
                int id = (int) now.getTimeInMillis();
                mNotificationManager.notify(id, mBuilder.build());
            }
        } catch (Exception e) {
            // Any failure while building or posting the notification is printed and the message is
            // dropped.
            e.printStackTrace();
        }

    }
}
