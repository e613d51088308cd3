/*
 * Two small helpers: one fingerprints the app's first signing certificate, the other reads a
 * localized string resource by name through the current activity.
 */
package com.obterex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ObterexSdkUtils {

    // Get the hash key of the first signature of current Android application.
    public static String getHashKey(Context context) {
        String hashKey = null;

        try {
            // Only the first signature is hashed; with no signatures, or on lookup failure, the
            // result is null.
            Signature[] signatures = context.getPackageManager().getPackageInfo(DeviceUtils.getPackageName(context), PackageManager.GET_SIGNATURES).signatures;

            if (signatures.length > 0) {
                Signature signature = signatures[0];
                // "SHA" names SHA-1 in the standard Java providers. Base64.DEFAULT wraps lines and
                // ends the text with a newline, so a caller comparing keys may need to trim it.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");

                messageDigest.update(signature.toByteArray());
                hashKey = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // The hash key stays null on failure.
        }

        return hashKey;
    }

    // Get the localized text according to the current locale.
    public static String getLocalizedMessage(String key) {
        Activity activity = ContextUtils.getCurrentActivity();
        // getIdentifier returns 0 for an unknown name, so getString throws and the key itself
        // comes back as the fallback, e.g. an untranslated "some_key" is returned unchanged.
        int resId = activity.getResources().getIdentifier(key, "string", activity.getPackageName());

        try {
            return activity.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }
}
