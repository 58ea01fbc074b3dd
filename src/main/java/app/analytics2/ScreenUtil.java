/*
 * Static helpers for a random number in a range, keys built from the package name, the current
 * process's name, keeping the top Activity's screen on, and the device maker.
 */
package app.analytics2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.view.WindowManager;

import java.util.Random;

import app.helper.UserAppHelper;

/**
 * Small app and screen helpers.
 */
public class ScreenUtil {
    private static final Random random = new Random();

    /** A random whole number from min to max, both included. */
    public static int randomInt(int min, int max) {
        // nextInt(n) gives 0 to n-1, so randomInt(1, 6) yields 1 to 6; a max below min makes n
        // zero or negative, and nextInt then throws IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    /** The key of this app's info: app type and package name. */
    public static String getPackageKey(String appTypeName, Context context) {
        return appTypeName + "_" + context.getPackageName();
    }

    /** The package name and the channel the package was built for. */
    public static String getPackageChannel(Application app) {
        // Example: package a.b with first channel x gives "a.b_x".
        return app.getPackageName() + "_" + ChannelUtil.getInstance().getFirstChannelName();
    }

    /** Name and pid of the current process. */
    public static String getProcessInfo(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, so it is checked. When no entry matches the pid,
        // the package name is used instead, for example "a.b:1234".
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName + ":" + pid;
                }
            }
        }
        return context.getPackageName() + ":" + pid;
    }

    /** Keeps the screen of the top Activity on, or lets it go off. */
    public static void setKeepScreenOn(final boolean keepOn) {
        final Activity activity = UserAppHelper.getTopActivity();
        if (activity == null) {
            return;
        }
        // Window flags have to change on the UI thread, so the change is posted there; with no top
        // Activity, nothing happens.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (keepOn) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    public static String getBrandName() {
        return Build.MANUFACTURER;
    }
}
