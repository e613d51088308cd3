/*
 * Passes Unity calls on to ObterexSdk and relays SDK callbacks back to Unity. install registers
 * the push-notification and marketing listeners, then installs the SDK with the environment passed
 * as a custom parameter. Each callback becomes a UnitySendMessage to the GameObject name set
 * through setGameObject, carrying JSON text or an empty string. The callbacks read that name only
 * when they fire, so setGameObject should run before install. The remaining methods forward
 * logging and activity lifecycle calls, some unchanged and some with their arguments reshaped.
 */
package com.obterex.sdk.unity3d;

import android.app.Activity;
import android.content.Intent;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexSdkWrapper {

    private static String gameObject;

    public static void install(
            Activity activity,
            String gameId,
            String secretKey,
            String environment
    ) {
        // The environment reaches the SDK only through this map, under the key "environment".
        Map<String, String> customParams = new HashMap<>();
        customParams.put("environment", environment);

        ObterexSdk.registerPushNotificationListener(new ObterexSdk.OnReceivePushNotificationListener() {
            @Override
            public void onReceivePushNotification(String title, String message) {
                // The notification title is sent under the key "channel": title "News" with
                // message "Hi" becomes {"channel":"News","message":"Hi"}.
                Map<String, String> result = new HashMap<>();
                result.put("channel", title);
                result.put("message", message);
                JSONObject jsonResult = new JSONObject(result);
                UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkReceiveNotificationMessage", jsonResult.toString());
            }
        });
        ObterexSdk.registerMarketingListener(new ObterexSdk.OnReceiveMarketingMessageListener() {
            @Override
            public void onReceiveMarketingMessage(String channel, String label, String fpid) {
                Map<String, String> result = new HashMap<>();
                result.put("channel", channel);
                result.put("label", label);
                result.put("fpid", fpid);
                JSONObject jsonResult = new JSONObject(result);
                UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkReceiveMarketingMessage", jsonResult.toString());
            }
        });
        ObterexSdk.install(activity, gameId, secretKey, customParams, new ObterexSdk.OnInstallSdkListener() {
            @Override
            public void onError(final ObterexError error) {
                // Error details go to Unity as the error's own JSON string. Success sends an empty
                // string, so the Unity handler must not expect a payload.
                UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkInstallError", error.toJsonString());
            }

            @Override
            public void onSuccess() {
                UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkInstallSuccess", "");
            }
        });
    }

    public static boolean isSdkInstalled() {
        return ObterexSdk.isSdkInstalled();
    }

    public static void logNewUser(String uid) {
        ObterexSdk.logNewUser(uid);
    }

    public static void logPayment(
            String paymentChannel,
            String orderId,
            String productType,
            String extra
    ) {
        try {
            // The SDK receives the arguments in a different order from this method's parameters:
            // product type comes first and payment channel third. extra must be JSON object text;
            // if it does not parse, the payment is not logged and only a stack trace is printed.
            ObterexSdk.logPayment(productType, orderId, paymentChannel, new JSONObject(extra));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void logUserInfoUpdate(
            String serverId,
            String userId,
            String userName,
            String userLevel,
            String userVipLevel,
            boolean deprecatedIsPayUser
    ) {
        Map<String, String> userInfoMap = new HashMap<>();
        // Null or empty fields are left out of the map rather than sent as empty values.
        if (serverId != null && !serverId.isEmpty())
            userInfoMap.put("serverId", serverId);
        if (userId != null && !userId.isEmpty())
            userInfoMap.put("userId", userId);
        if (userName != null && !userName.isEmpty())
            userInfoMap.put("userName", userName);
        if (userLevel != null && !userLevel.isEmpty())
            userInfoMap.put("userLevel", userLevel);
        if (userVipLevel != null && !userVipLevel.isEmpty())
            userInfoMap.put("userVipLevel", userVipLevel);
        // The flag is sent only as "true"; false leaves the key out. For example, ("", "u1", "",
        // "5", null, false) yields only userId and userLevel.
        if (deprecatedIsPayUser)
            userInfoMap.put("isPaidUser", "true");
        ObterexSdk.logUserInfoUpdate(userInfoMap);
    }

    public static void logUserLogin(String uid) {
        ObterexSdk.logUserLogin(uid);
    }

    public static void logUserLogout() {
        ObterexSdk.logUserLogout();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ObterexSdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onDestroy(Activity activity) {
        ObterexSdk.onDestroy(activity);
    }

    public static void onPause(Activity activity) {
        ObterexSdk.onPause(activity);
    }

    public static void onResume(Activity activity) {
        ObterexSdk.onResume(activity);
    }

    public static void onStart(Activity activity) {
        ObterexSdk.onStart(activity);
    }

    public static void onStop(Activity activity) {
        ObterexSdk.onStop(activity);
    }

    /**
     * Set game GameObject that listens to message sent from Obterex SDK.
     */
    public static void setGameObject(String name) {
        gameObject = name;
    }
}
