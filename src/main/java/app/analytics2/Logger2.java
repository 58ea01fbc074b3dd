/*
 * A static logging facade: each level writes to Logcat with the given or default tag and copies
 * the same line to LogRecorder with a one-letter level. init sets the debug flag once, from
 * AppConfig or from the app's debuggable flag. Until init runs, isEnabled returns false.
 */
package app.analytics2;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import app.helper.AppConfig;
import logrecord.LogRecorder;

/**
 * The SDK's log: every line goes to Logcat (and to the log record while one runs); {@link #isEnabled()} tells whether the app runs in debug (test) mode.
 */
public class Logger2 {
    private static final String DEFAULT_TAG = "COM-Logger";

    /** Folder of the test marker files; empty: the default folder. */
    public static String logDirectory = "";

    private static boolean enabled;

    public static void init(Application app) {
        // Either source is enough, so a release build still counts as debug when
        // AppConfig.debugEnabled is set.
        enabled = AppConfig.debugEnabled || (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        log(DEFAULT_TAG, "log init, debug mode:" + enabled);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into "null" for Logcat; LogRecorder receives msg as
        // it was passed.
        Log.i(tag, String.valueOf(msg));
        LogRecorder.write('I', tag, msg);
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        LogRecorder.write('D', tag, msg);
    }

    public static void warn(String msg) {
        warn(DEFAULT_TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        LogRecorder.write('W', tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        LogRecorder.write('E', tag, msg);
    }
}
