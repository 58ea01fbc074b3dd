/*
 * Caches the channel name given to init. When that name is empty, it is resolved through
 * ChannelUtil on the first read, but only after init has supplied an Application.
 */
package app.analytics2;

import android.app.Application;
import android.text.TextUtils;

/**
 * Holds the app's channel; once the app has started, a channel not yet known is resolved by {@link ChannelUtil}.
 */
public class ChannelHolder {
    private static volatile ChannelHolder instance;
    private Application application;
    private String channelName;

    public static ChannelHolder getInstance() {
        if (instance == null) {
            synchronized (ChannelHolder.class) {
                if (instance == null) {
                    instance = new ChannelHolder();
                }
            }
        }
        return instance;
    }

    public static void init(Application app, String channelName) {
        getInstance().application = app;
        getInstance().channelName = channelName;
    }

    public synchronized String getChannelName() {
        if (TextUtils.isEmpty(channelName) && application != null) {
            // Kept once resolved, so later reads skip the lookup; an empty result is looked up
            // again on the next call.
            channelName = ChannelUtil.getInstance().resolveChannel();
        }
        return channelName;
    }
}
