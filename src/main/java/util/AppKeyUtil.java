/*
 * Reads the APP_KEY entry of the application's manifest meta-data. It returns an empty string when
 * there is no meta-data bundle, when the key is absent, or when the package cannot be found.
 */
package util;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's key for the pay server: the manifest meta-data "APP_KEY" ("" when there is none).
 */
public class AppKeyUtil {

    public static String getAppKey(Application app) {
        try {
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object key = metaData == null ? null : metaData.get("APP_KEY");
            // toString lets a numeric manifest value, which the bundle holds as a number rather
            // than a string, come back as text.
            return key == null ? "" : key.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
