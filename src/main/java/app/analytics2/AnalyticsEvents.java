/*
 * Routes the app's analytics calls to reporting helpers, mostly EventReporter2 for label, value,
 * parameter-map and init events. Standard-named events such as share, select_content, post_score,
 * currency and tutorial events are built as a Bundle and handed to StatsLogger, and initAnalytics
 * goes to MenuManager. Methods without a Context take the application from UserAppHelper, and
 * several wrappers fill in a default value of 0 or a level of 1. The once and new-event variants
 * check a boolean flag stored through UserAppHelper, report only while it is unset, and set it
 * only after the report call returns.
 */
package app.analytics2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import device.DeviceIdProvider;
import app.helper.UserAppHelper;
import app.stats.EventReporter2;
import stats.MenuManager;
import stats.StatsLogger;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class AnalyticsEvents {
    /**
     * The varargs values are forwarded unchanged, so a call with no values passes an empty array.
     */
    public static void logLabelEvent(String category, String action, int... values) {
        EventReporter2.reportLabelEvent(category, action, values);
    }

    /**
     * Uses the same flag key, app_event_<category>_label_<action>, as logOnceLabelEvent, so a
     * report through either one suppresses later calls to both for the same category and action
     * pair.
     */
    public static void logOnceValueLabelEvent(String category, String action, int value) {

        String key = "app_event_" + category + "_label_" + action;
        if (!UserAppHelper.getBoolean(key, false)) {
            logEventLabelContext(UserAppHelper.getApplication(), category, action, value);
            // The flag is written after reporting, so if the report throws, the flag stays unset
            // and the next call tries again.
            UserAppHelper.setBoolean(key, true);
        }
    }

    public static void logEventWithParams(Context context, String eventName, HashMap<String, Object> params) {
        EventReporter2.onEvent(eventName, params);
    }

    /**
     * The context is not forwarded. logCustomEvent, logEventId and logEventTag make the same
     * reportEventValues call with only the name.
     */
    public static void logEventContext(Context context, String eventName) {
        EventReporter2.reportEventValues(eventName);
    }

    public static void logTutorialBegin(String name) {
        StatsLogger.logEvent("tutorial_begin", new Bundle());
    }

    public static void initTracking(Context context) {
        EventReporter2.reportInit(context);
    }

    /**
     * Passes one value 0, so the varargs array forwarded is [0] rather than empty.
     */
    public static void logLabelEventDefault(String category, String action) {
        logLabelEvent(category, action, 0);
    }

    /**
     * The flag is keyed by the category alone, so after the first report for a category, later
     * calls with that category are skipped whatever the action or values. It shares the
     * app_new_event_ prefix with the name-keyed methods below, so a category equal to an event
     * name shares their flag.
     */
    public static void logNewUserLabelEvent(String category, String action, int... values) {
        String key = "app_new_event_" + category;
        if (!UserAppHelper.getBoolean(key, false)) {
            logLabelEvent(category, action, values);
            UserAppHelper.setBoolean(key, true);
        }
    }

    public static void logEventValue(Context context, String eventName, int value) {
        EventReporter2.reportEventValueContext(context, eventName, value);
    }

    public static void logOnceLabelEvent(String category, String action) {
        String key = "app_event_" + category + "_label_" + action;
        if (!UserAppHelper.getBoolean(key, false)) {
            logLabelContext(UserAppHelper.getApplication(), category, action);
            UserAppHelper.setBoolean(key, true);
        }
    }

    public static void logEventParams(String eventName, HashMap<String, Object> params) {
        logEventParamsWithValues(eventName, params, 0);
    }

    public static void logNumericEvent(String eventName, int count, double value) {
        EventReporter2.reportNumericEvent(eventName, count, value);
    }

    public static void setUserProperty(String property) {
        EventReporter2.reportUserProperty(property);
    }

    public static void logLabelContext(Context context, String category, String action) {
        EventReporter2.reportLabelEvent(category, action);
    }

    public static void initAnalytics(Context context) {
        MenuManager.initMenu(context);
    }

    public static void logPageView(String pageName) {
        EventReporter2.reportPageView(pageName);
    }

    /**
     * Uses the same content_type and item_id Bundle keys as logSelectContent; only the event name
     * differs.
     */
    public static void logShare(String contentType, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("item_id", itemId);
        StatsLogger.logEvent("share", bundle);
    }

    public static void logAppEvent(String eventName) {
        logEventContext(UserAppHelper.getApplication(), eventName);
    }

    public static void logValueEvent(String eventName, int value) {
        logEventValue(UserAppHelper.getApplication(), eventName, value);
    }

    /**
     * Fills in level 1 and the application context; for example, ("a", "b", 5) reports category a,
     * action b, level 1, value 5.
     */
    public static void logEventFullDefault(String category, String action, int value) {
        logEventFull(UserAppHelper.getApplication(), category, action, 1, value);
    }

    public static void logEventParamsWithValues(String eventName, HashMap<String, Object> params, int... values) {
        EventReporter2.onEvent(eventName, params, values);
    }

    /**
     * Returns a JSON string holding mac, and device_id set to the IMEI, or else the MAC, or else
     * the Android ID, moving on whenever the previous value is empty. Each lookup has its own
     * catch, so one failing source does not stop the rest. null is returned only when building the
     * JSON itself throws.
     */
    public static String getDeviceInfoJson(Context context) {

        try {
            String macAddress = "";
            JSONObject result = new JSONObject();
            String imei ="";
            try{
                imei = DeviceIdProvider.getImei();
            }catch (Exception e){
            }

            try{
                macAddress = DeviceIdProvider.getMacAddress();
                result.put("mac", macAddress);
            }catch (Exception e){
            }


            // 依次回退到mac地址和android id
            if(TextUtils.isEmpty(imei)){
                // macAddress is still the empty string if its lookup threw, so in that case the
                // Android ID check below also runs.
                imei = macAddress;
            }
            if(TextUtils.isEmpty(imei)){
                try{
                    imei = DeviceIdProvider.getAndroidId();
                }catch (Exception e){
                }
            }
            result.put("device_id", imei);

            return result.toString();
        } catch (Exception e) {
            // The outer catch turns any JSON failure into a null return, so callers must handle
            // null.
            e.printStackTrace();
            return null;
        }
    }

    public static void initWithExecutor(Context context, ExecutorService executor) {
        EventReporter2.initReporter(context, executor);
    }

    public static void logSelectContent(String contentType, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("item_id", itemId);
        StatsLogger.logEvent("select_content", bundle);
    }

    public static void logLabelEventValue(String category, String action, int value) {
        logEventLabelContext(UserAppHelper.getApplication(), category, action, value);
    }

    public static void logCustomEvent(String eventName) {
        EventReporter2.reportEventValues(eventName);
    }

    /**
     * The flag key app_new_event_<eventName> is also used by logNewEventValues, so whichever of
     * the two reports a name first blocks the other for that name.
     */
    public static void logNewEventParams(String eventName, HashMap<String, Object> params, int... values) {
        String key = "app_new_event_" + eventName;
        if (!UserAppHelper.getBoolean(key, false)) {
            logEventParamsWithValues(eventName, params, values);
            UserAppHelper.setBoolean(key, true);
        }
    }

    public static void logNewEventValues(String eventName, int... values) {
        String key = "app_new_event_" + eventName;
        if (!UserAppHelper.getBoolean(key, false)) {
            logEventValues(eventName, values);
            UserAppHelper.setBoolean(key, true);
        }
    }

    public static void logPostScore(String character, String level, String score) {
        Bundle bundle = new Bundle();
        bundle.putString("character", character);
        bundle.putString("level", level);
        bundle.putString("score", score);
        StatsLogger.logEvent("post_score", bundle);
    }

    public static void logUnlockAchievement(String achievementId) {
        Bundle bundle = new Bundle();
        bundle.putString("achievement_id", achievementId);
        StatsLogger.logEvent("unlock_achievement", bundle);
    }

    public static void logEventId(String eventId) {
        EventReporter2.reportEventValues(eventId);
    }

    public static void logEventTag(String eventName) {
        EventReporter2.reportEventValues(eventName);
    }

    public static void logEarnCurrency(String virtualCurrencyName, int value) {
        Bundle bundle = new Bundle();
        bundle.putString("virtual_currency_name", virtualCurrencyName);
        bundle.putInt("value", value);
        StatsLogger.logEvent("earn_virtual_currency", bundle);
    }

    /**
     * Passes name as the category and value as the action, so the once-flag depends on name only.
     */
    public static void logNewLabelEvent(String name, String value) {
        logNewUserLabelEvent(name, value, 0);
    }

    public static void logEventValues(String eventName, int... values) {
        EventReporter2.reportEventValues(eventName, values);
    }

    /**
     * Passes one value 0, following the same flag rule as logNewEventParams.
     */
    public static void logNewEventWithParams(String eventName, HashMap<String, Object> params) {
        logNewEventParams(eventName, params, 0);
    }

    public static void logEventFull(Context context, String category, String action, int level, int value) {
        EventReporter2.reportEventFull(context, category, action, level, value);
    }

    public static void logEventLabelContext(Context context, String category, String action, int value) {
        EventReporter2.reportLabelContextValue(context, category, action, value);
    }

    /**
     * The flag key app_event_<eventName> has no label part, so this check is separate from the
     * label once-flags unless the event name itself matches one of their keys.
     */
    public static void logOnceEvent(String eventName) {
        String key = "app_event_" + eventName;
        if (!UserAppHelper.getBoolean(key, false)) {
            logEventContext(UserAppHelper.getApplication(), eventName);
            UserAppHelper.setBoolean(key, true);
        }
    }

    public static void logEventSimple(String eventName) {
        logEventValues(eventName, 0);
    }

    public static void logNewEventSimple(String eventName) {
        logNewEventValues(eventName, 0);
    }

    /**
     * The argument type chooses the backend: this String overload reports through
     * EventReporter2.reportSpendItem, while the int overload below builds a spend_virtual_currency
     * Bundle for StatsLogger.
     */
    public static void logSpendCurrency(String itemName, String itemId) {
        EventReporter2.reportSpendItem(itemName, itemId);
    }

    public static void logSpendCurrency(String virtualCurrencyName, int value) {
        Bundle bundle = new Bundle();
        bundle.putString("virtual_currency_name", virtualCurrencyName);
        bundle.putInt("value", value);
        StatsLogger.logEvent("spend_virtual_currency", bundle);
    }

    /**
     * Uses the two-argument reportLabelEvent with no value, unlike logLabelEventDefault, which
     * sends a value of 0.
     */
    public static void logLabel(String category, String action) {
        logLabelContext(UserAppHelper.getApplication(), category, action);
    }

    public static void logTutorialComplete(String name) {
        StatsLogger.logEvent("tutorial_complete", new Bundle());
    }

    public static void noopLogContext(Context context, String name) {
    }

    public static void noopLog(String name) {
    }

    public static void noopInit(Context context) {
    }

    public static void noopEvent(String eventName) {
    }

}
