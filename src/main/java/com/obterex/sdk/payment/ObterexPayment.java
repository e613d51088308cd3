/*
 * Singleton module that loads the payment helpers named in its config and fans out lifecycle and
 * login callbacks to them. initialize reads the "adapters" array and lowercases each name. For
 * each name that also has a config object under that key, it resolves the helper by reflection,
 * initializes it and stores it in paymentHelpers. The forwarding methods loop over paymentHelpers
 * only, so they do nothing before initialize and skip adapters that had no config.
 */
package com.obterex.sdk.payment;

import android.content.Intent;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexPayment extends BaseModule {
    private static final String LOG_TAG = ObterexPayment.class.getSimpleName();

    private static final ObterexPayment instance = new ObterexPayment();
    /**
     * Keys are lowercased adapter names. A name listed twice is initialized again and replaces the
     * earlier entry.
     */
    private Map<String, BasePaymentHelper> paymentHelpers;

    private ObterexPayment() {
        paymentHelpers = new HashMap<String, BasePaymentHelper>();
    }

    private BasePaymentHelper getHelper(String adapterName)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        String lowercasedName = adapterName.toLowerCase();
        // Only the first letter is capitalized: "googleiab" maps to
        // com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper. An empty name throws at
        // charAt(0).
        String helperClassPath = String.format(
                "com.obterex.sdk.payment.%s.Obterex%c%sHelper",
                lowercasedName,
                Character.toUpperCase(lowercasedName.charAt(0)),
                lowercasedName.substring(1));
        // The result is cast, so a class that does not extend BasePaymentHelper throws
        // ClassCastException here.
        return (BasePaymentHelper) ReflectionUtils.invokeStaticMethod(helperClassPath, "getInstance", null);
    }

    public static ObterexPayment getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {
        if (isModuleInitialized())
            return;

        // Any exception is printed and swallowed, including a missing "adapters" key, a reflection
        // failure or a helper's initialize throwing. The module then stays uninitialized, but
        // helpers stored before the failure remain and keep receiving callbacks.
        try {
            JSONArray adapters = moduleConfig.getJSONArray("adapters");
            for (int i = 0; i < adapters.length(); i++) {
                String adapter = adapters.getString(i).toLowerCase();
                // The lookup uses the lowercased name, so config keys must be lowercase: adapter
                // "GoogleIAB" needs a key "googleiab".
                if (moduleConfig.has(adapter)) {
                    JSONObject config = moduleConfig.getJSONObject(adapter);
                    BasePaymentHelper helper = getHelper(adapter);
                    helper.initialize(config);
                    // A helper is stored only after its initialize returns without throwing.
                    paymentHelpers.put(adapter, helper);
                } else {
                    Log.e(LOG_TAG, "Payment adapter config error, please check !!!");
                }
            }

            Log.i(LOG_TAG, "Enabled helpers: " + paymentHelpers.keySet());

            // Reached only if every adapter was handled without an exception.
            this.moduleConfig = moduleConfig;
            this.moduleInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // HashMap iteration order is unspecified, so helpers receive callbacks in no fixed order.
        for (String name : paymentHelpers.keySet()) {
            paymentHelpers.get(name).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        for (String name : paymentHelpers.keySet()) {
            paymentHelpers.get(name).onDestroy();
        }
    }

    @Override
    public void onPause() {
        for (String name : paymentHelpers.keySet()) {
            paymentHelpers.get(name).onPause();
        }
    }

    @Override
    public void onResume() {
        for (String name : paymentHelpers.keySet()) {
            paymentHelpers.get(name).onResume();
        }
    }

    @Override
    public void onUserLogin(String userId) {
        for (String name : paymentHelpers.keySet()) {
            paymentHelpers.get(name).onUserLogin(userId);
        }
    }

    @Override
    public void onUserLogout() {
        for (String name : paymentHelpers.keySet()) {
            paymentHelpers.get(name).onUserLogout();
        }
    }
}
