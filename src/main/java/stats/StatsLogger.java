/*
 * Turns a Bundle into the map form the analytics pipeline takes, copying keys and values
 * unchanged, and sends it under the event name.
 */
package stats;

import android.os.Bundle;

import java.util.HashMap;

import app.stats.EventReporter2;

/**
 * The standard analytics events (tutorial, share, score, currency): their bundle goes down the analytics pipeline.
 */
public class StatsLogger {

    public static void logEvent(String name, Bundle bundle) {
        HashMap<String, Object> params = new HashMap<>();
        // An empty bundle gives an empty map, so the event still goes out, with no parameters.
        for (String key : bundle.keySet()) {
            params.put(key, bundle.get(key));
        }
        EventReporter2.onEvent(name, params);
    }
}
