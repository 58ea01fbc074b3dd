/*
 * Requests one Google Mobile Ads native ad for a configured placement, checks its assets, and
 * wraps the result in a NativeBigContainer for large-format display. startRequestAd checks the
 * context and SDK state, then builds and starts an AdLoader on the UI thread. The loaded callback
 * keeps a valid ad in mNativeAd, builds nativeAdView and nativeBigContainer, and reports success,
 * while adListener forwards load failures, clicks and impressions. startShowAd renders the
 * container into rootView only after a load has set it. The close callback and onFinishClearCache
 * destroy the container and the native ad on the UI thread.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import config.AdEventListener;
import config.AdListenerInterface;
import core.AdmobSettingsConfig;
import ads.nativebig.NativeBigContainer;
import utils.LogUtil;

public class AdmobNativeBigAdapter extends AdapterBase {
    public static final int ADPLAT_ID = 108;
    /**
     * Holds only an ad that passed every asset check in the load callback; onFinishClearCache
     * destroys it.
     */
    private NativeAd mNativeAd;
    private NativeAdView nativeAdView;
    /**
     * Set only at the end of a successful load; startShowAd does nothing while it is null.
     */
    private NativeBigContainer nativeBigContainer;
    /**
     * Placement id taken from the first comma-separated value of adIdVals and used by both the
     * loader and the request factory.
     */
    private String mPid;

    //构造函数
    public AdmobNativeBigAdapter(
            RelativeLayout rootView, Context context, AdEventListener adEventListener,
            AdListenerInterface listener, AdmobSettingsConfig admobSettingsConfig
    ) {
        super(rootView, context, adEventListener, listener, admobSettingsConfig);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始 ");
        // adIdVals must hold at least two comma-separated values. For example, "p1,x" gives mPid
        // "p1", while "p1," splits into one element because trailing empty strings are dropped, so
        // that request is refused before any SDK call.
        String[] split = adPlatConfig.adIdVals.split(",");
        if (split.length < 2) return false;
        mPid = split[0];
        log(" pid : " + mPid);
        // ctx is cast to Activity, so it must be one; a finishing activity refuses the request.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // When the SDK is not ready, initialization is started and this attempt returns false
        // instead of waiting, so the caller has to request again later.
        if (!AdmobInitManager.getInstance().isInit()) {
            log(" AdmobInitManager isInit failure ");
            AdmobInitManager.getInstance().initSDK(ctx, "", null);
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(" start request ");

                VideoOptions videoOptions =
                        new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build();

                AdLoader.Builder builder = new AdLoader.Builder(ctx, mPid);
                AdLoader adLoader = builder.forNativeAd(nativeAdLoadedListener)
                        .withAdListener(adListener)
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                .setReturnUrlsForImageAssets(false)
                                .setMediaAspectRatio(2)
                                .setRequestMultipleImages(true)
                                .setVideoOptions(videoOptions)
                                .setAdChoicesPlacement(0).build())
                        .build();
                adLoader.loadAd(getRequest(ctx));
            }
        });
        return true;
    }

    @Override
    public void startShowAd(NativeBigContainer.LimitSize nativeBigLimitSize) {
        log(" startShowAd nativeBigLimitSize " + nativeBigLimitSize);
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nativeBigContainer != null) {
                    if (ctx == null || ((Activity) ctx).isFinishing()) {
                        return;
                    }
                    // Render success and failure are only logged here. Show and click reporting
                    // come from adListener, and close also clears the cache.
                    nativeBigContainer.render((Activity) ctx, nativeBigLimitSize, new NativeBigContainer.RenderListener() {

                        @Override
                        public void onRenderSuccess(NativeBigContainer.Builder builder) {
                            log(" onRenderSuccess ");
                        }

                        @Override
                        public void onRenderFailure() {
                            log(" onRenderFailure ");

                        }

                        @Override
                        public void close() {
                            log(" close ");
                            // The close notification is sent before the container and ad are
                            // released.
                            notifyCloseAd();
                            onFinishClearCache();
                        }

                    },rootView);
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        this.log(" onFinishClearCache ");
        //释放大图的资源
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nativeBigContainer != null) {
                    nativeBigContainer.destroy();
                }
                //释放资源
                if (mNativeAd != null){
                    mNativeAd.destroy();
                }
            }
        });
    }

    private AdRequest getRequest(Context context) {
        // The request comes from AdmobRequestFactory with a null second argument and the current
        // placement id.
        return AdmobRequestFactory.getInstance().getRequest(context, null, mPid);
    }

    private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(@NonNull NativeAd unifiedNativeAd) {
            // A response arriving after isTimeOut is set is destroyed and ignored.
            if (isTimeOut) {
                log(" onNativeAdLoaded timeout ");
                unifiedNativeAd.destroy();
                return;
            }
            log("requestNativeAds unifiedNativeAd " + unifiedNativeAd);
            log("requestNativeAds unifiedNativeAd.getImages() " + unifiedNativeAd.getImages());
            log("requestNativeAds unifiedNativeAd.getHeadline() " + unifiedNativeAd.getHeadline());
            log("requestNativeAds unifiedNativeAd.getIcon() " + unifiedNativeAd.getIcon());
            log("requestNativeAds unifiedNativeAd.getCallToAction() " + unifiedNativeAd.getCallToAction());
            log("requestNativeAds unifiedNativeAd.getBody() " + unifiedNativeAd.getBody());
            // Headline, call to action, media content and at least one image are all required. If
            // any one is missing, the ad is destroyed and the request fails with the same message.
            if (TextUtils.isEmpty(unifiedNativeAd.getHeadline())) {
                log("requestNativeAds unifiedNativeAd.getHeadline() is null");
                unifiedNativeAd.destroy();
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }
            if (TextUtils.isEmpty(unifiedNativeAd.getCallToAction())) {
                log("requestNativeAds unifiedNativeAd.getCallToAction() is null");
                unifiedNativeAd.destroy();
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }
            if (unifiedNativeAd.getMediaContent() == null) {
                log("requestNativeAds getMediaContent() is null");
                unifiedNativeAd.destroy();
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }
            if (unifiedNativeAd.getImages() == null || unifiedNativeAd.getImages().isEmpty()) {
                log("requestNativeAds unifiedNativeAd.getImages() is null");
                unifiedNativeAd.destroy();
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }

            log("requestNativeAds success " + unifiedNativeAd.getIcon());
            // From this point the ad is owned by the adapter and released only through
            // onFinishClearCache.
            mNativeAd = unifiedNativeAd;

            if (mNativeAd.getResponseInfo() != null){
                // The response id is recorded as the creative id; this step is skipped when the ad
                // has no ResponseInfo.
                String creativeId = mNativeAd.getResponseInfo().getResponseId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            //setNativeAdLayout 必须设置
            nativeAdView = new NativeAdView(ctx);

            //图片
            MediaView mediaView = new MediaView(ctx);
            mediaView.setMediaContent(mNativeAd.getMediaContent());
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_START);
            nativeAdView.setMediaView(mediaView);
            // The same media aspect ratio is passed to the container below so it can size the
            // image area.
            log(" mediaView getAspectRatio " + mediaView.getMediaContent().getAspectRatio());
            //图标
            NativeAd.Image icon = unifiedNativeAd.getIcon();
            ImageView iconView = null;
            // The icon is optional. iconView stays null when the icon or its drawable is missing,
            // and the container then receives null.
            if (icon != null && icon.getDrawable() != null) {
                iconView = new ImageView(ctx);
                iconView.setBackground(icon.getDrawable());
            }
            //标题
            TextView titleView = new TextView(ctx);
            titleView.setText(mNativeAd.getHeadline());
            nativeAdView.setHeadlineView(titleView);
            //描述
            TextView bodyView = null;
            // The body is optional too; with an empty body, the container gets a null description
            // view.
            if (!TextUtils.isEmpty(mNativeAd.getBody())) {
                bodyView = new TextView(ctx);
                bodyView.setText(mNativeAd.getBody());
            }
            //按钮
            TextView buttonView = new TextView(ctx);
            buttonView.setText(mNativeAd.getCallToAction());
            nativeAdView.setCallToActionView(buttonView);

            // The ad is bound only after the media, headline and call-to-action views are
            // registered on nativeAdView, so those views belong to the ad view.
            nativeAdView.setNativeAd(mNativeAd);

            //设置大图资源
            nativeBigContainer = new NativeBigContainer.
                    Builder().setNativeAdLayout(nativeAdView)
                    .setImageView(mediaView)
                    .setTitleView(titleView)
                    .setDescView(bodyView)
                    .setIconView(iconView)
                    .setActionView(buttonView).
                            setAspectRatio(mediaView.getMediaContent().getAspectRatio())
                    .build();
            // Success is reported only after the container exists, so a following startShowAd has
            // something to render.
            notifyRequestAdSuccess();
        }
    };

    /**
     * adListener carries load failures and interaction events; loaded and closed events are only
     * logged.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            log("FailedToLoad = " + loadAdError.getCode());
            // The SDK error code becomes the failure message, e.g. code 3 gives "FailedToLoad =
            // 3".
            notifyRequestAdFail("FailedToLoad = " + loadAdError.getCode());
        }

        @Override
        public void onAdOpened() {
            log("Opened");
            // Both onAdOpened and onAdClicked call notifyClickAd.
            notifyClickAd();
        }

        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");
        }

        @Override
        public void onAdClicked() {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression");
            // The SDK impression is the only place this adapter reports a show.
            notifyShowAd();
        }

    };

    private void log(String msg) {
        // Every log line is prefixed with the platform id and an adapter label.
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Admob Native Big " + msg);
    }

}
