package com.common.common;

import android.app.Application;

/**
 * The Application: the program's start.
 */
public class UserApp extends Application {

    private static UserApp app;

    public static Application curApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }
}
