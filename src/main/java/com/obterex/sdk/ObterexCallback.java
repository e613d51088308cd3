package com.obterex.sdk;

import org.json.JSONObject;

/**
 * Receives the result of an API call made through ObterexSdk.callApi or a module's method.
 */
public interface ObterexCallback {

    void onSuccess(JSONObject result);

    void onError(ObterexError error);
}
