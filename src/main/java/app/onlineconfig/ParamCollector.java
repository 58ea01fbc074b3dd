/*
 * Builds the parameter map a config sync sends to the server: the config version handed in, the
 * own package name and version name, the channel from UserAppHelper, and the device id, system
 * version and default locale from DevicesUtils and Locale. Every call makes a fresh HashMap, so
 * the caller owns the result and may add or change entries.
 */
package app.onlineconfig;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.common.utils.DevicesUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.helper.UserAppHelper;

/**
 * What a config sync tells the server: the config version the app holds, and the app and device.
 */
public class ParamCollector {

    public Map<String, Object> collect(Context context, String configVersion) {
        Map<String, Object> map = new HashMap<>();
        map.put("configVersion", configVersion);
        map.put("pkg", context.getPackageName());
        try {
            // If the package manager cannot find the own package, the exception is swallowed and
            // the map has no appVer key at all, while the later entries are still put.
            map.put("appVer", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        map.put("channel", UserAppHelper.getChannel());
        map.put("deviceId", DevicesUtils.getDeviceId(context));
        map.put("osVer", DevicesUtils.getOsVersion());
        map.put("locale", Locale.getDefault().toString());
        return map;
    }
}
