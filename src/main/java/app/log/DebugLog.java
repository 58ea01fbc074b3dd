/*
 * Gates debug and info logging on one online config value: each call forwards its message to the
 * shared Logger only while logEnabled is true, and that flag is computed once, when the class
 * loads.
 */
package app.log;

import com.common.common.AppStateChecker;

import app.analytics2.ConfigReader;
import app.analytics2.Logger;

import app.codec.ByteStringDecoder;

public class DebugLog {
    public static String firstTag = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    public static String secondTag = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    public static String thirdTag = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    public static String fourthTag = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    public static String fifthTag = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    public static String sixthTag = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    public static String seventhTag = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    public static String eighthTag = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    public static String ninthTag = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    public static String tenthTag = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * When logging is off the message is dropped, but the caller has still built the string before
     * the call.
     */
    public static void logDebug(String msg) {
        if (logEnabled) {
            Logger.getInstance().debug(msg);
        }
    }

    public static void logInfo(String msg) {
        if (logEnabled) {
            Logger.getInstance().info(msg);
        }
    }

    // Online config key that switches this logging on
    private static String logSwitchKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Static fields initialize in source order, so logSwitchKey above is already set when this
     * runs; only a nonzero result from parseInt turns logging on, and since this is read once at
     * class load, a later config change has no effect on a running process.
     */
    private static boolean logEnabled = ConfigReader.parseInt(AppStateChecker.getOnlineConfigParams(logSwitchKey), 0) != 0;
}
