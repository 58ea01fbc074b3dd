package analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics back end (an outside service): it keeps every event it receives, in order.
 */
public class AnalyticsService {

    public static final class Event {
        public final String name;
        public final Map<String, Object> params;
        public final int[] levels;

        Event(String name, Map<String, Object> params, int[] levels) {
            this.name = name;
            this.params = params;
            this.levels = levels;
        }
    }

    private static final List<Event> received = new ArrayList<>();

    public static synchronized void send(String name, Map<String, Object> params, int[] levels) {
        received.add(new Event(name, params, levels));
        Log.i("AnalyticsService", "event " + name + " " + params + " levels " + Arrays.toString(levels));
    }

    public static synchronized List<Event> received() {
        return new ArrayList<>(received);
    }
}
