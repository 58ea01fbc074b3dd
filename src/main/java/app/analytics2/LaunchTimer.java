/*
 * Times a cold start from startLaunchTimer to the first reportColdLaunch call, using Logger's
 * named timer under app_launch. The elapsed value is reported as an app_launch event with type
 * cold_launch and the value under _duration_ms.
 */
package app.analytics2;

import java.util.HashMap;

import app.stats.EventReporter2;

/**
 * APP启动时，调用startLaunchTimer 作为计时的开始，调用reportColdLaunch 作为计时结束并上报冷启动耗时
 *
 */

public class LaunchTimer {
    public static String launchEventName = "app_launch";

    public static void startLaunchTimer() {
        Logger.getInstance().startTiming(launchEventName);
    }

    public static void reportColdLaunch(){
        if (launchReported){
            return;
        }
        // The flag is set before the timer is read. Later calls therefore report nothing, even if
        // this call found no running timer and got a null duration.
        launchReported = true;

        Long duration = Logger.getInstance().endTiming(launchEventName);
        if (duration != null) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("type", "cold_launch");
            data.put("_duration_ms", duration);
            EventReporter2.onEvent(launchEventName, data, 1);
        }
    }

    private static boolean launchReported = false;
}
