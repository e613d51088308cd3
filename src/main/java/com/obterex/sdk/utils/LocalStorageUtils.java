/*
 * Every read and write opens the current activity's private preferences file through
 * preferences(). Reads return the default when no activity is current, while writes dereference it
 * and so need one. Objects are Java-serialized and kept as Base64 strings. The first launch is
 * recorded as a timestamp, and the absence of that timestamp marks a launch as the first. A key
 * must be read with the type it was saved with, since SharedPreferences throws ClassCastException
 * otherwise.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

// Key-value storage of the SDK, kept in the app's shared preferences.
public class LocalStorageUtils {

    private static final String PREFERENCES_NAME = "com.obterex.sdk";

    private static final String KEY_GUID = "guid";

    private static final String KEY_FIRST_LAUNCH_TS = "first_launch_ts";

    // True when this launch is the first one on the device.
    private static boolean firstLaunch;

    private static SharedPreferences preferences() {
        Activity activity = ContextUtils.getCurrentActivity();
        return activity == null ? null : activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static long getFirstLaunchTs() {
        return retrieveLong(KEY_FIRST_LAUNCH_TS, 0);
    }

    public static boolean isFirstLaunch() {
        return firstLaunch;
    }

    // Reads a Serializable saved by writeObject, or null when there is none or it cannot be read.
    public static Object readObject(String key) {
        // writeObject stores the object as a string, so it is read back with retrieve.
        String encoded = retrieve(key, null);
        if (encoded == null) {
            return null;
        }
        try (ObjectInputStream input = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)))) {
            return input.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String retrieve(String key, String defaultValue) {
        SharedPreferences preferences = preferences();
        return preferences == null ? defaultValue : preferences.getString(key, defaultValue);
    }

    public static boolean retrieveBoolean(String key, boolean defaultValue) {
        SharedPreferences preferences = preferences();
        return preferences == null ? defaultValue : preferences.getBoolean(key, defaultValue);
    }

    public static float retrieveFloat(String key, float defaultValue) {
        SharedPreferences preferences = preferences();
        return preferences == null ? defaultValue : preferences.getFloat(key, defaultValue);
    }

    public static long retrieveLong(String key, long defaultValue) {
        SharedPreferences preferences = preferences();
        return preferences == null ? defaultValue : preferences.getLong(key, defaultValue);
    }

    // The device guid of express accounts: the stored one, or the md5 of the key, stored from then on.
    public static String retrieveOrCreateGuid(String key) {
        String guid = retrieve(KEY_GUID, null);
        if (guid == null) {
            // md5 is deterministic, so the same key recreates the same guid if the stored one is
            // wiped; the guid is 32 hex characters.
            guid = DeviceUtils.md5(key);
            save(KEY_GUID, guid);
        }
        return guid;
    }

    public static void save(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        preferences().edit().putString(key, value).apply();
    }

    public static void save(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public static void save(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static void save(String key, float value) {
        preferences().edit().putFloat(key, value).apply();
    }

    // Marks this launch as the first one when no launch was recorded before.
    public static void saveFirstLaunchIfNeed() {
        // 0 is the default that means no launch was recorded; any saved value is a
        // System.currentTimeMillis time.
        if (getFirstLaunchTs() == 0) {
            // The field is static, so it stays true for the rest of this process, while later
            // processes find the timestamp and keep it false.
            firstLaunch = true;
            save(KEY_FIRST_LAUNCH_TS, System.currentTimeMillis());
        }
    }

    public static void wipe(String key) {
        preferences().edit().remove(key).apply();
    }

    public static void writeObject(String key, Serializable object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray, which flushes the serialized bytes into the
        // buffer.
        try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
            output.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure nothing is saved, and any earlier value under the key stays.
            return;
        }
        save(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }
}
