/*
 * Static facade over OnlineConfigManager's singleton: it reads one parameter, tells whether the
 * config is ready, and adds or removes load listeners. It holds no state, so each call reflects
 * the manager at that moment. It is a different class from app.onlineconfig.ConfigStore, which
 * OnlineConfigTest uses.
 */
package config;

import app.listener.ConfigLoadListener;
import app.onlineconfig.OnlineConfigManager;

/**
 * The online parameters.
 */
public class ConfigStore {

    public static String getString(String key) {
        return OnlineConfigManager.getInstance().getConfig(key);
    }

    public static boolean hasConfig() {
        return OnlineConfigManager.getInstance().isConfigReady();
    }

    public static void addConfigSuccessListener(ConfigLoadListener listener) {
        OnlineConfigManager.getInstance().addConfigSuccessListener(listener);
    }

    public static void removeConfigSuccessListener(ConfigLoadListener listener) {
        OnlineConfigManager.getInstance().removeConfigSuccessListener(listener);
    }
}
