/*
 * Singleton that decides whether sampled event families are reported and tracks the current game
 * context from the events passed to trackEvent. Sampling compares a per-install bucket from
 * getUserBucket with ratio values read from online parameters, and a ratio of 0 turns a family
 * off. trackEvent keeps running counts of game, mode and level starts in SharedPreferences under
 * the GAME_PARAM tag and writes each count into the event's args. It also updates gameName,
 * modeName, level, videoName, modeDifficulty and the last event outside the built-in lists, all of
 * which the getters return.
 */
package app.stats;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.common.common.AppStateChecker;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import config.ConfigStore;
import app.analytics2.ConfigReader;
import app.analytics2.Logger2;
import app.analytics2.ScreenUtil;
import app.helper.UserAppHelper;
import app.codec.ByteStringDecoder;

public class GameStatFilter {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile GameStatFilter instance;


    /**
     * recordLastEvent never stores events from gameEvents, payEvents, adEvents or appEvents as the
     * last event. videoEvents only selects the events that update videoName. All five are
     * fixed-size lists from Arrays.asList.
     */
    private final List<String> gameEvents;
    private final List<String> videoEvents;
    private final List<String> payEvents;
    private final List<String> adEvents;
    private final List<String> appEvents;

    private GameStatFilter() {
        gameEvents = Arrays.asList("gaming", "mode_gaming", "level_gaming", "app_run", "ui_open", "ui_close", "element_use", "game_background");

        videoEvents = Arrays.asList("video_show", "video_click", "video_play", "video_success", "video_unable", "", "video_fail");

        payEvents = Arrays.asList("pay_show", "pay_click", "pay_success", "pay_fail", "resume_request", "resume_success",
                "subscriptions_cancel", "subscriptions_over", "subscriptions_renew");

        adEvents = Arrays.asList(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), "ads_revenue",
                ByteStringDecoder.decode(new byte[]{}, new byte[]{}),
                ByteStringDecoder.decode(new byte[]{}, new byte[]{}),
                "ad_success_duration",
                ByteStringDecoder.decode(new byte[]{}, new byte[]{}), "inters_show_level", "inters_click_level",
                "video_click_level", "Insertads_all", "Insertads_select", "Insertads_show", "Insertads_nonet", "Insertads_nonet_permission"
                , "stay_ad", "stay_ads_show", "stay_ads_click", "stay_ads_destory", "stay_receiver", "stay_service", "staty_activity", "stay_permission");
        appEvents = Arrays.asList("app_open", "start_act", "game_act", "app_home", "app_run_level", "app_close", "app_foreground", "app_background",
                "start_act_exception", ByteStringDecoder.decode(new byte[]{}, new byte[]{}),
                "app_permisssion_agree", "get_config", "ads_revenue", "ads_user_value");
        // The first online filter load happens during construction, so filterEvents can be set
        // before any event arrives. It stays null while last_event_filter is empty.
        loadFilterConfig();
    }

    public static GameStatFilter getInstance() {
        if (instance == null) {
            synchronized (GameStatFilter.class) {
                if (instance == null) {
                    instance = new GameStatFilter();
                }
            }
        }
        return instance;
    }


    private void logFilter(String content) {
        Logger2.log("COM-StatisticFilter", content);
    }

    /**
     * trackEvent stores the running count in args under this key. GAME_PARAM is the
     * SharedPreferences tag that groups every count key.
     */
    private String TOTAL_COUNT_KEY = "total_count";
    private String GAME_PARAM = "GAME_PARAM";


    private String gameName;
    private String modeName;
    private int level;
    private String lastEvent;
    /**
     * This holds the same map object the caller passed, not a copy, so later changes to that map
     * show through getLastEventParams.
     */
    private HashMap<String, Object> lastEventParams;
    private String videoName;
    /**
     * The value is -1 until a start-type event sets it through recordModeDifficulty.
     */
    private int modeDifficulty = -1;
    private String mainGameName;

    /**
     * 0 means the bucket is not loaded yet, and getUserBucket fills it on first use.
     */
    private int userRatio = 0;

    /**
     * Reads the persisted count for key and, on a start event, increments and saves it first. A
     * second "start" for "chess" returns 2, and a following "gaming" also returns 2 without
     * changing the stored value.
     */
    private int countGameEvent(String key, boolean isStart) {
        int count = SharedPreferencesUtil.getInstance().getIntWithTag(GAME_PARAM, key, 0);
        if (isStart) {
            count = count + 1;
            SharedPreferencesUtil.getInstance().setIntWithTag(GAME_PARAM, key, count);
        }
        logFilter(key + " count:" + count);
        return count;
    }

    public String getGameName() {
        return gameName;
    }


    /**
     * Returns true when this install's bucket is within the GameBehaviorRatio percentage. With
     * bucket 37, a ratio of 50 passes and a ratio of 30 does not. A ratio of 0, which is also the
     * fallback given to parseInt, always returns false.
     */
    public boolean filterGameBehavior() {

        boolean ret = false;
        int mRatio = getUserBucket();
        int gameBehaviorRatio = ConfigReader.parseInt(AppStateChecker.getOnlineConfigParams("GameBehaviorRatio"), 0);
        logFilter("GameBehaviorRatio,mRatio:" + mRatio + ",GameBehaviorRatio:" + gameBehaviorRatio);
        if (gameBehaviorRatio == 0) {
            return false;
        }
        if (mRatio <= gameBehaviorRatio) {
            ret = true;
        }
        return ret;
    }

    /**
     * The same bucket comparison, driven by UIAndElementRatio, for ui_open, ui_close and
     * element_use.
     */
    public boolean filterUiAndElement() {
        boolean ret = false;
        int mRatio = getUserBucket();
        int UIAndElementRatio = ConfigReader.parseInt(AppStateChecker.getOnlineConfigParams("UIAndElementRatio"), 0);
        logFilter("UIAndElementFilter,mRatio:" + mRatio + ",UIAndElementRatio:" + UIAndElementRatio);
        if (UIAndElementRatio == 0) {
            return false;
        }
        if (mRatio <= UIAndElementRatio) {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns whether the event should be reported. Only the UI/element events and game_behavior
     * can return false, and those return before any bookkeeping. Every other event returns true
     * after the counts and context below are updated. event must be non-null. For start, mode and
     * level events, args must be a non-null mutable map because total_count is put into it.
     */
    public boolean trackEvent(String event, HashMap<String, Object> args, int... filterLevel) {
        if (event.equals("ui_open") || event.equals("ui_close") || event.equals("element_use")) {
            return filterUiAndElement();
        }
        if ("game_behavior".equals(event)) {
            return filterGameBehavior();
        }
        // Counts per game name, and only "start" increments the count. When a different game
        // starts, modeName and level are cleared so the old mode and level are not reported with
        // the new game.
        if (event.equals("start") || event.equals("gaming")) {
            String key = Objects.toString(args.get("game_name"), "");
            boolean needAdd = event.equals("start");
            int count = countGameEvent(key, needAdd);
            args.put(TOTAL_COUNT_KEY, count);
            if (needAdd) {
                if (gameName != null && !gameName.equals(key)) {
                    modeName = "";
                    level = 0;
                }
                gameName = key;
            }
        }
        if (event.equals("mode_start") || event.equals("mode_gaming")) {
            String key = Objects.toString(args.get("game_name"), "");
            String modeName = Objects.toString(args.get("mode_name"), "");
            String countKey;
            // Without a game name the count key is empty, so all nameless mode events share one
            // counter. Game "chess" with mode "blitz" gives the key "chess_blitz".
            if (TextUtils.isEmpty(key)) {
                countKey = "";
            } else {
                countKey = key + "_" + modeName;
            }
            boolean needAdd = event.equals("mode_start");
            int count = countGameEvent(countKey, needAdd);
            args.put(TOTAL_COUNT_KEY, count);
            if (needAdd) {
                // Starting a different mode resets level to 0. Restarting the same mode keeps the
                // current level.
                if (this.modeName != null && !this.modeName.equals(modeName)) {
                    level = 0;
                }
                gameName = key;
                this.modeName = modeName;
            }
        }
        // The count key joins game, mode and level and skips empty parts. Game "chess", mode
        // "blitz" and level 3 give "chess_blitz_3". No game with mode "blitz" gives "blitz_3".
        // Neither gives just "3".
        if (event.equals("game_start") || event.equals("level_gaming") || event.equals("game_continue")) {
            String key = Objects.toString(args.get("game_name"), "");
            String modeName = Objects.toString(args.get("mode_name"), "");
            // A missing or unparsable mode_level falls back to 0 and becomes part of the key.
            int modeLevel = ConfigReader.parseInt(args.get("mode_level"), 0);
            String temp = "";
            if (TextUtils.isEmpty(key)) {
                temp = "";
            } else {
                temp = key + "_";
            }
            if (!TextUtils.isEmpty(modeName)) {
                temp = temp + modeName + "_";
            } else {
                temp = temp + "";
            }
            temp = temp + modeLevel;
            boolean needAdd = event.equals("game_start");
            int count = countGameEvent(temp, needAdd);
            args.put(TOTAL_COUNT_KEY, count);

            // game_continue records the context the same way game_start does but does not
            // increment the counter. level_gaming only reads the count.
            if (event.equals("game_start") || event.equals("game_continue")) {
                gameName = key;
                this.modeName = modeName;
                level = modeLevel;
            }

        }

        recordVideoName(event, args);
        recordModeDifficulty(event, args);

        // The event is considered for last-event tracking only when EventReporter2.shouldReport
        // accepts level 1 for the given filterLevel.
        if (EventReporter2.shouldReport(1, filterLevel)) {
            recordLastEvent(event, args);
        }
        return true;
    }

    /**
     * The map always has all three keys. An empty or null game or mode name becomes "undefine",
     * and mode_level is 0 before any level event has set it.
     */
    public HashMap<String, Object> getGameInfo() {
        HashMap<String, Object> hashMap = new HashMap<>();
        if (!TextUtils.isEmpty(gameName)) {
            hashMap.put("game_name", gameName);
        } else {
            hashMap.put("game_name", "undefine");
        }
        if (!TextUtils.isEmpty(modeName)) {
            hashMap.put("mode_name", modeName);
        } else {
            hashMap.put("mode_name", "undefine");
        }
        hashMap.put("mode_level", level);
        return hashMap;
    }

    public int getLevel() {
        return level;
    }

    public String getModeName() {
        return modeName;
    }

    public String getLastEvent() {
        return lastEvent;
    }

    private List<String> filterEvents;
    /**
     * Keeps the raw string that was last applied, so loadFilterConfig splits again only when the
     * online value changes.
     */
    private String lastFilterConfig = "";

    private void recordLastEvent(String event, HashMap<String, Object> args) {
        // app_home and app_run reload the online filter list, so a changed last_event_filter takes
        // effect while the app runs.
        if ("app_home".equals(event) || "app_run".equals(event)) {
            loadFilterConfig();
        }
        if (gameEvents.contains(event)
                || payEvents.contains(event)
                || adEvents.contains(event)
                || appEvents.contains(event)) {
            // events from these lists are never recorded as the last event
        } else if (filterEvents != null && filterEvents.contains(event)) {
            logFilter("current event is filter by online filter, event = " + event);
        } else {
            // Any event not caught by the lists above becomes the last event, along with its args
            // map.
            lastEvent = event;
            lastEventParams = args;
        }
    }

    // Reads the comma separated online list of events excluded from last-event tracking
    private void loadFilterConfig() {
        // An empty value returns before any assignment, so a list loaded earlier stays in effect
        // if the parameter is later cleared.
        String filterStr = ConfigStore.getString("last_event_filter");
        if (TextUtils.isEmpty(filterStr)) {
            return;
        }
        if (filterStr.equals(lastFilterConfig)) {
            return;
        }
        if (TextUtils.isEmpty(filterStr)) {
            return;
        }
        try {
            // Entries are split on commas and trimmed, so " a, b " yields [a, b]. "a,,b" keeps an
            // empty entry in the middle.
            String[] filterArray = filterStr.split(",");
            List<String> list = new ArrayList<>(Arrays.asList(filterArray));
            for (int i = 0; i < list.size(); i++) {
                String temp = list.get(i);
                temp = temp.trim();
                list.set(i, temp);
            }
            filterEvents = list;
            lastFilterConfig = filterStr;
            logFilter("在线参数下发的last event过滤列表为 = " + filterEvents.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bucket check against AdReportRatio. Its fallback is 0, so ad reporting stays off unless the
     * parameter sets a ratio.
     */
    public boolean filterAdReport() {
        boolean ret = false;
        int mRatio = getUserBucket();
        int adRatio = ConfigReader.parseInt(AppStateChecker.getOnlineConfigParams("AdReportRatio"), 0);
        logFilter("AdReportRatio,mRatio:" + mRatio + ",AdReportRatio:" + adRatio);
        if (adRatio == 0) {
            return false;
        }
        if (mRatio <= adRatio) {
            ret = true;
        }
        return ret;
    }


    /**
     * Unlike the other filters the fallback ratio is 100, so every bucket passes when parseInt
     * uses its default. Only an explicit 0 disables it.
     */
    public boolean filterBuglyLoadAll() {
        boolean ret = false;
        int mRatio = getUserBucket();
        int buglyLoadAllInfoRatio = ConfigReader.parseInt(AppStateChecker.getOnlineConfigParams("BuglyLoadAllInfoRatio"), 100);
        logFilter("buglyLoadAllInfoFilter,mRatio:" + mRatio + ",BuglyLoadAllInfoRatio:" + buglyLoadAllInfoRatio);
        if (buglyLoadAllInfoRatio == 0) {
            return false;
        }
        if (mRatio <= buglyLoadAllInfoRatio) {
            ret = true;
        }
        return ret;
    }

    public HashMap<String, Object> getLastEventParams() {
        return lastEventParams;
    }

    /**
     * Only events in videoEvents overwrite videoName, and they do so even when video_name is
     * absent.
     */
    private void recordVideoName(String event, HashMap<String, Object> args) {
        if (videoEvents.contains(event)) {
            this.videoName = ConfigReader.toStringValue(args.get("video_name"));
        }
    }

    /**
     * Every start-type event parses mode_difficulty with a -1 fallback and overwrites the previous
     * value, so it is not carried over from an earlier start.
     */
    private void recordModeDifficulty(String event, HashMap<String, Object> args) {
        if ("start".equals(event) || "mode_start".equals(event) || "game_start".equals(event)
                || "game_continue".equals(event)) {
            modeDifficulty = ConfigReader.parseInt(args.get("mode_difficulty"), -1);
        }
    }

    // Random bucket in 1..100, persisted once and compared against the online ratios
    public int getUserBucket() {
        // 0 means unset both in the field and in the app_user_ratio preference, so the bucket is
        // drawn once per install and reused after restarts.
        if (userRatio == 0) {
            userRatio = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "app_user_ratio", 0);
            if (userRatio == 0) {
                userRatio = ScreenUtil.randomInt(1, 100);
                SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "app_user_ratio", userRatio);
            }
        }
        return userRatio;
    }

    public String getVideoName() {
        return videoName;
    }

    public int getModeDifficulty() {
        return modeDifficulty;
    }

    public String getMainGameName() {
        // Reads MAIN_GAME_NAME from manifest metadata once, and a missing key caches "". Any
        // Throwable, including one from a null metaData bundle, leaves the field null, so the
        // lookup is tried again on the next call.
        if (mainGameName == null) {
            try {
                PackageManager pm = UserAppHelper.getApplication().getPackageManager();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(UserAppHelper.getApplication().getPackageName(), PackageManager.GET_META_DATA);
                String mainGameName = applicationInfo.metaData.get("MAIN_GAME_NAME") == null ? "" : ConfigReader.toStringValue(applicationInfo.metaData.get("MAIN_GAME_NAME"));
                this.mainGameName = mainGameName;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mainGameName;
    }
}
