package com.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.security.GeneralSecurityException;

import app.analytics2.CipherUtils;

/**
 * Stand-in for the native library behind com.common.UserAppEnv (JNI), which cannot be had. It does in Java
 * what the code asks of it: {@code jniCall("3", data)} encrypts request data for the pay server (AES of
 * {@link CipherUtils}; the library's key is hidden: blank, as in NetHelper's decryption of the answers).
 * The other calls, which nothing in the build reaches, are refused.
 */
public class UserAppEnv {
    private static final String KEY = "";
    private static final String IV = "0000000000000000";
    private static volatile UserAppEnv instance;
    private static Context appMain;

    public static UserAppEnv getAppEnv() {
        if (instance == null) {
            synchronized (UserAppEnv.class) {
                if (instance == null) {
                    instance = new UserAppEnv();
                }
            }
        }
        return instance;
    }

    public static void initStaticLibrary(Context app) {
        appMain = app;
    }

    public static Context getAppMain() {
        return appMain;
    }

    public static AssetManager getAssetManager() {
        return appMain.getAssets();
    }

    /** Call {@code name} of the library; "3" encrypts {@code data}. */
    public String jniCall(String name, String data) {
        if (!"3".equals(name)) {
            throw new UnsupportedOperationException("jniCall " + name + ": not in the stand-in");
        }
        try {
            return CipherUtils.encrypt(data, KEY, IV);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object jniCall(String name, Object extra) {
        return jniCall(name, (String) extra);
    }

    public boolean sendDataByClient(String pkg, String receiver, String msg, int msgExtra) {
        throw new UnsupportedOperationException("sendDataByClient: not in the stand-in");
    }

    public String sendAndRecvByClient(String pkg, String receiver, String msg, int msgExtra) {
        throw new UnsupportedOperationException("sendAndRecvByClient: not in the stand-in");
    }
}
