/*
 * Drives the example activity from start to end. It starts the stub server, passes the server's
 * settings as intent extras, fakes the device and points plain HTTP at the server as a proxy. It
 * then sets up the activity, logs in a guest, runs the push registration, logs a user update and a
 * payment, and tears the activity down. Each asynchronous step is followed by waitFor, which idles
 * the main looper until its condition holds, and at the end the lines the server received are
 * printed for each tag.
 */
package com.obterex.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.obterex.sdk.caffeine.gcm.ObterexRegisterIntentService;
import com.obterex.sdk.unity3d.ObterexAccountWrapper;
import com.obterex.sdk.unity3d.ObterexSdkUtilsWrapper;
import com.obterex.sdk.unity3d.ObterexSdkWrapper;
import com.obterex.stubs.StubServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * A run of the example game under Robolectric, the Android host here, against the stub server on
 * loopback: what Unity would be sent is printed as the "UnityPlayer" log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        // Robolectric's log output goes to standard output, which is where the UnityPlayer lines
        // show.
        ShadowLog.stream = System.out;
        StubServer server = StubServer.start();
        try {
            Intent intent = new Intent();
            for (Map.Entry<String, String> setting : server.settings().entrySet()) {
                intent.putExtra(setting.getKey(), setting.getValue());
            }
            // The device: an android id, Play services, the app's permissions, and plain HTTP to the
            // push device registry going through the stub server.
            ActivityController<ExampleGameActivity> game =
                    Robolectric.buildActivity(ExampleGameActivity.class, intent);
            Settings.Secure.putString(game.get().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
            PackageInfo playServices = new PackageInfo();
            playServices.packageName = "com.google.android.gms";
            shadowOf(game.get().getPackageManager()).installPackage(playServices);
            shadowOf(game.get().getApplication()).grantPermissions(Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE);
            // These JVM-wide properties send plain HTTP connections to the stub server's port,
            // whatever host they name; the finally block clears them again.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            // setup runs onCreate, onStart and onResume, so the SDK gets installed here.
            game.setup();
            // waitFor gives up silently after ten seconds, so the run goes on even if the
            // condition never came true.
            waitFor(ObterexSdkWrapper::isSdkInstalled);

            System.out.println("Device: " + ObterexSdkUtilsWrapper.getDeviceName() + ", "
                    + ObterexSdkUtilsWrapper.getOsName() + " " + ObterexSdkUtilsWrapper.getOsVersion() + ", "
                    + ObterexSdkUtilsWrapper.getScreenSize() + " screen");
            // The player opens the account session and plays as a guest; the SDK hears the login.
            ObterexAccountWrapper.setGameObject(ExampleGameActivity.GAME_OBJECT);
            ObterexAccountWrapper.openSession();
            ObterexAccountWrapper.login(0);
            waitFor(ObterexAccountWrapper::isUserLoggedIn);
            // The login started the push registration service, which the host runs.
            Intent register = shadowOf(game.get().getApplication()).getNextStartedService();
            // Robolectric does not run started services itself; handleIntent runs the service's
            // work on this thread.
            Robolectric.buildIntentService(ObterexRegisterIntentService.class, register).create().handleIntent();
            waitFor(() -> !server.devices().isEmpty());
            System.out.println("Push device registered: " + server.devices());
            ObterexSdkWrapper.logUserInfoUpdate("s1", "u1", "Player One", "12", "3", true);
            ObterexSdkWrapper.logPayment("googleiab", "order-1", "gem_pack",
                    "{\"real_amount\":\"0.99\",\"real_currency\":\"USD\",\"virtual_currency\":\"100\",\"payment_type\":\"googleiab\"}");
            // Drives onPause, onStop and onDestroy, each of which forwards to the SDK before the
            // activity's own step.
            game.pause().stop().destroy();
            // The tags are the game's tag followed by the EventTag suffixes; the run waits until
            // at least four core lines have arrived.
            waitFor(() -> server.logLines("game1001_core").size() >= 4);
            for (String tag : new String[]{"game1001_core", "game1001_finance", "game1001_rum"}) {
                for (String line : server.logLines(tag)) {
                    System.out.println("Log server, " + tag + ": " + line);
                }
            }
        } finally {
            // Runs even when a step throws, so the proxy never outlives this run and the server is
            // always stopped.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // A do-while, so the main looper is idled and 50 ms pass at least once, even when the
        // condition already holds.
        do {
            // Runs the tasks posted to the main looper, which would otherwise wait while this
            // thread sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline);
    }
}
