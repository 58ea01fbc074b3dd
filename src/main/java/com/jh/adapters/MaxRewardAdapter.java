/*
 * Adapts an AppLovin MAX rewarded ad to the base rewarded-adapter flow. startRequestAd takes the
 * first comma-separated id as the MAX unit and initializes the SDK. It then either reuses a loaded
 * ad from MaxRewardedAdCache or calls loadAd for a fresh one. Both paths end in notifyAdLoad,
 * which resolves the child network that filled, fills extraReportParameter, and reports price and
 * success after a short delay on the main thread. If a request times out after loading began,
 * requestC2STimeOut parks the pending ad in the cache under the same unit id so a later request
 * can take it. The revenue listener reports each paid impression's price and a delayed revenue
 * record.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.jh.bean.MaxPriceBean;

import java.util.HashMap;

import config.AdListenerInterface;
import config.AdPlatConfig;
import config.VirIdInfo;
import util.AdsReporter;
import util.IrsBiddingHelper;
import utils.MaxPriceHelper;
import listener.AdListenerSet;
import bidding.BiddingPriceManager;
import app.analytics2.ConfigReader;

public class MaxRewardAdapter extends BaseRewardedAdapter {
    public final static int ADPLAT_C2S_ID = 859;
    private String mPid;
    private MaxRewardedAd rewardedAd;
    /**
     * Virtual-id data for the child network that filled the ad. It is set in notifyAdLoad and read
     * by setBidPlatformId and the price helpers; it may stay null, which setBidPlatformId handles.
     */
    private VirIdInfo mVirIds = null;
    private String childPlacementId;
    /**
     * Revenue of the current fill. loadAd resets it to 0, and isErrorMetaPrice may raise it to the
     * floor price before success is reported.
     */
    private double ecpm = 0;
    /**
     * Per-request report fields. They are cleared at the start of each request and filled by
     * setBidPlatformId according to the network that won.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    private String adNetWorkName="";

    /**
     * Set only when requestC2STimeOut parks an ad whose creative id has not arrived yet. The
     * review listener installed in loadAd forwards the id to that cache entry through this field.
     */
    private MaxAdReviewListener maxCreativeIdListener;

    /**
     * Becomes true once loadAd has created and started the MAX ad; requestC2STimeOut caches the ad
     * only when it is true.
     */
    private boolean isStartLoad;

    /**
     * True when the ad shown by this adapter was taken from MaxRewardedAdCache rather than loaded
     * here.
     */
    private boolean isCacheInstance;
    public MaxRewardAdapter(Context ctx, AdPlatConfig pc, AdListenerInterface adListenerInterface, AdListenerSet adListenerSet) {
        super(ctx, pc, adListenerInterface,adListenerSet);
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public int getMediationType() {
        return 3;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isLoaded() {

        if (rewardedAd != null && rewardedAd.isReady()) {
            log(" isLoad true : ");
            return true;
        }

        return false;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache" );

        // After a timeout the ad is left attached, because requestC2STimeOut may have stored this
        // same instance in MaxRewardedAdCache.
        if (rewardedAd != null && !isTimeOut) {
            rewardedAd.setListener(null);
            rewardedAd = null;
        }

    }

    /**
     * True only while a cache entry for the first id exists but has not finished loading, meaning
     * an earlier timed-out request is still in flight. For example, with adIdVals "abc,def" and an
     * entry for "abc" whose isLoadAds is false, the result is true. An empty or missing id, or no
     * entry at all, gives false.
     */
    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        String [] adIds = adPlatConfig.adIdVals.split(",");
        if(adIds.length<1){
            return false;
        }
        String pid = adIds[0];
        if (TextUtils.isEmpty(pid)) {
            return false;
        }

        MaxRewardedAdCacheEntry rewardedAdCacheEntry  = MaxRewardedAdCache.getMaxAds(pid);
        if (rewardedAdCacheEntry == null){
            return false;
        }
        return !rewardedAdCacheEntry.isLoadAds();
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad "+isStartLoad + " rewardedAd "+rewardedAd);
        // The entry keeps the original rota start time, so a request that reuses the ad reports
        // timing from when loading really began. If the creative id is already known it is stored
        // now; otherwise the entry becomes maxCreativeIdListener and receives the id later.
        if(isStartLoad){
            if(rewardedAd!=null){
                MaxRewardedAdCacheEntry rewardedCacheEntry = new MaxRewardedAdCacheEntry(mPid, rewardedAd);
                rewardedCacheEntry.setStartRotaRequestTime(getStartRotaRequestTime());
                if (!TextUtils.isEmpty(creativeId)) {
                    rewardedCacheEntry.setCreativeId(creativeId);
                } else {
                    maxCreativeIdListener = rewardedCacheEntry;
                }
                MaxRewardedAdCache.putMaxAds(mPid, rewardedCacheEntry);
            }
        }
    }

    @Override
    public boolean startRequestAd() {

        // Per-request state is cleared first so that a reused adapter does not report the previous
        // fill's network or parameters.
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        adNetWorkName = "";
        String[] adIds = adPlatConfig.adIdVals.split(",");


        if (adIds.length < 1) {
            return false;
        }

        mPid = adIds[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // ctx must be an Activity. It is cast here, in loadAd and in startShowAd.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }


        if(!MaxAdsInitManager.getInstance().InitAtRequest()){
            return false;
        }
        MaxAdsInitManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");
        MaxAdsInitManager.getInstance().initSDK(ctx, "", new AdInitManagerBase.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                log("onInitSucceed");
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                // A request that timed out while the SDK was initializing starts no load and
                // reuses no cached ad.
                if(isTimeOut){
                    return;
                }
                String pid = mPid;

                // Three cases follow. With no entry, a fresh load starts. With a loaded entry, its
                // ad is reused. With an entry that is still loading, neither branch runs, so
                // nothing is loaded or notified from here.
                MaxRewardedAdCacheEntry rewardedCacheEntry = MaxRewardedAdCache.getMaxAds(pid);
                if (rewardedCacheEntry == null) {
                    loadAd();
                } else if (rewardedCacheEntry.isLoadAds() && rewardedCacheEntry.getRewardedAd() != null) {
                    log("存在缓存，直接使用");
                    isCacheInstance = true;
                    setStartRotaRequestTime(rewardedCacheEntry.getStartRotaRequestTime());
                    // The entry is removed before its ad is used so the same instance cannot be
                    // handed to a second request.
                    MaxRewardedAdCache.removeMaxAds(pid);
                    rewardedAd = rewardedCacheEntry.getRewardedAd();
                    // The listeners are rebound so display, close and revenue callbacks for the
                    // reused ad reach this adapter.
                    rewardedAd.setListener(maxRewardedAdListener);
                    rewardedAd.setRevenueListener(maxAdRevenueListener);

                    if (!TextUtils.isEmpty(rewardedCacheEntry.getCreativeId())) {
                        setCreativeId(rewardedCacheEntry.getCreativeId());
                    } else {
                        // The creative id has not arrived yet, so the entry is given a listener
                        // that sets it on this adapter once the id is generated.
                        rewardedCacheEntry.setMaxAdReviewListener(new MaxAdReviewListener() {
                            @Override
                            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                                setCreativeId(creativeId);
                            }
                        });
                    }
                    // The stored ad info may be null, in which case notifyAdLoad returns without
                    // notifying.
                    notifyAdLoad(rewardedCacheEntry.getAdInfo());
                }
            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail");
                notifyRequestAdFail("onInitFail");
            }
        });

        return true;
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 871;
    }

    /**
     * The ad's listeners, retry rules and floor price are all set before loadAd so that no load
     * callback or setting is missed. The rota time and bid-request reports are sent only after the
     * load has been issued.
     */
    private void loadAd() {
        isStartLoad = true;
        rewardedAd = MaxRewardedAd.getInstance(mPid, (Activity) ctx);
        MaxAmazonManager.getInstance().addMaxAmazonVideo(ctx, adzConfig, rewardedAd);
        ecpm = 0;
        rewardedAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                // This forwards the id to a cache entry when the ad was parked by
                // requestC2STimeOut before the id existed.
                if (maxCreativeIdListener != null) {
                    maxCreativeIdListener.onCreativeIdGenerated(creativeId, maxAd);
                }
            }
        });
        rewardedAd.setListener(maxRewardedAdListener);

        rewardedAd.setRevenueListener(maxAdRevenueListener);
        setAutoRetry();
        //如果开启了回传max最低价格就需要设置
        backFloorPriceToMax(rewardedAd);
        //开始请求
        rewardedAd.loadAd();
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
    }


    /**
     * Reporting runs 500 ms later on the main looper. A null ad is ignored, and a null network
     * name becomes "".
     */
    private void notifyAdLoad(MaxAd maxAd) {
        log("notifyAdLoad");
        if (maxAd == null) {
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String name = "";
                if (maxAd.getNetworkName() != null) {
                    name = maxAd.getNetworkName();
                }
                childPlacementId = IrsBiddingHelper.getInstance().getMaxBiddingReportPid(name, maxAd.getNetworkPlacement(), adzConfig, mPid, isBidding());

                mVirIds = IrsBiddingHelper.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
                log(" Video Loaded name : " + name + " pid " + maxAd.getNetworkPlacement() + " mVirIds " + mVirIds);


                ecpm = maxAd.getRevenue();

                // isErrorMetaPrice runs first, so it can raise ecpm before the ecpm <= 0 test. For
                // example, with floorPrice 0.02 and a Facebook revenue of 0.01, ecpm becomes 0.02
                // and the filled-value event still reports the raw 0.01.
                if (isErrorMetaPrice(name) || ecpm <= 0) {
                    reportFilledValueEvent(name, childPlacementId, maxAd.getRevenue());
                    // adNetWorkName is only set on this branch; each request clears it, so it
                    // otherwise stays empty.
                    adNetWorkName = name;
                }
                setBidPlatformId(name);
                // Success is reported with ecpm, which may have been raised to the floor price.
                // The price bean below uses the raw revenue instead.
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);

                MaxPriceBean priceBean = MaxPriceHelper.getInstance().getMaxPriceBean(maxAd,adzConfig,isBidding(),getMaxPricePlatId(mVirIds),getMaxPriceAdzPlat(mVirIds),maxAd.getRevenue());
                setMaxPriceSuccessPlat(priceBean.getMaxPriceSuccessPlat());
                setSecondPriceMax(priceBean.getSecondBidPrice(), priceBean.getSecondBidPriceBackUp(), priceBean.getPriceAdzPlat());
                reportMaxBidPriceRequestSuccess(priceBean.getMaxPriceSuccessPlat(),childPlacementId,mPid);
            }
        }, 500);

    }

    /**
     * Applies only when the network name equals "Facebook", ignoring case. As a side effect it
     * lifts ecpm to floorPrice whenever ecpm is below it.
     */
    private boolean isErrorMetaPrice(String name) {
        if (ecpm < this.floorPrice && "Facebook".equalsIgnoreCase(name)) {
            ecpm = this.floorPrice;

            return true;
        }
        return false;
    }

    /**
     * The record is sent 2000 ms later, after creativeId and the second prices have been set.
     * AppLovin's own sources use this adapter's creative id; other networks use the id that
     * BiddingPriceManager holds for the report pid. creativeIdPrimary is always this adapter's id.
     */
    private void reportMaxValue(AdsReporter.AdsRevenueBean adsRevenueBean, boolean isThirdPlat, String pid, boolean canSendThird) {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adsRevenueBean.setCreativeIdPrimary(creativeId);
                adsRevenueBean.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                adsRevenueBean.setSecond_price_max(getMaxSecondPrice());
                adsRevenueBean.setSecond_price_backup(getMaxSecondPriceBackUp());
                String creativeIdTemp;
                if (isThirdPlat) {
                    creativeIdTemp = creativeId;
                    adsRevenueBean.setCreativeId(creativeIdTemp);
                } else {
                    creativeIdTemp = BiddingPriceManager.getInstance().getCreativeId(pid);
                    adsRevenueBean.setCreativeId(creativeIdTemp);
                }
                AdsReporter.getInstance().reportMaxAppPurchase(adsRevenueBean, canSendThird);
            }
        }, 2000);
    }


    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    /**
     * name is never null here because notifyAdLoad substitutes "". APPLOVIN_EXCHANGE reports under
     * platform 871 as a sub-platform. "AppLovin" only enables data reporting. Any other network
     * disables it, takes canReportBidding from mVirIds.bidding == 1, and reports the virtual ids;
     * when mVirIds is null it adds no parameters.
     */
    private void setBidPlatformId(String name) {
        switch (name) {
            case "APPLOVIN_EXCHANGE":
                extraReportParameter.put("platformId", getMaxExchangePlatId());
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId",adPlatConfig.platId);
                canReportData = true;
                break;

            case "AppLovin":
                canReportData = true;
                break;
            default:
                canReportData = false;
                if (mVirIds == null) {
                    canReportBidding = false;
                    return;
                }
                if (mVirIds.bidding == 1) {
                    canReportBidding = true;
                } else {
                    canReportBidding = false;
                }

                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId",adPlatConfig.platId);

                break;
        }
    }
    /**
     * Shared by freshly loaded ads and ads taken from the cache, since both paths install it.
     */
    public MaxRewardedAdListener maxRewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            log(" onAdLoaded");
            notifyAdLoad(maxAd);

        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {

            log("onAdLoadFailed: " + maxError.getMessage());
            notifyRequestAdFail(maxError.getMessage());

        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            log(" onAdDisplayed");
            notifyVideoStarted();
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            log(" onAdHidden");
            notifyCloseVideoAd();
        }


        @Override
        public void onAdClicked(MaxAd maxAd) {
            log("  onAdClicked : ");
            notifyClickAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            log("  onAdDisplayFailed : ");
            notifyShowAdError(maxError.getCode(), maxError.getMessage());

        }

        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {

            log(" onUserRewarded");

            notifyVideoCompleted();
            // The reward is always preceded by a completion notice and carries an empty reward
            // string.
            notifyVideoRewarded("");

        }

    };

    public MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            log("onAdRevenuePaid ad " + ad);
            if (ad == null) {
                return;
            }
            double singleShowPrice = ad.getRevenue();
            log("onAdRevenuePaid  singleShowPrice：" + singleShowPrice);
            AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, ad.getRevenue());

            String sourceName = ad.getNetworkName();
            // Revenue from AppLovin itself or from its exchange is treated as AppLovin's own
            // exchange; every other network counts as a mediated child.
            boolean isOtherRtbExchange = TextUtils.equals(sourceName, "AppLovin") || TextUtils.equals(sourceName, "APPLOVIN_EXCHANGE");

            // The revenue has to pass the per-network price filter in adzConfig before any price
            // is reported.
            boolean canReportPurchase = MaxPriceHelper.canReportPurchase(ad.getRevenue(), MaxPriceHelper.getAdzPlatByName(ad.getNetworkName()), adzConfig.priceFilterMap);

            String virId = MaxReportPidHelper.getReportPid(ad, adzConfig, isBidding());

            if (canReportPurchase && ad.getRevenue() > 0) {

                // The revenue is scaled by 1,000,000 before formatting, so a revenue of 0.0025 is
                // passed to formatPrice as 2500.
                String price = ConfigReader.formatPrice(ad.getRevenue() * 1000000);

                // AppLovin's own exchange reports through reportAdvPrice. Other networks report
                // through BiddingPriceManager, keyed by the report pid.
                if (isOtherRtbExchange) {
                    reportAdvPrice(price, 1);
                } else {
                    BiddingPriceManager.getInstance().reportPrice(virId, price, mPid);
                }
                reportUnionAdvPrice(price);
            }

            // The revenue record is built even when the price filter failed; canReportPurchase is
            // passed on as canSendThird.
            AdsReporter.AdsRevenueBean revenueBean = new AdsReporter.AdsRevenueBean(ad.getRevenue(),
                    adPlatConfig.platId, getNewEventAdzCode(), sourceName, getIntToVideoDefault(), isVideoToInt() ? 1 : -1);
            revenueBean.setPrecisionTypeStr(ad.getRevenuePrecision());
            reportMaxValue(revenueBean, isOtherRtbExchange, virId, canReportPurchase);
        }
    };
    /**
     * 设置设置自动重试
     */
    private void setAutoRetry() {
        if (rewardedAd != null) {
            MaxAdsManager.setVideoAutoRetry(adzConfig.reqOpzRule, adzConfig.customParams, rewardedAd, adPlatConfig, adzConfig.adzCode);
        }

    }
    public void backFloorPriceToMax(MaxRewardedAd rewardedAd) {
        // The floor price is passed to MAX only when the custom parameter "SetMaxIdPrice" equals
        // "1". A missing value defaults to "0".
        String backFloorPriceToMaxVal = ConfigReader.parseStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0");
        if (TextUtils.equals(backFloorPriceToMaxVal,"1")){
            MaxAdsManager.setVideoBackFloorPriceToMax(rewardedAd, getBidOrWfFloorPrice());
        }
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // The bidding price is saved under the child placement id before the show is posted.
        BiddingPriceManager.getInstance().saveBiddingPrice(childPlacementId,getAdPrice(),getLosePrice(),getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {

                                           @Override
                                           public void run() {
                                               // Readiness is checked again on the UI thread,
                                               // because the ad may have changed state between the
                                               // post and the run.
                                               if (rewardedAd != null && rewardedAd.isReady())
                                                 rewardedAd.showAd((Activity)ctx);
                                           }
                                       });
    }

    private void log(String msg) {
    }
}
