/*
 * Records launch statistics through a lazily created singleton and a few static helpers: days
 * since the first launch, total and per-day launch counts, the previous launch time, and counters
 * that rise when a higher version or a later day index is seen. First-play time and play counts
 * come from UserAppHelper storage, except for the C_GAME_APP type, which reads them through
 * SpHelper. When the stored value is 0 and the asset oldVersion.txt exists, the SpHelper value is
 * copied over. updateDayCount reads firstLaunchMillis, which only getDaysSinceFirstLaunch fills,
 * so until that runs the day index is 1. Both counters run only while isTrackingAllowed passes.
 */
package app.analytics2;

import android.content.Context;
import android.content.res.AssetManager;

import app.helper.UserAppHelper;

import com.common.common.AppStateChecker;
import com.common.common.AppType;
import com.common.common.utils.SharedPreferencesUtil;

import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

public class AppLaunchTracker {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile AppLaunchTracker instance;
    private int launchCount = 0;
    private int dayLaunchCount = 0;
    /**
     * Set to true by recordLauncherDay when the stored count for today was 0, and never reset to
     * false in this instance.
     */
    private boolean firstOfDay = false;
    private long lastLaunchTime = 0;


    /**
     * Turned off for the rest of this instance's life when isTrackingAllowed finds no stored
     * version and is given a version other than 1.
     */
    private boolean enabled = true;
    /**
     * These four stay null until they are first loaded from SharedPreferencesUtil, where -1 marks
     * a missing entry. The max fields hold the highest version and day index seen, and the count
     * fields start at 1 and rise each time the matching max rises.
     */
    private Integer maxVersionSeen;
    private Integer maxDayIndex;
    private Integer versionCount;
    private Integer dayCount;


    /**
     * Held in milliseconds.
     */
    private long firstLaunchMillis;


    /**
     * Returns a 1-based day number: ScreenUtil.daysBetween(first, now) plus 1, so a gap of 0 gives
     * day 1. The result is 0 only with no usable context or a negative stored time. Outside the
     * game type a missing time is stored as the current epoch second, so it is never 0 after
     * scaling; the game branch can leave it at 0, which returns 1.
     */
    public int getDaysSinceFirstLaunch(Context context) {
        Context current = context;
        if (current == null) {
            current = UserAppHelper.getApplication();
        }
        if (current == null) {
            return 0;
        }

        long firstTime = 0;
        if (AppType.C_GAME_APP.equals(UserAppHelper.getAppType())) {
            firstTime = SpHelper.forContext(current)
                    .getInt("user_firstPlayTime", 0) * 1000L;
        } else {
            // Stored as epoch seconds in an int and scaled to milliseconds after the checks below.
            firstTime = UserAppHelper.getInt("user_firstPlayTime", 0);
            // 旧版本数据迁移
            if(firstTime == 0 && assetExists("oldVersion.txt")){
                // The copied value is stored even when it is also 0, in which case the next check
                // replaces it with the current time.
                firstTime = SpHelper.forContext(current)
                        .getInt("user_firstPlayTime", 0);
                UserAppHelper.putInt("user_firstPlayTime", (int) firstTime);

            }

            if (firstTime == 0) {
                firstTime = System.currentTimeMillis() / 1000L;
                UserAppHelper.putInt("user_firstPlayTime", (int) firstTime);
            }

            firstTime *= 1000L;
        }
        firstLaunchMillis = firstTime;
        long now = System.currentTimeMillis();
        // The fixed time zone only shapes the timestamps written to the log; the returned day
        // count does not use it.
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");

        if (firstTime == 0) {
            // 返回第一天

            String first = ScreenUtil.formatDate(now, "yyyy-MM-dd HH:mm:ss", tz);
            UserAppHelper.log("COM-AppLuncherDay", String.format(Locale.ENGLISH, "首次运行，记录时间:%s", first));

            return 1;

        } else if (firstTime > 0) {
            // Example: a gap of 3 from daysBetween returns day 4.
            int days = ScreenUtil.daysBetween(firstTime, now) + 1;
            String first = ScreenUtil.formatDate(firstTime, "yyyy-MM-dd HH:mm:ss", tz);
            String currentTime = ScreenUtil.formatDate(now, "yyyy-MM-dd HH:mm:ss", tz);
            UserAppHelper.log("COM-AppLuncherDay", String.format(Locale.ENGLISH, "获取启动日期，首次运行时间:%s, 当前时间:%s", first, currentTime));
            return days;
        } else {
            return 0;
        }
    }

    /**
     * Opens the asset only to test that it exists. Any exception, including a missing file, counts
     * as absent, and the asset name is logged.
     */
    private static boolean assetExists(String assetName) {
        Context context = UserAppHelper.getApplication();
        AssetManager assetManager = context.getAssets();
        try {
            InputStream stream = assetManager.open(assetName);
            stream.close(); // 打开成功则关闭流
            return true; // 文件存在
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logTag("COM-AppLuncherDay", assetName+"");
            return false; // 文件不存在或打开失败
        }
    }
    /**
     * For a non-null context this never returns 0: a stored 0 becomes 1, and outside the game type
     * that 1 is also written back. It only reads the count and never increments it.
     */
    public static int getPlayTimes(Context context) {
        if (context != null) {

            if (AppType.C_GAME_APP.equals(UserAppHelper.getAppType())) {
                int playTimes = SpHelper.forContext(context).getInt("user_playTimes", 0);
                if (playTimes == 0) playTimes = 1;
                return playTimes;
            }

            int playTimes = UserAppHelper.getInt("user_playTimes", 0);
            if(playTimes == 0 && assetExists("oldVersion.txt")){

                playTimes = SpHelper.forContext(context).getInt("user_playTimes", 0);
                UserAppHelper.putInt("user_playTimes", playTimes);

            }


            if (playTimes == 0) {
                UserAppHelper.putInt("user_playTimes", 1);
                playTimes = 1;
            }
            return playTimes;
        }
        return 0;
    }

    /**
     * Returns epoch seconds of the first play. For the game type a missing value returns the
     * current time without storing it, so repeated calls keep moving forward. Otherwise the
     * current time is stored once, and later calls return that same value.
     */
    public static int getFirstPlayTime(Context context) {
        if (context != null) {

            if (AppType.C_GAME_APP.equals(UserAppHelper.getAppType())) {
                int firstTime = SpHelper.forContext(context).getInt("user_firstPlayTime", 0);
                // 如果没有记录，返回当前时间
                if (firstTime == 0) {
                    firstTime = (int) (System.currentTimeMillis() / 1000);
                }
                return firstTime;
            }

            long firstTime = UserAppHelper.getInt("user_firstPlayTime", 0);
            if(firstTime == 0 && assetExists("oldVersion.txt")){
                firstTime = SpHelper.forContext(context).getInt("user_firstPlayTime", 0);
                UserAppHelper.putInt("user_firstPlayTime", (int) firstTime);

            }
            if (firstTime == 0) {
                firstTime = System.currentTimeMillis() / 1000L;
                UserAppHelper.putInt("user_firstPlayTime", (int) firstTime);
            }

            return (int) firstTime;
        }
        return 0;
    }

    /**
     * Loads the saved launch count for the application's unique id and then refreshes the stored
     * last launch time. Creating the singleton therefore also writes the current time.
     */
    private AppLaunchTracker() {
        // 从preferences读取启动次数
        String uniqueId = UserAppHelper.getUniqueId(UserAppHelper.getApplication());
        String key = y.OgT_2.hFUfa(new byte[]{}, new byte[]{}) + "" + uniqueId;
        launchCount = UserAppHelper.getInt(key, 0);
        updateLastLaunchTime();
    }

    public static AppLaunchTracker getInstance() {
        if (instance == null) {
            synchronized (AppLaunchTracker.class) {
                if (instance == null) {
                    instance = new AppLaunchTracker();
                }
            }
        }
        return instance;
    }

    /**
     * The day index num is whole days since firstLaunchMillis plus 1. For example, 50 hours is
     * 180000000 ms, divided by 86400 then by 1000 gives 2, so num is 3; a clock behind the first
     * launch gives num <= 0, which is raised to 1. dayCount rises by one for each call where num
     * beats the stored maximum, so a jump from index 1 to 5 adds only 1.
     */
    public int updateDayCount(int version) {

        // 不允许记录，则不继续

        if (!isTrackingAllowed(version)) {
            return 0;
        }


        int num = 1;
        long lastTime = firstLaunchMillis;
        if (lastTime != 0) {
            num = (int) ((System.currentTimeMillis() - lastTime) / (86400) / 1000) + 1;
            if (num <= 0) {
                num = 1;
            }
        }

        // 初始化
        if (maxDayIndex == null) {
            // On first use the current index becomes the baseline, so the starting day is never
            // counted as an increase.
            int lastValue = SharedPreferencesUtil.getInstance().getInt(y.OgT_2.hFUfa(new byte[]{}, new byte[]{}), -1);
            if (lastValue == -1) {
                SharedPreferencesUtil.getInstance().setInt(y.OgT_2.hFUfa(new byte[]{}, new byte[]{}), num);
                maxDayIndex = num;
            } else {
                maxDayIndex = lastValue;
            }
        }

        if (dayCount == null) {
            int lastValue = SharedPreferencesUtil.getInstance().getInt(y.OgT_2.hFUfa(new byte[]{}, new byte[]{}), -1);
            if (lastValue == -1) {
                // A missing count starts at 1, which counts the current day.
                SharedPreferencesUtil.getInstance().setInt(y.OgT_2.hFUfa(new byte[]{}, new byte[]{}), 1);
                lastValue = 1;
            }

            dayCount = lastValue;
        }

        // The new maximum and the incremented count are both persisted right away, so a later
        // process resumes from them.
        if (num > maxDayIndex) {
            maxDayIndex = num;
            SharedPreferencesUtil.getInstance().setInt(y.OgT_2.hFUfa(new byte[]{}, new byte[]{}), num);
            dayCount++;
            SharedPreferencesUtil.getInstance().setInt(y.OgT_2.hFUfa(new byte[]{}, new byte[]{}), dayCount);
        }

        return dayCount;
    }

    // 记录启动
    public void recordLaunch(Context context) {
        // Re-reads the stored count before incrementing instead of relying on the value loaded in
        // the constructor, then bumps today's count through recordLauncherDay.
        String uniqueId = UserAppHelper.getUniqueId(context);
        String key = y.OgT_2.hFUfa(new byte[]{}, new byte[]{}) + "" + uniqueId;
        launchCount = UserAppHelper.getInt(key, 0);
        launchCount++;
        UserAppHelper.putInt(key, launchCount);

        recordLauncherDay(context);

        UserAppHelper.log("COM-AppLuncherDay",uniqueId + "" + launchCount + "" + dayLaunchCount + "");
    }

    /**
     * The key has the day number from AppStateChecker.getLauncherDays appended, so each day keeps
     * its own counter. A stored 0 means this is the first launch of that day.
     */
    private void recordLauncherDay(Context context) {
        int days = AppStateChecker.getLauncherDays(context);
        String key = y.OgT_2.hFUfa(new byte[]{}, new byte[]{}) + "" + days;
        dayLaunchCount = UserAppHelper.getInt(key, 0);

        if (dayLaunchCount == 0) {
            firstOfDay = true;
        }

        dayLaunchCount++;
        UserAppHelper.putInt(key, dayLaunchCount);
    }

    /**
     * Reports launchCount unless AppStateChecker marks the application as an install version, in
     * which case it returns 0.
     */
    public int getNonInstallLaunchCount() {
        if (!AppStateChecker.isInstallVersion(UserAppHelper.getApplication())) {
            return launchCount;
        }
        return 0;
    }

    /**
     * lastLaunchTime keeps the previously stored value, the time of the previous launch, while
     * storage receives the current time. The write is skipped unless the clock is ahead, so the
     * stored value never moves backward.
     */
    public void updateLastLaunchTime() {
        String key = y.OgT_2.hFUfa(new byte[]{}, new byte[]{});
        lastLaunchTime = SharedPreferencesUtil.getInstance().getLong(key, 0);
        long curTime = System.currentTimeMillis();
        if (curTime > lastLaunchTime) {
            SharedPreferencesUtil.getInstance().setLong(key, curTime);
        }

        LogHelper.logTag("COM-AppLuncherDay", "appLastLaunchTime.>" + lastLaunchTime + "<..curTime.." + ">" + curTime);
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    public boolean isFirstOfDay() {
        return firstOfDay;
    }

    // 判断当前版本是否允许记录
    public boolean isTrackingAllowed(int version) {

        // The check runs once per instance. With no stored version, only version 1 starts tracking
        // and is stored as the baseline; any other first version disables tracking for this
        // instance without storing anything, so a later process may start it. After maxVersionSeen
        // is loaded, the version argument is no longer checked here.
        if (!enabled) {
            return false;
        }
        // 用来表示数据未初始化
        if(maxVersionSeen == null){
            int storedVersion = SharedPreferencesUtil.getInstance().getInt(y.OgT_2.hFUfa(new byte[]{}, new byte[]{}), -1);
            // 如果是第一次，而且版本号不为1，则不能进行记录。
            if(storedVersion == -1){
                if(version ==1){
                    SharedPreferencesUtil.getInstance().setInt(y.OgT_2.hFUfa(new byte[]{}, new byte[]{}),version);
                    maxVersionSeen = version;
                }else{
                    enabled = false;
                    return false;
                }
            }else{
                // 说明存在.把最新值赋值
                maxVersionSeen = storedVersion;
            }

        }
        return true;
    }
    /**
     * Counts version increases: versionCount starts at 1 and rises by one whenever version exceeds
     * the highest stored, so versions 1, 1, 3, 2, 4 return 1, 1, 2, 2, 3. maxVersionSeen is
     * non-null here because isTrackingAllowed returned true.
     */
    public int updateSessionCount(int version) {

        // 不允许记录，则不继续

        if (!isTrackingAllowed(version)) {
            return 0;
        }

        // 初始化
        if (versionCount == null) {
            int lastValue = SharedPreferencesUtil.getInstance().getInt(y.OgT_2.hFUfa(new byte[]{}, new byte[]{}), -1);
            if (lastValue == -1) {
                SharedPreferencesUtil.getInstance().setInt(y.OgT_2.hFUfa(new byte[]{}, new byte[]{}), 1);
                lastValue = 1;
            }

            versionCount = lastValue;
        }

        if (version > maxVersionSeen) {
            maxVersionSeen = version;
            SharedPreferencesUtil.getInstance().setInt(y.OgT_2.hFUfa(new byte[]{}, new byte[]{}), version);
            versionCount++;
            SharedPreferencesUtil.getInstance().setInt(y.OgT_2.hFUfa(new byte[]{}, new byte[]{}), versionCount);
        }

        return versionCount;
    }

    /**
     * True only when ChannelManager reports both the primary and the secondary flag enabled for
     * the application.
     */
    public boolean isEligible() {
        boolean primaryEnabled = ChannelManager.getInstance().isPrimaryEnabled(UserAppHelper.getApplication());
        boolean secondaryEnabled = ChannelManager.getInstance().isSecondaryEnabled(UserAppHelper.getApplication());
        return primaryEnabled && (secondaryEnabled);
    }


}
