/*
 * Callback for loading the Facebook user's data as a SocialUser, or an ObterexError on failure.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;

public interface OnFacebookGetUserDataListener {

    void onSuccess(SocialUser user);

    void onError(ObterexError error);
}
