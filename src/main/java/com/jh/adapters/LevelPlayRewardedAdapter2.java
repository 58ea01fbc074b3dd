/*
 * Loads and shows a rewarded video through LevelPlay mediation and reports its price.
 * startRequestAd splits the configured appkey and unit id and asks IronSourceManager to initialise
 * the SDK; in the success callback, loadIronAds builds a LevelPlayRewardedAd with an optional bid
 * floor and starts loading. levelPlayRewardedAdListener maps SDK events to the base class notify
 * calls, and parseAdInfo updates childPlacementId, mVirIds and canReportData from whichever
 * network served the ad. startShowAd saves bidding prices, registers an impression listener that
 * reports revenue once per show, and shows the ad on the UI thread. ecpm and adNetWorkName are
 * reset on each load and read through getSDKPrice and getAdNetworkName.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import listener.AdListenerSet;
import config.AdListenerInterface;
import config.AdPlatConfig;
import config.VirIdInfo;
import util.AdsReporter;
import util.IrsBiddingHelper;
import utils.LogUtil;
import bidding.BiddingPriceManager;
import app.analytics2.ConfigReader;

/**
 * 激励视频广告
 * Rewarded adapter over LevelPlay mediation. It loads only after the SDK init callback and
 * reports prices per serving network.
 */
public class LevelPlayRewardedAdapter2 extends BaseRewardedAdapter {
    public static final int ADPLAT_ID = 734;
    /**
     * Compared case-insensitively with the serving network name in isErrorMetaPrice.
     */
    private static final String META_NETWORK = "facebook"; //meta 网络 如果meta 的价格小于已设置的价格，则按照已设置的价格来计算

    private LevelPlayRewardedAd mRewardedAd;
    private String unitId;
    /**
     * Report placement id resolved by IrsBiddingHelper for the serving network; it stays null
     * until parseAdInfo runs, so startShowAd relies on an earlier load.
     */
    private String childPlacementId;
    private VirIdInfo mVirIds = null;
    private String adNetWorkName = "";
    /**
     * Reset to 0 on each load, set from the loaded ad's revenue, and possibly raised to the
     * configured price.
     */
    private double ecpm = 0;//激励视频广告的ecpm价格
    /**
     * Makes the impression listener report only the first impression after each show.
     */
    private boolean isReportPrice = false;

    public LevelPlayRewardedAdapter2(Context context, AdPlatConfig adPlatConfig, AdListenerInterface adListenerInterface, AdListenerSet adListenerSet) {
        super(context, adPlatConfig, adListenerInterface, adListenerSet);
    }

    // 激励视频广告回调
    public LevelPlayRewardedAdListener levelPlayRewardedAdListener = new LevelPlayRewardedAdListener() {
        @Override
        public void onAdInfoChanged(@NonNull LevelPlayAdInfo adInfo) {
            log("onAdInfoChanged");
            parseAdInfo(adInfo);
        }

        @Override
        public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) {
            log(" onAdLoaded ");
            // Results that arrive after the request timed out are dropped.
            if(isTimeOut){
                return;
            }
            if (null != ctx && !((Activity)ctx).isFinishing()) {
                parseAdInfo(adInfo);
                // Revenue is stored before isErrorMetaPrice, which may raise it to the configured
                // price.
                ecpm = adInfo.getRevenue();
                // adNetWorkName is set only when the meta network under-prices; otherwise it stays
                // empty from loadIronAds.
                if(isErrorMetaPrice(adInfo.getAdNetwork())){
                    log("isErrorMetaPrice ecpm " + ecpm);
                    reportFilledValueEvent(adInfo.getAdNetwork(), childPlacementId, adInfo.getRevenue());
                    adNetWorkName = adInfo.getAdNetwork();
                }
                // setWFPlatformId sets canReportData from the network and, for the main platform,
                // reports the request before success is notified.
                setWFPlatformId(adInfo.getAdNetwork());
                notifyWFRequestAdSuccessWithTimeOut();
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull LevelPlayAdError error) {
            log(" onAdLoadFailed " + error.toString());
            if(isTimeOut){
                return;
            }
            if (null != ctx && !((Activity)ctx).isFinishing()) {
                // A failed load still reports the request before failure is notified.
                reportRequestAd();
                notifyRequestAdFail(" onAdLoadFailed");
            }
        }

        @Override
        public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {
            log(" onAdDisplayed");
            parseAdInfo(adInfo);
            notifyVideoStarted();
        }

        @Override
        public void onAdDisplayFailed(@NonNull LevelPlayAdError adError, @NonNull LevelPlayAdInfo adInfo) {
            log("onAdDisplayFailed");
            parseAdInfo(adInfo);
            notifyShowAdError(adError.getErrorCode(),adError.getErrorMessage());
        }

        @Override
        public void onAdClicked(@NonNull LevelPlayAdInfo adInfo) {
            log(" onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdRewarded(@NonNull LevelPlayReward levelPlayReward, @NonNull LevelPlayAdInfo levelPlayAdInfo) {
            log(" onAdRewarded");
            // The reward is notified before completion.
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }

        @Override
        public void onAdClosed(@NonNull LevelPlayAdInfo adInfo) {
            log(" onAdClosed");
            notifyCloseVideoAd();
        }
    };


    /**
     * Called on load, display, display failure and info changes, so the report ids follow the
     * network that is serving the ad; canReportData is true only when IronSourceManager treats the
     * network as the main LevelPlay platform.
     */
    private void parseAdInfo(LevelPlayAdInfo adInfo){
        log("notifyIronAdLoad adInfo: " + adInfo.toString());
        log("onInterAdLoaded network " + adInfo.getAdNetwork() + " adUnit " + adInfo.getAdFormat() + " instanceName " + adInfo.getInstanceName() + " instanceId " + adInfo.getInstanceId() + " Revenue " + adInfo.getRevenue());
        childPlacementId = IrsBiddingHelper.getInstance().getIrsBiddingReportPid(adInfo.getAdNetwork(), adInfo.getInstanceId(), adzConfig,unitId, false);
        mVirIds = IrsBiddingHelper.getInstance().getIrsVirIdsByUnitid(childPlacementId, unitId);
        if(IronSourceManager.getInstance().isLevelPlayMainPlatform(adInfo.getAdNetwork())){
            canReportData = true;
        }else{
            canReportData = false;
        }
    }

    // 校验价格
    private boolean isErrorMetaPrice(String adNetwork) {
        // e.g. a configured price of 2.0 and a meta revenue of 1.5 set ecpm to 2.0 and return
        // true; a revenue of 2.5, or any other network, leaves ecpm unchanged and returns false.
        if (ecpm < adPlatConfig.price && META_NETWORK.equalsIgnoreCase(adNetwork)) {
            ecpm = adPlatConfig.price;
            return true;
        }

        return false;
    }

    private void loadIronAds() {
        ecpm = 0;
        adNetWorkName = "";
        LevelPlayRewardedAd.Config.Builder builder = new LevelPlayRewardedAd.Config.Builder();
        if (adPlatConfig.price > 0) {
            // The floor is the configured price times 1000, e.g. 0.5 becomes 500; a price of 0 or
            // less sets no floor.
            builder.setBidFloor(adPlatConfig.price * 1000);
        }
        LevelPlayRewardedAd.Config config = builder.build();
        // A new ad object is built for every load and replaces any earlier one.
        mRewardedAd = new LevelPlayRewardedAd(unitId,config);
        mRewardedAd.setListener(levelPlayRewardedAdListener);
        // Request time and the union request are recorded before loadAd, so they come before any
        // listener callback.
        setRotaRequestTime();
        reportUnionRequest();
        mRewardedAd.loadAd();
    }

    private void setWFPlatformId(String adNetwork) {
        if(IronSourceManager.getInstance().isLevelPlayMainPlatform(adNetwork)) {
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    @Override
    public double getSDKPrice() {
        // Only a positive price is returned; a reset or missing price reads as 0.
        if(this.ecpm > 0){
            return ecpm;
        }
        return 0;
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public int getMediationType() {
        return 5;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adidStr = adPlatConfig.adIdVals;
        // adIdVals must be "appkey,unitId"; fewer than two parts fails at once and extra parts are
        // ignored.
        String[] ids = adidStr.split(",");
        if (ids.length < 2) return false;

        String appkey = ids[0];
        unitId = ids[1];
        log("appkey : " + appkey);
        log("unitId : " + unitId);
        if(TextUtils.isEmpty(appkey) || TextUtils.isEmpty(unitId)) return false;

        if (ctx != null && !((Activity)ctx).isFinishing()) {
            // In demand mode this adapter never requests.
            if(IronSourceManager.getInstance().isDemandMode()){
                return false;
            } else {
                // Returning true only means init was started; the load runs in onInitSuccess, and
                // only if the activity is alive and the request has not timed out.
                IronSourceManager.getInstance().initIronsourceJhSDK(ctx, appkey, new IronSourceManager.InitListener() {
                    @Override
                    public void onInitSuccess() {
                        if (null != ctx && !((Activity)ctx).isFinishing()) {
                            if(isTimeOut){
                                return;
                            }
                            loadIronAds();
                        }
                    }
                });
            }
            return true;
        }
        return false;
    }

    @Override
    public void startShowAd() {
        log(" showAd ");
        if (ctx != null && !((Activity)ctx).isFinishing()) {
            // Bidding prices are saved under the childPlacementId from the last parseAdInfo,
            // before the ad is shown.
            BiddingPriceManager.getInstance().saveBiddingPrice(childPlacementId,getAdPrice(),getLosePrice(),getLosePlat());
            // Reset so that the newly registered listener reports the first impression of this
            // show.
            isReportPrice = false;
            IronSourceManager.getInstance().registerImpressionDataListener(unitId, new IronSourceManager.ImpressionDataListener() {
                @Override
                public void onImpressionSuccess(LevelPlayImpressionData impressionData) {
                    if(!isReportPrice){
                        isReportPrice = true;
                        log("onImpressionSuccess " + impressionData.toString());
                        AdsManager.getInstance().ecpmCallBack(adzConfig.adzType,impressionData.getRevenue());
                        String network = impressionData.getAdNetwork();
                        boolean isMainPlatform = IronSourceManager.getInstance().isLevelPlayMainPlatform(network);
                        if(impressionData.getRevenue() > 0){
                            // Revenue is scaled by one million before formatting, e.g. 0.002 gives
                            // 2000 before ConfigReader.formatPrice.
                            String price = ConfigReader.formatPrice(impressionData.getRevenue()*1000*1000);
                            // Main-platform prices go through reportAdvPrice; prices from other
                            // networks go to BiddingPriceManager under the child placement.
                            if(isMainPlatform){
                                reportAdvPrice(price, 1);
                            }else{
                                BiddingPriceManager.getInstance().reportPrice(childPlacementId,price,unitId);
                            }
                            reportUnionAdvPrice(price);
                        }
                        // The revenue event is sent even when revenue is 0, and it carries the
                        // rota ids and second prices.
                        AdsReporter.AdRevenueEvent event = new AdsReporter.AdRevenueEvent(impressionData.getRevenue(),adPlatConfig.platId,getNewEventAdzCode(),network,getIntToVideoDefault(),isVideoToInt()?1:-1);
                        event.setPrecisionTypeStr(impressionData.getPrecision());
                        event.setRotaMessage(adzConfig.setId,adzConfig.flowGroupId,adzConfig.rotaId);
                        event.setSecond_price_max(getMaxSecondPrice());
                        event.setSecond_price_backup(getMaxSecondPriceBackUp());
                        AdsReporter.getInstance().reportIrsAppPurchase(event);
                    }
                }
            });

            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The ad is shown only if the SDK still has one ready; otherwise nothing is
                    // shown and no callback is raised here.
                    if (mRewardedAd.isAdReady()) {
                        log("IronSource showVideo ");
                        mRewardedAd.showAd((Activity) ctx);
                    }
                }
            });
        }
    }

    @Override
    public boolean isLoaded() {
        log("mRewardedAd isReady ");
        if (mRewardedAd != null) {
            return mRewardedAd.isAdReady();
        }

        return false;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mRewardedAd != null) {
            // Only the reference is dropped; no SDK destroy call is made here.
            mRewardedAd = null;
        }
    }

    @Override
    public boolean canShowOrCacheLoad() {
        return false;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Levelplay Video " + msg);
    }

}
