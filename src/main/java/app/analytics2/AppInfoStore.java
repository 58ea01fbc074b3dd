/*
 * Keeps a map of per-run app info in memory, exposes it as JSON and saves that JSON under one
 * shared-preferences key. handleIntent and setUserTag fill the map. saveAppInfo writes it,
 * restoreAppInfo merges it back after a restart, and clearAppInfo empties both. getInfoMap returns
 * nested entries such as the open-source info.
 */
package app.analytics2;

import android.app.Application;
import android.content.Intent;

import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Info about this run of the app (how it was opened, the user tag), saved and restored across a restart.
 */
public class AppInfoStore {
    private static final String KEY_APP_INFO = "app_info";
    private static final String KEY_OPEN_SOURCE = "open_source_info";
    private static final String KEY_USER_TAG = "user_tag";
    private static volatile AppInfoStore instance;
    private final Map<String, Object> info = new HashMap<>();

    public static AppInfoStore getInstance() {
        if (instance == null) {
            synchronized (AppInfoStore.class) {
                if (instance == null) {
                    instance = new AppInfoStore();
                }
            }
        }
        return instance;
    }

    public synchronized String getAppInfo() {
        return new Gson().toJson(info);
    }

    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> getInfoMap(String key) {
        Object value = info.get(key);
        // Gson restores nested objects as Map instances, so this also works after a restore; a
        // missing key or a non-map value gives null.
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    public void saveAppInfo(Application app) {
        SharedPreferencesUtil.getInstance().setString(app, KEY_APP_INFO, getAppInfo());
    }

    public synchronized void restoreAppInfo(Application app) {
        String json = SharedPreferencesUtil.getInstance().getString(app, KEY_APP_INFO, "");
        if (!json.isEmpty()) {
            // Gson reads numbers back as Double, so an int saved as 3 comes back as 3.0.
            Map<String, Object> saved = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
            // Merges instead of replacing: a key set before the restore is overwritten only where
            // the saved JSON has the same key.
            info.putAll(saved);
        }
    }

    public synchronized void clearAppInfo(Application app) {
        info.clear();
        SharedPreferencesUtil.getInstance().setString(app, KEY_APP_INFO, "");
    }

    /** Records how the app was opened (push, widget, link), when the intent tells. */
    public synchronized void handleIntent(Intent intent) {
        Map<String, String> source = IntentSourceParser.getOpenSourceInfo(intent);
        if (source != null) {
            info.put(KEY_OPEN_SOURCE, new HashMap<String, Object>(source));
        }
    }

    public synchronized void setUserTag(String userTag) {
        info.put(KEY_USER_TAG, userTag);
    }
}
