/*
 * Loads a Maticoo native ad, wraps its headline, body, media, call-to-action and optional icon in
 * views, and hands them to a NativeBigContainer that is shown on a later call. startRequestAd
 * reads "appId,pid" from the config, starts SDK init if needed (failing that attempt), and
 * otherwise loads on the UI thread. The load listener stores the ad in mNativeAd, and
 * renderNativeBig builds nativeBigContainer before reporting request success. startShowAd needs
 * both fields set: it renders the container into rootView, then registers the views for clicks and
 * reports the show. onFinishClearCache destroys both on the UI thread and also runs when the
 * rendered container closes.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.maticoo.sdk.ad.nativead.AdLoader;
import com.maticoo.sdk.ad.nativead.NativeAd;
import com.maticoo.sdk.ad.nativead.NativeAdListener;
import com.maticoo.sdk.ad.nativead.NativeAdOptions;
import com.maticoo.sdk.ad.nativead.view.MediaView;
import com.maticoo.sdk.ad.nativead.view.NativeAdView;
import com.maticoo.sdk.ad.video.VideoOptions;

import ads.nativebig.NativeBigContainer;
import config.AdEventListener;
import config.AdListenerInterface;
import listener.NativeAdListenerSet;
import utils.LogUtil;

/**
 *  ZMaticoo 自渲染大图
 */

public class MaticooNativeBigAdapter2 extends AdapterBase{

    public static final int ADPLAT_ID = 259; // 平台id
    private static final String TAG = "------ZMaticoo Native Big "; // log标识

    /**
     * Set on the first display failure so later onAdDisplayFailed calls are ignored; nothing in
     * this class resets it, so a display failure is reported at most once per adapter instance.
     */
    private boolean isReportShowError = false; // 该广告是否上报过展示失败事件

    private NativeAd mNativeAd;
    private NativeBigContainer nativeBigContainer;

    public MaticooNativeBigAdapter2(RelativeLayout rootView, Context context, AdEventListener adEventListener, AdListenerInterface adListener, NativeAdListenerSet nativeAdListenerSet) {
        super(rootView, context, adEventListener, adListener, nativeAdListenerSet);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // ctx is cast to Activity here and throughout, so the adapter relies on being built with
        // an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (nativeBigContainer != null) {
                    nativeBigContainer.destroy();
                }

                if (mNativeAd != null) {
                    mNativeAd.destroy();
                }

            }
        });

    }

    @Override
    public boolean startRequestAd() {
        log(" startRequestAd ");
        // adIdVals holds comma-separated values; for example "app1,pid9" gives appId "app1" and
        // pid "pid9", and a value with fewer than two parts fails the request.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            log(" 参数配置错误 ");
            return false;
        }
        String appId = adIds[0];
        final String pid = adIds[1];

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // When the SDK is not yet initialized, init is started with no callback and this request
        // returns false, so loading happens only on a later request after init completes.
        if (! MaticooInitManager.getInstance().isInit()) {
            //开始初始化sdk
            MaticooInitManager.getInstance().initSDK(ctx, appId, null);
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadNativeBig(pid);
            }
        });

        return true;
    }

    @Override
    public void startShowAd(final NativeBigContainer.LimitSize nativeBigLimitSize) {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // Nothing is shown unless a size limit is given and an earlier load filled both
        // nativeBigContainer and mNativeAd; otherwise the call returns without notifying anything.
        if (nativeBigLimitSize != null && nativeBigContainer != null && mNativeAd != null) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    nativeBigContainer.render((Activity) ctx, nativeBigLimitSize, new NativeBigContainer.RenderListener() {
                        @Override
                        public void onRenderSuccess(NativeBigContainer.Builder builder) {
                            log(" onRenderSuccess ");
                            // The image view can be cast to MediaView because renderNativeBig
                            // builds the container with a MediaView; show is reported only after a
                            // successful render.
                            mNativeAd.registerViewForInteraction(builder.getNativeAdLayout(), (MediaView) builder.getImageView(), builder.getClickView());
                            notifyShowAd();
                        }

                        @Override
                        public void onRenderFailure() {
                            log(" onRenderFailure ");
                        }

                        @Override
                        public void close() {
                            // Closing the rendered ad releases the container and the native ad
                            // through the same cleanup path used by the base class.
                            onFinishClearCache();
                        }

                    } , rootView);

                }
            });

        }
    }

    /**
     * Builds an AdLoader for the placement using the shared required-element list, this class's
     * load listener and muted video start; results arrive through mNativeAdListener.
     */
    private void loadNativeBig(String pid) {

        // 输出选项配置
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setRequiredElements(MaticooInitManager.getInstance().getElementList()) // 设置自定义加载元素
                .setLoadListener(mNativeAdListener)  //设置加载回调
                .build();

        // 视频配置
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        AdLoader mAdLoader = new AdLoader.Builder(ctx, pid)
                .setNativeAdOptions(adOptions)
                .setVideoOptions(videoOptions)
                .build();

        // 开始加载广告
        mAdLoader.loadAd();

    }

    // 加载广告回调
    private NativeAdListener mNativeAdListener = new NativeAdListener() {
        @Override
        public void onAdLoadSuccess(String mPid, NativeAd nativeAd) {

            // Results arriving after the request timed out are destroyed and dropped. Nothing is
            // stored and nothing is notified.
            if (isTimeOut) {
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                return;
            }

            // A success callback without an ad is treated as a failed request with an empty
            // message.
            if (nativeAd == null) {
                log(" onAdLoadFailed ");
                notifyRequestAdFail("");
                return;
            }

            mNativeAd = nativeAd;
            log(" onAdLoadSuccess ");
            // renderNativeBig reports request success itself, once the container has been built.
            renderNativeBig(nativeAd);
        }

        @Override
        public void onAdLoadFailed(String pid, com.maticoo.sdk.ad.utils.error.Error error) {
            String errorMsg = "";
            if (error != null) {
                errorMsg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdLoadFailed " + errorMsg);

            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onAdDisplayed(String mPid) {
            log("onAdDisplayed ");
        }

        @Override
        public void onAdDisplayFailed(String mPid, com.maticoo.sdk.ad.utils.error.Error error) {
            log("onAdDisplayFailed ");
            if (isReportShowError) return; // 防止上报多次
            isReportShowError = true;
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdClicked(String mPid) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(String mPid) {
            notifyCloseAd();
        }
    };

    /**
     * Builds one view per ad element and assembles them into nativeBigContainer, with the media at
     * aspect ratio 0.5 and fixed height; the call-to-action text falls back to "sure" when the ad
     * supplies none.
     */
    private void renderNativeBig(NativeAd nativeAd) {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        NativeAdView nativeAdView = new NativeAdView(ctx);
        nativeAdView.setNativeAd(nativeAd);

        MediaView imageView = new MediaView(ctx);
        imageView.setMediaContent(nativeAd.getMediaContent());

        TextView titleTextView = new TextView(ctx);
        titleTextView.setText(nativeAd.getHeadline());

        TextView descTextView = new TextView(ctx);
        descTextView.setText(nativeAd.getBody());

        TextView actionTextView = new TextView(ctx);
        String actionStr = "sure";
        if (!TextUtils.isEmpty(nativeAd.getCallToAction())) {
            actionStr = nativeAd.getCallToAction();
        }
        actionTextView.setText(actionStr);

        nativeBigContainer = new NativeBigContainer.Builder()
                .setNativeAdLayout(nativeAdView)
                .setImageView(imageView) // 设置图片显示控件--Media View
                .setImageAspectRatio(0.5f) // 设置图片宽高比例
                .setFixedHeight(true) // 图片高度固定
                .setTitleView(titleTextView) //设置标题显示控件
                .setDescView(descTextView) //设置内容显示控件
                .setActionView(actionTextView) // 设置广告点击跳转的控件
                .build();

        // The icon view is added only when the ad has an icon with a drawable; otherwise the
        // container is built without one.
        Drawable drawable = null;
        if(nativeAd.getIcon() != null){
            drawable = nativeAd.getIcon().getDrawable();
        }
        if(drawable != null){
            ImageView logoImage = new ImageView(ctx);
            logoImage.setBackground(drawable);
            logoImage.setScaleType(ImageView.ScaleType.FIT_XY);
            nativeBigContainer.builder.setIconView(logoImage);
        }
        notifyRequestAdSuccess();
    }

    private void log(String msg) {
        // Each log line is prefixed with the platform id from the config and then the tag.
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }


}
