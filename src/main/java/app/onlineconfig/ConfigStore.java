/*
 * Holds the online config in memory and saves it to the OnlineConfig store as one JSON string per
 * map. init must run first, because it creates prefs, which every write uses, and loads the maps,
 * version, update time and client id. saveConfig replaces params and A/B values after a full sync,
 * updateAbValues replaces only the A/B values, and finishEvent moves an event from pending to
 * finished; each ends in save. Reads put A/B values over params.
 */
package app.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.common.store.CMStore;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The local store of the online config, kept across launches: the parameters and A/B values of the last
 * sync (an A/B value wins over a parameter of the same name), the config version (the server's hash of
 * it), and the pending events: an A/B value may carry "eventParams", reported once when the game first
 * reads that value. A pending event's retry count stands in the same map under name + "_RETRY_COUNT".
 */
public class ConfigStore {
    private static final String RETRY_SUFFIX = "_RETRY_COUNT";
    private final Gson gson = new Gson();
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, String> abValues = new HashMap<>();
    /**
     * Synchronized and kept in insertion order because it is handed out by getPendingEvents;
     * iterating it still needs the map's lock, as getPendingEventNames takes.
     */
    private final Map<String, String> pendingEvents = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * Holds eventParams texts, not names, so eventParams that were already finished once are not
     * queued again under any name.
     */
    private final Set<String> finishedEvents = new HashSet<>();
    private SharedPreferences prefs;
    private boolean ready;
    private String configVersion = "";
    private String clientId;
    private long lastUpdateTime;
    private String serverTimestamp;
    private String zoneTime;

    public synchronized void init() {
        prefs = CMStore.getStore(null, "OnlineConfig");
        params.putAll(readMap("params"));
        abValues.putAll(readMap("abValues"));
        pendingEvents.putAll(readMap("pendingEvents"));
        finishedEvents.addAll(readMap("finishedEvents").keySet());
        // Ready means a params entry was saved in an earlier launch; within this launch,
        // saveConfig sets it.
        ready = prefs.contains("params");
        configVersion = prefs.getString("configVersion", "");
        lastUpdateTime = prefs.getLong("lastUpdateTime", 0);
        clientId = prefs.getString("clientId", null);
        // Created once and kept, so the id stays the same across launches until app data is
        // cleared.
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            prefs.edit().putString("clientId", clientId).apply();
        }
    }

    public synchronized boolean isConfigReady() {
        return ready;
    }

    public synchronized String getConfigVersion() {
        return configVersion;
    }

    public String getClientId() {
        return clientId;
    }

    public synchronized String getConfig(String key) {
        // Uses containsKey rather than a null check, so an A/B entry whose value is JSON null
        // hides the parameter and returns null.
        return abValues.containsKey(key) ? abValues.get(key) : params.get(key);
    }

    public synchronized HashMap<String, String> getAllConfig() {
        HashMap<String, String> all = new HashMap<>(params);
        // A/B values are added after params, so on a shared key the A/B value overwrites the
        // parameter, the same rule as getConfig.
        all.putAll(abValues);
        return all;
    }

    public synchronized long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public synchronized void setServerTimestamp(JsonElement timestamp) {
        serverTimestamp = timestamp == null ? null : timestamp.getAsString();
    }

    public synchronized void setZoneTime(JsonElement zone) {
        zoneTime = zone == null ? null : zone.getAsString();
    }

    public synchronized void updateAbValues(Context context, JsonObject abValueMap) {
        readAbValues(abValueMap);
        save();
    }

    public synchronized void saveConfig(Context context, JsonObject paramValueMap, JsonObject abValueMap) {
        // Cleared first, so a key missing from the new answer disappears instead of keeping its
        // old value.
        params.clear();
        for (Map.Entry<String, JsonElement> e : paramValueMap.entrySet()) {
            params.put(e.getKey(), text(e.getValue()));
        }
        readAbValues(abValueMap);
        ready = true;
        save();
    }

    public synchronized void setResultHashCode(String hashCode) {
        configVersion = hashCode;
        prefs.edit().putString("configVersion", hashCode).apply();
    }

    public synchronized void onSyncSuccess() {
        lastUpdateTime = System.currentTimeMillis();
        prefs.edit().putLong("lastUpdateTime", lastUpdateTime).apply();
        ConfigLogger.debug("sync done, server time " + serverTimestamp + " " + zoneTime);
    }

    /** The live map of pending events (name to event params) and their retry counts. */
    public Map<String, String> getPendingEvents() {
        // Returns the live map, not a copy: changes made by callers change the store, but reach
        // disk only at the next save.
        return pendingEvents;
    }

    public List<String> getPendingEventNames() {
        List<String> names = new ArrayList<>();
        synchronized (pendingEvents) {
            for (String key : pendingEvents.keySet()) {
                if (!key.endsWith(RETRY_SUFFIX)) {
                    names.add(key);
                }
            }
        }
        return names;
    }

    public int getRetryCount(String eventName) {
        try {
            // A missing count means parseInt(null), which throws NumberFormatException just as any
            // non-number does, so both cases read as 0.
            return Integer.parseInt(pendingEvents.get(eventName + RETRY_SUFFIX));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setRetryCount(String eventName, String count) {
        // Kept in memory only: save writes just the names without the suffix, so counts start
        // again at 0 on the next launch.
        pendingEvents.put(eventName + RETRY_SUFFIX, count);
    }

    /** The event is done with, reported or given up: it is not reported again. */
    public synchronized void finishEvent(String eventName, boolean success) {
        // Removes both the event and its retry count; success only changes the log line.
        String eventParams = pendingEvents.remove(eventName);
        pendingEvents.remove(eventName + RETRY_SUFFIX);
        if (eventParams != null) {
            finishedEvents.add(eventParams);
        }
        ConfigLogger.debug("event " + eventName + (success ? " reported" : " given up"));
        save();
    }

    private void readAbValues(JsonObject abValueMap) {
        abValues.clear();
        if (abValueMap == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : abValueMap.entrySet()) {
            JsonElement value = e.getValue();
            if (value.isJsonObject()) {
                JsonObject ab = value.getAsJsonObject();
                // An object carries its value under "value"; when that field is missing, text
                // gives null.
                abValues.put(e.getKey(), text(ab.get("value")));
                JsonElement eventParams = ab.get("eventParams");
                // Queued only when its eventParams were never finished and the name is not already
                // pending, so a pending event keeps its first eventParams even if a later sync
                // changes them.
                if (eventParams != null && !finishedEvents.contains(text(eventParams))
                        && !pendingEvents.containsKey(e.getKey())) {
                    pendingEvents.put(e.getKey(), text(eventParams));
                }
            } else {
                // A value that is not an object is stored as it is and carries no event.
                abValues.put(e.getKey(), text(value));
            }
        }
    }

    private static String text(JsonElement value) {
        // Strings come back without quotes, so "abc" is stored as abc; objects and arrays keep
        // their JSON text, such as {"a":1}.
        return value == null || value.isJsonNull() ? null
                : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private void save() {
        Map<String, String> events = new HashMap<>();
        for (String name : getPendingEventNames()) {
            events.put(name, pendingEvents.get(name));
        }
        Map<String, String> finished = new HashMap<>();
        // Finished texts are saved as keys of a map with empty values, so init can load them
        // through readMap like the other maps.
        for (String f : finishedEvents) {
            finished.put(f, "");
        }
        prefs.edit().putString("params", gson.toJson(params)).putString("abValues", gson.toJson(abValues))
                .putString("pendingEvents", gson.toJson(events)).putString("finishedEvents", gson.toJson(finished))
                .apply();
    }

    private Map<String, String> readMap(String key) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return new HashMap<>();
        }
        return gson.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
    }
}
