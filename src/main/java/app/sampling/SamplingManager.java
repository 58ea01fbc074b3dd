/*
 * Holds static sampling state. init stores the listener and the debug flag, decides once whether
 * this run is sampled, and records the sample time if so. report and log forward to the listener
 * and do nothing until init sets one.
 */
package app.sampling;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Random;

@RestrictTo({RestrictTo.Scope.LIBRARY})
public class SamplingManager {
    private static SamplingListener listener;
    // Result of the last init; sampleTime keeps its previous value when a run is not sampled.
    public static boolean sampled = false;
    public static boolean debugMode = false;
    public static long sampleTime = 0;

    public static void report(HashMap<String, Object> hashMap) {
        // Reads the field once, so the null check and the call use the same listener.
        SamplingListener samplingListener = listener;
        if (samplingListener != null) {
            samplingListener.report(hashMap);
        }
    }

    public static void log(String msg) {
        SamplingListener samplingListener = listener;
        if (samplingListener != null) {
            samplingListener.log("", msg);
        }
    }

    public static void init(boolean debug, String samplingRate, SamplingListener samplingListener) {
        debugMode = debug;
        listener = samplingListener;
        log("初始化CMWorkManager, samplingRate:" + samplingRate);
        boolean shouldSample = shouldSample(samplingRate);
        if (shouldSample) {
            sampleTime = System.currentTimeMillis();
            log("");
        }
        // Assigned after the sample log, so during init the flag still holds its previous value.
        sampled = shouldSample;
    }

    // samples one out of every "rate" inits on average
    private static boolean shouldSample(String samplingRate) {
        // For example, "2.3" rounds up to 3 and nextInt(3) returns 0 with probability 1/3. "1" or
        // "0.5" always samples, while empty, unparsable, zero or negative rates never do.
        int parseSamplingRate = parseSamplingRate(samplingRate, 0);
        if (parseSamplingRate <= 0 || new Random().nextInt(parseSamplingRate) != 0) {
            return false;
        }
        return true;
    }

    // Rounds any parseable decimal up; empty input or a parse failure returns defaultValue.
    private static int parseSamplingRate(String samplingRate, int defaultValue) {
        if (!TextUtils.isEmpty(samplingRate)) {
            try {
                return (int) Math.ceil(Double.parseDouble(samplingRate));
            } catch (Exception unused) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
