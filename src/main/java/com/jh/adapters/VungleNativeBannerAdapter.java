/*
 * Loads a Vungle native ad and shows it as a native banner. startRequestAd reads an app id and
 * placement id from adIdVals. It starts the SDK when it is not ready; otherwise it creates and
 * loads a NativeAd, and the listener reports success only when the ad has a title. startShowAd
 * then builds a NativeBannerView on the UI thread around a FrameLayout and MediaView, registers
 * the layout for clicks and adds the banner. onFinishClearCache detaches the layout and
 * unregisters and drops the ad, so a new load is needed before the next show.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

import app.analytics2.ScreenUtil;
import config.AdListenerInterface;
import config.AdSettingsConfig;
import config.AdEventCallback;
import ads.nativebig.NativeBannerView;
import utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class VungleNativeBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_ID = 196;
    private static final String TAG = "------Vungle Native Banner ";

    /**
     * Replaced by each loadAd and set to null by onFinishClearCache; show and render read it.
     */
    private NativeAd mNativeAd;
    /**
     * Created anew on each render; cleanup removes it from rootView.
     */
    private FrameLayout mBannerLayout;

    private String placementId;

    public VungleNativeBannerAdapter(
            ViewGroup viewGroup, Context context,AdSettingsConfig adSettingsConfig,
            AdListenerInterface listener, AdEventCallback adEventCallback
    ) {
        super(viewGroup, context, adSettingsConfig, listener, adEventCallback);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Detaches the banner layout and unregisters the ad view before releasing the ad.
        if(rootView != null){
            rootView.removeView(mBannerLayout);
        }
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // For example, "app1,pl1" gives appId "app1" and placementId "pl1". ",pl1" splits into two
        // elements with an empty appId, so the check below refuses it.
        String[] split = adPlatConfig.adIdVals.split(",");
        if (split.length < 2) return false;
        String appId = split[0];
        placementId = split[1];
        log("广告开始 appId：" + appId + " placementId:" + placementId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }
        // An uninitialized SDK is started with the app id, and this attempt returns false, so the
        // caller must request again.
        if (!VungleInitManager.getInstance().isInit()) {
            VungleInitManager.getInstance().initSDK(ctx, split[0], null);
            log(" vungle not init");
            return false;
        }
        // loadAd runs on the calling thread; the result arrives through mNativeAdListener.
        loadAd();
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The title check matches the one in onAdLoaded, so a show without a successful
                // load renders nothing.
                if (mNativeAd != null && !TextUtils.isEmpty(mNativeAd.getAdTitle())) {
                    renderBannerView();
                }
            }
        });
    }

    private void renderBannerView() {
        // renderBannerView reads mNativeAd directly and relies on the non-null check in
        // startShowAd.
        MediaView mediaView = new MediaView(ctx);
        mBannerLayout = new FrameLayout(ctx);
        NativeBannerView.NativeBannerViewBuilder builder =
                new NativeBannerView.NativeBannerViewBuilder();
        NativeBannerView bannerView = builder
                .setRenderType(1)
                .setNativeAdLayout(mBannerLayout)
                .setMediaView(mediaView)
                .setTitle(mNativeAd.getAdTitle())
                .setDesc(mNativeAd.getAdBodyText())
                .setCtaText(mNativeAd.getAdCallToActionText())
                .setMediaLayoutType(1)
                .setMediaH(ScreenUtil.dip2px(ctx, 56.0f))
                .setMediaW(ScreenUtil.dip2px(ctx, 100.0f))
                .build(ctx);
        bannerView.render(new NativeBannerView.NativeBannerRenderListener() {
            @Override
            public void onRenderFail(String info) {
                log("onRenderFail ");
                // A render failure during show is reported through notifyRequestAdFail with the
                // renderer's message.
                notifyRequestAdFail(info);
            }

            @Override
            public void onRenderSuccess(NativeBannerView bannerView) {
                log("onRenderSuccess ");
                List<View> clickViews = new ArrayList<>();
                // The whole banner layout is the only click target.
                clickViews.add(mBannerLayout);

                mNativeAd.registerViewForInteraction(mBannerLayout, mediaView, null, clickViews);

                // The banner is added to the container only after the ad view is registered.
                addAdView(bannerView);
            }
        });

    }

    private void loadAd() {
        mNativeAd = new NativeAd(ctx, placementId);
        mNativeAd.setAdListener(mNativeAdListener);
        mNativeAd.load(null);
    }


    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    public NativeAdListener mNativeAdListener = new NativeAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // The creative id is recorded before the title check, so a rejected ad still sets it;
            // a null baseAd gives an empty string.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            // Success is reported only when the loaded ad has a non-empty title; otherwise the
            // request fails.
            if (mNativeAd != null && !TextUtils.isEmpty(mNativeAd.getAdTitle())) {
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("title is empty");
            }
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            // The Vungle impression is the only show signal this adapter reports.
            notifyShowAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            // Play failures are reported as show errors with the SDK's code and message.
            notifyShowAdError(vungleError.getCode(),vungleError.getErrorMessage());
        }
    };

}
