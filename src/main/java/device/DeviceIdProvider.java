/*
 * Reads three device identifiers from system services of the application held by UserAppHelper.
 * That is why no Context argument is needed, but every call works only once that application is
 * set. Nothing is cached: each call asks the system again.
 */
package device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.helper.UserAppHelper;

/**
 * The device's identifiers, read from the system; each may throw where the app lacks the permission.
 */
public class DeviceIdProvider {

    /**
     * The lint suppressions only silence the permission and hardware-id warnings; they grant
     * nothing at run time.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) UserAppHelper.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getImei();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress() {
        WifiManager wm = (WifiManager) UserAppHelper.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Reads the address through the current Wi-Fi connection info, so the value comes from
        // whatever that connection reports.
        return wm.getConnectionInfo().getMacAddress();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // ANDROID_ID comes from secure settings and needs no runtime permission, unlike the other
        // two.
        return Settings.Secure.getString(UserAppHelper.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
