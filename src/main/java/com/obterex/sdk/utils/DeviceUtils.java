/*
 * Static helpers in three groups. The first reads device and app facts from Build, system
 * services, the package manager and the current activity's configuration. The second gives screen
 * facts by masking the activity's screenLayout bits. The third holds md5, HMAC-SHA256 and AES
 * helpers, whose digests print as lowercase hex through toHex. Most facts come back as strings.
 * The screen helpers and getTotalMemory read ContextUtils.getCurrentActivity, so they need an
 * activity to be current; the others use the context or locale they are given.
 */
package com.obterex.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// Facts of the device and the game, and the digests and ciphers of the SDK's protocols.
public class DeviceUtils {

    // Decrypts Base64 text encrypted with AES/ECB/PKCS5Padding under the md5 digest of the key.
    public static String decryptAES(String data, String key) throws Exception {
        // md5 always yields 16 bytes, so any key text becomes an AES-128 key.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        // Bad Base64 makes decode throw, and a wrong key usually fails the padding check in
        // doFinal; either exception reaches the caller.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    // Lowercase hex of the HMAC-SHA256 of the data under the key.
    public static String encryptHmacSha256(String data, String key)
            throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The 32 MAC bytes give 64 hex characters.
        return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Null when the setting is absent.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAvailableMemory(Context context) {
        // The bytes available to the system, as a decimal string.
        return Long.toString(memoryInfo(context).availMem);
    }

    public static String getCountry(Locale locale) {
        return locale.getCountry();
    }

    // The IMEI, or null when the device does not give it to the app.
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission this call throws a SecurityException, which the
            // catch turns into null.
            return telephonyManager == null ? null : telephonyManager.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceName() {
        // Maker and model joined by a space, e.g. maker X and model Y give "X Y".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    // "tablet" for a large or extra large screen, else "phone".
    public static String getDeviceType(int screenLayoutMask) {
        int size = screenLayout(screenLayoutMask);
        // The size values rise from SMALL (1) to XLARGE (4), so >= LARGE takes both large and
        // xlarge: with SCREENLAYOUT_SIZE_MASK a size of 3 gives "tablet", while 2 or an undefined
        // 0 gives "phone".
        return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    public static String getDisplayHeight(DisplayMetrics metrics) {
        return Integer.toString(metrics.heightPixels);
    }

    public static String getDisplayWidth(DisplayMetrics metrics) {
        return Integer.toString(metrics.widthPixels);
    }

    public static int getGameVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package is not found.
        return info == null ? 0 : info.versionCode;
    }

    public static String getGameVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    // The Wi-Fi MAC address, or null when the device does not give it to the app.
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifiManager == null ? null : wifiManager.getConnectionInfo().getMacAddress();
            // This fixed address is treated like an absent one and gives null.
            return mac == null || "02:00:00:00:00:00".equals(mac) ? null : mac;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getScreenDensity(DisplayMetrics metrics) {
        return Integer.toString(metrics.densityDpi);
    }

    // Whether the screen is long, from the masked screen layout.
    public static String getScreenOrientation(int screenLayoutMask) {
        // Meant for SCREENLAYOUT_LONG_MASK; any other masked value, including LONG_UNDEFINED,
        // falls to "undefined".
        switch (screenLayout(screenLayoutMask)) {
            case android.content.res.Configuration.SCREENLAYOUT_LONG_YES:
                return "long";
            case android.content.res.Configuration.SCREENLAYOUT_LONG_NO:
                return "notlong";
            default:
                return "undefined";
        }
    }

    public static String getScreenSize(int screenLayoutMask) {
        // Meant for SCREENLAYOUT_SIZE_MASK; a size of 0 (undefined) gives "undefined".
        switch (screenLayout(screenLayoutMask)) {
            case android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    public static String getTotalMemory() {
        // Unlike getAvailableMemory, this reads the current activity, so it needs one to be
        // current.
        return Long.toString(memoryInfo(ContextUtils.getCurrentActivity()).totalMem);
    }

    // Lowercase hex of the md5 digest of the UTF-8 text.
    public static String md5(String text) {
        try {
            // The 16 digest bytes give 32 hex characters.
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform, so this path is not expected; it
            // is rethrown unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flag 0 asks only for the basic package info; a missing package gives null, which the
            // callers map to 0 or null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // The current activity's screen layout under the mask.
    private static int screenLayout(int mask) {
        Activity activity = ContextUtils.getCurrentActivity();
        // The AND keeps only the mask's bits: a layout of 0x23 gives 3 (LARGE) under
        // SCREENLAYOUT_SIZE_MASK (0x0f) and 0x20 (LONG_YES) under SCREENLAYOUT_LONG_MASK (0x30).
        return activity.getResources().getConfiguration().screenLayout & mask;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff", and %02x pads 10
            // to "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
