/*
 * Application subclass whose onCreate starts the SDK: it starts the launch timer, initialises
 * UserAppHelper with this Application, starts activity tracking, logs the channel and asks
 * OnlineConfigManager to refresh the online config. The static helpers hand out the Application
 * and app type held by UserAppHelper.
 */
package com.common.common;

import android.app.Application;

import app.analytics2.ActivityTracker;
import app.analytics2.LaunchTimer;
import app.analytics2.Logger2;
import app.helper.UserAppHelper;
import app.onlineconfig.OnlineConfigManager;

/**
 * The Application: the program's start.
 */
public class UserApp extends Application {

    public static Application curApp() {
        return UserAppHelper.getApplication();
    }

    public static String getAppType() {
        return UserAppHelper.getAppType();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started first, so the measured launch time includes all of the initialisation below.
        LaunchTimer.startLaunchTimer();
        // Must run before anything below, because the channel logged next and the helpers above
        // are read from UserAppHelper.
        UserAppHelper.getInstance().init(this);
        ActivityTracker.getInstance(this);
        Logger2.log("COM-UserApp", "channel:" + UserAppHelper.getChannel());
        OnlineConfigManager.getInstance().refreshConfig();
    }
}
