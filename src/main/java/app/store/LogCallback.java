/*
 * Callback that the key-value store keeps from init to get a fallback Context, the debug flag and
 * a log sink.
 */
package app.store;

import android.content.Context;

/**
 * What the key-value store asks of the app: its Context, the debug flag and a log.
 */
public interface LogCallback {
    Context getContext();

    boolean isDebug();

    void log(String tag, String msg);
}
