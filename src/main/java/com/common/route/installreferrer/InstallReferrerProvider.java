/*
 * Contract for the install-referrer feature: a start call, the ads UTM source as a string, and an
 * event hook taking a context, an int event code and a data map.
 */
package com.common.route.installreferrer;

import android.content.Context;

import java.util.HashMap;

/** Route: the install referrer (where the install came from). */
public interface InstallReferrerProvider {
    String getAdsUtmSource();

    void initInstallReferrer();

    void onEvent(Context context, int event, HashMap<String, Object> dataSource);
}
