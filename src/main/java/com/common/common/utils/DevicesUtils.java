/*
 * Static helpers that read device facts from the Android system: an id with a fallback, a root
 * check, network type, build values, serial, IMSI and SIM or network country. Failures in the id,
 * serial and IMSI reads are caught and turned into fallback values.
 */
package com.common.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;

import app.analytics2.UniqueIdProvider;
import device.DeviceIdProvider;

/**
 * Device facts: ids, network, system and country.
 */
public class DevicesUtils {

    /** The Android id, else the id made for this install. */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            // A failure while reading the Android id is ignored and leads to the fallback below.
            id = DeviceIdProvider.getAndroidId();
        } catch (Exception ignored) {
        }
        // A null or empty Android id falls back to the id UniqueIdProvider resolves for this
        // install.
        return TextUtils.isEmpty(id) ? UniqueIdProvider.getInstance().resolveUniqueId(context) : id;
    }

    public static boolean isRooted() {
        // Counts the device as rooted when an su file exists in any of these four directories.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** The device id; with {@code all}, brand, model and system version before it. */
    public static String getDeviceInfo(boolean all) {
        String id = getDeviceId(null);
        // Example: with all set, the result reads brand|model|release|id, joined by pipes.
        return all ? getDeviceBrand() + "|" + Build.MODEL + "|" + getOsVersion() + "|" + id : id;
    }

    @SuppressLint("MissingPermission")
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every connected network other than Wi-Fi is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial() {
        try {
            return Build.getSerial();
        } catch (Exception e) {
            // When the serial cannot be read, for example without the permission, Build.UNKNOWN is
            // returned.
            return Build.UNKNOWN;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            String imsi = telephony(context).getSubscriberId();
            // A null IMSI and any failure both give an empty string.
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /** Country of the SIM, upper case; "" when unknown. */
    public static String getDeviceCountry(Context context) {
        String iso = telephony(context).getSimCountryIso();
        // Example: "us" becomes "US"; a null value gives an empty string.
        return iso == null ? "" : iso.toUpperCase();
    }

    /** Country of the mobile network, upper case; "" when unknown. */
    public static String getOperatorCountry(Context context) {
        String iso = telephony(context).getNetworkCountryIso();
        return iso == null ? "" : iso.toUpperCase();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
