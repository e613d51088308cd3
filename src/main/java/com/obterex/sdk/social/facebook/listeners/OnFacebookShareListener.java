/*
 * Callback for a Facebook share: success gives the id of the post.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

public interface OnFacebookShareListener {

    void onSuccess(String postId);

    void onError(ObterexError error);
}
