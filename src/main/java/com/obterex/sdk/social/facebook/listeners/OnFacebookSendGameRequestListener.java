/*
 * Callback for a Facebook game request: success gives the request id and the list of recipients.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

import java.util.List;

public interface OnFacebookSendGameRequestListener {

    void onSuccess(String requestId, List<String> recipients);

    void onError(ObterexError error);
}
