/*
 * Static front for app state that other code reads: online config values through
 * OnlineConfigManager, the ads A/B flag parsed from one of them, and whether the app has been
 * updated since install. It also sends simple events and errors through EventReporter2.
 */
package com.common.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;

import app.analytics2.ConfigReader;
import app.analytics2.Logger2;
import app.onlineconfig.OnlineConfigManager;
import app.stats.EventReporter2;

/**
 * The app's state: online parameters, install version, A/B flags, and its events.
 */
public class AppStateChecker {

    public static String getOnlineConfigParams(String key) {
        // Returns whatever OnlineConfigManager holds for the key at the moment of the call.
        return OnlineConfigManager.getInstance().getConfig(key);
    }

    /** Ads A/B test, switched on by the online parameter {@code ads_ab_test} = 1. */
    public static boolean isAdsABTest() {
        // The default 0 is handed to ConfigReader.parseInt, so the test is on only when the value
        // reads as 1.
        return ConfigReader.parseInt(getOnlineConfigParams("ads_ab_test"), 0) == 1;
    }

    /** True while the app runs the version it was installed with (never updated). */
    public static boolean isInstallVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Installing sets both times to the same value, and an update changes lastUpdateTime,
            // so equal times mean the first version is still installed.
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            // Any failure to read the package info counts as updated.
            return false;
        }
    }

    public static void onEvent(String category, String action) {
        // The action becomes the label parameter of an event named after the category, sent with
        // no levels.
        EventReporter2.reportLabelEvent(category, action);
    }

    public static void onNewEvent(String eventName) {
        EventReporter2.reportEventValues(eventName);
    }

    public static void reportError(Application app, String msg) {
        // The message is both written to the error log and sent as an app_error event with a msg
        // parameter.
        Logger2.error("COM-AppStateChecker", msg);
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg", msg);
        EventReporter2.onEvent("app_error", params);
    }
}
