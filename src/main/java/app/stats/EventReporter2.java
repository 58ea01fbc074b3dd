/*
 * Static event reporter: each report method builds a parameter map and passes it, with any report
 * levels, to send. send drops the event while reporting is switched off. Otherwise it copies the
 * map and hands it to AnalyticsService, either on the calling thread or on the executor set by
 * initReporter. The enabled flag, Context and executor are shared static state that initReporter
 * or reportInit set once at start-up.
 */
package app.stats;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import analytics.AnalyticsService;
import app.analytics2.Logger2;

/**
 * The analytics pipeline: every event goes, with its report levels, to the analytics back end
 * while reporting is enabled.
 */
public class EventReporter2 {
    private static final String TAG = "COM-EventReporter";
    /**
     * Volatile so that a setEnabled from one thread is seen by send on others; reporting starts
     * switched on.
     */
    private static volatile boolean enabled = true;
    private static Context context;
    /**
     * Null until initReporter runs; until then send calls AnalyticsService on the caller's thread.
     */
    private static ExecutorService executor;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /** True when an event with these levels goes to {@code level}: no levels means every level. */
    public static boolean shouldReport(int level, int... levels) {
        if (levels == null || levels.length == 0) {
            return true;
        }
        for (int l : levels) {
            if (l == level) {
                return true;
            }
        }
        return false;
    }

    public static void reportInit(Context ctx) {
        // The application Context is kept rather than the one passed in, so no Activity is held by
        // the static field.
        context = ctx.getApplicationContext();
        Logger2.log(TAG, "reporter init");
    }

    public static void initReporter(Context ctx, ExecutorService executorService) {
        // The executor is set before reportInit logs, so events sent after initReporter returns
        // already go through it.
        executor = executorService;
        reportInit(ctx);
    }

    public static void onEvent(String eventName, HashMap<String, Object> params, int... levels) {
        send(eventName, params, levels);
    }

    public static void reportEventValues(String eventName, int... levels) {
        send(eventName, null, levels);
    }

    public static void reportEventValueContext(Context ctx, String eventName, int value) {
        // No levels are given, so send receives an empty levels array.
        send(eventName, params("value", value));
    }

    public static void reportNumericEvent(String eventName, int count, double value) {
        // The map starts with value, and count is added to the same map.
        HashMap<String, Object> params = params("value", value);
        params.put("count", count);
        send(eventName, params);
    }

    public static void reportLabelEvent(String category, String action, int... levels) {
        // The category is the event name, and the action is sent as the label parameter.
        send(category, params("label", action), levels);
    }

    public static void reportLabelContextValue(Context ctx, String category, String action, int value) {
        HashMap<String, Object> params = params("label", action);
        params.put("value", value);
        send(category, params);
    }

    public static void reportEventFull(Context ctx, String category, String action, int level, int value) {
        HashMap<String, Object> params = params("label", action);
        params.put("value", value);
        // The single level is passed on as a one-element levels array.
        send(category, params, level);
    }

    public static void reportUserProperty(String property) {
        send("user_property", params("property", property));
    }

    public static void reportPageView(String pageName) {
        send("page_view", params("page", pageName));
    }

    public static void reportSpendItem(String itemName, String itemId) {
        HashMap<String, Object> params = params("item_name", itemName);
        params.put("item_id", itemId);
        send("spend_item", params);
    }

    private static HashMap<String, Object> params(String key, Object value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    private static void send(final String eventName, HashMap<String, Object> params, final int... levels) {
        // Events sent while reporting is off are lost, not queued for later.
        if (!enabled) {
            Logger2.log(TAG, "reporting disabled, dropped:" + eventName);
            return;
        }
        // The caller's map is copied before the send that may run later, so changes the caller
        // makes afterwards do not reach the event; a null map becomes an empty one.
        final HashMap<String, Object> copy = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        if (executor == null) {
            AnalyticsService.send(eventName, copy, levels);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    AnalyticsService.send(eventName, copy, levels);
                }
            });
        }
    }
}
