/*
 * Connects a Five SDK interstitial to the BaseAdapter request/show lifecycle. startRequestAd reads
 * an app id and placement id from the comma-separated config and initializes the SDK through
 * FiveAdInitManager; only when that init succeeds does loadInter create the interstitial and start
 * an asynchronous load. The load listener reports success or failure back to the base class,
 * unless the request has already timed out or the activity is finishing. A successful load also
 * attaches the event listener that turns click, impression, close and view-error events into
 * notify calls. startShowAd shows the ad on the UI thread when isLoaded holds, and
 * onFinishClearCache drops the instance so the next request starts fresh.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdInterstitialEventListener;
import com.five_corp.ad.FiveAdLoadListener;

import tracking.AdEventTracker;
import config.AdConfig;
import config.AdListenerInterface;
import callback.AdCallback;
import utils.LogUtil;

public class FiveAdInterstitialAdapter extends BaseAdapter {
    public static final int ADPLAT_ID = 141;
    private static final String TAG = "------Line Interstitial ";

    public FiveAdInterstitial mFiveAdInterstitial;
    private String mPid;

    /**
     * True only between a successful load callback and the next request start, load error or cache
     * clear.
     */
    private boolean mSuccessLoaded;

    public FiveAdInterstitialAdapter(Context context, AdConfig adConfig, AdListenerInterface adListenerInterface, AdCallback adCallback) {
        super(context, adConfig, adListenerInterface, adCallback);
    }

    @Override
    public boolean isLoaded() {
        // The instance exists as soon as loadInter runs, before any load result, so the flag is
        // what separates a created ad from a loaded one.
        return mFiveAdInterstitial != null && mSuccessLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        mSuccessLoaded = false;
        mFiveAdInterstitial = null;
    }

    /**
     * Attached to the interstitial only after a successful load, so these events come only from
     * ads that loaded.
     */
    private FiveAdInterstitialEventListener fiveAdInterstitialEventListener = new FiveAdInterstitialEventListener() {
        @Override
        public void onClick(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            AdEventTracker.trackClick(this, fiveAdInterstitial);
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onFullScreenClose(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            AdEventTracker.trackClose(this, fiveAdInterstitial);
            log("onClose");
            notifyCloseAd();
        }

        @Override
        public void onFullScreenOpen(FiveAdInterstitial fiveAdInterstitial) {
            AdEventTracker.trackOpen(this, fiveAdInterstitial);
        }

        @Override
        public void onImpression(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            AdEventTracker.trackImpression(this, fiveAdInterstitial);
            log("onImpression");
            notifyShowAd();
        }

        @Override
        public void onPause(FiveAdInterstitial fiveAdInterstitial) {
            AdEventTracker.trackPause(this, fiveAdInterstitial);
        }

        @Override
        public void onPlay(FiveAdInterstitial fiveAdInterstitial) {
            AdEventTracker.trackPlay(this, fiveAdInterstitial);
        }

        @Override
        public void onViewError(@NonNull FiveAdInterstitial fiveAdInterstitial, @NonNull FiveAdErrorCode fiveAdErrorCode) {
            log("onViewError: " + fiveAdErrorCode);
            // A view error is reported as a show failure and then also as a close, so the caller's
            // show flow still ends.
            notifyShowAdError(fiveAdErrorCode.value, "展示错误");
            notifyCloseAd();
        }

        @Override
        public void onViewThrough(FiveAdInterstitial fiveAdInterstitial) {
            AdEventTracker.trackViewThrough(this, fiveAdInterstitial);
        }
    };

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        // ctx must be an Activity here and in the callbacks below, since the cast throws
        // otherwise.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log(" 广告开始");
        // Expects "appId,pid"; for example "abc,123" gives appId "abc" and pid "123". String.split
        // drops trailing empty parts, so "abc," has length 1 and is rejected here, while ",123"
        // passes this check and fails the emptiness check below.
        String[] params = adPlatConfig.adIdVals.split(",");
        if (params.length < 2) {
            log("参数配置错误");
            return false;
        }
        String appId = params[0];
        mPid = params[1];
        log("appid : " + appId);
        log(" pid : " + mPid);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mPid)) {
            log("参数配置错误");
            return false;
        }
        // Cleared before init so isLoaded stays false while a new request is in flight.
        mSuccessLoaded = false;
        // Returning true only means the request was started; the real result arrives later through
        // notifyRequestAdSuccess or notifyRequestAdFail.
        FiveAdInitManager.getInstance().initSDK(ctx, appId, new AdInitManagerBase.SdkInitCallback() {
            @Override
            public void onInitSucceed(Object value) {
                loadInter();
            }

            @Override
            public void onInitFail(Object value) {
                notifyRequestAdFail("onInitFail");
            }
        });
        return true;
    }

    private void loadInter() {
        log("loadInter");
        // Each load replaces any previous instance, which is why isLoaded relies on mSuccessLoaded
        // rather than on the instance alone.
        mFiveAdInterstitial = new FiveAdInterstitial((Activity) ctx, mPid);
        FiveAdLoadListener fiveAdLoadListener = new FiveAdLoadListener() {
            @Override
            public void onFiveAdLoad(@NonNull FiveAdInterface fiveAdInterface) {
                // Results that arrive after requestTimeOut are dropped so that a late load cannot
                // report after the timeout.
                if (isTimeOut) {
                    return;
                }
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                mSuccessLoaded = true;
                log("onFiveAdLoad");
                // The event listener must be set before success is reported, so an immediate show
                // still delivers its impression and close events.
                mFiveAdInterstitial.setEventListener(fiveAdInterstitialEventListener);
                notifyRequestAdSuccess();
            }

            @Override
            public void onFiveAdLoadError(@NonNull FiveAdInterface fiveAdInterface, @NonNull FiveAdErrorCode fiveAdErrorCode) {
                if (isTimeOut) {
                    return;
                }
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                mSuccessLoaded = false;
                log("onFiveAdLoadError: " + fiveAdErrorCode);
                notifyRequestAdFail(fiveAdErrorCode.toString());
            }
        };
        mFiveAdInterstitial.setLoadListener(fiveAdLoadListener);
        mFiveAdInterstitial.loadAdAsync();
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
                // Checked again inside the runnable because the ad can be cleared between posting
                // and running.
                if (isLoaded()) {
                    mFiveAdInterstitial.showAd();
                }
            }
        });

    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
