/*
 * Writes an ads-layer parameter under its key into the app's shared SharedPreferencesUtil store,
 * so the value lasts across launches.
 */
package app.stats;

import com.common.common.utils.SharedPreferencesUtil;

/**
 * Parameters the ads layer reads (such as the install's {@code google_utm_source}), kept in the app's
 * store across launches: some are learnt only once (the install referrer is queried once).
 */
public class AdsParamStore {

    public static void setParam(String key, String value) {
        // A later call with the same key overwrites the earlier value.
        SharedPreferencesUtil.getInstance().setString(key, value);
    }
}
