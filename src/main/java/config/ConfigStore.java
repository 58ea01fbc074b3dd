package config;

import com.common.common.AppStateChecker;

/**
 * The online parameters.
 */
public class ConfigStore {

    public static String getString(String key) {
        return AppStateChecker.getOnlineConfigParams(key);
    }
}
