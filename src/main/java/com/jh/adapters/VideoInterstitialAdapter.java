/*
 * Requests and shows an interstitial through InterstitialAdView. startRequestAd normalises the
 * platform id, takes appid and pid from the config (overriding them for some ids), looks up an api
 * id, and either posts loadAd to the UI thread or, for api id 21, first initialises AdSdkManager.
 * mAdvDelegate turns view callbacks into notify calls, with isloaded gating the close report.
 * startShowAd lays the view over the activity content and shows it.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import config.AdConfig;
import config.AdListenerInterface;
import callback.AdCallback;
import adview.InterstitialAdView;
import listeners.AdViewListener;
import utils.LogUtil;

public class VideoInterstitialAdapter extends BaseAdapter {

	//广告平台id
	public static final int ADPLAT_ID = 0;
	private InterstitialAdView interstitialView;
	/**
	 * Set on a successful load and cleared at request start and in onFinishClearCache; only
	 * onClosedAd checks it.
	 */
	private boolean isloaded = false;
	/**
	 * Request start time, used to log load latency.
	 */
	private long time;
	private String TAG = "AdvApi Video Inters";

	public VideoInterstitialAdapter(Context ctx, AdConfig adPlatConfig,
			AdListenerInterface adListenerInterface,  AdCallback adCallback) {
		super(ctx, adPlatConfig, adListenerInterface, adCallback);
		
	}

	@Override
	public boolean startRequestAd() {
		setCreativeId("");
		// The tag is rebuilt on each request from the current platform id.
		TAG = adPlatConfig.platId + "---Api Video Inters---";
		log("广告开始");
		time = System.currentTimeMillis();
		isloaded = false;
		String[] adIdVals = adPlatConfig.adIdVals.split(",");

		int platId = adPlatConfig.platId;
		// Reduce ids above 10000 to the base platform id
		if (platId > 10000) {
			platId = platId / 100;
		}

		// Both values become "1", so the configured ids are ignored.
		if ( 521 == platId) {
			adIdVals = new String[] { "1", "1" };
		}
		
		// This platform id never starts a request.
		if(523 == platId) {
			return false;
		}
		
		// The configured id is used as pid
		if ((528 == platId)|| (532 == platId)) {
			adIdVals = new String[] { "1", adIdVals[0] };
		}

		// A config with fewer than two values fails.
		if (adIdVals.length >= 2) {
			final String appid = adIdVals[0];
			final String pid = adIdVals[1];
			log("appid : " + appid);
			log("pid : " + pid);
			if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
				return false;
			}

			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return false;
			}
			// The api id is the second entry of the helper's result for the normalised platform
			// id.
			final int apiId = ApiIdsHelper.getApiIds(platId)[1];
			log("apiId : " + apiId);
			if (apiId == 21) {
				if (AdSdkManager.getInstance().canRequestAds()) {
					// Called with a different value before init, after init succeeds and after
					// init fails.
					adsOnAdTimeOutShowNewEvent(20000);
					AdSdkManager.getInstance().initSDK(ctx, null, new AdInitManagerBase.SdkInitCallback() {

						@Override
						public void onInitSucceed(Object result) {
							log(" onInitSucceed ");
							adsOnAdTimeOutShowNewEvent(30000);
							((Activity) ctx).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadAd(apiId, pid, appid);
								}
							});
						}

						@Override
						public void onInitFail(Object result) {
							log(" onInitFail ");
							adsOnAdTimeOutShowNewEvent(40000);
						}
					});
				} else {
					// False when the SDK manager does not allow requests.
					return false;
				}
			} else {
				((Activity) ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadAd(apiId, pid, appid);
					}
				});
			}
			// True is returned before the load finishes; the outcome arrives through mAdvDelegate.
			return true;
		}
		return false;
	}

	
	private void loadAd(int apiId, String pid, String appId) {
		interstitialView = new InterstitialAdView(ctx,apiId, appId, pid, mAdvDelegate);
		interstitialView.setRotate(false);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		final float density = dm.density;
		
		String clsSize = adPlatConfig.clsbtnSize;
		log(" adPlatConfig.clsbtnPosition : " + adPlatConfig.clsbtnPosition);
		// The close button is set only for a nonzero position and a configured size.
		if(adPlatConfig.clsbtnPosition != 0 && clsSize != null) {
			String[] sizes = clsSize.split(",");
			
			int width = 0;
			try {
				double widthValue = Double.parseDouble(sizes[0]) ;
				if(widthValue != 0){
					// The width is in dp scaled by density and rounded, e.g. "30" at density 3
					// gives 90; a parse failure leaves 0.
					width = (int) (widthValue * density + 0.5f);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				log(" parseDouble failed" + e);
			}
			log(" width : "  + width + "  adPlatConfig.clsbtnPosition : " + adPlatConfig.clsbtnPosition);
			if(interstitialView != null){
				interstitialView.setClsBtn(adPlatConfig.clsbtnPosition,  width);
			}
		}
		
		if (interstitialView != null) {
			interstitialView.load();
		}
	}

	@Override
	public boolean isLoaded() {
		// Load state comes from the view, not from isloaded.
		if (interstitialView != null) {
			return interstitialView.isLoadAds();
		}
		return false;
	}

	@Override
	public void onFinishClearCache() {
		// Only the flag is reset; the view is kept.
		isloaded = false;
	}

	public AdViewListener mAdvDelegate = new AdViewListener() {

		@Override
		public void onRecieveSuccess(View view,
				String creativeId, boolean canOnlineInstall) {
			if (isTimeOut) {
				return;
			}
			// Success is ignored after a timeout or once the activity is finishing.
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			log("请求成功  " + (System.currentTimeMillis() - time));
			isloaded = true;
			
			setCanOnlineInstall(canOnlineInstall);
			
			setCreativeId(creativeId);
			notifyRequestAdSuccess();
		}

		@Override
		public void onRecieveFailed(View view, String error) {
			if (isTimeOut) {
				return;
			}
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			log("请求失败 " + error);
			notifyRequestAdFail(error);
		}

		@Override
		public void onClosedAd(View view) {
			log("onClosedAd isloaded : " + isloaded);
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}

			// A close that comes before any successful load is not reported.
			if (!isloaded) {
				return;
			}
			log("关闭  ");
			notifyCloseAd();
		}

		@Override
		public void onDisplayed(View view) {
			log("展示成功  ");
			notifyShowAd();
		}

		@Override
		public void onClicked(View view) {
			log("点击  ");
			notifyClickAd();
		}

		@Override
		public void onCompleted(View view) {
		}

		@Override
		public void onSpreadPrepareClosed() {
			log("SpreadPrepareClosed");
		}
	};
	
	
	
	private void log(String string) {
		LogUtil.LogDByDebug(TAG + string);
		
	}

	@Override
	public void requestTimeOut() {
		log("requestTimeOut");
	}

	@Override
	public void startShowAd() {
		if (interstitialView != null) {
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An already attached view is not added or shown again.
					if(interstitialView.getParent() != null){
						return ;
					}
					
					((Activity) ctx).addContentView(interstitialView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					interstitialView.show();
				}
			});
			
		}
	}
}
