/*
 * Gives typed get and set pairs for strings, ints and booleans over the store CMStore returns.
 * Every method builds its store call from the (context, tag) pair it passes to CMStore.getStore:
 * the Context forms pass the context with a null tag, the forms without a Context delegate to them
 * with a null context, and the tagged forms pass a null context with the tag. Which file backs
 * each pair is left to CMStore alone. Each write opens an editor, puts one value and applies it,
 * so no caller gets a result back.
 */
package com.common.common.utils;

import android.content.Context;

import com.common.common.store.CMStore;

/**
 * Values kept across launches, in the key-value store ({@link CMStore}); the forms without a Context
 * use the app's, the tagged forms the store file named by the tag.
 */
public class SharedPreferencesUtil {
    private static volatile SharedPreferencesUtil instance;

    public static SharedPreferencesUtil getInstance() {
        if (instance == null) {
            synchronized (SharedPreferencesUtil.class) {
                if (instance == null) {
                    instance = new SharedPreferencesUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The defaultValue is handed through to the store's own getter unchanged.
     */
    public String getString(Context context, String key, String defaultValue) {
        return CMStore.getStore(context, null).getString(key, defaultValue);
    }

    public void setString(Context context, String key, String value) {
        CMStore.getStore(context, null).edit().putString(key, value).apply();
    }

    public int getInt(Context context, String key, int defaultValue) {
        return CMStore.getStore(context, null).getInt(key, defaultValue);
    }

    public void setInt(Context context, String key, int value) {
        CMStore.getStore(context, null).edit().putInt(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return CMStore.getStore(context, null).getBoolean(key, defaultValue);
    }

    public void setBoolean(Context context, String key, boolean value) {
        CMStore.getStore(context, null).edit().putBoolean(key, value).apply();
    }

    /**
     * Context-free forms delegate with a null Context, so they end in getStore(null, null); there
     * is no context-free int pair.
     */
    public String getString(String key, String defaultValue) {
        return getString(null, key, defaultValue);
    }

    public void setString(String key, String value) {
        setString(null, key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(null, key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        setBoolean(null, key, value);
    }

    /**
     * Tagged forms pass only the tag, so the same key read here and through getInt(context, ...)
     * goes through different getStore calls.
     */
    public int getIntWithTag(String tag, String key, int defaultValue) {
        return CMStore.getStore(null, tag).getInt(key, defaultValue);
    }

    public void setIntWithTag(String tag, String key, int value) {
        CMStore.getStore(null, tag).edit().putInt(key, value).apply();
    }
}
