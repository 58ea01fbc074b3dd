/*
 * Process-wide entry point for online config. A lazily created singleton owns one ConfigStore,
 * OnlineConfigStatus and OnlineConfigClient over the application context. It sends reads to the
 * store, syncs and event reports to the client, and listener and initialization calls to the
 * status.
 */
package app.onlineconfig;

import java.util.HashMap;

import app.analytics2.Logger2;
import app.helper.UserAppHelper;
import app.listener.ConfigLoadListener;

public class OnlineConfigManager {

    private final OnlineConfigClient client;
    private final ConfigStore store;
    private final OnlineConfigStatus status;

    /**
     * Volatile so a thread that sees a non-null instance also sees it fully built; the inner check
     * in getInstance stops two threads that both passed the outer one from building two managers.
     */
    private static volatile OnlineConfigManager instance;

    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            synchronized (OnlineConfigManager.class) {
                if (instance == null) {
                    instance = new OnlineConfigManager();
                }
            }
        }
        return instance;
    }

    private OnlineConfigManager() {
        this.store = new ConfigStore();
        store.init();
        status = new OnlineConfigStatus();
        client = new OnlineConfigClient(UserAppHelper.getApplication(), store, status);
    }

    /**
     * Replays any load state that was held back while the game was not yet initialized.
     */
    public void markInitialized() {
        status.onInitialized();
    }

    public boolean isConfigReady() {
        return store.isConfigReady();
    }

    public String getConfigVersion() {
        return store.getConfigVersion();
    }

    public String getClientId() {
        return store.getClientId();
    }

    public String getConfig(String key) {
        // Reading a key also calls retryEvent with it, so a key that names a pending event
        // triggers that event's first report.
        String s = store.getConfig(key);
        client.retryEvent(key);
        ConfigLogger.debug("" + key + ", value:" + s);
        return s;
    }

    public HashMap<String, String> getAllConfig() {
        HashMap<String, String> map = store.getAllConfig();
        if (Logger2.isEnabled()) {
            ConfigLogger.debug("Get merged all online config params = " + map.toString().replace("\n", ""));
        }
        return map;
    }

    public long getLastUpdateTime() {
        return store.getLastUpdateTime();
    }

    public void refreshConfig() {
        client.startSync();
    }

    public void addConfigSuccessListener(ConfigLoadListener listener) {
        status.addConfigSuccessListener(listener);
    }

    public void removeConfigSuccessListener(ConfigLoadListener listener) {
        status.removeConfigSuccessListener(listener);
    }

    public void reportPendingEvents() {
        client.retryAllEvents();
    }

}
