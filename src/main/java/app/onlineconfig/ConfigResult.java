/*
 * An immutable pair of flags returned by a config sync: success, and upToDate when the answer says
 * nothing changed.
 */
package app.onlineconfig;

/**
 * Outcome of one config sync: whether it succeeded, and whether the server said the config is unchanged.
 */
public class ConfigResult {
    public final boolean success;
    public final boolean upToDate;

    public ConfigResult(boolean success, boolean upToDate) {
        this.success = success;
        this.upToDate = upToDate;
    }
}
