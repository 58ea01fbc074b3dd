/*
 * Requests an anchored adaptive banner through the Google Mobile Ads SDK, reports its load,
 * revenue and impression events, and places it in the host layout. startRequestAd reads the ad
 * unit id, resets the per-request flags and starts SDK init through AdmobInitManager, whose
 * success callback runs reqAd to build a fresh AdView on the UI thread. bannerListener handles one
 * load result per request using mRequestBack, and startShowAd adds mBanner with the height of the
 * ad size chosen in reqAd. onFinishClearCache detaches the view and destroys the banner only after
 * an impression.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import callback.AdCallbackConfig;
import config.AdEventCallback;
import config.AdListenerInterface;
import adprice.ShowPriceManager;
import adutils.AdStatusReporter;
import util.AdsReporter;
import common.PriceUtil;
import app.analytics2.ScreenUtil;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.HashMap;

public class GoogleBannerAdapter extends BannerAdapterBase {

    public static final int ADPLAT_ID = 108;
	private String mPid;
	private AdView mBanner = null;
	/**
	 * Pixel height of the ad size chosen in reqAd, used by startShowAd; 0 until a request has been
	 * built.
	 */
	private int mBannerHeight;
	/**
	 * Limits click reporting to one per loaded banner; reset on each load.
	 */
	private boolean mHasBannerClick = false;
	/**
	 * Set by the first load result so only one of onAdLoaded or onAdFailedToLoad is handled per
	 * request; cleared in startRequestAd.
	 */
	private boolean mRequestBack = false;
	/**
	 * Mediation adapter class name from the last load response, compared with
	 * AdmobRequestFactory.ADMOB_ADAPTER_NAME to choose between reporting paths.
	 */
	private String mBannerLoadName = "";
	private boolean isloaded = false;
	/**
	 * Set on impression; onFinishClearCache destroys the banner only when it is set.
	 */
	private boolean isShowed = false;

	@Override
	public int getMediationType(){
		return 1;
	}

	public GoogleBannerAdapter(ViewGroup viewGroup, Context ctx, AdEventCallback adPlatEventCallback,
							   AdListenerInterface adRootListener, AdCallbackConfig adapterCallback) {
		super(viewGroup, ctx, adPlatEventCallback, adRootListener, adapterCallback);
	}

	private AdListener bannerListener = new AdListener() {
		public void onAdClicked() {
			log("onAdClicked");
			if (!mHasBannerClick) {
				mHasBannerClick = true;
				notifyClickAd();
			}
		}

		public void onAdClosed() {
			log("Closed");
			notifyCloseAd();
		}

		public void onAdFailedToLoad(LoadAdError error) {

			// Ignored after a timeout, when the activity is gone, or when a result was already
			// handled for this request.
			if (isTimeOut || ctx == null ||((Activity)ctx).isFinishing() || mRequestBack) {
				return;
			}
			mRequestBack = true;
			reportRequestAd();
			log("FailedToLoad = " + error.getCode());
			notifyRequestAdFail("FailedToLoad = " + error.getCode());
			AdStatusReporter.getInstance().reportErrorMsg(new AdStatusReporter.ErrorInfo(error.getCode(),error.getMessage()));
			setRotaRequestTime();
		}

		public void onAdImpression() {
			log("onAdImpression");
			notifyShowAd();
			isShowed = true;
		}

		public void onAdLoaded() {
			if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing() || mBanner == null) {
				return;
			}
			// A second result for the same request is ignored.
			if (mRequestBack) {
				return;
			}
			mRequestBack = true;
			log("Loaded");
			mHasBannerClick = false;
			if (mBanner.getResponseInfo() != null) {
				mBannerLoadName = mBanner.getResponseInfo().getMediationAdapterClassName();
			}
			// canReportData is true, and the request is reported here, only when the fill came
			// from the adapter named by ADMOB_ADAPTER_NAME; if the response info is null the
			// previous name is compared.
			if (!TextUtils.equals(mBannerLoadName, AdmobRequestFactory.ADMOB_ADAPTER_NAME)) {
				canReportData = false;
			}else{
				canReportData = true;
				reportRequestAd();
			}

			AdStatusReporter.getInstance().reportAdSuccess();
			notifyRequestAdSuccess();
			isloaded = true;
		}

		public void onAdOpened() {
			log("Opened");
		}
	};

	/**
	 * Uses only the first comma-separated value as the ad unit id. Returns true once SDK init is
	 * requested; the load itself runs in reqAd from the init callback, and an init failure is
	 * reported as a request failure.
	 */
	@Override
	public boolean startRequestAd() {
		isloaded = false;
		isShowed = false;

		String[] adids = adPlatConfig.adIdVals.split(",");
		if (adids.length >= 1) {
			mPid = adids[0];
		} else {
			return false;
		}

		log("pid : " + mPid);

		if (TextUtils.isEmpty(mPid)) {
			return false;
		}

		if (ctx == null || ((Activity)ctx).isFinishing()) {
			return false;
		}

		log("start request");
		mRequestBack = false;
		AdmobInitManager.getInstance().initSDK(ctx, "", new AdInitManagerBase.SdkInitCallback() {
			@Override
			public void onInitSucceed(Object o) {
				reqAd();
			}

			@Override
			public void onInitFail(Object o) {
				notifyRequestAdFail("onInitFail");
			}
		});

		return true;
	}

	@Override
	public boolean isCacheRequest() {
		return false;
	}

	/**
	 * Set in onAdLoaded and cleared at the start of each request.
	 */
	@Override
	public boolean isLoaded() {
		return isloaded;
	}
    
    @Override
    public void requestTimeOut() {
	    
    }

	/**
	 * The view is detached from rootView whenever both exist, but the banner is destroyed, cleared
	 * and a close reported only after an impression; an unshown banner stays set until reqAd
	 * replaces it.
	 */
	@Override
	public void onFinishClearCache() {

		if (rootView != null && mBanner != null) {
			rootView.removeView(mBanner);
		}
		if (mBanner != null && isShowed) {
			mBanner.setAdListener(null);
			mBanner.destroy();
			mBanner = null;
			isShowed = false;
			notifyCloseAd();
		}
	}

	@Override
	public void onPause() {
		
		if (mBanner != null) {
			mBanner.pause();
		}
	}

	@Override
	public void onResume() {
		
		if (mBanner != null) {
			mBanner.resume();
		}
	}

	/**
	 * Caps the width at 1536 pixels, converts it to dp using the display density and asks for an
	 * anchored adaptive size in the current orientation: 1080 px at density 2.75 gives 392 dp, and
	 * 2000 px at density 2 is capped to give 768 dp.
	 */
	private AdSize getAdSize(int deviceWidth) {
		Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float widthPixels = deviceWidth > 1536 ? 1536 : deviceWidth;
		float density = outMetrics.density;
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, adWidth);

	}

	/**
	 * Adds a "collapsible" extra set to "bottom" and lets AdmobRequestFactory build the request
	 * from the placement config and unit id.
	 */
	private AdRequest getRequest(Context context) {

		HashMap<String, Object> extras = new HashMap<>();
		extras.put("collapsible", "bottom");

		return AdmobRequestFactory.getInstance().getRequestWithBundle(context, extras, adzConfig, mPid);
	}

	/**
	 * Must run after SDK init; each call builds a new AdView on the UI thread, so listeners and
	 * size are set up from scratch.
	 */
	private void reqAd() {
        
        ((Activity) ctx).runOnUiThread(new Runnable() {
            
            @Override
            public void run() {

				AdSize adSize = null;

				// A banner kept from an earlier load that was never shown is destroyed before it is
				// replaced.
				if (mBanner != null) {
					mBanner.setAdListener(null);
					mBanner.destroy();
				}
                mBanner = new AdView(ctx);
				mBanner.setOnPaidEventListener(new OnPaidEventListener() {
					@Override
					public void onPaidEvent(AdValue adValue) {
						if (adValue != null) {

							// Converts micros to currency units (2500000 micros gives 2.5) and
							// stops if canReportAdmobPurchase rejects the event under the
							// placement's price filter or the value is not positive.
							AdsReporter.AdRevenueEvent adRevenueEvent =
									new AdsReporter.AdRevenueEvent(adValue.getValueMicros() / 1000000D, adPlatConfig.platId ,adzConfig.adzCode, mBannerLoadName);
							adRevenueEvent.setPrecisionType(adValue.getPrecisionType());
							adRevenueEvent.setRotaMessage(adzConfig.setId,adzConfig.flowGroupId,adzConfig.rotaId);
							adRevenueEvent.setSecond_price_max(getMaxSecondPrice());
							adRevenueEvent.setSecond_price_backup(getMaxSecondPriceBackUp());
							if (TextUtils.equals(mBannerLoadName, AdmobRequestFactory.ADMOB_ADAPTER_NAME)) {
								adRevenueEvent.setCreativeId(creativeId);
							}
							boolean canReport = AdsReporter.getInstance().canReportAdmobPurchase(adRevenueEvent, adzConfig.priceFilterMap);
							if(!canReport){
								return;
							}

							long valueMicros = adValue.getValueMicros();
							if (valueMicros <= 0) {
								return;
							}
							String price = PriceUtil.formatPrice(valueMicros);

							//admob自己
							if (TextUtils.equals(mBannerLoadName, AdmobRequestFactory.ADMOB_ADAPTER_NAME)) {
								reportAdvPrice(price, 1);
							} else {
								String showId = ShowPriceManager.getInstance().getShowIdValue(adzConfig.adzId);
								if (!TextUtils.isEmpty(showId)) {
									ShowPriceManager.getInstance().reportPrice(showId, price, mPid);

								} else {
									ShowPriceManager.getInstance().saveShowPrice(adzConfig.adzId, price);
								}
							}
							//admob聚合
							reportUnionAdvPrice(price);
						}
					}
				});
                mBanner.setAdUnitId(mPid);
				Resources resources = ctx.getResources();
				Configuration config = resources.getConfiguration();
				// Portrait sizes the ad from the screen width through getAdSize; landscape uses a
				// fixed 360 dp width, matching the 360 dp slot in startShowAd.
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Get Screen Width (in Pixels)
					int adWidth = ScreenUtil.getScreenWidth(ctx);
					adSize = getAdSize(adWidth);
				} else {
					// 横屏的广告尺寸
					adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, 360);
				}
				mBanner.setAdSize(adSize);
                mBanner.setAdListener(bannerListener);
                
                mBanner.loadAd(getRequest(ctx));

				// Height is taken from the requested size before the load completes, so
				// startShowAd can lay out the slot.
				mBannerHeight = adSize.getHeightInPixels(ctx);
                setRotaRequestTime();
                reportUnionRequest();
            }
        });
    }
	
    /**
     * Portrait fills the parent width and landscape centres a 360 dp wide slot; both use
     * mBannerHeight, so reqAd must have run first.
     */
    @Override
    public void startShowAd() {

        LayoutParams layoutParams;
		Resources resources = ctx.getResources();
		Configuration config = resources.getConfiguration();
		// Checks the orientation of the screen
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏下设置宽高,高度使用谷歌返回的
			layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, mBannerHeight
			);

		} else {
			// 横屏下居中显示
			layoutParams = new LayoutParams(
					ScreenUtil.dip2px(ctx, 360f), mBannerHeight
			);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		}
        addAdView(mBanner,layoutParams);
    }

	/**
	 * Messages are discarded.
	 */
	private void log(String msg){
	}
}
