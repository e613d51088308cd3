/*
 * Callback for loading the player's Facebook game friends, given as a JSON array.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

import org.json.JSONArray;

public interface OnFacebookGetGameFriendsListener {

    void onSuccess(JSONArray friends);

    void onError(ObterexError error);
}
