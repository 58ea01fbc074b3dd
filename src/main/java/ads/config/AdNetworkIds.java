/*
 * Provides a fixed lookup table from lowercase ad network names to numeric id strings, filled once
 * in a static initializer when the class loads; several alias names share one id.
 */
package ads.config;

import java.util.HashMap;

public class AdNetworkIds {


    /**
     * Keys are matched exactly by HashMap, so lookups are case-sensitive and spacing counts: "ad
     * manager" matches but "Ad Manager" or "admanager" does not, and an unknown name yields null.
     */
    public static HashMap<String, String> NETWORK_IDS = new HashMap<>();

    static {

        // Aliases map to the same value, e.g. "admob" and "ad manager" both give "4", as do the
        // three names that give "19".
        NETWORK_IDS.put("admob", "4");
        NETWORK_IDS.put("ad manager", "4");
        NETWORK_IDS.put("amazon", "59");
        NETWORK_IDS.put("applovin", "8");
        NETWORK_IDS.put("bidmachine", "69");
        NETWORK_IDS.put("bigo", "524");
        NETWORK_IDS.put("chartboost", "29");
        NETWORK_IDS.put("fyber", "19");
        NETWORK_IDS.put("inneractive", "19");
        NETWORK_IDS.put("dt exchange", "19");
        NETWORK_IDS.put("inmobi", "80");
        NETWORK_IDS.put("ironsource", "18");
        NETWORK_IDS.put("vungle", "7");
        NETWORK_IDS.put("liftoff", "7");
        NETWORK_IDS.put("line", "522");
        NETWORK_IDS.put("facebook", "17");
        NETWORK_IDS.put("meta", "17");
        NETWORK_IDS.put("mbridge", "15");
        NETWORK_IDS.put("mintegral", "15");
        NETWORK_IDS.put("moloco", "549");
        NETWORK_IDS.put("mytarget", "33");
        NETWORK_IDS.put("pangle", "81");
        NETWORK_IDS.put("pubmatic", "513");
        NETWORK_IDS.put("reklamup", "70");
        NETWORK_IDS.put("tradplus", "58");
        NETWORK_IDS.put("unity", "6");
        NETWORK_IDS.put("verve", "50");
        NETWORK_IDS.put("hybid", "50");
        NETWORK_IDS.put("yandex", "63");
        NETWORK_IDS.put("zmaticoo", "542");
    }
}
