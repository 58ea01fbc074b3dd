/*
 * Static helpers that log under the COM-COMStatisticHelper tag and send the time-level and
 * day-retention events through EventReporter and AppStateChecker.
 */
package app.stats;

import android.content.Context;

import com.common.common.AppStateChecker;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.Locale;

import app.analytics2.AppLaunchTracker;
import app.analytics2.ConfigReader;
import app.analytics2.Logger2;
import codec.ByteStringDecoder;

public class StatisticHelper {

    public static void logTotalTime(int pLevel) {
        logInfo("上报给服务器时长累计事件：" + pLevel);
        // pLevel 5 is sent as the value "time_level_5" under the af_level_achieved event.
        EventReporter.report("af_level_achieved", "time_level_" + pLevel);
    }



    public static void logWarning(String stringBuilder) {
        Logger2.warning("COM-COMStatisticHelper", stringBuilder);
    }

    public static void logInfo(String stringBuilder) {
        Logger2.log("COM-COMStatisticHelper", stringBuilder);
    }

    /**
     * Sends the retention event at most once per day count. The preference key is built from the
     * days since first launch and set to "true" after sending, so later launches with the same day
     * count only log. For day 3 the event value is "day_3_start". Nothing is sent while
     * EventReporter is disabled.
     */
    public static void reportRetention(Context context) {
        if (EventReporter.isEnabled()) {
            int days = AppLaunchTracker.getInstance().getDaysSinceFirstLaunch(context);
            String tag = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
            String key = String.format(Locale.ENGLISH, tag, days);
            boolean isEventSent = ConfigReader.parseBoolean(SharedPreferencesUtil.getInstance().getString(context, key, String.valueOf(false)));
            if (!isEventSent) {
                AppStateChecker.onEvent("user_days", String.format(Locale.ENGLISH, "day_%d_start", days));

                SharedPreferencesUtil.getInstance().setString(context, key, String.valueOf(true));
                logInfo(String.format(Locale.ENGLISH, ByteStringDecoder.decode(new byte[]{}, new byte[]{}), days));
            } else {
                logInfo(String.format(Locale.ENGLISH, "%d日留存已经上报", days));
            }
        } else {
            logWarning("旧事件未初始化，暂不上报留存事件");
        }
    }
}
