/*
 * Holds the SDK's runtime settings (environment, config version, config endpoint and the two
 * passport endpoints) in static fields that start from built-in defaults and are overwritten by
 * update() from the game's string map. The getters return whatever the last update left, for the
 * rest of the process, while the two language getters read the default Locale afresh on every
 * call. The environment is kept to one of two constants, so isProduction() false always means
 * sandbox.
 */
package com.obterex.sdk.utils;

import java.util.Locale;
import java.util.Map;

// Settings that the game hands to ObterexSdk.install as its custom data.
public class RuntimeConstantsUtils {

    public static final String KEY_ENVIRONMENT = "environment";
    public static final String KEY_CONFIG_VERSION = "config_version";
    public static final String KEY_CONFIG_ENDPOINT = "config_endpoint";
    public static final String KEY_PASSPORT_CLIENT_ENDPOINT = "passport_client_endpoint";
    public static final String KEY_PASSPORT_SERVER_ENDPOINT = "passport_server_endpoint";

    private static final String ENVIRONMENT_SANDBOX = "sandbox";
    private static final String ENVIRONMENT_PRODUCTION = "production";

    private static String environment = ENVIRONMENT_PRODUCTION;
    private static String configVersion = "4.0";
    private static String configEndpoint = "https://config.example/config";
    private static String passportClientEndpoint = "https://passport.example/client_api";
    private static String passportServerEndpoint = "https://passport.example/server_api";

    // Takes the game's settings; keys that are absent keep their values.
    public static void update(Map<String, String> customData) {
        if (customData == null) {
            return;
        }
        if (customData.containsKey(KEY_ENVIRONMENT)) {
            // Matching ignores case: "Sandbox" or "SANDBOX" gives sandbox, while any other value
            // under the key, such as "staging" or a null value, gives production.
            environment = ENVIRONMENT_SANDBOX.equalsIgnoreCase(customData.get(KEY_ENVIRONMENT))
                    ? ENVIRONMENT_SANDBOX : ENVIRONMENT_PRODUCTION;
        }
        // Unlike the environment, a key that maps to null keeps the current value here, but an
        // empty string replaces it.
        configVersion = valueOr(customData, KEY_CONFIG_VERSION, configVersion);
        configEndpoint = valueOr(customData, KEY_CONFIG_ENDPOINT, configEndpoint);
        passportClientEndpoint = valueOr(customData, KEY_PASSPORT_CLIENT_ENDPOINT, passportClientEndpoint);
        passportServerEndpoint = valueOr(customData, KEY_PASSPORT_SERVER_ENDPOINT, passportServerEndpoint);
    }

    private static String valueOr(Map<String, String> customData, String key, String current) {
        String value = customData.get(key);
        return value == null ? current : value;
    }

    public static String getConfigEndpoint() {
        return configEndpoint;
    }

    public static String getConfigVersion() {
        return configVersion;
    }

    // "sandbox" or "production".
    public static String getEnvironment() {
        return environment;
    }

    /**
     * Only the language part of the default locale, e.g. "en" for en-US.
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The full BCP 47 tag, e.g. "en-US" for the same locale.
     */
    public static String getLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getPassportClientEndpoint() {
        return passportClientEndpoint;
    }

    public static String getPassportServerEndpoint() {
        return passportServerEndpoint;
    }

    public static boolean isProduction() {
        return ENVIRONMENT_PRODUCTION.equals(environment);
    }
}
