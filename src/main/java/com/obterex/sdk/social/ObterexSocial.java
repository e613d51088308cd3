/*
 * Loads the social login helpers named in the module config by reflection, initializes each with
 * its own config section and keeps them by lowercase name. Login, logout and login state calls go
 * to one helper chosen by the social_type entry of a Bundle, while activity results, onDestroy and
 * onResume are forwarded to every registered helper. initialize must finish first, since the
 * routed calls look helpers up in the map it fills.
 */
package com.obterex.sdk.social;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexSocial extends BaseModule {
    private static final String LOG_TAG = ObterexSocial.class.getSimpleName();

    private static final ObterexSocial instance = new ObterexSocial();

    // key (helperName) => value (instance)
    private Map<String, BaseSocialHelper> socialHelpers = new HashMap<>();

    /**
     * E.g. "demo" resolves to com.obterex.sdk.social.demo.ObterexDemoHelper. That class must have
     * a static getInstance, and an empty name throws at charAt(0).
     */
    private BaseSocialHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {

        helperName = helperName.toLowerCase();
        // E.g. "GoogleAuth" becomes "googleauth", giving
        // com.obterex.sdk.social.googleauth.ObterexGoogleauthHelper.
        String helperClassName = String.format("com.obterex.sdk.social.%s.Obterex%c%sHelper", helperName,
                Character.toUpperCase(helperName.charAt(0)), helperName.substring(1));
        return (BaseSocialHelper) ReflectionUtils.invokeStaticMethod(helperClassName, "getInstance", null);
    }

    public static ObterexSocial getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {
        if (isModuleInitialized()) {
            return;
        }

        // getJSONArray and getJSONObject throw when the key is missing, so every listed adapter
        // needs a config section under its lowercase name.
        JSONArray jsonArray = moduleConfig.getJSONArray("adapters");

        for (int i = 0; i < jsonArray.length(); i++) {
            String helperName = jsonArray.getString(i).toLowerCase();
            JSONObject helperConfig = moduleConfig.getJSONObject(helperName);
            BaseSocialHelper socialHelper = getHelper(helperName);
            socialHelper.initialize(helperConfig);
            // Any exception stops the loop before moduleInitialized is set, leaving the helpers
            // registered so far in the map.
            socialHelpers.put(helperName, socialHelper);
        }
        Log.i(LOG_TAG, "Enabled helpers: " + socialHelpers.keySet());
        this.moduleConfig = moduleConfig;
        moduleInitialized = true;
    }

    @Override
    public boolean isHelperEnabled(String platformName) {
        // The name is not lowercased here, so it must match the lowercase key used at
        // registration.
        return isModuleInitialized() && socialHelpers.containsKey(platformName)
                && socialHelpers.get(platformName).isHelperInitialized();
    }

    public boolean isUserLoggedIn(Bundle args) {
        // social_type must name a registered helper, otherwise get returns null and the call
        // throws.
        String helperName = args.getString("social_type").toLowerCase();
        return socialHelpers.get(helperName).isUserLoggedIn();
    }

    public void login(Bundle args, ObterexCallback callback) {
        String helperName = args.getString("social_type").toLowerCase();
        socialHelpers.get(helperName).login(callback);
    }

    public void logout(Bundle args) {
        String helperName = args.getString("social_type").toLowerCase();
        socialHelpers.get(helperName).logout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these three lifecycle callbacks are forwarded; the other BaseSocialHelper hooks are
        // not called from this class.
        for (String helperName : socialHelpers.keySet()) {
            socialHelpers.get(helperName).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        for (String helperName : socialHelpers.keySet()) {
            socialHelpers.get(helperName).onDestroy();
        }
    }

    @Override
    public void onResume() {
        for (String helperName : socialHelpers.keySet()) {
            socialHelpers.get(helperName).onResume();
        }
    }

}
