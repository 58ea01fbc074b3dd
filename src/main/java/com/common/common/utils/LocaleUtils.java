/*
 * Reports the country code of the first locale in the current resources configuration, through a
 * lazily created singleton.
 */
package com.common.common.utils;

import android.content.Context;

/**
 * The user's locale.
 */
public class LocaleUtils {
    /**
     * volatile, so a thread that skips the lock in getInstance sees a fully built object.
     */
    private static volatile LocaleUtils instance;

    public static LocaleUtils getInstance() {
        if (instance == null) {
            synchronized (LocaleUtils.class) {
                if (instance == null) {
                    instance = new LocaleUtils();
                }
            }
        }
        return instance;
    }

    public String getLocaleCountry(Context context) {
        // Takes entry 0 of the locale list, the user's top preference, and returns its region
        // code, e.g. "US" for en-US.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
