/*
 * Runs a single big native ad slot inside a RelativeLayout root view. A caller's show(limitSize)
 * arms tryShowRunnable after one second; that runnable unhides the slot, swaps in a fresh root
 * view and posts showRunnable unless the controller is paused. showRunnable marks the request
 * status SHOW, reports a request and displays a loaded ad. After a successful display it posts
 * TimeShowRunnable after getShowOutTime(), may schedule the next refresh and starts a new load.
 * Adapter callbacks come back through the NativeBigListener methods, and pause, resume and the
 * interstitial hooks cancel or restore pending work on the shared mHandler.
 */
package com.jh.controllers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.adapters.AdBaseAdapter;
import com.jh.adapters.AdapterBase;
import com.utils.AdsBidType;

import config.AdListenerInterface;
import config.NativeBigConfig;

import java.lang.reflect.Constructor;
import java.util.List;

import listener.NativeBigCallback;
import listener.NativeBigListener;

import ads.nativebig.NativeBigContainer;

import app.analytics2.ConfigReader;

import sdk.AdzSdkConfig;

import utils.LogUtil;
import util.RemoveAdsUtil;

public class DAUNativeBigController extends NativeBigBase implements NativeBigListener {

    private NativeBigContainer.LimitSize showNativeBigLimitSize = null;
    /**
     * LOAD means no display is waiting; SHOW means showRunnable tried to display, so the next
     * successful load posts it again.
     */
    private NativeBigRequestStatus nativeBigRequestStatus = NativeBigRequestStatus.LOAD;
    /**
     * Starts true, so nothing is displayed until show is called; showRunnable refuses to display
     * while it is set.
     */
    private volatile boolean isHideNativeAd = true;//默认是隐藏的
    /**
     * Set by pause and cleared by resume; while true, tryShowRunnable prepares the view but leaves
     * posting showRunnable to resume.
     */
    private volatile boolean canOnResume = false;
    /**
     * Remembers that interOnAdShow tore the slot down, so interOnAdClose knows to call show again.
     */
    private volatile boolean isInterOnAdShowCloseAd = false;
     /**
      * The old root view is emptied and detached before a new one is created, so adapters built
      * afterwards by newDAUAdsdapter receive the new layout.
      */
     private final Runnable tryShowRunnable = new Runnable() {
        @Override
        public void run() {
            isHideNativeAd = false;
            removeRootView();
            rootView = new RelativeLayout(ctx);
            if (!canOnResume) {
                postShowRunnable(0);
            }
        }
    };
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Any of these conditions ends the attempt by reporting a close to the callback
            // instead of displaying.
            if (showNativeBigLimitSize == null
                    || isHideNativeAd
                    || RemoveAdsUtil.isOpenRemoveAds()) {
                log(" show onAdFailedToShow showNativeBigLimitSize "
                        + showNativeBigLimitSize
                        + " isHideNativeAd "
                        + isHideNativeAd
                        + " isOpenRemoveAds "
                        + RemoveAdsUtil.isOpenRemoveAds());
                callbackListener.onCloseAd();
                return;
            }
            // Status becomes SHOW before the loaded check, so when nothing is loaded,
            // onReceiveAdSuccess later sees SHOW and posts this runnable again.
            setNativeBigRequestStatus(NativeBigRequestStatus.SHOW);
            reportNativeBigRequest();
            if (isLoaded()) {
                log(" show ");
                show(new NativeBigBase.ShowCallback() {
                    @Override
                    public void onAdFailedToShow(String errorMessage) {
                        log("onAdFailedToShow error " + errorMessage);
                        callbackListener.onCloseAd();
                    }

                    @Override
                    public void onAdSuccessShow() {
                        // Back to LOAD so further load successes do not trigger another immediate
                        // display.
                        setNativeBigRequestStatus(NativeBigRequestStatus.LOAD);
                        mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                        double showRefreshTime = ((NativeBigConfig) config).showRefreshTime;
                        // The rounded value is multiplied by 1000 to give a delay in milliseconds;
                        // zero or a negative value schedules no refresh.
                        if (showRefreshTime > 0) {
                            log(" postDelayed showRunnable showRefreshTime " + showRefreshTime);
                            postShowRunnable(
                                    ConfigReader.roundToDigits(showRefreshTime, 8L) * 1000L);
                        }
                        // Starts loading the next ad right away so one can be ready for the
                        // refresh.
                        postRequestRunnable(0);
                    }
                }, showNativeBigLimitSize);
            } else {
                log(" show false to load ");
                callbackListener.onCloseAd();
            }
        }
    };
    private Context ctx;
    private NativeBigCallback callbackListener;

    public DAUNativeBigController(NativeBigConfig config, Context ctx,
                                  NativeBigCallback callbackListener) {
        this.config = config;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        AdType = "native_big";
        // The adapter classes for this slot are looked up under the "native_big" key of the SDK
        // configuration.
        adapters = (List) AdzSdkConfig.getInstance().getAdapterClass().get(AdType);

        config.AdType = AdType;
        init(ctx);
    }

    private void log(String log) {
        LogUtil.LogDByDebug(TAG + "-" + AdType + "-" + log);
    }

    @Override
    public AdBaseAdapter newDAUAdsdapter(Class<?> adapterClass,
                                         AdListenerInterface adListenerInterface) {
        AdapterBase adapter = null;
        try {
            Constructor<?> cons = adapterClass
                    .getConstructor(new Class[]{RelativeLayout.class, Context.class,
                            NativeBigConfig.class, AdListenerInterface.class, NativeBigListener.class});
            // Arguments must match the parameter types above in order; an adapter class without
            // this constructor is logged and null is returned.
            Object[] params = new Object[]{rootView, ctx, config, adListenerInterface, this};
            adapter = (AdapterBase) cons.newInstance(params);

        } catch (Exception e) {
            log(" new DAUAdsdapter error " + e);
        }
        return adapter;
    }

    @Override
    public void onBidPrice(AdapterBase adapter) {
        super.onAdBidPrice(adapter);
    }

    @Override
    public void onClickAd(AdapterBase adapter) {
        callbackListener.onClickAd();
    }

    @Override
    public void onCloseAd(AdapterBase adapter) {
        callbackListener.onCloseAd();
        super.onAdClosed(adapter);
    }

    @Override
    public void onReceiveAdFailed(AdapterBase adapter, String error) {
        log("onReceiveAdFailed adapter " + adapter);
        super.onAdFailedToLoad(adapter, error);
    }

    @Override
    public void onReceiveAdSuccess(AdapterBase adapter) {
        super.onAdLoaded(adapter);
        callbackListener.onReceiveAdSuccess();
        // The argument is another NativeBigRequestStatus, so Java resolves this to the enum's
        // inherited identity equals, not the AdsBidType overload.
        if (nativeBigRequestStatus.equals(NativeBigRequestStatus.SHOW)) {
            log("checkNeedShowBanner true");
            postShowRunnable(0);
        }
    }

    @Override
    public void onShowAd(AdapterBase adapter) {
        // The display went through, so the pending TimeShowRunnable is cancelled.
        mHandler.removeCallbacks(TimeShowRunnable);
        reportNativeBigBack();
        callbackListener.onShowAd();
        // The previously displayed adapter is finished before being replaced, so only the newest
        // displayed adapter is kept.
        if (this.adapter != null) {
            this.adapter.finish();
        }
        this.adapter = adapter;
    }

    @Override
    public void pause() {
        super.pause();
        // Resetting to LOAD and cancelling showRunnable keeps a load that completes while paused
        // from displaying.
        setNativeBigRequestStatus(NativeBigRequestStatus.LOAD);
        removeShowRunnable();
        canOnResume = true;
    }

    @Override
    public void resume() {
        super.resume();
        // Re-shows after one second only if the slot was paused and the game has not hidden it;
        // the flag is cleared either way.
        if (canOnResume && !isHideNativeAd) {
            postShowRunnable(1000);
        }
        canOnResume = false;
    }

    /**
     * Empties the layout and detaches it from its parent, keeping the reference.
     */
    private void removeRootView() {
        if (rootView != null) {
            rootView.removeAllViews();
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
    }

    public void setNativeBigRequestStatus(NativeBigRequestStatus status) {
        nativeBigRequestStatus = status;
    }

    private void removeShowRunnable() {
        mHandler.removeCallbacks(showRunnable);
    }

    /**
     * Removing first keeps at most one showRunnable queued, so repeated posts restart the delay
     * instead of stacking.
     */
    private void postShowRunnable(long delayTime) {
        removeShowRunnable();
        mHandler.postDelayed(showRunnable, delayTime);
    }

    /**
     * The limit size is kept for showRunnable and interOnAdClose; calling again within the second
     * restarts the one-second wait.
     */
    public void show(NativeBigContainer.LimitSize limitSize) {
        this.showNativeBigLimitSize = limitSize;
        mHandler.removeCallbacks(tryShowRunnable);
        mHandler.postDelayed(tryShowRunnable, 1000);

    }

    /**
     * Cancels every pending step of show and removes the view; status LOAD stops a later load from
     * displaying.
     */
    public void hideNatGameAd() {
        isHideNativeAd = true;
        mHandler.removeCallbacks(tryShowRunnable);
        setNativeBigRequestStatus(NativeBigRequestStatus.LOAD);
        removeShowRunnable();
        removeRootView();
    }

    private void reportNativeBigBack() {
        log("DAUNativeBigController reportIntersBack");
        super.reportPlatformBack();
    }

    private void reportNativeBigRequest() {
        log("DAUNativeBigController reportIntersRequest");
        super.reportPlatformRequest();
    }

    /**
     * Restores the slot only if interOnAdShow removed it and the game has not hidden it since.
     */
    public void interOnAdClose() {
        if (isInterOnAdShowCloseAd && !isHideNativeAd) {
            show(showNativeBigLimitSize);
        }
        isInterOnAdShowCloseAd = false;
    }

    public void interOnAdShow() {
        log(" interOnAdShow canOnResume " + canOnResume);
        // Skipped while paused, since pause has already cancelled the pending display and resume
        // will restore it.
        if (!canOnResume && !isHideNativeAd) {//canOnResume false的时候才是正常的插屏弹出
            isInterOnAdShowCloseAd = true;
            mHandler.removeCallbacks(tryShowRunnable);
            setNativeBigRequestStatus(NativeBigRequestStatus.LOAD);
            removeShowRunnable();
            removeRootView();
        }

    }

    private enum NativeBigRequestStatus {
        LOAD, SHOW;

        /**
         * Compares declaration positions with an AdsBidType constant, so LOAD matches that enum's
         * first constant and SHOW its second.
         */
        public boolean equals(AdsBidType type) {
            return this.ordinal() == type.ordinal();
        }
    }
}
