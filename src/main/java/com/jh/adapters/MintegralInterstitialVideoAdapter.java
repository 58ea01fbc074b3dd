/*
 * Wraps a Mintegral interstitial-video handler so it behaves as a rewarded ad. startRequestAd
 * takes the third comma-separated id as the unit id and initializes the SDK. load then runs on the
 * UI thread: it reuses the handler while the unit id is unchanged, reports success at once if the
 * handler is already ready, and otherwise starts a load whose result arrives through
 * interstitialVideoListener. canReportVideoComplete is set when the ad shows and cleared when a
 * show starts or fails. It decides whether closing the ad grants the reward.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import config.AdListenerInterface;
import config.AdPlatConfig;
import utils.LogUtil;
import listener.AdListenerSet;

public class MintegralInterstitialVideoAdapter extends BaseRewardedAdapter {
    public final static int ADPLAT_ID = 241;
    private MBInterstitialVideoHandler videoHandler = null;
    private static String TAG = "------Mintegral Inters To Video ";
    private String mPid;
    /**
     * Written on the UI thread and in SDK callbacks, hence volatile.
     */
    private volatile boolean canReportVideoComplete = false;


    public MintegralInterstitialVideoAdapter(Context ctx, AdPlatConfig pc, AdListenerInterface adListenerInterface, AdListenerSet adListenerSet) {
        super(ctx, pc, adListenerInterface,adListenerSet);
    }

    @Override
    public boolean isLoaded() {
        return videoHandler != null && videoHandler.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");

        if (videoHandler != null) {
            videoHandler.setInterstitialVideoListener(null);
            videoHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }


    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        String[] adIds = adPlatConfig.adIdVals.split(",");
        // At least three ids are needed; "a,b,c" gives unitid "c". Because split drops trailing
        // empty strings, "a,b," yields only two ids and is rejected.
        if (adIds.length < 3) {
            return false;
        }
        final String unitid = adIds[2];
        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(unitid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new AdInitManagerBase.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                load(unitid);
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail("onInitFail");
            }
        });

        return true;
    }

    private void load(final String unitid) {

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A new handler is built when none exists or the unit id changed. mPid is updated
                // only afterwards, so the comparison sees the previous id.
                if (videoHandler == null || !unitid.equals(mPid)) {
                    videoHandler = new MBInterstitialVideoHandler(ctx, "",unitid);
                    videoHandler.setInterstitialVideoListener(interstitialVideoListener);
                }
                mPid = unitid;
                // A handler that is already ready reports success without a new network request,
                // using its request id as the creative id.
                if (videoHandler.isReady()) {
                    log("load isReady ");
                    String creativeId = videoHandler.getRequestId();
                    log("creativeId:"+creativeId);
                    setCreativeId(creativeId);
                    notifyRequestAdSuccess();
                } else {
                    log("load noReady");
                    videoHandler.load();
                }
            }
        });


    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before showing so that a completion from an earlier show
                // cannot grant a reward for this one.
                canReportVideoComplete = false;
                if (videoHandler != null  && videoHandler.isReady()) {

                    videoHandler.show();
                }


            }
        });
    }

    private InterstitialVideoListener interstitialVideoListener = new InterstitialVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess:" + mBridgeIds.getUnitId());
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
            // Success is trusted only if the handler also reports itself ready; otherwise the
            // request is reported as failed.
            if(videoHandler != null && videoHandler.isReady()) {
                String creativeId = videoHandler.getRequestId();
                log("creativeId:"+creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
            }

        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onVideoLoadFail:" + errorMsg);
            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onShowFail:" + errorMsg);
            canReportVideoComplete = false;
            notifyShowAdError(0, errorMsg);
            // A show failure also sends the close notice, so the caller's close handling still
            // runs.
            notifyCloseVideoAd();
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose:" + rewardInfo.isCompleteView());
            // The reward is granted whenever onAdShow fired for this show.
            // rewardInfo.isCompleteView is only logged and does not affect the result.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked: " + mBridgeIds.getUnitId());
            notifyClickAd();
        }

        @Override
        public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardinfo) {
            // Only logged; rewards come from onAdClose instead.
            log("onAdCloseWithIVReward  b :" + rewardinfo.isCompleteView() + " i : " + mBridgeIds.getUnitId());

        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete: " + mBridgeIds.getUnitId());
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow:" + mBridgeIds.getUnitId());
        }


    };


    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

}
