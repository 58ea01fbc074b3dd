/*
 * Reads the app's first install time from the PackageManager and opens the system package
 * installer for a given file, returning -1 on failure instead of throwing.
 */
package app.analytics2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * The install: its time, and installing an update package.
 */
public class ChannelManager {
    private static final ChannelManager instance = new ChannelManager();

    public static ChannelManager getInstance() {
        return instance;
    }

    /** First install time of the app (ms), 0 when unknown. */
    public long getInstallTime(Application app) {
        try {
            // firstInstallTime stays the same across updates, so it marks the first install and
            // not the current version's.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Opens the system installer for the package file: 0 when started, -1 when it could not be. */
    public int installApk(Context context, File file) {
        if (file == null || !file.exists()) {
            return -1;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileUriHelper.getUri(context, file), "application/vnd.android.package-archive");
            // NEW_TASK lets a non-Activity context start the installer; the read grant lets the
            // installer open the file's Uri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return 0;
        } catch (Exception e) {
            Logger2.warn("COM-ChannelManager", "install failed:" + e.getMessage());
            return -1;
        }
    }
}
