/*
 * Runs one LevelPlay rewarded-video request for the shared rewarded-adapter flow and reports its
 * price and impressions. startRequestAd reads appKey and unitId from adIdVals and starts SDK init
 * through IronSourceManager. Once init succeeds, it either reuses a loaded ad left in
 * IronSourceAdsManager's cache or builds and loads a new LevelPlayRewardedAd. A C2S timeout puts
 * the still-pending ad into that cache under the key unitId + "_" + getPlatAdzCodeAdzTypeKey().
 * Each listener callback runs parseAdInfo, which sets childPlacementId, mVirIds and the reporting
 * flags; notifyIronAdLoad and startShowAd then use these values.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import java.util.HashMap;

import bidding.BiddingPriceManager;
import app.analytics2.ConfigReader;
import config.AdListenerInterface;
import config.AdPlatConfig;
import config.VirIdInfo;
import listener.AdListenerSet;
import util.AdsReporter;
import utils.LogUtil;
import util.IrsBiddingHelper;

public class LevelPlayRewardedAdapter extends BaseRewardedAdapter {

	public static final int ADPLAT_C2S_ID = 235;
	private LevelPlayRewardedAd mRewardedAd;
	private String unitId;
	private String childPlacementId;
	private VirIdInfo mVirIds = null;
	private boolean isStartLoad;
	/**
	 * Filled by setBidPlatformId with sub-platform fields when the winning network is not the main
	 * platform, and cleared when it is; the base class reads it through getExtraReportParameter.
	 */
	private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

	private String adNetWorkName = "";
	/**
	 * Makes sure each show reports revenue once, even if the impression listener fires more than
	 * once; startShowAd resets it.
	 */
	private boolean isReportPrice = false;
	private static final String META_NETWORK = "facebook";
	private boolean isCacheInstance;

	public LevelPlayRewardedAdapter(Context context, AdPlatConfig adPlatConfig, AdListenerInterface adListenerInterface,
                                    AdListenerSet adsListener) {
		super(context, adPlatConfig, adListenerInterface, adsListener);
	}

	@Override
	public String getAdNetworkName() {
		return adNetWorkName;
	}

	/**
	 * 是不是Meta低价的情况
	 */
	private boolean isErrorMetaPrice(String network, double ecpm) {
		// Example: floorPrice 2.0, network "Facebook", ecpm 1.5 gives true because the name check
		// ignores case; an ecpm of exactly 2.0 gives false because the test is strictly less than.
		if (ecpm < floorPrice && META_NETWORK.equalsIgnoreCase(network)) {
			return true;
		}
		return false;
	}

	private void log(String message) {
		String prefix = adPlatConfig.platId + "------Levelplay C2S Video ";
		LogUtil.LogDByDebug(prefix + message);
	}

	@Override
	public HashMap<String, Object> getExtraReportParameter() {
		return extraReportParameter;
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
	public boolean isLoaded() {
		log("mRewardedAd isReady ");
		return mRewardedAd != null && mRewardedAd.isAdReady();
	}

	@Override
	public boolean canShowOrCacheLoad() {
		return false;
	}

	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		// A timed-out request keeps its instance, because requestC2STimeOut may have placed this
		// same object in the shared cache.
		if (mRewardedAd != null && !isTimeOut) {
			mRewardedAd = null;
		}
	}

	@Override
	public boolean isRequestingC2SInstanceAds() {
		// This key must match the one built in requestC2STimeOut and onInitSuccess, or cached
		// instances are never found.
		String iskey = unitId + "_" + getPlatAdzCodeAdzTypeKey();
		LevelPlayAdCache ironSourcesAds = IronSourceAdsManager.getIronSourceAds(iskey);
		if(ironSourcesAds == null) {
			return false;
		}else {
			// Returns true only while a cache entry exists that has not finished loading.
			return !ironSourcesAds.isLoadAds();
		}
	}

	@Override
	public void requestC2STimeOut() {
		log(" requestC2STimeOut");
		// Only an ad that loadIronAds actually started is cached; a timeout that comes before SDK
		// init finishes stores nothing.
		if (!isStartLoad) {
			return;
		}
		if (mRewardedAd == null) {
			return;
		}

		String iskey = unitId + "_" + getPlatAdzCodeAdzTypeKey();
		// The entry keeps the rotation start time, so an adapter that reuses the ad later can
		// restore it.
		LevelPlayAdCache ironSourceAds = new LevelPlayAdCache(iskey, mRewardedAd);
		ironSourceAds.setStartRotaRequestTime(getStartRotaRequestTime());
		IronSourceAdsManager.putIronSourceAds(iskey, ironSourceAds);
	}

	@Override
	public boolean startRequestAd() {
		log(" 广告开始");
		// Expects "appKey,unitId"; for example "abc,123" gives appKey "abc" and unitId "123". Any
		// extra fields are ignored, and fewer than two fails the request.
		String[] split = adPlatConfig.adIdVals.split(",");
		if (split.length < 2) {
			return false;
		}
		String appKey = split[0];
		unitId = split[1];
		log("appkey : " + appKey);
		log("unitId : " + unitId);
		if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(unitId)) {
			return false;
		}

		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}
		// In demand mode the request fails at once and no load is attempted.
		if (IronSourceManager.getInstance().isDemandMode()) {
			return false;
		}

		IronSourceManager.getInstance().initIronsourceJhSDK(ctx, appKey, new IronSourceManager.InitListener() {
			@Override
			public void onInitSuccess() {
				// The init callback can arrive after a timeout or after the activity has closed,
				// so the checks run again here.
				if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
					return;
				}
				String key = unitId + "_" + getPlatAdzCodeAdzTypeKey();

				LevelPlayAdCache ironSourceAds = IronSourceAdsManager.getIronSourceAds(key);

				// With no cache entry, a new ad is loaded. If an entry exists but is not loaded
				// yet, this path does neither, and startRequestAd still returned true.
				if(ironSourceAds == null) {
					loadIronAds();
				}else {
					if(ironSourceAds.isLoadAds() && ironSourceAds.getVideoAd() != null) {
						log("存在缓存单例ironsourceAds 直接使用");
						isCacheInstance = true;
						setStartRotaRequestTime(ironSourceAds.getStartRotaRequestTime());
						IronSourceAdsManager.removeIronSourceAds(key);  //移除缓存列表
						mRewardedAd = ironSourceAds.getVideoAd();  //进行赋值使用
						// The listener is pointed at this adapter so callbacks from the reused ad
						// reach this request and not the one that created it.
						mRewardedAd.setListener(levelPlayRewardedAdListener);   //重新设值广告监听
						LevelPlayAdInfo adInfo = ironSourceAds.getAdInfo();
						// The load result for a reused ad is posted to the main thread 500 ms
						// later instead of being reported synchronously.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								notifyIronAdLoad(adInfo);
							}
						},500);
					}
				}
			}
		});
		return true;
	}

	private void loadIronAds() {
		isStartLoad = true;
		LevelPlayRewardedAd.Config.Builder mConfigBuilder = new LevelPlayRewardedAd.Config.Builder();
		// The floor is multiplied by 1000 before it is passed to the SDK; for example floorPrice
		// 0.005 becomes 5.0. A floor of zero or less sets no bid floor.
		if (floorPrice > 0) {
			mConfigBuilder.setBidFloor((floorPrice * 1000));
		}
		LevelPlayRewardedAd.Config config = mConfigBuilder.build();
		mRewardedAd = new LevelPlayRewardedAd(unitId, config);
		mRewardedAd.setListener(levelPlayRewardedAdListener);
		// Request time and bid-request reports are recorded before loadAd, so they come before any
		// load callback.
		setRotaRequestTime();
		reportChildBidRequest();
		reportUnionBidRequest();
		mRewardedAd.loadAd();
	}

	public LevelPlayRewardedAdListener levelPlayRewardedAdListener = new LevelPlayRewardedAdListener() {
		@Override
		public void onAdInfoChanged(@NonNull LevelPlayAdInfo adInfo) {
			log("onAdInfoChanged " + adInfo.getAdNetwork());
			parseAdInfo(adInfo);
		}

		@Override
		public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) {
			log(" onAdLoaded ");
			if(adInfo == null) {
				notifyRequestAdFail("");
				return;
			}
			notifyIronAdLoad(adInfo);
		}

		@Override
		public void onAdLoadFailed(@NonNull LevelPlayAdError adError) {
			log(" onAdLoadFailed " + adError.toString());
			notifyRequestAdFail(" onAdLoadFailed");
		}

		@Override
		public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {
			log("onAdDisplayed");
			parseAdInfo(adInfo);
			notifyVideoStarted();
		}

		@Override
		public void onAdDisplayFailed(@NonNull LevelPlayAdError error, @NonNull LevelPlayAdInfo adInfo) {
			log("onAdDisplayFailed");
			parseAdInfo(adInfo);
			notifyShowAdError(error.getErrorCode(), error.getErrorMessage());
		}

		@Override
		public void onAdClicked(@NonNull LevelPlayAdInfo adInfo) {
			log(" onAdClicked");
			notifyClickAd();
		}

		@Override
		public void onAdClosed(@NonNull LevelPlayAdInfo adInfo) {
			log(" onAdClosed");
			notifyCloseVideoAd();
		}

		@Override
		public void onAdRewarded(@NonNull LevelPlayReward reward, @NonNull LevelPlayAdInfo adInfo) {
			log(" onAdRewarded");
			notifyVideoRewarded("");
			notifyVideoCompleted();
		}
	};

	private void notifyIronAdLoad(LevelPlayAdInfo adInfo) {
		parseAdInfo(adInfo);
		double showPrice = adInfo.getRevenue();
		String platName = adInfo.getAdNetwork();

		// There are three outcomes. A Meta fill below the floor succeeds at floorPrice and also
		// reports its real revenue through reportFilledValueEvent; for example floor 2.0 and
		// revenue 1.2 reports an ecpm of 2.0. Any other positive revenue succeeds at that revenue.
		// Zero or negative revenue counts as a failure.
		if(isErrorMetaPrice(platName, showPrice)) {  //meta低价,使用激励底价
			  double showECPM = floorPrice;
			  log("isErrorMetaPrice ecpm " + showECPM);
			  reportFilledValueEvent(adInfo.getAdNetwork(), childPlacementId, adInfo.getRevenue()); //单独上报数据
			  adNetWorkName = adInfo.getAdNetwork();
			  notifyRequestAdSuccess(showECPM);
			  reportUnionBidRequestSuccess(showECPM);

		}else if(showPrice > 0){
			notifyRequestAdSuccess(showPrice);
			reportUnionBidRequestSuccess(showPrice);
		}else {
			notifyRequestAdFail("");
		}

	}

	private void parseAdInfo(LevelPlayAdInfo adInfo) {
		if(adInfo == null) {
			return;
		}
		log("notifyIronAdLoad adInfo: " + adInfo.toString());
		double showPrice = adInfo.getRevenue();
		String platName = adInfo.getAdNetwork();
		String adUnit = adInfo.getAdFormat();
		String instanceName = adInfo.getInstanceName();
		String instanceId = adInfo.getInstanceId();
		log("onInterAdLoaded network "+platName+" adUnit "+adUnit+" instanceName "+instanceName+" instanceId "+instanceId+" Revenue "+showPrice);
		// childPlacementId comes from the network and instance id, and mVirIds is looked up from
		// it. setBidPlatformId reads mVirIds, so these three lines must stay in this order.
		childPlacementId = IrsBiddingHelper.getInstance().getIrsBiddingReportPid(adInfo.getAdNetwork(), adInfo.getInstanceId(), adzConfig, unitId,true);
		mVirIds = IrsBiddingHelper.getInstance().getIrsVirIdsByUnitid(childPlacementId, unitId);
		setBidPlatformId(adInfo.getAdNetwork());
	}

	private void setBidPlatformId(String network) {
		// For the main platform, data and bidding are both reported under this adapter. For any
		// other network, data reporting is off, bidding is reported only when mVirIds.bidding is
		// 1, and the extra parameters describe the sub-platform.
		if(IronSourceManager.getInstance().isLevelPlayMainPlatform(network)) {
			canReportData = true;
			canReportBidding = true;
			extraReportParameter.clear();
		}else {
			canReportData = false;
			// With no mVirIds, this returns before the map is touched, so entries from an earlier
			// callback stay in extraReportParameter.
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
			extraReportParameter.put("isSubPlat", 5);
			extraReportParameter.put("pPlatId", adPlatConfig.platId);
		}
	}

	@Override
	public void startShowAd() {
		log(" showAd ");
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		// The bidding price is saved before showing, under the childPlacementId from the most
		// recent parseAdInfo.
		BiddingPriceManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
		isReportPrice = false;
		// The listener is registered per unitId, and isReportPrice limits reporting to the first
		// impression after this show call.
		IronSourceManager.getInstance().registerImpressionDataListener(unitId, new IronSourceManager.ImpressionDataListener() {
			@Override
			public void onImpressionSuccess(LevelPlayImpressionData impressionData) {
				if (isReportPrice) {
					return;
				}
				isReportPrice = true;
				log("onImpressionSuccess "+impressionData.toString());
				AdsManager.getInstance().ecpmCallBack(adzConfig.adzType,impressionData.getRevenue());
				String adNetwork = impressionData.getAdNetwork();
				if(impressionData.getRevenue()>0){
					// Revenue is scaled by 1,000,000 before formatting; for example 0.0025 becomes
					// 2500.
					String adPrice = ConfigReader.formatPrice(impressionData.getRevenue() * 1000000);
					// Main-platform prices go through reportAdvPrice; sub-platform prices go to
					// BiddingPriceManager under childPlacementId. Both also go to
					// reportUnionAdvPrice.
					if(IronSourceManager.getInstance().isLevelPlayMainPlatform(adNetwork)){
						reportAdvPrice(adPrice,1);
					}else {
						BiddingPriceManager.getInstance().reportPrice(childPlacementId, adPrice , unitId);
					}
					reportUnionAdvPrice(adPrice);
				}

				// The revenue event is sent on the first impression even when revenue is zero,
				// unlike the price reports above.
				AdsReporter.AdRevenueEvent event = new AdsReporter.AdRevenueEvent(impressionData.getRevenue().doubleValue(), adPlatConfig.platId,
						getNewEventAdzCode(), adNetwork, getIntToVideoDefault(), isVideoToInt() ? 1 : -1);
				event.setPrecisionTypeStr(impressionData.getPrecision());
				event.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
				event.setSecond_price_max(getMaxSecondPrice());
				event.setSecond_price_backup(getMaxSecondPriceBackUp());
				AdsReporter.getInstance().reportIrsAppPurchase(event);
			}
		});

		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The ad is shown on the UI thread and only when it is ready; if it is not ready,
				// nothing is shown and no error is reported.
				if (mRewardedAd.isAdReady()) {
					log("IronSource showVideo ");
					mRewardedAd.showAd(((Activity) ctx));
				}
			}
		});

	}

}
