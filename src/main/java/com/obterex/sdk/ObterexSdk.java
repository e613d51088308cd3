/*
 * Acts as the static entry point that turns a loaded config into running modules and fans app
 * lifecycle and user events out to them. install loads the config, builds each listed module by
 * reflection from its name, and either initializes it at once or parks its config in
 * pendingModules until a login or new-user event. It then marks the SDK installed and replays
 * queued jobs. Lifecycle callbacks made before that point are wrapped as jobs and queued by
 * runOrDelay, while the user and payment log calls reach enabledModules directly. callApi lets
 * callers reach a method of an enabled module by a "module.method" name.
 */
package com.obterex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.internal.EnabledModules;
import com.obterex.sdk.internal.JobQueue;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// The core of ObterexSdk, responsible for initialize the plugins, delegating the application lifecycle events
// and the events invoked into registered corresponding modules.
@SuppressWarnings({"unchecked", "WeakerAccess", "unused"})
public class ObterexSdk {

    private static final String SDK_NAME = "Obterex SDK for Android";
    private static final String SDK_VERSION = "3.0.46";

    private static final String LOG_TAG = ObterexSdk.class.getSimpleName();
    // Holds lifecycle jobs that arrive before install succeeds; runJobsInQueue drains them in FIFO
    // order.
    private static final JobQueue jobQueue = new JobQueue();
    private static final EnabledModules enabledModules = new EnabledModules();
    // Config of each module whose isUserLoginRequired is true, keyed by config key. Entries are
    // not removed after use, so every onNewUser and onUserLogin call looks up and initializes all
    // of them again.
    private static final Map<String, JSONObject> pendingModules = new HashMap<>();

    // Indicate whether the ObterexSdk.install() method has been invoked.
    private static boolean sdkInstalled;

    // The listener for receiving the notification.
    public static OnReceivePushNotificationListener notificationListener = null;
    public static OnReceiveMarketingMessageListener marketingListener = null;

    // Call the specified API from plugins.
    public static Object callApi(String name, Class[] parameterTypes, Object... args) {
        Object result = null;
        // For "facebook.share" this gives module "facebook" and method "share"; a name with no dot
        // or with two dots, such as "a.b.c", is rejected and null is returned.
        String[] params = name.split("\\.");

        if (params == null || 2 != params.length) {
            Log.e(LOG_TAG, "Error in callApi(), invalid api name: " + params);
            return result;
        }

        // Only the module part is lowercased, so "Facebook.share" still finds the facebook module,
        // but the method name must match its case exactly.
        String moduleName = params[0].toLowerCase();
        String methodName = params[1];
        if (!isModuleEnabled(moduleName)) {
            Log.e(LOG_TAG, "Error in callApi(), module not enabled: " + moduleName);
            return result;
        }

        try {
            // A failure in the reflective call, such as a missing method or one that throws, is
            // printed and leaves the result null.
            result = ReflectionUtils.invokeInstanceMethod(enabledModules.get(moduleName), methodName,
                    parameterTypes, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // Call the specified API from plugins with a bundle of parameters, the result is delivered to the callback.
    public static void callApi(String name, Bundle params, final ObterexCallback callback) {
        String[] rawParams = name.split("\\.");
        String moduleName;
        String methodName;

        if (rawParams == null || 2 != rawParams.length) {
            Log.e(LOG_TAG, "Error in callApi(), invalid api name: " + rawParams);
            // Every failure path calls callback.onError directly, so this overload needs a
            // non-null callback.
            callback.onError(ObterexError.ReflectionError);
            return;
        }

        moduleName = rawParams[0].toLowerCase();
        methodName = rawParams[1];

        if (!isModuleEnabled(moduleName)) {
            Log.e(LOG_TAG, "Error in callApi(), module not enabled: " + moduleName);
            callback.onError(ObterexError.ReflectionError);
            return;
        }

        try {
            // The target method must take exactly (Bundle, ObterexCallback). Any result reaches
            // the caller only through the callback.
            ReflectionUtils.invokeInstanceMethod(enabledModules.get(moduleName), methodName,
                    new Class[]{Bundle.class, ObterexCallback.class}, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(ObterexError.ReflectionError);
        }
    }

    // Get instance of the target plugin from the plugin class name.
    private static BaseModule getModuleByName(String moduleName) throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Lowercasing first makes "Facebook" and "facebook" build the same class name.
        moduleName = moduleName.toLowerCase();
        // For "facebook" this builds com.obterex.sdk.facebook.ObterexFacebook, which must have a
        // static getInstance(). An empty name throws StringIndexOutOfBoundsException.
        String targetClass = String.format("com.obterex.sdk.%s.Obterex%c%s", moduleName,
                Character.toUpperCase(moduleName.charAt(0)), moduleName.substring(1));

        // The result is cast to BaseModule, so a class that is not a BaseModule throws
        // ClassCastException, which install's catch turns into SdkNotInstall.
        return (BaseModule) ReflectionUtils.invokeStaticMethod(targetClass, "getInstance", null);
    }

    // Get Obterex Sdk related information.
    public static String getSdkName() {
        return SDK_NAME;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    // Install and initialize Obterex Sdk.
    public static void install(Activity currentActivity, String gameId, String gameKey,
                               final OnInstallSdkListener listener) {
        install(currentActivity, gameId, gameKey, null, listener);
    }

    public static void install(Activity currentActivity, String gameId, String gameKey,
                               Map<String, String> customData, final OnInstallSdkListener listener) {
        // Ignore this method if it has been called multiple times.
        if (isSdkInstalled()) {
            // The guard covers only a finished install: sdkInstalled is set inside the config
            // success callback, so a call while the config is still loading, or after a failed
            // install, runs the whole sequence again.
            Log.w(LOG_TAG, "ObterexSdk.install() is called more than once, please check your codes.");
            return;
        }

        // Init context and runtime constants.
        ContextUtils.initialize(currentActivity, gameId, gameKey);
        RuntimeConstantsUtils.update(customData);
        LocalStorageUtils.saveFirstLaunchIfNeed();

        // Load the config document of current game and plugins.
        ConfigUtils.loadConfig(new ConfigUtils.OnLoadConfigListener() {
            @Override
            public void onSuccess(JSONObject config) {
                try {
                    // Expected shape is a "modules" array of names, each also a key holding that
                    // module's own config, e.g. {"modules":["facebook"],"facebook":{...}}. A
                    // listed name with no matching object throws and fails the whole install.
                    JSONArray moduleKeys = config.getJSONArray("modules");

                    for (int i = 0; i < moduleKeys.length(); i++) {
                        String moduleName = moduleKeys.getString(i);
                        JSONObject moduleConfig = config.getJSONObject(moduleName);
                        BaseModule baseModule = getModuleByName(moduleName);

                        // Initialize the module here if it does not rely on user login.
                        if (!baseModule.isUserLoginRequired()) {
                            // initialize runs before the module is registered, so a module whose
                            // initialize throws is never put in enabledModules; modules handled
                            // before it stay there, and the ones after it are skipped.
                            baseModule.initialize(moduleConfig);
                            enabledModules.put(moduleName, baseModule);
                        } else {
                            pendingModules.put(moduleName, moduleConfig);
                        }
                    }

                    Log.i(LOG_TAG, "Obterex SDK version: " + SDK_VERSION);
                    Log.i(LOG_TAG, "Enabled modules: " + enabledModules.keySet());
                    Log.i(LOG_TAG, "Pending modules: " + pendingModules.keySet());

                    // Run the jobs in queue and call the listener when all jobs have been finished.
                    sdkInstalled = true;
                    runJobsInQueue();
                    // The listener hears success only after every queued lifecycle job has run. On
                    // any failure sdkInstalled stays false, so queued jobs stay queued and later
                    // lifecycle calls keep queuing.
                    listener.onSuccess();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "The configuration document is not in a well format.");
                    e.printStackTrace();
                    listener.onError(ObterexError.SdkNotInstall);
                }
            }

            @Override
            public void onError(ObterexError error) {
                Log.e(LOG_TAG, "Failed to install Obterex SDK, error: " + error.getErrorMsg());
                listener.onError(error);
            }
        });
    }

    public static boolean isFirstLaunch() {
        return LocalStorageUtils.isFirstLaunch();
    }

    // Returns false until install finishes, even for modules already put in enabledModules by a
    // failed install.
    public static boolean isModuleEnabled(String name) {
        return isSdkInstalled() && enabledModules.containsKey(name);
    }

    public static boolean isModuleHelperEnabled(String name, String helper) {
        return isSdkInstalled() && enabledModules.containsKey(name) && enabledModules.get(name).isHelperEnabled(helper);
    }

    public static boolean isSdkInstalled() {
        return sdkInstalled;
    }

    // The log methods below bypass runOrDelay, so a call made before install reaches only whatever
    // modules are enabled at that moment.
    public static void logNewUser(String fpid) {
        onNewUser(fpid);
    }

    public static void logPayment(String productId, String orderId, String price, JSONObject bundle) {
        onPayment(productId, orderId, price, bundle);
    }

    public static void logUserInfoUpdate(Map<String, String> userInfo) {
        onUserInfoUpdate(userInfo);
    }

    public static void logUserLogin(String fpid) {
        onUserLogin(fpid);
    }

    public static void logUserLogout() {
        onUserLogout();
    }

    // Collection of application lifecycle methods.
    public static void onActivityResult(final Activity activityContext, final int requestCode,
                                        final int resultCode, final Intent data) {
        Log.i(LOG_TAG, "onActivityResult()");
        // The current activity is updated at once, while the module notification itself may be
        // queued.
        ContextUtils.setCurrentActivity(activityContext);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public static void onDestroy(Activity activityContext) {
        Log.i(LOG_TAG, "onDestroy()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onDestroy();
            }
        });
    }

    public static void onInstallReferrerReceiver(final Context context, final Intent intent) {
        Log.i(LOG_TAG, "onInstallReferrerReceiver()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onInstallReferrerReceiver(context, intent);
            }
        });
    }

    private static void onNewUser(final String fpid) {
        // If one pending module fails, the ones after it are skipped. The enabled modules still
        // receive onNewUser.
        ContextUtils.startSession(fpid);

        try {
            for (String moduleName : pendingModules.keySet()) {
                BaseModule baseModule = getModuleByName(moduleName);
                // Pending modules are initialized in HashMap key order, not the order listed in
                // the config.
                baseModule.initialize(pendingModules.get(moduleName));
                enabledModules.put(moduleName, baseModule);
            }

            Log.i(LOG_TAG, "Enabled modules: " + enabledModules.keySet());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            enabledModules.onNewUser(fpid);
        }
    }

    public static void onPause(Activity activityContext) {
        Log.i(LOG_TAG, "onPause()");
        ContextUtils.setCurrentActivity(activityContext);
        // The foreground flag changes immediately on pause and resume, whether or not install has
        // finished.
        ContextUtils.setIsAppInForeground(false);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onPause();
            }
        });
    }

    private static void onPayment(String productId, String orderId, String price, JSONObject bundle) {
        enabledModules.onPayment(productId, orderId, price, bundle);
    }

    public static void onResume(Activity activityContext) {
        Log.i(LOG_TAG, "onResume()");
        ContextUtils.setCurrentActivity(activityContext);
        ContextUtils.setIsAppInForeground(true);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onResume();
            }
        });
    }

    public static void onStart(Activity activityContext) {
        Log.i(LOG_TAG, "onStart()");
        ContextUtils.setCurrentActivity(activityContext);
        Log.i(LOG_TAG, "ObterexSdk onStart intent action =  " + ContextUtils.getCurrentActivity().getIntent().getAction());

        // A new session id is created on every start. Like the onStop job that clears it, this job
        // is deferred until install, so replayed starts and stops leave the last start's id.
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                ContextUtils.createSessionId();
                enabledModules.onStart();
            }
        });
    }

    public static void onStop(Activity activityContext) {
        Log.i(LOG_TAG, "onStop()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onStop();
                // The session id is cleared only after modules have handled onStop, so it is still
                // set while they run.
                ContextUtils.clearSessionId();
            }
        });
    }

    private static void onUserInfoUpdate(final Map<String, String> userInfo) {
        ContextUtils.onUserInfoUpdate(userInfo);
        enabledModules.onUserInfoUpdate(userInfo);
    }

    private static void onUserLogin(final String fpid) {
        // The session starts before pending modules are initialized, so their initialize and
        // onUserLogin run with this fpid's session in place.
        ContextUtils.startSession(fpid);

        try {
            for (String moduleName : pendingModules.keySet()) {
                BaseModule baseModule = getModuleByName(moduleName);
                baseModule.initialize(pendingModules.get(moduleName));
                enabledModules.put(moduleName, baseModule);
            }

            Log.i(LOG_TAG, "Enabled modules: " + enabledModules.keySet());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            enabledModules.onUserLogin(fpid);
        }
    }

    private static void onUserLogout() {
        // Modules hear about logout before the session ends, so the session is still set while
        // they handle it.
        enabledModules.onUserLogout();
        ContextUtils.endSession();
    }

    public static void registerMarketingListener(OnReceiveMarketingMessageListener listener) {
        marketingListener = listener;
    }

    // Register or update the notification listener.
    public static void registerPushNotificationListener(OnReceivePushNotificationListener listener) {
        notificationListener = listener;
    }

    // Execute the job in job queue, the jobs were executed in FIFO order.
    private static void runJobsInQueue() {
        // Returns early before install so queued jobs are kept rather than run too soon.
        if (!isSdkInstalled()) {
            return;
        }

        JobQueue.Job job;

        // Jobs started after sdkInstalled is true go straight through runOrDelay, so nothing new
        // is added to the queue while this loop drains it.
        while ((job = jobQueue.poll()) != null) {
            job.run();
        }
    }

    // Run the job directly or add the job into queue, calling this method when invoking every interface method.
    private static void runOrDelay(JobQueue.Job job) {
        // A null job is dropped silently.
        if (null == job) {
            return;
        }

        if (isSdkInstalled()) {
            job.run();
        } else {
            // Before install, jobs wait here; if install never succeeds they never run.
            jobQueue.add(job);
        }
    }

    // Define the callback of the notification.
    public interface OnReceivePushNotificationListener {
        void onReceivePushNotification(String title, String message);
    }

    // install reports its outcome here: onSuccess after modules are set up and the queue is
    // drained, or onError with SdkNotInstall for a malformed config, or with the config loader's
    // own error.
    public interface OnInstallSdkListener {
        void onSuccess();
        void onError(ObterexError error);
    }

    // Define the callback of the Marketing item.
    public interface OnReceiveMarketingMessageListener {
        void onReceiveMarketingMessage(String channel, String label, String fpid);
    }
}
