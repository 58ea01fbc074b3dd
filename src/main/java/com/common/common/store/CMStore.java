/*
 * Static access to the app's named SharedPreferences files. init keeps the LogCallback, whose
 * Context getStore uses when called with a null Context. All files are opened private to the app.
 */
package com.common.common.store;

import android.content.Context;
import android.content.SharedPreferences;

import app.store.LogCallback;

/**
 * The app's key-value store: named SharedPreferences files of the app.
 */
public class CMStore {
    public static final String DEFAULT_NAME = "CMStore";

    private static LogCallback callback;

    public static void init(Context context, LogCallback logCallback) {
        // Kept statically; getStore with a null Context relies on init having run first.
        callback = logCallback;
        logCallback.log("COM-CMStore", "store init:" + context.getPackageName());
    }

    /** The store file {@code name} (the default file when null); the given Context, else the one of init. */
    public static SharedPreferences getStore(Context context, String name) {
        if (context == null) {
            context = callback.getContext();
        }
        // A null name opens the file named by DEFAULT_NAME.
        return context.getSharedPreferences(name == null ? DEFAULT_NAME : name, Context.MODE_PRIVATE);
    }
}
