/*
 * Requests and shows a 320x50 banner without bidding. startRequestAd reads "appId,placementId"
 * from the config. If the SDK is not running, it starts init and returns false. Otherwise it
 * creates and loads a banner view. The listener keeps the loaded view and reports load, click and
 * show events, and startShowAd attaches the loaded view on the UI thread. onFinishClearCache
 * detaches the listener and destroys the request view.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import config.AdEventCallback;
import config.AdListenerInterface;
import config.AdSettingsConfig;
import utils.LogUtil;

public class UnityBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_ID = 642;// 广告平台id
    private String placementId = null;
    /**
     * Banner created for the request, destroyed by onFinishClearCache.
     */
    private BannerView mBannerView;
    /**
     * Banner handed back on load; only this one is added by startShowAd.
     */
    private BannerView loadAdView;
    public UnityBannerAdapter(ViewGroup adContainer, Context context, AdEventCallback reporter,
                              AdListenerInterface adListener, AdSettingsConfig adPlatConfig) {
        super(adContainer, context, reporter, adListener, adPlatConfig);
    }

    private void log(String log) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Unity Banner " + log);
    }

    @Override
    public void onFinishClearCache() {// 在这里进行平台相关的释放缓存操作
        if (mBannerView != null) {
            mBannerView.setListener(null);
            mBannerView.destroy();
            mBannerView = null;
        }
        if(loadAdView != null){
            loadAdView = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        String ids = adPlatConfig.adIdVals;
        // "a,b" gives app id "a" and placement "b"; fewer than two entries returns false.
        String[] id = ids.split(",");
        if (id.length < 2) return false;
        String appId = id[0];
        placementId = id[1];
        // The call that starts init returns false, so a later request does the load.
        if (!UnityInitManager.getInstance().isInit()) {
            UnityInitManager.getInstance().initSDK(ctx, appId, null);
            return false;
        }
        log("广告开始请求 placementId:" + placementId);
        // ctx must be an Activity; the banner size is fixed at 320x50.
        mBannerView = new BannerView((Activity) ctx, placementId, new UnityBannerSize(320, 50));
        mBannerView.setListener(mUnityBannerListener);
        mBannerView.load();
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Nothing is added until a load has succeeded.
                    if(loadAdView != null){
                        addAdView(loadAdView);
                    }
                }
            });
        }
    }

    private BannerView.IListener mUnityBannerListener = new BannerView.Listener() {

        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            // A null view is ignored, with neither success nor failure reported.
            if (bannerAdView == null) {
                return;
            }
            log("onUnityBannerLoaded 请求成功:");
            loadAdView = bannerAdView;
            notifyRequestAdSuccess();
        }


        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            log("onUnityBannerUnloaded :");
            notifyRequestAdFail(errorInfo.errorMessage);
        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
            log("onUnityBannerClick :");
            notifyClickAd();
        }

        @Override
        public void onBannerLeftApplication(BannerView view) {
            log("onBannerLeftApplication :");
            notifyClickAd();
        }

        @Override
        public void onBannerShown(BannerView view) {
            log("onBannerShown :");
            notifyShowAd();
        }
    };
}
