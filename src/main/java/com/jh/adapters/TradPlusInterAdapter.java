/*
 * Wraps a TradPlus interstitial and adds price handling for the bidding and revenue reporting
 * layers. startRequestAd reads an app key and placement id, initializes the SDK through
 * TradPlusInitManager, and on success resets the price state, builds a TPInterstitial with its
 * listener, records the request and loads. When an ad loads, its ecpm is combined with any child
 * bidding price, scaled down by 1000, and possibly replaced by a floor price. The source name
 * decides whether data reporting is enabled. Before showing, startShowAd saves the bidding price
 * under the child placement id. Each impression reports revenue, and the source name picks which
 * price reports follow.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import app.analytics2.ConfigReader;
import config.AdConfig;
import config.AdListenerInterface;
import callback.AdCallback;
import bidding.BiddingPriceManager;
import util.AdsReporter;
import utils.LogUtil;

public class TradPlusInterAdapter extends BaseAdapter {
    public static final int ADPLAT_ID = 744;
    private static final String TAG = "------Tradplus Inter ";
    private TPInterstitial tpInterstitial;
    private String mPid;
    /**
     * Price for one impression, set on load as the larger of the reported ecpm and the child
     * price, divided by 1000. For example, an ecpm of "2.5" with child price 0 gives 0.0025.
     */
    private double ecpm = 0;
    private String childPlacementId;

    private String adNetWorkName = "";

    public TradPlusInterAdapter(Context context, AdConfig adConfig, AdListenerInterface adListenerInterface, AdCallback adCallback) {
        super(context, adConfig, adListenerInterface, adCallback);
    }

    @Override
    public double getSDKPrice() {
        // Written as a negation so that NaN, which fails every comparison, also returns 0, as do
        // zero and negative values.
        if (!(ecpm > 0)) {
            return 0;
        }
        return ecpm;
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public boolean isLoaded() {
        return tpInterstitial != null && tpInterstitial.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (tpInterstitial != null) {
            // The SDK object is destroyed before its reference is dropped, so isLoaded then
            // returns false.
            tpInterstitial.onDestroy();
            tpInterstitial = null;
        }
    }

    @Override
    public int getMediationType() {
        return 6 ;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Same "appKey,pid" layout as the other adapters; split drops trailing empty parts, so
        // "key," is rejected for having too few parts.
        String[] params = adPlatConfig.adIdVals.split(",");
        if (params.length < 2) {
            return false;
        }
        String appKey= params[0];
        mPid = params[1];
        log("appkey : " + appKey);
        log("pid : " + mPid);
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(mPid)
                || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Copied into a final local so the callback loads with the pid of this request.
        final String pid = mPid;
        TradPlusInitManager.getInstance().initSDK(ctx, appKey, new AdInitManagerBase.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object value) {
                log("start load");
                // Cleared before each new load so the price and network name of a previous ad are
                // not carried over.
                ecpm = 0;
                adNetWorkName = "";
                tpInterstitial = new TPInterstitial((Activity) ctx, pid);
                tpInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(TPAdInfo tpAdInfo) {
                        if (isTimeOut) {
                            return;
                        }
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        // A load with no ad info counts as a failure with an empty message.
                        if (tpAdInfo == null) {
                            notifyRequestAdFail("");
                            return;
                        }
                        log(" onAdLoaded " + " adSourceName " + tpAdInfo.adSourceName + " adSourceId " + tpAdInfo.adSourceId + " ecpm " + tpAdInfo.ecpm + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork + " networkType " + tpAdInfo.networkType);

                        // An ecpm string that cannot be parsed becomes 0, so the child bidding
                        // price alone can set the price.
                        double sumPrice = Math.max(ConfigReader.parseDoubleOr(tpAdInfo.ecpm, 0), getChildPrice(tpAdInfo));
                        ecpm = sumPrice / 1000.0;
                        // Must be set before getFloorPrice, which reports it, and it is read again
                        // by startShowAd.
                        childPlacementId = TradPlusInitManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);

                        setWFPlatformId(tpAdInfo.adSourceName);
                        // With a configured price of 0.003 and an ecpm of 0.0025, getFloorPrice
                        // runs. Network id "1" or "2" gets the floor or configured price, and any
                        // other id keeps 0.0025.
                        if (ecpm <= adPlatConfig.price) {
                            ecpm = getFloorPrice(tpAdInfo.adNetworkId, ecpm);
                        }

                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onAdImpression(TPAdInfo tpAdInfo) {
                        log("onAdImpression");
                        notifyShowAd();
                        // The price comes from the info of this impression; for example, "4" gives
                        // 0.004. When that is 0, the price stored by the adapter from getAdPrice
                        // is reported instead.
                        double sdkPrice = ConfigReader.parseDoubleOr(tpAdInfo.ecpm, 0) / 1000.0;
                        reportAdRevenue(tpAdInfo, sdkPrice > 0 ? sdkPrice : getAdPrice());

                    }

                    @Override
                    public void onAdFailed(TPAdError tpAdError) {
                        if (isTimeOut) {
                            return;
                        }
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        String errorInfo = " onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg();
                        log(errorInfo);
                        // The request is reported before the failure is passed on.
                        reportRequestAd();
                        notifyRequestAdFail(errorInfo);
                    }

                    @Override
                    public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                        log("onAdVideoError");
                        // Unlike a load failure, a video error reports a show error but sends no
                        // close.
                        notifyShowAdError(tpAdError.getErrorCode(),tpAdError.getErrorMsg());

                    }

                    @Override
                    public void onAdClicked(TPAdInfo tpAdInfo) {
                        log("onAdClicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdVideoStart(TPAdInfo tpAdInfo) {
                    }

                    @Override
                    public void onAdVideoEnd(TPAdInfo tpAdInfo) {
                    }

                    @Override
                    public void onAdClosed(TPAdInfo tpAdInfo) {
                        log("onAdClosed");
                        notifyCloseAd();
                    }
                });
                // The request is reported and its time recorded before loadAd starts.
                reportUnionRequest();
                setRotaRequestTime();
                tpInterstitial.loadAd();
            }

            @Override
            public void onInitFail(Object value) {
                notifyRequestAdFail("onInitFail");
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {

        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Saves the price and losing-bid details under the child placement id found at load time,
        // before the show is posted.
        BiddingPriceManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());

        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Checked again on the UI thread because the ad may have been destroyed after the
                // show was posted.
                if (tpInterstitial != null && tpInterstitial.isReady()) {
                    log(" showInterstitial ");
                    tpInterstitial.showAd(((Activity) ctx), "");
                }
            }
        });

    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    /**
     * 获取子广告平台竞价价格
     */
    private double getChildPrice(TPAdInfo tpAdInfo) {
        // Only network id "2" has a stored child price, looked up by its TradPlus placement id and
        // this pid; every other id yields 0.
        if ("2".equalsIgnoreCase(tpAdInfo.adNetworkId)) {
            return BiddingPriceManager.getInstance().getChildPrice(TradPlusInitManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType), mPid);
        }
        return 0;
    }


    /**
     * 上报价格
     */
    public void reportAdRevenue(TPAdInfo tpAdInfo, double adPrice) {
        // Null info or a price of zero or less reports nothing.
        if (tpAdInfo != null && adPrice > 0) {
            String adPlatName = tpAdInfo.adSourceName;
            AdsReporter.AdRevenueEvent adRevenueEvent = new AdsReporter.AdRevenueEvent(adPrice, adPlatConfig.platId, adzConfig.adzCode, adPlatName,
                    isIntToVideo() ? 1 : -1, getVideoToIntDefault());
            adRevenueEvent.setPrecisionTypeStr(tpAdInfo.ecpmPrecision);
            adRevenueEvent.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
            adRevenueEvent.setSecond_price_max(getMaxSecondPrice());
            adRevenueEvent.setSecond_price_backup(getMaxSecondPriceBackUp());
            AdsReporter.getInstance().reportTradplusAppPurchase(adRevenueEvent);
            // Scales the price by 1e6 before formatting; for example, 0.004 becomes 4000.
            double centPrice = adPrice * 1E06;
            String adValue = ConfigReader.formatPrice(centPrice);

            // "Advalue" and "Adx" report through reportAdvPrice, "Max" gets neither the advertiser
            // report nor the bidding report, and every other source reports to
            // BiddingPriceManager. The union price report runs in all cases.
            if (TextUtils.equals(adPlatName, "Advalue") || TextUtils.equals(adPlatName, "Adx")) {
                reportAdvPrice(adValue, 1);
            } else if (!TextUtils.equals(adPlatName, "Max")) {
                String tradplusId = TradPlusInitManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
                BiddingPriceManager.getInstance().reportPrice(tradplusId, adValue, mPid);
            }
            reportUnionAdvPrice(adValue);
        }
    }

    private void setWFPlatformId(String adPlatName) {
        if (TextUtils.equals(adPlatName, "Advalue")
                || TextUtils.equals(adPlatName, "Adx")) {
            // Only these two source names turn on data reporting and send the request report at
            // once; any other source name turns reporting off for this ad.
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    /**
     * 对 adNetworkId 为 "1" 或 "2" 的广告返回底价并上报填充价格，否则返回原价格
     */
    private double getFloorPrice(String adPlatName, double price) {
        // The floor is taken from floorPrice while bidding and from the configured price
        // otherwise.
        double adPrice = isBidding() ? floorPrice :adPlatConfig.price;
        if (TextUtils.equals(adPlatName, "2") || TextUtils.equals(adPlatName, "1")) {
            reportFilledValueEvent(adPlatName, childPlacementId, price);
            // The network name is set only on this path, so getAdNetworkName returns the empty
            // string that each new load sets, unless this path ran.
            adNetWorkName = adPlatName;
            return adPrice;
        } else {
            return price;
        }
    }
}
