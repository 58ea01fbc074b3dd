/*
 * Sink supplied to SamplingManager for tagged log lines and map-shaped reports.
 */
package app.sampling;

import java.util.HashMap;

public interface SamplingListener {
    void log(String tag, String msg);

    void report(HashMap<String, Object> map);
}
