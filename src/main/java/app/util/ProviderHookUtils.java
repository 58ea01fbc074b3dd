/*
 * Holds back the app's content providers whose description contains MobileAdsInitializeProvider
 * and installs them later. init uses reflection on the hidden ActivityThread to read the bound
 * application's provider list. It moves matching entries into yandexProviders, writes the rest
 * back as filteredProviders and caches the installContentProviders method. initYandexProvider then
 * installs the held-back providers through that cached method. init must succeed before
 * initYandexProvider is called, because otherwise the method is null and the call throws.
 */
package app.util;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.util.Log;

import com.common.common.utils.CommonHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ProviderHookUtils {
    private static volatile ProviderHookUtils instance;
    public static Class<?> activityThreadClass = null;
    public static Object activityThread = null;
    public static Method installProvidersMethod;
    /**
     * Providers held back by init and installed later by initYandexProvider.
     */
    public static List<ProviderInfo> yandexProviders = new ArrayList<>();
    public static List<ProviderInfo> otherProviders = new ArrayList<>();
    public static List<ProviderInfo> filteredProviders = new ArrayList<>();
    /**
     * Set before the reflection work starts, so a failed attempt is never retried.
     */
    public boolean initialized = false;

    private void log(String message) {
        String tag = "ProviderHookUtils -- ";
        Log.d(tag, message);
    }

    public static ProviderHookUtils getInstance() {
        if (instance == null) {
            synchronized (ProviderHookUtils.class) {
                if (instance == null) {
                    instance = new ProviderHookUtils();
                }
            }
        }
        return instance;
    }

    public void init() {
        // With the hook disabled nothing is filtered and installProvidersMethod stays null.
        if (!CommonHelper.isProviderHookEnabled()) {
            return;
        }
        log("ProviderHookUtils: init");
        if (initialized) {
            return;
        }
        initialized = true;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            activityThread = currentActivityThread.invoke(null);

            Field mBoundApplicationField = activityThreadClass.getDeclaredField("mBoundApplication");
            mBoundApplicationField.setAccessible(true);
            Object mBoundApplicationValue = mBoundApplicationField.get(activityThread);

            Field mProvidersField = mBoundApplicationValue.getClass().getDeclaredField("providers");
            mProvidersField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<ProviderInfo> providers = (List<ProviderInfo>) mProvidersField.get(mBoundApplicationValue);

            // An empty list returns early, which also leaves installProvidersMethod null.
            if (providers.size() == 0) {
                return;
            }
            log("initProvider providers:" + providers);
            for (ProviderInfo providerInfo : providers) {
                String providerInfoString = providerInfo.toString();

                // Matches on the toString text, so any provider whose description contains this
                // class name is held back.
                if (providerInfoString.contains("MobileAdsInitializeProvider")) {
                    yandexProviders.add(providerInfo);
                    log("find yandex provider");
                } else {
                    filteredProviders.add(providerInfo);
                }
            }
            log("set providers:" + filteredProviders);
            // Replacing the field keeps the held-back providers out of the list that the framework
            // reads from the bound application.
            mProvidersField.set(mBoundApplicationValue, filteredProviders);

            installProvidersMethod = activityThreadClass.getDeclaredMethod("installContentProviders", Context.class, List.class);
            installProvidersMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
            log(" Exception" + e.toString());
        }
    }

    /**
     * Installs the held-back list into the running process with the given context; exceptions from
     * the reflective call propagate to the caller.
     */
    public void initYandexProvider(Context context) throws Exception {
        log(" init Yandex Provider");
        installProvidersMethod.invoke(activityThread, context, yandexProviders);
    }
}
