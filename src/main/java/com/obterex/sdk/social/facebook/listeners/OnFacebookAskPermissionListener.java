/*
 * Callback for a Facebook permission request: success carries nothing, and failure carries an
 * ObterexError.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

public interface OnFacebookAskPermissionListener {

    void onSuccess();

    void onError(ObterexError error);
}
