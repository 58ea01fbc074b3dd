/*
 * Lazily created singleton that checks a service name against the network-stats whitelist and
 * sends ready-made events as net_stats.
 */
package app.stats;

import java.util.HashMap;

/**
 * Network events of the services on the network-stats list ({@link NetStatsReporter}).
 */
public class StatsManager {
    private static volatile StatsManager instance;

    public static StatsManager getInstance() {
        if (instance == null) {
            synchronized (StatsManager.class) {
                if (instance == null) {
                    instance = new StatsManager();
                }
            }
        }
        return instance;
    }

    public boolean isEventEnabled(String bizName) {
        // Exact, case-sensitive match against the whitelist, which is read fresh on every call.
        return NetStatsReporter.getInstance().getWhitelist().contains(bizName);
    }

    public void track(HashMap<String, Object> event) {
        // The caller's map goes straight to EventReporter2, which copies it before sending.
        EventReporter2.onEvent("net_stats", event);
    }
}
