/*
 * A JNI bridge that exposes three native methods, each with a Helper wrapper that picks which
 * object handles the call. For the SDK app type, the wrapper calls the native method on this
 * instance. Otherwise it forwards to the instance returned by com.common.UserAppEnv.getAppEnv(), a
 * different class with the same simple name. The static methods delegate entirely to that other
 * class. @Keep keeps the class and its native method names intact for the native library to bind.
 */
package com.common.common;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

import app.helper.UserAppHelper;

@Keep
public class UserAppEnv {
    public static final String TAG = "COM-"+UserAppEnv.class.getSimpleName();
    /**
     * Public mutable statics that nothing in this class assigns or reads.
     */
    public static Context appContext;
    public static UserAppEnv appJni;
    /**
     * Synchronized on this class's lock, but it returns the com.common.UserAppEnv instance, not an
     * object of this type.
     */
    public synchronized static com.common.UserAppEnv getAppEnv() {
        return com.common.UserAppEnv.getAppEnv();
    }
    public native boolean sendDataByClient(String pkg, String receiver, String msg, int msg_extra);
    /**
     * The native boolean result is boxed into a Boolean by the Object return type.
     */
    public Object sendDataByClientHelper(String pkg, String receiver, String msg, int msg_extra) {
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            return sendDataByClient(pkg, receiver, msg, msg_extra);
        }else {
            return com.common.UserAppEnv.getAppEnv().sendDataByClient(pkg, receiver, msg, msg_extra);
        }
    }

    public native Object jniCall(String jnim_name, Object extra);
    /**
     * Follows the same SDK-versus-delegate rule as sendDataByClientHelper. The name and extra are
     * passed through unchanged.
     */
    public  Object jniCallHelper(String jnim_name, Object extra) {
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            return jniCall(jnim_name, extra);
        }else {
            return com.common.UserAppEnv.getAppEnv().jniCall(jnim_name, extra);
        }
    }

    public native String sendAndRecvByClient(String pkg, String receiver, String msg, int msg_extra);
    /**
     * Returns the native String typed as Object, so callers must cast it back.
     */
    public  Object sendAndRecvByClientHelper(String pkg, String receiver, String msg, int msg_extra) {
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            return sendAndRecvByClient(pkg, receiver, msg, msg_extra);
        }else {
            return com.common.UserAppEnv.getAppEnv().sendAndRecvByClient(pkg, receiver, msg, msg_extra);
        }
    }

    /**
     * Forwards the context to com.common.UserAppEnv.initStaticLibrary with no checks.
     */
    public static void initStaticLibrary(Context app){
        com.common.UserAppEnv.initStaticLibrary(app);
    }

    public static Context getAppMain(){
        return com.common.UserAppEnv.getAppMain();
    }

    public static AssetManager getAssetManager() {
        return com.common.UserAppEnv.getAssetManager();
    }

}
