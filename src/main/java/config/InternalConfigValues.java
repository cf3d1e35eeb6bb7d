/*
 * Reads config values by key from the shared AppConfig instance. freeUseMethod is read once, when
 * the class is first loaded, and is not refreshed later.
 */
package config;

import app.common.AppConfig;

/**
 * Values of the app's remote config (Firebase Remote Config, with the bundled defaults as
 * fall-back), read by key.
 */
public class InternalConfigValues {

    /** Whether the boot text is typed out before the launcher shows. */
    public static final String freeUseMethod = AppConfig.getFreeUseMethod();

    private final AppConfig config;

    public InternalConfigValues() {
        config = AppConfig.Companion.getInstance();
    }

    public boolean getBoolean(String key) {
        return config.getBoolean(key);
    }
}
