/*
 * Exposes two shared mutable defaults: a retry count of 4 and an empty string array.
 */
package ads.config;

public class AppDefaults {
    public static int defaultRetryCount = 4;
    public static String[] defaultStrings = new String[]{};
}
