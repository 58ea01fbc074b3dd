/*
 * Loads and shows a Unity Ads placement as a rewarded video and tracks load state in adLoaded.
 * startRequestAd reads "appId,placementId" from the config and initializes the SDK; on success it
 * clears adLoaded and calls UnityAds.load. The load listener sets adLoaded and reports success
 * once. startShowAd shows the placement on the UI thread and clears adLoaded. The show listener
 * arms canReportVideoComplete at show start, so completion and reward are reported only for a show
 * that actually began.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import config.AdPlatConfig;
import config.AdListenerInterface;
import listener.AdListenerSet;
import utils.LogUtil;

/**
 * Unity游戏视频广告
 */
public class UnityInterstitialVideoAdapter extends BaseRewardedAdapter {

    // 平台id
    public static final int ADPLAT_ID = 244;
    // 通调试标识
    public static final String TAG = "------Unity Inters To Video ";

    private boolean adLoaded = false; // 广告是否加载成功
    private String placementId = null; // 广告位

    public UnityInterstitialVideoAdapter(Context context, AdPlatConfig adPlatConfig, AdListenerInterface adListener, AdListenerSet adListenerSet) {
        super(context, adPlatConfig, adListener, adListenerSet);
    }

    @Override
    public int getShowOutTime() {
        // Until the "UNITY_IS_SHOW_FLAG" preference is true, the show timeout is fixed at 60 000
        // ms; after that the base class value is used.
        boolean isShowFlag = SharedPreferencesUtil.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false);
        if (!isShowFlag) {
            log("getShowOutTime unity set 60 s");
            return 60 * 1000;
        }

        return super.getShowOutTime();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // If the activity is gone, the method returns early and adLoaded is left unchanged.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        adLoaded = false;
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded " + adLoaded);
        return adLoaded;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        adLoaded = false;
        // The timeout clears the loaded state first, so isLoaded reports false even if a late load
        // callback is still pending.
        finish();
    }

    @Override
    public boolean startRequestAd() {
        String[] adIds = adPlatConfig.adIdVals.split(",");
        // For example "app1,place7" gives appId "app1" and placementId "place7"; fewer than two
        // values or an empty placement fail the request.
        if (adIds.length < 2) {
            return false;
        }
        String appId = adIds[0];
        placementId = adIds[1];
        log("广告开始 pid : " + placementId);
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }

        UnityInitManager.getInstance().initSDK(ctx, appId,new AdInitManagerBase.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object value) {
                log("广告正在请求 placementId:" + placementId);
                // adLoaded is reset before loading so that the load callback's guard lets this
                // load report success.
                adLoaded = false;
                UnityAds.load(placementId, unityAdsLoadListener);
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
        log("startShowAd 展示广告");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("startShowAd:" + placementId);
                // Reporting is disarmed before each show, so a completion that arrives without a
                // show start gives no reward.
                canReportVideoComplete = false;
                UnityAds.show((Activity) ctx, placementId, unityAdsShowListener);
            }
        });
        // adLoaded is cleared whether or not the show succeeds, so each loaded ad is shown at most
        // once before a new load.
        adLoaded = false;
    }

    // 加载广告回调
    private IUnityAdsLoadListener unityAdsLoadListener = new IUnityAdsLoadListener() {

        @Override
        public void onUnityAdsAdLoaded(String loadedPlacementId) {
            log("onUnityAdsAdLoaded s " + loadedPlacementId);
            // The guard means repeated loaded callbacks report success only once per load.
            if (!adLoaded) {
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String activePlacement, UnityAds.UnityAdsLoadError error, String message) {
            log("onUnityAdsFailedToLoad 广告 error :" + error.name());
            notifyRequestAdFail(message);
        }

    };

    /**
     * Armed at show start and cleared before each show and on show failure; volatile so these
     * writes are visible across threads.
     */
    private volatile boolean canReportVideoComplete = false; // 展示开始后才可上报播放完成

    // 展示广告回调
    private IUnityAdsShowListener unityAdsShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowClick(String placementId) {
            log("onUnityAdsShowClick:" + placementId);
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            log("onUnityAdsShowComplete 广告关闭:" + placementId);
            // onUnityAdsShowComplete also serves as the close event, so notifyCloseVideoAd runs
            // whether or not a reward was given; a skipped video gives none.
            if (canReportVideoComplete && state == UnityAds.UnityAdsShowCompletionState.COMPLETED){
                notifyVideoCompleted(); //激励视频广告播放完毕
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            log("onUnityAdsShowFailure error: " + message);
            // A show failure disarms completion reporting, then reports the error and the close.
            canReportVideoComplete = false;
            notifyShowAdError(0, message);
            notifyCloseVideoAd(); //激励视频广告播放异常，无法继续播放
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            log("onUnityAdsShowStart:" + placementId);
            canReportVideoComplete = true;
            notifyVideoStarted(); //激励视频广告开始播放
        }
    };

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
