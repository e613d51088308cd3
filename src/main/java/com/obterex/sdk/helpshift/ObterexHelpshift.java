/*
 * Connects the SDK's module system to the Helpshift support library through one eagerly created
 * singleton. initialize reads the app id, key and domain from the module config, gives Core the
 * Support API, installs it on the current activity's Application, and then sets the SDK language
 * and the user identifier. showConversation and showFAQs rebuild custom metadata from the current
 * user on each call, so they reflect the latest profile, and open their screen on the current
 * activity. handlePush and registerDeviceToken pass push data straight to Core.
 */
package com.obterex.sdk.helpshift;

import android.os.Bundle;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;
import com.google.android.gms.gcm.GcmListenerService;
import com.helpshift.Core;
import com.helpshift.support.Support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class ObterexHelpshift extends BaseModule {

    private static String hsAppId;
    private static String hsAppKey;
    private static String hsDomain;

    private static final ObterexHelpshift instance;

    static {
        instance = new ObterexHelpshift();
    }

    /**
     * Builds the tag list and profile map sent as custom metadata. The language tag is always the
     * first tag. For a paid user at VIP level "3", the list becomes [language tag, "Paid User",
     * "vip3"]. Profile values are copied as the user holds them, so unset fields go in as null.
     */
    private HashMap<String, String> getHelpshiftMetadata() {
        // Raw map: "hs-tags" holds a String[] alongside the String values.
        HashMap config = new HashMap<>();
        ArrayList<String> tags = new ArrayList<>();
        UserInfo user = ContextUtils.getCurrentUser();
        tags.add(RuntimeConstantsUtils.getLanguageTag());
        if (user.isPaidUser()) {
            tags.add("Paid User");
        }
        if (user.getVipLevel() != null) {
            tags.add("vip" + user.getVipLevel());
        }
        // Now set in the config.
        config.put("Game ID", ContextUtils.getGameId());
        config.put("Obterex ID", user.getUid());
        config.put("Game Server ID", user.getGameServerId());
        config.put("Game User ID", user.getGameUserId());
        config.put("Game User Name", user.getGameUserName());
        config.put("Game User VIP Level", user.getVipLevel());
        config.put("Game User Level", user.getLevel());
        config.put("hs-tags", tags.toArray(new String[tags.size()]));
        return config;
    }

    public static ObterexHelpshift getInstance() {
        return instance;
    }

    public void handlePush(GcmListenerService gcmListenerService,
                           Bundle data) {
        Core.handlePush(gcmListenerService, data);
    }

    public void initHelpshift() {
        Core.init(Support.getInstance());
    }

    @Override
    public void initialize(JSONObject config)
            throws Exception {
        // Only the first successful call does any work. The flag is set at the very end, so if any
        // step below throws, a later call retries from the start.
        if (isModuleInitialized()) {
            return;
        }
        // getString throws JSONException when a key is missing, which stops the method before
        // anything is installed.
        hsAppId = config.getString("helpshift_app_id");
        hsAppKey = config.getString("helpshift_app_key");
        hsDomain = config.getString("helpshift_domain");
        HashMap<String, Object> install_config = new HashMap<>();
        install_config.put("enableInAppNotification", true);
        // Core receives the Support API here, before Core.install runs on the next line.
        initHelpshift();
        Core.install(ContextUtils.getCurrentActivity().getApplication(), hsAppKey, hsDomain, hsAppId, install_config);
        Support.setSDKLanguage(Locale.getDefault().getLanguage());
        Support.setUserIdentifier(ContextUtils.getCurrentUser().getUid());
        this.moduleConfig = config;
        moduleInitialized = true;
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    /**
     * The token is read from the bundle's "reg_id" entry.
     */
    public void registerDeviceToken(Bundle notification) {
        Core.registerDeviceToken(ContextUtils.getCurrentActivity(),
                notification.getString("reg_id"));
    }

    public void showConversation() {
        HashMap<String, String> hshift_meta = getHelpshiftMetadata();
        HashMap<String, Object> config = new HashMap<>();
        config.put("requireEmail", true);
        config.put("hs-custom-metadata", hshift_meta);
        config.put("showSearchOnNewConversation", true);
        Support.showConversation(ContextUtils.getCurrentActivity(), config);
    }

    public void showFAQs() {
        HashMap<String, String> hshift_meta = getHelpshiftMetadata();

        HashMap<String, Object> config = new HashMap<>();
        config.put("requireEmail", true);
        config.put("enableContactUs",
                Support.EnableContactUs.AFTER_VIEWING_FAQS);
        config.put("showSearchOnNewConversation", true);
        config.put("hs-custom-metadata", hshift_meta);
        Support.showFAQs(ContextUtils.getCurrentActivity(), config);
    }
}
