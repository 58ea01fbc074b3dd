/*
 * An instance logger with the fixed COM-Logger tag that forwards to Logger2, plus named timers.
 * startTiming records a start time under a name, and endTiming returns the elapsed milliseconds
 * and drops that name.
 */
package app.analytics2;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * A log with named timers.
 */
public class Logger {
    private static final String TAG = "COM-Logger";
    private static volatile Logger instance;
    private final Map<String, Long> timers = new HashMap<>();

    public static Logger getInstance() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    public void debug(String msg) {
        Logger2.debug(TAG, msg);
    }

    public void info(String msg) {
        Logger2.log(TAG, msg);
    }

    public synchronized void startTiming(String name) {
        // elapsedRealtime only moves forward and counts deep sleep, so changing the wall clock
        // does not skew timings; starting the same name again overwrites its start.
        timers.put(name, SystemClock.elapsedRealtime());
    }

    /** Milliseconds since {@link #startTiming}, or null when that timer was not started. */
    public synchronized Long endTiming(String name) {
        Long start = timers.remove(name);
        return start == null ? null : SystemClock.elapsedRealtime() - start;
    }
}
