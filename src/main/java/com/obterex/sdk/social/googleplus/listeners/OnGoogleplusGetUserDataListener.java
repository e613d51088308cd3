/*
 * Callback for loading the Google+ user's data as a SocialUser, or an ObterexError on failure.
 */
package com.obterex.sdk.social.googleplus.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;

public interface OnGoogleplusGetUserDataListener {

    void onSuccess(SocialUser user);

    void onError(ObterexError error);
}
