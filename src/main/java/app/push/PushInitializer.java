/*
 * Creates the notification channel that push notifications are shown in, using the fixed id
 * CHANNEL_ID and default importance, and logs that push is ready.
 */
package app.push;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import app.analytics2.Logger2;

/**
 * Sets up push: the notification channel that pushes are shown in.
 */
public class PushInitializer {
    public static final String CHANNEL_ID = "push";

    public static void init(Application app) {
        // Notification channels exist only from Android O; on older systems only the log line
        // runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = app.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Logger2.log("COM-PushInitializer", "push channel ready");
    }
}
