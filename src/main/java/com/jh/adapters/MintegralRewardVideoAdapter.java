/*
 * Loads and shows a Mintegral rewarded video and relays its events to the base class.
 * startRequestAd takes the unit id from the third comma-separated config value and initializes the
 * SDK with the full config string. On init success, loadVideo runs on the UI thread and reuses or
 * recreates the MBRewardVideoHandler for that unit. A handler that is already ready is reported as
 * loaded at once; otherwise load() is called and the result comes back through
 * mRewardVideoListener. isLoaded and startShowAd both check the handler's readiness, and
 * onFinishClearCache detaches the listener and drops the handler.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import config.AdPlatConfig;
import config.AdListenerInterface;
import listener.AdListenerSet;
import utils.LogUtil;

/**
 * Mintegral 视频广告
 */

public class MintegralRewardVideoAdapter extends BaseRewardedAdapter {

    public static final int ADPLAT_ID = 661; // 平台id
    /**
     * TAG is static and log rewrites it with this adapter's platform id, so every instance shares
     * the most recently written value.
     */
    private static String TAG = ADPLAT_ID + "------Mintegral Video "; // log标识

    private MBRewardVideoHandler mMTGRewardVideoHandler = null; // 激励视频

    public MintegralRewardVideoAdapter(Context context, AdPlatConfig adPlatConfig, AdListenerInterface adListener, AdListenerSet adListenerSet) {
        super(context, adPlatConfig, adListener, adListenerSet);
    }

    @Override
    public boolean isLoaded() {
        return mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady();
    }

    /**
     * Unit id of the current handler, compared in loadVideo to decide whether the handler can be
     * reused.
     */
    private String mPid; // 广告位id

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMTGRewardVideoHandler != null) {
            // Clearing the listener before dropping the handler keeps late SDK callbacks from
            // reaching this adapter.
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        String[] adIdValues = adPlatConfig.adIdVals.split(",");
        // Only the third value is used here; for example "a,b,u3" gives unitid "u3", and fewer
        // than three values fail the request.
        if (adIdValues.length < 3) {
            return false;
        }

        final String unitid = adIdValues[2];

        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // init sdk
        MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new AdInitManagerBase.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                loadVideo(unitid);
            }

            @Override
            public void onInitFail(Object o) {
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

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again when the UI-thread task runs; if the handler is gone
                // or not ready, nothing is shown and no error is notified.
                if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                    mMTGRewardVideoHandler.show();
                }
            }
        });
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    private void loadVideo(final String unitid) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new handler is created when none exists or the unit id changed; for example, a
                // request for "u3" after "u2" replaces the handler, while a repeat "u3" keeps it.
                if (mMTGRewardVideoHandler == null || !unitid.equals(mPid)) {
                    mMTGRewardVideoHandler = new MBRewardVideoHandler(ctx, "", unitid);
                    mMTGRewardVideoHandler.setRewardVideoListener(mRewardVideoListener);
                }
                mPid = unitid;
                // For an already cached ad, the request id is used as the creative id and success
                // is reported without a new load.
                if (mMTGRewardVideoHandler.isReady()) {
                    log("广告已经缓存，可以直接播放");
                    String requestId = mMTGRewardVideoHandler.getRequestId();
                    String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                    log("creativeId:" + requestId);
                    log(" creativeIdWithUnitId:" +creativeIdWithUnitId);
                    setCreativeId(requestId);
                    notifyRequestAdSuccess();
                } else {
                    log("广告已经没有缓存，重新load");
                    mMTGRewardVideoHandler.load();
                }
            }
        });
    }

    /**
     * 视频播放回调
     */

    public RewardVideoListener mRewardVideoListener = new RewardVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess");
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onShowFail");
            notifyShowAdError(0, errorMsg);
            // A show failure also sends the close event, so the caller's video flow ends.
            notifyCloseVideoAd(); //激励视频广告播放异常，无法继续播放
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete");
            // The reward is granted on video completion with an empty string, independent of the
            // RewardInfo passed at close.
            notifyVideoCompleted(); //激励视频广告播放完毕
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow");
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            notifyVideoStarted(); //激励视频广告开始播放
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
            // Readiness is re-checked, so a load-success callback whose handler is not ready
            // becomes a request failure.
            if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                String requestId = mMTGRewardVideoHandler.getRequestId();
                String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                log("creativeId:" + requestId);
                log(" creativeIdWithUnitId:" +creativeIdWithUnitId);
                setCreativeId(requestId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onVideoLoadFail errorMsg = " + errorMsg);
            notifyRequestAdFail("errorMsg = " + errorMsg);
        }
    };

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Mintegral Video ";
        LogUtil.LogDByDebug(TAG + msg);
    }

}
