/*
 * Starts log recording through the LogRecorder instance for the given context, passing null to
 * start.
 */
package app.provider;

import android.content.Context;

import com.common.route.log.LogRecordProvider;

import logrecord.LogRecorder;

public class LogRecordProviderImp implements LogRecordProvider {
    @Override
    public void startRecord(Context context) {
        LogRecorder.getInstance(context).start(null);
    }
}
