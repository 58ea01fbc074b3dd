package config;

import app.onlineconfig.OnlineConfigManager;

/**
 * The online parameters.
 */
public class ConfigStore {

    public static String getString(String key) {
        return OnlineConfigManager.getInstance().getConfig(key);
    }
}
