/*
 * Exposes device and locale details to Unity as static calls that return strings, each reading the
 * current activity from ContextUtils or the default locale and leaving the formatting to
 * DeviceUtils. The advertising ID works differently: it is fetched on a background thread and sent
 * back to Unity through UnitySendMessage, to the GameObject registered by setGameObject, so that
 * call must come first. This GameObject name is separate from the one ObterexSdkWrapper keeps, so
 * each wrapper needs its own setGameObject call.
 */
package com.obterex.sdk.unity3d;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class ObterexSdkUtilsWrapper {

    private static final String LOG_TAG = ObterexSdkUtilsWrapper.class.getSimpleName();

    private static Activity activity;

    /**
     * The name of the game's GameObject in the Unity scene that receives messages from the SDK.
     */
    private static String gameObject;

    /**
     * Cache of the advertising ID. It stays null until a background lookup succeeds, after which
     * getGAID answers without a new lookup.
     */
    private static String googlePlayAdId;

    public static String getAndroidID() {
        return DeviceUtils.getAndroidId(ContextUtils.getCurrentActivity());
    }

    public static String getAvailableMemory() {
        return DeviceUtils.getAvailableMemory(ContextUtils.getCurrentActivity());
    }

    public static String getCountry() {
        return DeviceUtils.getCountry(Locale.getDefault());
    }

    public static String getDeviceName() {
        return DeviceUtils.getDeviceName();
    }

    public static String getDeviceType() {
        return DeviceUtils.getDeviceType(Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    /**
     * ContextUtils must already hold an activity. The same precondition applies to the width,
     * density, memory and Android ID getters.
     */
    public static String getDisplayHeight() {
        DisplayMetrics metrics = ContextUtils.getCurrentActivity().getResources().getDisplayMetrics();
        return DeviceUtils.getDisplayHeight(metrics);
    }

    public static String getDisplayWidth() {
        DisplayMetrics metrics = ContextUtils.getCurrentActivity().getResources().getDisplayMetrics();
        return DeviceUtils.getDisplayWidth(metrics);
    }

    /**
     * Retrieve Google Advertisement Identifier (GAID) asynchronously.
     */
    public static void getGAID() {
        // Only a successful lookup fills the cache, so after a failed lookup it stays null and the
        // next call tries again.
        if (googlePlayAdId == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The class is resolved by reflection, so the wrapper builds without the
                        // advertising ID library; if the class or method is absent at runtime, the
                        // exception lands in the catch below. The lookup runs off the calling
                        // thread because getAdvertisingIdInfo blocks.
                        Object adIdInfo = ReflectionUtils.invokeStaticMethod(
                                "com.google.android.gms.ads.identifier.AdvertisingIdClient",
                                "getAdvertisingIdInfo",
                                new Class<?>[]{Context.class},
                                ContextUtils.getCurrentActivity());

                        googlePlayAdId = (String) ReflectionUtils.invokeInstanceMethod(adIdInfo, "getId", null);

                        UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkUtilsGetGaidSuccess", googlePlayAdId);
                        Log.i(LOG_TAG, "Google Play advertising ID: " + googlePlayAdId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(LOG_TAG, "Failed to retrieve Google Play advertising ID");
                    }
                }
            }).start();
        } else {
            // On the cached path the message is sent synchronously on the calling thread, unlike
            // the first lookup.
            UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkUtilsGetGaidSuccess", googlePlayAdId);
        }
    }

    public static String getLanguage() {
        return DeviceUtils.getLanguage(Locale.getDefault());
    }

    public static String getOsName() {
        return DeviceUtils.getOsName();
    }

    public static String getOsVersion() {
        return DeviceUtils.getOsVersion();
    }

    public static String getScreenDensity() {
        DisplayMetrics metrics = ContextUtils.getCurrentActivity().getResources().getDisplayMetrics();
        return DeviceUtils.getScreenDensity(metrics);
    }

    public static String getScreenOrientation() {
        return DeviceUtils.getScreenOrientation(Configuration.SCREENLAYOUT_LONG_MASK);
    }

    public static String getScreenSize() {
        return DeviceUtils.getScreenSize(Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    public static String getTotalMemory() {
        return DeviceUtils.getTotalMemory();
    }

    /**
     * Set game GameObject that listens to message sent from Obterex SDK.
     */
    public static void setGameObject(String name) {
        // Captures whichever activity ContextUtils holds at the moment of the call.
        activity = ContextUtils.getCurrentActivity();
        gameObject = name;
    }
}
