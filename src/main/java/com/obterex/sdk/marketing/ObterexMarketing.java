/*
 * A singleton module that loads the marketing helpers listed in its config, initializes each one
 * with its own config section, and forwards lifecycle events to them. Helper classes are found by
 * a naming convention and obtained through their static getInstance via reflection. Initialized
 * helpers are kept in a map keyed by lowercased name, and each forwarding method visits that map
 * in HashMap order.
 */
package com.obterex.sdk.marketing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexMarketing extends BaseModule {

    private static final String LOG_TAG = ObterexMarketing.class.getSimpleName();
    private static final ObterexMarketing instance;

    static {
        instance = new ObterexMarketing();
    }


    private Map<String, BaseMarketingHelper> marketingHelpers;

    private ObterexMarketing() {

        this.marketingHelpers = new HashMap<>();

    }

    /**
     * The name is lowercased and mapped to a class by convention: "foo" becomes
     * com.obterex.sdk.marketing.foo.ObterexFooHelper. That class must have a static getInstance.
     * An empty name throws StringIndexOutOfBoundsException at charAt.
     */
    private BaseMarketingHelper getHelper(String helperName)
            throws
            ClassNotFoundException,
            NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException {
        helperName = helperName.toLowerCase();
        // Only the first character is uppercased, so "foobar" maps to ObterexFoobarHelper, not
        // ObterexFooBarHelper. If the returned object is not a BaseMarketingHelper, the cast
        // throws ClassCastException.
        String className = String.format("com.obterex.sdk.marketing.%s.Obterex%c%sHelper",
                helperName,
                Character.toUpperCase(helperName.charAt(0)),
                helperName.substring(1));
        return (BaseMarketingHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    public static ObterexMarketing getInstance() {
        return ObterexMarketing.instance;
    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {
        if (this.isModuleInitialized()) {
            return;
        }
        // Any exception from a missing key, a class lookup or a helper's initialize is caught
        // below and not rethrown. The module then stays uninitialized, yet helpers already put
        // into the map remain there and keep receiving events.
        try {
            JSONArray helpers = moduleConfig.getJSONArray("adapters");
            for (int ii = 0; ii < helpers.length(); ii++) {
                String helperName = helpers.getString(ii).toLowerCase();
                // Each adapter's config is looked up under its lowercased name, so an adapters
                // entry "Foo" needs a sibling object keyed "foo".
                JSONObject helperConfig = moduleConfig.getJSONObject(helperName);
                BaseMarketingHelper helper = ObterexMarketing.this.getHelper(helperName);
                helper.initialize(helperConfig);
                // A name listed twice calls initialize again on whatever getInstance returns and
                // replaces the map entry under that key.
                this.marketingHelpers.put(helperName, helper);
            }
            Log.i(LOG_TAG, "Enabled helpers: " + this.marketingHelpers.keySet());
            // The config and the flag are stored only after every helper has succeeded. A later
            // call after a failure reruns the whole list and initializes the earlier helpers
            // again.
            this.moduleConfig = moduleConfig;
            this.moduleInitialized = true;
        } catch (final Exception ex) {
            ex.printStackTrace();
            Log.e(ObterexMarketing.LOG_TAG, "Marketing Module initialize failed");
        }

    }

    @Override
    public void onDestroy() {
        // The forwarding methods look each key back up in the map; with no helpers enabled they do
        // nothing.
        for (String helperName: this.marketingHelpers.keySet()) {
            BaseMarketingHelper helper = this.marketingHelpers.get(helperName);
            helper.onDestroy();
        }
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        for (String helperName: this.marketingHelpers.keySet()) {
            BaseMarketingHelper helper = this.marketingHelpers.get(helperName);
            helper.onInstallReferrerReceiver(context, intent);
        }
    }

    @Override
    public void onPause() {
        for (String helperName: this.marketingHelpers.keySet()) {
            BaseMarketingHelper helper = this.marketingHelpers.get(helperName);
            helper.onPause();
        }
    }


    @Override
    public void onResume() {
        for (String helperName: this.marketingHelpers.keySet()) {
            BaseMarketingHelper helper = this.marketingHelpers.get(helperName);
            helper.onResume();
        }
    }

    @Override
    public void onStart() {
        for (String helperName: this.marketingHelpers.keySet()) {
            BaseMarketingHelper helper = this.marketingHelpers.get(helperName);
            helper.onStart();
        }
    }

    @Override
    public void onStop() {
        for (String helperName: this.marketingHelpers.keySet()) {
            BaseMarketingHelper helper = this.marketingHelpers.get(helperName);
            helper.onStop();
        }
    }

    /**
     * The fpid becomes each helper's userId argument.
     */
    @Override
    public void onUserLogin(String fpid) {
        for (String helperName: this.marketingHelpers.keySet()) {
            BaseMarketingHelper helper = this.marketingHelpers.get(helperName);
            helper.onUserLogin(fpid);
        }
    }
}
