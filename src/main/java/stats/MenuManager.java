/*
 * initMenu does one thing: it passes the context to EventReporter2's init report.
 */
package stats;

import android.content.Context;

import app.stats.EventReporter2;

/**
 * Starts the analytics for the app.
 */
public class MenuManager {

    public static void initMenu(Context context) {
        EventReporter2.reportInit(context);
    }
}
