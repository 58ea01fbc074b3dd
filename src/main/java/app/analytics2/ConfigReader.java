package app.analytics2;

/**
 * Reads config values (online parameters, meta-data) with defaults.
 */
public class ConfigReader {

    public static int parseInt(Object value, int defaultValue) {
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
        return value == null ? null : String.valueOf(value);
    }
}
