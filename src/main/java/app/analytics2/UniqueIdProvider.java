/*
 * Returns an id kept in shared preferences, and creates and stores a random UUID the first time it
 * is asked.
 */
package app.analytics2;

import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;

import java.util.UUID;

/**
 * An id made once for this install and kept across launches.
 */
public class UniqueIdProvider {
    private static final String KEY_UNIQUE_ID = "app_unique_id";
    private static volatile UniqueIdProvider instance;

    public static UniqueIdProvider getInstance() {
        if (instance == null) {
            synchronized (UniqueIdProvider.class) {
                if (instance == null) {
                    instance = new UniqueIdProvider();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized so two threads asking at the same time cannot each create and store a different
     * id; after app data is cleared, the next call makes a new id.
     */
    public synchronized String resolveUniqueId(Context context) {
        String id = SharedPreferencesUtil.getInstance().getString(context, KEY_UNIQUE_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SharedPreferencesUtil.getInstance().setString(context, KEY_UNIQUE_ID, id);
        }
        return id;
    }
}
