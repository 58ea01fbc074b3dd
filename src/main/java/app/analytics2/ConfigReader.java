/*
 * Turns loosely typed config values into an int or a String with fallbacks, and percent-encodes
 * text for requests.
 */
package app.analytics2;

import android.net.Uri;

/**
 * Reads config values (online parameters, meta-data) with defaults.
 */
public class ConfigReader {

    public static int parseInt(Object value, int defaultValue) {
        // A Number is truncated, so 3.9 gives 3; the text "3.9" fails parseInt and gives the
        // default.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String toStringValue(Object value) {
        // null stays null instead of becoming the text "null".
        return value == null ? null : String.valueOf(value);
    }

    /** A text made safe as a request value: percent-encoded but for letters, digits and "_-!.~'()*". */
    public static String encode(String text) {
        return Uri.encode(text);
    }
}
