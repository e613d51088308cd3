/*
 * Helpers that the tests share. resetSdk uses reflection to clear the static state of ObterexSdk,
 * its modules, helpers and account session, so install (reset, ObterexSdk.install, then await)
 * behaves like a first launch. await idles the main looper in a polling loop, which lets Volley
 * replies posted there reach the SDK. events and eventNames parse the stub server's log lines as
 * JSON, while answer, logged and unityMessages work through Robolectric shadows. getField and
 * setField search up the class hierarchy, whereas getStatic and setStatic look only at the class
 * given.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.obterex.stubs.StubServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.caffeine.ObterexCaffeine;
import com.obterex.sdk.caffeine.gcm.ObterexGcmHelper;
import com.obterex.sdk.helpshift.ObterexHelpshift;
import com.obterex.sdk.marketing.ObterexMarketing;
import com.obterex.sdk.marketing.chartboost.ObterexChartboostHelper;
import com.obterex.sdk.marketing.localytics.ObterexLocalyticsHelper;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.payment.ObterexPayment;
import com.obterex.sdk.payment.googleiab.IabHelper;
import com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper;
import com.obterex.sdk.payment.googleiab.PlayStoreBillingService;
import com.obterex.sdk.payment.thirdparty.ObterexThirdpartyHelper;
import com.obterex.sdk.rum.ObterexRum;
import com.obterex.sdk.social.ObterexSocial;
import com.obterex.sdk.social.facebook.ObterexFacebookHelper;
import com.obterex.sdk.social.googleplus.ObterexGoogleplusHelper;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * What the tests share: the stub server, a host activity, a clean SDK for each test and a wait
 * for Volley's replies, which reach the SDK through the main looper.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class SdkTestSupport {

    // The id and key the stub server accepts for the example game; install tests expect other
    // pairs to fail.
    public static final String GAME_ID = "1001";
    public static final String GAME_KEY = "5f2b8c1e9d3a4b7c8e1f2a3b4c5d6e7f";

    // The SDK keeps its state in static fields, which outlive a Robolectric test: start afresh.
    public static void resetSdk() throws Exception {
        com.obterex.sdk.marketing.AdjustBackend.install();
        // With the flag false, the next install runs in full and does not take the installed path.
        setStatic(ObterexSdk.class, "sdkInstalled", false);
        ((Map<?, ?>) getStatic(ObterexSdk.class, "enabledModules")).clear();
        ((Map<?, ?>) getStatic(ObterexSdk.class, "pendingModules")).clear();
        // Polls until the queue is empty, dropping any job a previous test left.
        while (((com.obterex.sdk.internal.JobQueue) getStatic(ObterexSdk.class, "jobQueue")).poll() != null) {
        }
        // NetworkUtils builds a new Volley queue on its next add, bound to the current activity's
        // application context.
        setStatic(com.obterex.sdk.utils.NetworkUtils.class, "requestQueue", null);
        resetAccount();
        for (BaseModule module : new BaseModule[]{ObterexAccount.getInstance(), ObterexBi.getInstance(),
                ObterexCaffeine.getInstance(), ObterexHelpshift.getInstance(), ObterexMarketing.getInstance(),
                ObterexPayment.getInstance(), ObterexRum.getInstance(), ObterexSocial.getInstance()}) {
            // All eight modules are marked uninitialized so the next install initializes them
            // again.
            setField(module, "moduleInitialized", false);
        }
        ((Map<?, ?>) getField(ObterexSocial.getInstance(), "socialHelpers")).clear();
        ((Map<?, ?>) getField(ObterexCaffeine.getInstance(), "caffeineHelpers")).clear();
        ((Map<?, ?>) getField(ObterexMarketing.getInstance(), "marketingHelpers")).clear();
        ((Map<?, ?>) getField(ObterexPayment.getInstance(), "paymentHelpers")).clear();
        setField(ObterexGoogleiabHelper.getInstance(), "helperStarted", false);
        // Puts back the Play Store billing service in place of any service a test set.
        IabHelper.setDeviceService(new PlayStoreBillingService());
        setField(ObterexThirdpartyHelper.getInstance(), "delegate", null);
        setStatic(com.obterex.sdk.payment.thirdparty.views.GatewayWindow.class, "countryCode", null);
        // The Adjust helper stays initialized: Adjust starts once in a process.
        for (Object helper : new Object[]{ObterexFacebookHelper.getInstance(), ObterexGoogleplusHelper.getInstance(),
                ObterexGcmHelper.getInstance(), ObterexChartboostHelper.getInstance(),
                ObterexLocalyticsHelper.getInstance(), ObterexGoogleiabHelper.getInstance(),
                ObterexThirdpartyHelper.getInstance()}) {
            // The seven listed helpers will initialize again on next use.
            setField(helper, "helperInitialized", false);
        }
        // Clears any Facebook login a test left behind.
        com.facebook.AccessToken.setCurrentAccessToken(null);
    }

    // The account module keeps its session, windows and caches in static fields too.
    private static void resetAccount() throws Exception {
        // The constructor is private, so it is opened by reflection to make a fresh session that
        // replaces the singleton.
        Constructor<ObterexSession> constructor = ObterexSession.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(ObterexSession.class, "instance", constructor.newInstance());
        setStatic(ObterexAccount.class, "availableAccountTypes", null);
        // Drains the account's own job queue the same way as the SDK's.
        while (((com.obterex.sdk.internal.JobQueue) getStatic(ObterexAccount.class, "jobQueue")).poll() != null) {
        }
        setField(ObterexAccount.getInstance(), "forceBindingFlag", false);
        setField(ObterexAccount.getInstance(), "enableForceBinding", false);
        // Windows left open by the last test are closed.
        java.lang.reflect.Method clearWindows = WindowManager.class.getDeclaredMethod("clearWindows");
        clearWindows.setAccessible(true);
        clearWindows.invoke(WindowManager.getInstance());
    }

    // A new launch of the app: the session comes back from storage, closed and marked as cached,
    // as ObterexSession's class initializer makes it.
    public static void relaunchSession() throws Exception {
        // Reads the session that the SDK saved under "session" in local storage.
        ObterexSession session = (ObterexSession) LocalStorageUtils.readObject("session");
        setField(session, "isFromCache", true);
        Field state = ObterexSession.class.getDeclaredField("state");
        state.setAccessible(true);
        // The state field's type is an enum; valueOf throws if it has no constant named "Closed".
        state.set(session, Enum.valueOf((Class<Enum>) state.getType(), "Closed"));
        setStatic(ObterexSession.class, "instance", session);
    }

    public static Object getField(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    // The field of this name that the target's class declares or inherits.
    private static Field field(Object target, String name) throws Exception {
        // Starts at the runtime class and climbs through superclasses, so inherited private fields
        // such as moduleInitialized are found; a subclass field hides a parent's field of the same
        // name.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        // Neither the class nor any superclass declares it.
        throw new NoSuchFieldException(name);
    }

    // Installs the example game in the sandbox against the server: "ok" or the error's name.
    public static String install(Activity activity, String gameId, String gameKey, Map<String, String> settings)
            throws Exception {
        // Every install starts from a reset, so results never depend on an earlier install in the
        // same test.
        resetSdk();
        AtomicReference<String> result = new AtomicReference<>();
        ObterexSdk.install(activity, gameId, gameKey, settings, new ObterexSdk.OnInstallSdkListener() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onError(ObterexError error) {
                result.set(error.name());
            }
        });
        // Fails with "timed out" if neither listener method runs within ten seconds.
        await(() -> result.get() != null);
        return result.get();
    }

    public static Map<String, String> sandbox(StubServer server) {
        // Adds the environment to the server's settings map, which is changed in place and
        // returned.
        Map<String, String> settings = server.settings();
        settings.put("environment", "sandbox");
        return settings;
    }

    public static void installGame(Activity activity, StubServer server) throws Exception {
        assertEquals("ok", install(activity, GAME_ID, GAME_KEY, sandbox(server)));
    }

    // The events that the log server took under this tag, as JSON.
    public static List<JSONObject> events(StubServer server, String tag) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String line : server.logLines(tag)) {
            events.add(new JSONObject(line));
        }
        return events;
    }

    public static List<String> eventNames(StubServer server, String tag) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events(server, tag)) {
            names.add(event.getString("event"));
        }
        return names;
    }

    // A host activity on a device that has an android id, as every real device has, in an app that
    // holds the permissions its manifest asks for.
    public static Activity newActivity() {
        // setup() carries the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        // The SDK reads this id from the secure settings.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        return activity;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives the condition ten seconds: each round runs the main looper's due work, checks,
        // then sleeps 20 ms, so about 500 rounds at most.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition that turned true during the final
        // sleep still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    // The host's part of a sign-in or dialog: answers the activity that the SDK started for a
    // result, with these extras (name, value, ...), through ObterexSdk.onActivityResult.
    public static Intent answer(Activity activity, int resultCode, String... extras) throws Exception {
        // Null when the SDK started nothing for a result, which fails the assertion.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no activity started for a result", started);
        Intent data = new Intent();
        // Extras come in name, value pairs: ("email", "a@b", "name", "x") gives two, while an odd
        // count throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            data.putExtra(extras[i], extras[i + 1]);
        }
        // The requested permissions are echoed back, as the started activity would answer with
        // them.
        if (started.intent.hasExtra("permissions")) {
            data.putStringArrayListExtra("permissions", started.intent.getStringArrayListExtra("permissions"));
        }
        ObterexSdk.onActivityResult(activity, started.requestCode, resultCode, data);
        // A condition that is already true idles the main looper once, so work posted by
        // onActivityResult runs before the caller checks.
        await(() -> true);
        return started.intent;
    }

    // Whether a line that the log got under this tag holds the text.
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A substring match, so part of a message is enough.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    // What the Unity stand-in was sent, one "object.method: message" a line.
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static StubServer startServer() throws Exception {
        return StubServer.start();
    }

    static boolean contains(Collection<String> lines, String text) {
        for (String line : lines) {
            // True as soon as any line holds the text as a substring; false for an empty
            // collection.
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
