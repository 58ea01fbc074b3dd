/*
 * Logs under the COM-OnlineConfig tag and decrypts server answers through RequestCrypto.
 */
package app.onlineconfig;

import app.analytics2.Logger2;
import app.analytics2.RequestCrypto;

/**
 * The online config's log, and the decoding of the config server's answers.
 */
public class ConfigLogger {
    private static final String TAG = "COM-OnlineConfig";

    public static void debug(String msg) {
        Logger2.debug(TAG, msg);
    }

    public static void info(String msg) {
        Logger2.log(TAG, msg);
    }

    /** The answer's JSON text, or null when the answer cannot be decoded. */
    public static String decode(String response) {
        try {
            // Catches every exception, including bad Base64 and bad padding, so callers only need
            // to check for null.
            return RequestCrypto.decrypt(response);
        } catch (Exception e) {
            debug("answer not decoded: " + e);
            return null;
        }
    }
}
