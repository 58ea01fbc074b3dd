/*
 * Static facade: each method forwards to the single UattConfigManager instance, so callers never
 * hold the manager. setSupportUatt must be called before the delayed fetch that init schedules
 * starts, because the flag is read only at that moment.
 */
package app.ellevel;

public class UattConfigApi {
    public static void setSupportUatt(boolean supported) {
        UattConfigManager.getInstance().setSupportUatt(supported);
    }

    public static void registerCallback(ConfigCallback configCallback) {
        UattConfigManager.getInstance().registerCallback(configCallback);
    }

    public static String getUattConfig() {
        return UattConfigManager.getInstance().getUattConfig();
    }

    public static void init() {
        UattConfigManager.getInstance().init();
    }
}
