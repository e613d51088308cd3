/*
 * Holds the enabled modules keyed by name and fans each host event out to them. Every method walks
 * the map's entries and calls the hook of the same name on each module, passing the arguments
 * unchanged; the keys play no part in dispatch. HashMap gives no iteration order, so modules must
 * not depend on being called before or after one another. With an empty map, each call does
 * nothing.
 */
package com.obterex.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.obterex.sdk.BaseModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EnabledModules extends HashMap<String, BaseModule> {

    /**
     * An exception thrown by any module's hook propagates out of the loop, so modules later in the
     * iteration are not called for that event. The same holds for every dispatcher in this class.
     */
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        for (Map.Entry<String, BaseModule> entry: this.entrySet()) {
            BaseModule module = entry.getValue();
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        for (Map.Entry<String, BaseModule> entry: this.entrySet()) {
            BaseModule module = entry.getValue();
            module.onDestroy();
        }
    }

    public void onInstallReferrerReceiver(Context context,
                                          Intent intent) {
        for (Map.Entry<String, BaseModule> entry: this.entrySet()) {
            BaseModule module = entry.getValue();
            module.onInstallReferrerReceiver(context, intent);
        }
    }

    public void onNewUser(String uid) {
        for (Map.Entry<String, BaseModule> entry: this.entrySet()) {
            BaseModule module = entry.getValue();
            module.onNewUser(uid);
        }
    }

    public void onPause() {
        for (Map.Entry<String, BaseModule> entry: this.entrySet()) {
            BaseModule module = entry.getValue();
            module.onPause();
        }
    }

    /**
     * The amount is forwarded as the string it arrives in; nothing here parses or converts it.
     */
    public void onPayment(String productId,
                          String orderId,
                          String amount,
                          JSONObject adapterParams) {
        for (Map.Entry<String, BaseModule> entry: this.entrySet()) {
            BaseModule module = entry.getValue();
            module.onPayment(productId, orderId, amount, adapterParams);
        }
    }

    public void onResume() {
        for (Map.Entry<String, BaseModule> entry: this.entrySet()) {
            BaseModule module = entry.getValue();
            module.onResume();
        }
    }

    public void onStart() {
        for (Map.Entry<String, BaseModule> entry: this.entrySet()) {
            BaseModule module = entry.getValue();
            module.onStart();
        }
    }

    public void onStop() {
        for (Map.Entry<String, BaseModule> entry: this.entrySet()) {
            BaseModule module = entry.getValue();
            module.onStop();
        }
    }

    /**
     * The same map instance is passed to every module, so any change one module makes to it is
     * visible to the modules called after it.
     */
    public void onUserInfoUpdate(Map<String, String> userInfo) {
        for (Map.Entry<String, BaseModule> entry: this.entrySet()) {
            BaseModule module = entry.getValue();
            module.onUserInfoUpdate(userInfo);
        }
    }

    /**
     * The fpid is passed through unchanged to each module.
     */
    public void onUserLogin(String fpid) {
        for (Map.Entry<String, BaseModule> entry: this.entrySet()) {
            BaseModule module = entry.getValue();
            module.onUserLogin(fpid);
        }
    }

    public void onUserLogout() {
        for (Map.Entry<String, BaseModule> entry: this.entrySet()) {
            BaseModule module = entry.getValue();
            module.onUserLogout();
        }
    }
}
