/*
 * A singleton wrapper that forwards a config fetch to CommonHelper.fetchConfig and passes its
 * success or failure text on to the caller's Callback, logging each result first.
 */
package app.util;

import com.common.common.utils.CommonHelper;

import app.analytics2.Logger2;

/**
 * 配置加载工具类
 * Configuration loading utility class
 */
public class ConfigLoader {
    private static volatile ConfigLoader instance;
    public static String TAG = "";

    private ConfigLoader() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static ConfigLoader getInstance() {
        if (instance == null) {
            synchronized (ConfigLoader.class) {
                instance = new ConfigLoader();
            }
        }
        return instance;
    }

    /**
     * 加载配置数据
     * Load configuration data
     * @param callback 回调
     */
    public void loadConfig(final Callback callback) {
        // The callback is dereferenced only inside the handlers, so a null callback fails only
        // when a result arrives.
        CommonHelper.fetchConfig(new CommonHelper.ConfigCallback() {
            @Override
            public void onFail(String msg) {
                Logger2.log(TAG, "" + msg);
                callback.onFail(msg);
            }

            @Override
            public void onSuccess(String msg) {
                Logger2.log(TAG, "" + msg);
                callback.onSuccess(msg);
            }
        });
    }

    /**
     * 配置加载回调接口
     * Configuration loading callback interface
     */
    public interface Callback {
        void onSuccess(String result);

        void onFail(String error);
    }
}
