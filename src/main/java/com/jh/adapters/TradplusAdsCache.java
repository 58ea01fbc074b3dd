/*
 * Holds TradplusAd objects in one process-wide concurrent map keyed by string; every method
 * ignores a null or empty key, and null ads are never stored.
 */
package com.jh.adapters;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class TradplusAdsCache {
    private final static ConcurrentHashMap<String, TradplusAd> tpAdsConcurrentHashMap = new ConcurrentHashMap<>();

    public static TradplusAd getTradplusAds(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return tpAdsConcurrentHashMap.get(key);
    }

    public static void putTradplusAds(String key, TradplusAd tpAd) {
        if (!TextUtils.isEmpty(key) && tpAd != null) {
            // An existing entry under the same key is replaced.
            tpAdsConcurrentHashMap.put(key, tpAd);
        }
    }

    public static void removeTradplusAds(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        tpAdsConcurrentHashMap.remove(key);
    }
}
