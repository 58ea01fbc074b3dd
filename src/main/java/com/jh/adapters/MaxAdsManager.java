/*
 * Passes floor prices and auto-retry settings to AppLovin MAX ad objects as extra parameters. The
 * five floor-price setters share one path: they skip non-positive prices and null ads, multiply
 * the price by 1000, format it with ConfigReader.formatPrice using the pattern "0", and store the
 * result under the same extra-parameter key. The two auto-retry setters act only when
 * ClusterRuleManager accepts the placement id. They then run four checks in order: the listener's
 * closeAutoRetry flag, the lifetime show limit, the daily show limit and the global switch. The
 * first check that matches sets disable_auto_retries to "true". Show counts come from the
 * AdShowCounter singleton and are keyed by cluster.
 */
package com.jh.adapters;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;

import app.analytics2.ConfigReader;

import config.adz.ClusterRuleManager;

import config.AdListenerInterface;

import utils.AdShowCounter;

import java.util.HashMap;

public class MaxAdsManager {
    /**
     * Config-map key for the global switch; the value "1" means auto-retry is turned off for every
     * cluster.
     */
    private static final String KEY_AUTO_RETRY = "auto_retry";
    private static final String KEY_DISABLE_AUTO_RETRIES = "disable_auto_retries";
    /**
     * Config-map keys for the per-cluster daily and lifetime show limits; a missing, unparsable or
     * non-positive value means no limit.
     */
    private static final String KEY_DAILY_AUTO_RETRY = "daily_auto_retry";
    private static final String KEY_LIFETIME_AUTO_RETRY = "lifetime_auto_retry";
    private static final String TAG = "MaxAdsManager";
    private static void log(String msg) {
    }
    /**
     * Sends an app-open floor price to MAX; for example, a price of 0.0025 becomes 2.5 before it
     * is formatted with the "0" pattern.
     */
    public static void setHotSplashBackFloorPriceToMax(MaxAppOpenAd maxAppOpenAd, double price){
        if (price<=0||maxAppOpenAd==null){
            log(" setHotSplashBackFloorPriceToMax fail "+"price <=0 or maxAppOpenAd null ");
            return;
        }
        // The same times-1000 scaling and the same key are used for interstitial, banner, native
        // and rewarded ads below, so changing one setter means changing all five.
        double priceDou = price*1000;
        String maxPriceStr = ConfigReader.formatPrice(priceDou,"0");
        maxAppOpenAd.setExtraParameter("jC7Fp", maxPriceStr);

    }
    public static void setIntBackFloorPriceToMax(MaxInterstitialAd maxInterstitialAd, double price){
        if (price<=0||maxInterstitialAd==null){
            log(" setIntBackFloorPriceToMax fail "+"price <=0 or maxInterstitialAd null ");
            return;
        }
        double priceDou = price*1000;
        String maxPriceStr = ConfigReader.formatPrice(priceDou,"0");
        maxInterstitialAd.setExtraParameter("jC7Fp", maxPriceStr);
    }

    public static void setBannerBackFloorPriceToMax(MaxAdView bannerView, double price){
        if (price<=0||bannerView==null){
            log(" setBannerBackFloorPriceToMax fail "+"price <=0 or bannerView null ");
            return;
        }
        double priceDou = price*1000;
        String maxPriceStr = ConfigReader.formatPrice(priceDou,"0");
        bannerView.setExtraParameter("jC7Fp", maxPriceStr);
    }

    public static void setNativeBackFloorPriceToMax(MaxNativeAdLoader maxNativeAdLoader, double price){
        if (price<=0||maxNativeAdLoader==null){
            log(" setNativeBackFloorPriceToMax fail "+"price <=0 or maxNativeAdLoader null ");
            return;
        }
        double priceDou = price*1000;
        String maxPriceStr = ConfigReader.formatPrice(priceDou,"0");
        maxNativeAdLoader.setExtraParameter("jC7Fp", maxPriceStr);
    }
    public static void setVideoBackFloorPriceToMax(MaxRewardedAd rewardedAd, double price){
        if (price<=0||rewardedAd==null){
            log(" setVideoBackFloorPriceToMax fail "+"price <=0 or rewardedAd null ");
            return;
        }
        double priceDou = price*1000;
        String maxPriceStr = ConfigReader.formatPrice(priceDou,"0");
        rewardedAd.setExtraParameter("jC7Fp", maxPriceStr);
    }

    //给插屏设置参数
    public static void setInterstitialAutoRetry(int admobPlatId, HashMap<String,String > configHashMap, MaxInterstitialAd maxInterstitialAd, AdListenerInterface adListener, String clusterKey){
        // When the cluster rule rejects this id, nothing is written and the interstitial keeps
        // MAX's default retry behaviour.
        if (isClusterReqRule(admobPlatId,false)){

            // A value of 1 from the listener closes retries for this cluster before any show-count
            // lookup; any other value moves on to the limit checks.
            boolean bIsClusterClose = adListener.closeAutoRetry==1;
            if (bIsClusterClose){
                setInterDisableRetry(maxInterstitialAd);
                return;
            }
            // The limit checks need a clusterKey that matches the one AdShowCounter records shows
            // under, or the counts will not line up.
            boolean bExceedAllLife = exceedShowLimitInLife(configHashMap, clusterKey);
            if (bExceedAllLife){
                setInterDisableRetry(maxInterstitialAd);
                return;
            }
            boolean bExceedDay = exceedShowLimitInDay(configHashMap, clusterKey);
            if (bExceedDay){
                setInterDisableRetry(maxInterstitialAd);
                return;
            }
            // The global switch is checked last, so a closed switch still disables retries even
            // when neither show limit has been reached.
            boolean bCloseGlobal = isCloseGlobalAutoRetry(configHashMap);
            if (bCloseGlobal){
                setInterDisableRetry(maxInterstitialAd);
                return ;
            }
        }
    }
    //给视频设置参数
    public static void setVideoAutoRetry(int admobPlatId, HashMap<String,String > configHashMap, MaxRewardedAd maxRewardedAd, AdListenerInterface adListener, String clusterKey){
        // Same decision chain as for interstitials, but the rule lookup passes isVideo=true, so
        // rewarded ads may follow a different cluster rule.
        if (isClusterReqRule(admobPlatId,true)){

            boolean bIsClusterClose = adListener.closeAutoRetry==1;
            if (bIsClusterClose){
                setVideoDisableRetry(maxRewardedAd);
                return;
            }
            boolean bExceedAllLife = exceedShowLimitInLife(configHashMap, clusterKey);
            if (bExceedAllLife){
                setVideoDisableRetry(maxRewardedAd);
                return;
            }
            boolean bExceedDay = exceedShowLimitInDay(configHashMap, clusterKey);
            if (bExceedDay){
                setVideoDisableRetry(maxRewardedAd);
                return;
            }
            boolean bCloseGlobal = isCloseGlobalAutoRetry(configHashMap);
            if (bCloseGlobal){
                setVideoDisableRetry(maxRewardedAd);
                return ;
            }
        }
    }
    /**
     * Only ever writes "true"; auto-retry is never re-enabled here, so an ad object that had
     * retries disabled keeps that setting.
     */
    private static void setInterDisableRetry(MaxInterstitialAd maxInterstitialAd){
        maxInterstitialAd.setExtraParameter(KEY_DISABLE_AUTO_RETRIES, "true");
    }
    private static void setVideoDisableRetry(MaxRewardedAd rewardedAd){
        rewardedAd.setExtraParameter(KEY_DISABLE_AUTO_RETRIES, "true");
    }
    /**
     * 全局自动刷新是否关闭
     * @param configHashMap
     * @return 返回true 说明关闭了自动刷新
     */
    private static boolean isCloseGlobalAutoRetry( HashMap<String,String > configHashMap){
        String reqKey = KEY_AUTO_RETRY;
        String str = configHashMap.get(reqKey);
        // The literal is compared first, so a missing key (null) counts as "not closed".
        return "1".equals(str);
    }
    /**
     * 判断超出一天展示次数
     * @param configHashMap
     * @return 返回 true 说明超了
     */
    private static boolean exceedShowLimitInDay(HashMap<String,String > configHashMap, String clusterKey){
        String reqKey = KEY_DAILY_AUTO_RETRY;
        String showNumConfigSTr = configHashMap.get(reqKey);
        // Missing or unparsable config falls back to 0, which skips the limit check entirely.
        int showNumConfig = ConfigReader.parseInt(showNumConfigSTr,0);
        if (showNumConfig>0){
            int dayShowNum = AdShowCounter.getInstance().getClusterShowNumInDay(clusterKey);
            // The limit is inclusive: with a limit of "5" and 5 shows today, this returns true and
            // retries get disabled.
            if (dayShowNum>=showNumConfig){
                return true;
            }
        }
        return false;
    }
    /**
     * 判断超出所有生命周期的展示次数
     * @param configHashMap
     * @return 返回 true 说明超了
     */
    private static boolean exceedShowLimitInLife(HashMap<String,String > configHashMap, String clusterKey){
        String reqKey = KEY_LIFETIME_AUTO_RETRY;
        String showNumConfigSTr = configHashMap.get(reqKey);
        int showNumConfig = ConfigReader.parseInt(showNumConfigSTr,0);
        // Works like the daily check but reads the lifetime total, e.g. a limit of 20 with 20
        // lifetime shows returns true.
        if (showNumConfig>0){
            int allLifeShowNum = AdShowCounter.getInstance().getClusterShowNumAllLife(clusterKey);
            if (allLifeShowNum>=showNumConfig){
                return true;
            }
        }
        return false;
    }
    /**
     * 判断某个加载策略是否符合当前条件
     * @param loadId
     * @param isVideo
     */
    private static boolean isClusterReqRule(int loadId, boolean isVideo){
        // Delegates entirely to the ClusterRuleManager singleton; loadId is the platform id passed
        // in by the callers above.
        return ClusterRuleManager.getInstance().isClusterReqRule(loadId,isVideo);
    }


    /**
     * 0->没有展示次数
     * 1->有展示次数
     * 2->开了自动刷
     * 3->开了自动刷并且有展示次数
     */
    public static int getShowType(int adType, int showNum, boolean isAutoRetry){
        // Only ad types 777 and 168 are encoded; every other type returns 0 whatever showNum or
        // isAutoRetry say.
        int showType = 0;
        if (adType == 777||adType == 168){
            if (showNum > 0){
                showType = 1;
            }
            if (isAutoRetry){
                // Adds 2 on top of the show-count bit, e.g. showNum 3 with auto-retry gives 1 + 2
                // = 3, and showNum 0 with auto-retry gives 2.
                showType = showType+2;
            }
        }
        return showType;
    }
}
