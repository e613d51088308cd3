/*
 * Exercises push messaging under Robolectric: setUp installs a Play services package, registers a
 * launcher activity, routes HTTP through a proxy to the stub server and installs the game.
 * Robolectric does not run services by itself, so tests build the register, instance-ID and
 * message listener services by hand and feed them intents. Registration sends the device to the
 * server; a message posts a notification only while the game is paused. A message whose origin is
 * helpshift goes to the registered listener instead. Results are read from the server's device
 * list, the shadow notification manager and logged lines.
 */
package com.obterex.sdk.caffeine;

import static com.obterex.sdk.SdkTestSupport.await;
import static com.obterex.sdk.SdkTestSupport.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.GameHost;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.caffeine.gcm.ObterexGcmHelper;
import com.obterex.sdk.caffeine.gcm.ObterexGcmListenerService;
import com.obterex.sdk.caffeine.gcm.ObterexInstanceIDListenerService;
import com.obterex.sdk.caffeine.gcm.ObterexRegisterIntentService;
import com.obterex.sdk.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends GameHost {

    @Before
    public void setUp() throws Exception {
        // The fixed device registry URL reaches the stub server through the proxy settings.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy points at the stub server's port; tearDown clears both properties again.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The GCM helper checks for this package; removing it later keeps the helper from
        // starting.
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        // The game's launcher activity, which a notification opens.
        ComponentName launcher = new ComponentName(activity, Activity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);
        SdkTestSupport.installGame(activity, server);
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // The host runs the register service that the SDK started.
    private void runRegisterService() {
        // Takes the next service the SDK asked to start, checks it is the register service and
        // runs its intent directly.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ObterexRegisterIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ObterexRegisterIntentService.class, started).create().handleIntent();
    }

    /**
     * Arguments are key and value pairs, put into the intent as extras; an odd count would read
     * past the end of the array.
     */
    private void deliver(String... data) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "731206491234");
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // The message is handled in one start command, with flags 0 and start id 1.
        Robolectric.buildService(ObterexGcmListenerService.class, message).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void loginAndTokenRefreshRegisterTheDevice() throws Exception {
        // installGame in setUp started the helper, because the Play services package is installed.
        assertTrue(ObterexGcmHelper.getInstance().isHelperInitialized());
        ObterexSdk.logUserLogin("100001");
        runRegisterService();
        await(() -> server.devices().size() == 1);
        JSONObject device = server.devices().get(0);
        assertEquals("100001", device.getString("obterex_id"));
        assertEquals("1001", device.getString("game_id"));
        assertEquals("gcm", device.getString("push_type"));
        String token = device.getString("push_token");
        // The same token is also handed to Helpshift, as the logged line shows.
        assertTrue(logged("Helpshift", "registerDeviceToken " + token));

        // A token refresh while no activity runs registers the device too.
        ContextUtils.setCurrentActivity(null);
        Robolectric.buildService(ObterexInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        runRegisterService();
        await(() -> server.devices().size() == 2);
        // The refresh registers the device again with the same token.
        assertEquals(token, server.devices().get(1).getString("push_token"));

        // Without Play services the helper does not start.
        shadowOf(activity.getPackageManager()).deletePackage("com.google.android.gms");
        // Installing the game again after removing Play services leaves the helper uninitialized.
        SdkTestSupport.installGame(activity, server);
        assertFalse(ObterexGcmHelper.getInstance().isHelperInitialized());
    }

    @Test
    public void messagesInTheBackgroundPostANotification() throws Exception {
        ObterexSdk.onResume(activity);
        deliver("message", "Your castle is ready", "campaign_id", "c-42");
        // While the game is resumed, a message posts no notification.
        assertTrue(notifications().isEmpty());

        ObterexSdk.onPause(activity);
        deliver("message", "Your castle is ready", "campaign_id", "c-42");
        Notification notification = notifications().get(0);
        assertEquals("Obterex SDK", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your castle is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getApplicationInfo().icon, notification.icon);
        // The content intent carries GCM_PUSH_ACTION, by which an opening activity is recognized.
        assertEquals(ObterexGcmHelper.GCM_PUSH_ACTION, shadowOf(notification.contentIntent).getSavedIntent().getAction());
        // Without the VIBRATE permission the notification has no vibration pattern.
        assertNull(notification.vibrate);

        // With the permission the app holds, the notification vibrates.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .requestedPermissions = new String[]{"android.permission.VIBRATE"};
        deliver("message", "Again");
        Notification again = null;
        // Keeps the last posted notification whose text is "Again".
        for (Notification posted : notifications()) {
            again = "Again".equals(posted.extras.getString(Notification.EXTRA_TEXT)) ? posted : again;
        }
        // With the permission the pattern is a single value, 500.
        assertArrayEquals(new long[]{500}, again.vibrate);

        // Starting the game from the notification reports the open with the campaign.
        Activity opened = Robolectric.buildActivity(Activity.class,
                new Intent(ObterexGcmHelper.GCM_PUSH_ACTION)).setup().get();
        // Starting an activity whose intent carries the push action logs the open and the campaign
        // id of the earlier message, and leaves the activity's intent with ACTION_MAIN.
        ObterexSdk.onStart(opened);
        assertTrue(logged("ObterexGcmHelper", "campaign_id=c-42"));
        assertTrue(logged("ObterexGcmHelper", "event=open"));
        assertEquals(Intent.ACTION_MAIN, opened.getIntent().getAction());
    }

    @Test
    public void helpshiftMessagesGoToTheListenerAndHelpshift() throws Exception {
        List<String> heard = new ArrayList<>();
        // The listener gets the origin "helpshift" as its title and the alert as its message.
        ObterexSdk.registerPushNotificationListener((title, message) -> heard.add(title + ":" + message));
        ObterexSdk.onPause(activity);
        deliver("origin", "helpshift", "alert", "Support replied");
        assertEquals("helpshift:Support replied", heard.get(0));
        assertTrue(logged("Helpshift", "handlePush Support replied"));
        // Although the game is paused, a Helpshift message posts no notification.
        assertTrue(notifications().isEmpty());
        // The listener is cleared at the end of the test, so it does not hear later tests'
        // messages.
        ObterexSdk.registerPushNotificationListener(null);
    }
}
