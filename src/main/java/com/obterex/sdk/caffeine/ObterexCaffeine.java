/*
 * Singleton module that loads the Caffeine helpers named in its config, initializes each one it
 * obtains through reflection, and fans lifecycle calls out to them. Until initialize has run, the
 * helper map is empty, so onStart and onUserLogin reach no helper.
 */
package com.obterex.sdk.caffeine;

import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexCaffeine extends BaseModule {

    private static final ObterexCaffeine instance = new ObterexCaffeine();
    private static final String LOG_TAG = ObterexCaffeine.class.getSimpleName();

    /**
     * Keyed by lowercased helper name; being a HashMap, it gives no defined order in which helpers
     * receive onStart and onUserLogin.
     */
    private Map<String, BaseCaffeineHelper> caffeineHelpers = new HashMap<>();

    private ObterexCaffeine() {
    }

    /**
     * Maps "foo" to com.obterex.sdk.caffeine.foo.ObterexFooHelper. Only the first letter is
     * upper-cased, so the class name must be lowercase after it. An empty name throws.
     */
    private BaseCaffeineHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException
            , IllegalAccessException, InvocationTargetException {
        String lowerHelperName = helperName.toLowerCase();
        String helperPath = String.format("com.obterex.sdk.caffeine.%s.Obterex%c%sHelper", lowerHelperName
                , Character.toUpperCase(lowerHelperName.charAt(0)), lowerHelperName.substring(1));
        // The class must expose a static getInstance returning a BaseCaffeineHelper; otherwise
        // reflection or the cast throws, and initialize catches it.
        return (BaseCaffeineHelper) ReflectionUtils.invokeStaticMethod(helperPath, "getInstance", null);
    }

    public static ObterexCaffeine getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {
        if (!isModuleInitialized()) {
            try {
                // Expects config such as {"adapters":["Foo"],"foo":{...}}: each adapter name is
                // lowercased and its section is read under that lowercased name, so the section
                // key itself must be lowercase.
                JSONArray adapters = moduleConfig.getJSONArray("adapters");
                for (int i = 0; i < adapters.length(); i++) {
                    String helperName = adapters.getString(i).toLowerCase();
                    JSONObject helperConf = moduleConfig.getJSONObject(helperName);
                    BaseCaffeineHelper helper = getHelper(helperName);
                    helper.initialize(helperConf);
                    this.caffeineHelpers.put(helperName, helper);
                }
                Log.i(LOG_TAG, "Enabled helpers: " + this.caffeineHelpers.keySet());
                this.moduleConfig = moduleConfig;
                this.moduleInitialized = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "Caffeine module initialize failed");
            }
        }
    }

    @Override
    public boolean isUserLoginRequired() {
        return false;
    }

    @Override
    public void onStart() {
        for (String helperName : this.caffeineHelpers.keySet()) {
            caffeineHelpers.get(helperName).onStart();
        }
    }

    @Override
    public void onUserLogin(String fpUserId) {
        for (String helperName : this.caffeineHelpers.keySet()) {
            caffeineHelpers.get(helperName).onUserLogin(fpUserId);
        }
    }

}
