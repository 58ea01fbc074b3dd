package app.sampling;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Random;

@RestrictTo({RestrictTo.Scope.LIBRARY})
public class SamplingManager {
    private static SamplingListener listener;
    public static boolean sampled = false;
    public static boolean debugMode = false;
    public static long sampleTime = 0;

    public static void report(HashMap<String, Object> hashMap) {
        SamplingListener samplingListener = listener;
        if (samplingListener != null) {
            samplingListener.report(hashMap);
        }
    }

    public static void log(String str) {
        SamplingListener samplingListener = listener;
        if (samplingListener != null) {
            samplingListener.log("", str);
        }
    }

    public static void init(boolean z, String str, SamplingListener samplingListener) {
        debugMode = z;
        listener = samplingListener;
        log("初始化CMWorkManager, samplingRate:" + str);
        boolean shouldSample = shouldSample(str);
        if (shouldSample) {
            sampleTime = System.currentTimeMillis();
            log("");
        }
        sampled = shouldSample;
    }

    // samples one out of every "rate" inits on average
    private static boolean shouldSample(String str) {
        int parseSamplingRate = parseSamplingRate(str, 0);
        if (parseSamplingRate <= 0 || new Random().nextInt(parseSamplingRate) != 0) {
            return false;
        }
        return true;
    }

    private static int parseSamplingRate(String str, int i) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Double.valueOf(Math.ceil(Double.valueOf(Double.parseDouble(str)).doubleValue())).intValue();
            } catch (Exception unused) {
                return i;
            }
        }
        return i;
    }
}
