/*
 * Single-call contract that starts recording the log to a file for the given Context.
 */
package com.common.route.log;

import android.content.Context;

/** Route: recording the app's log to a file. */
public interface LogRecordProvider {
    void startRecord(Context context);
}
