/*
 * Sends account requests as signed parameter maps and turns each JSON reply into an
 * OnRequestListener success or ObterexError. request() first adds language, device and game
 * parameters to the caller's map, picks the server or client endpoint, signs the finished map and
 * queues the request through NetworkUtils. A reply with status 1 hands its "data" object to
 * onSuccess; any other status maps its "error" code through ObterexError.fromCode. Unparsable
 * replies and connection failures become fixed errors.
 */
package com.obterex.sdk.account;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {
  public interface OnRequestListener {
    void onSuccess(JSONObject data);
    void onError(ObterexError error);
  }

  private static final String LOG_TAG = RequestHelper.class.getSimpleName();

  /**
   * Changes the caller's map in place, so the same map later holds these extra entries.
   */
  private static void buildBaseParameters(Map<String, String> parameters) {
    Activity activity = ContextUtils.getCurrentActivity();

    // Uses the default locale's language unless one is given.
    if (!parameters.containsKey("l")) {
      parameters.put("l", DeviceUtils.getLanguage(Locale.getDefault()));
    }

    String imei = DeviceUtils.getDeviceId(activity);
    if (imei != null) {
      parameters.put("imei", imei);
    }

    // The guid key is the android id with the MAC address appended when one is known; with no
    // android id neither android_id nor guid is sent.
    String androidId = DeviceUtils.getAndroidId(activity);
    String macAddress = DeviceUtils.getMacAddress(activity);
    if (androidId != null) {
      String key = androidId;
      if (macAddress != null) {
        key += macAddress;
      }
      parameters.put("android_id", androidId);
      // GUID is only sent for express sign-in
      if ("express_signin".equals(parameters.get("method"))) {
        parameters.put("guid", LocalStorageUtils.retrieveOrCreateGuid(key));
      }
    }

    parameters.put("game_id", ContextUtils.getGameId());
  }

  /**
   * Joins entries as key=value with "&" in the map's iteration order, so {a=1, b=2} iterated in
   * that order gives "a=1&b=2". The string is keyed with the game key through
   * DeviceUtils.encryptHmacSha256; if that throws, null is returned.
   */
  private static String makeSignatureV3(Map<String, String> parameters) {
    StringBuilder sb = new StringBuilder();

    for (Map.Entry<String, String> param : parameters.entrySet()) {
      if (sb.length() > 0) {
        sb.append("&");
      }

      sb.append(param.getKey()).append("=").append(param.getValue());
    }

    String signature = sb.toString();
    String s = null;
    try {
      s = DeviceUtils.encryptHmacSha256(signature, ContextUtils.getGameKey());
      // The header is "FP ", the game id, a colon and the digest; game id 42 and digest ab give
      // "FP 42:ab".
      s = String.format("%s%s:%s", "FP ", ContextUtils.getGameId(), s);
    } catch (NoSuchAlgorithmException | InvalidKeyException e) {
      e.printStackTrace();
    }

    return s;
  }

  /**
   * Sends request to the client backend.
   */
  public static void request(Map<String, String> parameters, OnRequestListener listener) {
    request(parameters, false, listener);
  }

  /**
   * Sends request to either the server backend or the
   * client backend.
   */
  public static void request(
      Map<String, String> parameters,
      boolean isServerEndpoint,
      final OnRequestListener listener) {
    // Base parameters are added before signing so the signature covers them.
    buildBaseParameters(parameters);

    String url;
    if (isServerEndpoint) {
      url = RuntimeConstantsUtils.getPassportServerEndpoint();
    } else {
      url = RuntimeConstantsUtils.getPassportClientEndpoint();
    }

    Log.i(LOG_TAG, "Request URL: " + url);
    Log.i(LOG_TAG, "Request parameters: " + parameters.keySet());

    ObterexJsonRequest jsObjRequest = new ObterexJsonRequest(
        url,
        parameters,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              // Any status other than 1 is an error whose "error" code maps to a ObterexError. A
              // body that fails to parse is reported as FailedToParseAccountResponse.
              if (response.getInt("status") == 1) {  // 1 is success
                listener.onSuccess(response.getJSONObject("data"));
              } else {
                int error = response.getInt("error");
                listener.onError(ObterexError.fromCode(error));
              }
            } catch (JSONException e) {
              e.printStackTrace();
              listener.onError(ObterexError.FailedToParseAccountResponse);
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            // Any Volley failure, whatever its cause, is reported as
            // FailedToConnectToAccountServer.
            listener.onError(ObterexError.FailedToConnectToAccountServer);
          }
        });

    // The signature is computed from the final map, so parameters must not change after this point
    // or the signed string would differ from what is sent.
    jsObjRequest.setAuth(makeSignatureV3(parameters));
    NetworkUtils.add(jsObjRequest);
  }
}
