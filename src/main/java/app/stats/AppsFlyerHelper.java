/*
 * Static facade that forwards session and analytics events to an AppsFlyerProvider looked up
 * lazily from the ServiceLocator. initSDK must run first because it sets the shared initialized
 * flag, and every event method logs and returns early while that flag is false. Each forward also
 * checks the provider for null, so a missing service makes the calls do nothing. The flag still
 * becomes true when no provider was found.
 */
package app.stats;

import android.app.Application;
import android.content.Context;

import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.Map;

import app.analytics2.Logger2;
import app.helper.UserAppHelper;
import services.ServiceLocator;

public class AppsFlyerHelper {
    private static AppsFlyerProvider appsFlyerProvider;

    /**
     * The provider is cached only when the lookup returns non-null, so a null result is looked up
     * again on the next call.
     */
    private static AppsFlyerProvider getProvider() {
        if (appsFlyerProvider == null) {
            appsFlyerProvider = ServiceLocator.getInstance().getService(AppsFlyerProvider.class);
        }
        return appsFlyerProvider;
    }

    private static boolean isInitialized() {
        return initialized;
    }

    /**
     * A plain static field with no synchronization that only initSDK writes, and nothing ever
     * resets it to false.
     */
    private static boolean initialized;

    public static void initSDK(Application application, boolean debuggable) {
        log("initSDK");
        AppsFlyerProvider provider = getProvider();
        if (provider != null) {
            provider.initSDK(application, debuggable);
        }
        initialized = true;
    }

    public static void startLogSession() {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，manualStartLogSession事件不通知");
            return;
        }
        AppsFlyerProvider provider = getProvider();
        if (provider != null) {
            provider.manualStartLogSession();
        }
    }

    public static void logNextDayStart(Context context) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }

        log("");

        AppsFlyerProvider provider = getProvider();
        if (provider != null) {
            provider.onEventNextDayStart(context);
        }
    }

    public static void logOnLineTime(int pLevel) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }

        log("上报在线时长等级 level:" + pLevel);

        AppsFlyerProvider provider = getProvider();
        if (provider != null) {
            provider.onEventOnLineTimeNum(pLevel);
        }

    }

    /**
     * The event name gets the level as a suffix, so eventName "ad_click" with pLevel 3 is sent as
     * "ad_click_3". The init check runs again inside logEvent.
     */
    public static void logAdClick(Context context, String eventName, int pLevel) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }

        log("上报广告点击次数事件集 eventName:" + eventName + " pLevel:" + pLevel);
        logEvent(eventName + "_" + pLevel);

    }

    public static void logEvent(String eventName) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }

        log("" + eventName);

        AppsFlyerProvider provider = getProvider();
        if (provider != null) {
            // It passes the application from UserAppHelper rather than a caller-supplied context.
            provider.onEvent(UserAppHelper.getApplication(), eventName);
        }
    }

    public static void logEventWithParams(String eventName, Map<String, Object> param) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }

        // param must be non-null because toString is called on it before the provider check, even
        // when no provider exists.
        log("" + eventName + " map:" + param.toString());

        AppsFlyerProvider provider = getProvider();
        if (provider != null) {
            provider.onEvent(UserAppHelper.getApplication(), eventName, param);
        }
    }

    public static void log(String msg) {
        Logger2.log("COM-AppsFlyerProvider", msg);
    }
}
