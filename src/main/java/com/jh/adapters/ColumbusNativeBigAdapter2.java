/*
 * Loads a Columbus SDK native ad and wraps it in the app's big native container. startRequestAd
 * checks the device and the comma-separated config, then creates a NativeAd on the UI thread with
 * the shared listener and loads it, or starts SDK init and reports that no request began. When the
 * ad loads, initNativeBig optionally fetches the icon through Volley, and initNativeBigContainer
 * then builds the views and reports success. startShowAd later renders the container into
 * rootView; close and onFinishClearCache cancel the icon fetch and destroy the container and ad.
 * Load callbacks are dropped after a timeout (isTimeOut) or once the activity is finishing.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.common.common.UserApp;
import app.analytics2.ScreenUtil;
import ads.nativebig.NativeBigContainer;
import utils.LogUtil;
import config.AdEventListener;
import config.AdListenerInterface;
import callbacks.AdStateCallback;
import com.zeus.gmc.sdk.mobileads.columbus.ad.MediaView;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.AdListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

/**
 * Success is reported only once the container is built, after the optional icon fetch, not in
 * onAdLoaded. A failed icon fetch builds the container without the icon.
 */
public class ColumbusNativeBigAdapter2 extends AdapterBase {
    /**
     * Each log line is prefixed with the platform id, then this tag.
     */
    private static final String TAG = "------Columbus S2S Native Big ";
    public static final int ADPLAT_ID = 373;//广告平台id
    /**
     * Built by initNativeBigContainer, rendered by renderNativeBig and destroyed in
     * onFinishClearCache.
     */
    private NativeBigContainer nativeBigContainer;
    /**
     * Kept so onFinishClearCache can cancel an icon fetch that is still pending.
     */
    private ImageRequest mMediaRequest;
    private VolleySingleton mSingleton;
    /**
     * Assigned in startRequestAd's UI-thread runnable; the container views, isLoaded and the
     * interaction registration all read this field.
     */
    private NativeAd nativeAd;

    public ColumbusNativeBigAdapter2(RelativeLayout rootView, Context ctx, AdEventListener adEventListener, AdListenerInterface adListener, AdStateCallback adStateCallback) {
        super(rootView, ctx, adEventListener, adListener, adStateCallback);
    }

    /**
     * Skips all work once the activity is finishing, so no success or failure is reported for that
     * load.
     */
    private void initNativeBig(NativeAd nativeAd) {
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            log(" renderNativeBig ");
            log("getAdTitle " + nativeAd.getAdTitle());
            log("getAdBody " + nativeAd.getAdBody());
            log("getAdBrand " + nativeAd.getAdBrand());
            log("getAdCallToAction " + nativeAd.getAdCallToAction());
            log("getSponsored " + nativeAd.getSponsored());
            log("getAdIconUrl " + nativeAd.getAdIconUrl());
            log("getAdCoverImageUrl " + nativeAd.getAdCoverImageUrl());
            log("getImagePath " + nativeAd.getImagePath());
            log("getIconPath " + nativeAd.getIconPath());
            mSingleton = VolleySingleton.getInstance(UserApp.curApp());
            String adIconUrl = nativeAd.getAdIconUrl();
            // With no Volley queue or an empty icon URL, the container is built at once without an
            // icon.
            if (mSingleton != null && !TextUtils.isEmpty(adIconUrl)) {
                // The icon is decoded as a square of 15% of the screen width, e.g. 1080 px wide
                // gives 162 x 162, in RGB_565.
                mMediaRequest = new ImageRequest(adIconUrl, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        log(" onResponse " + response + "isTimeOut " + isTimeOut);
                        // A late, null or post-finish bitmap is dropped, and then no success is
                        // reported for this load.
                        if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing() && response != null) {
                            ImageView iconView = new ImageView(ctx);
                            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                            iconView.setImageBitmap(response);
                            initNativeBigContainer(iconView);
                        }
                    }
                }, (int) (ScreenUtil.getScreenWidth(ctx) * 0.15), (int) (ScreenUtil.getScreenWidth(ctx) * 0.15), ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log(" error " + error);
                        // Without its icon the ad is built as when it has no icon URL.
                        if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                            initNativeBigContainer(null);
                        }
                    }
                }) {

                    @Override
                    public String getBizName() {
                        return "";
                    }
                };
                // Enqueuing returns at once; the container is built later in one of the two
                // listeners above.
                mSingleton.addToRequestQueue(mMediaRequest);
            } else {
                initNativeBigContainer(null);
            }
        }
    }

    /**
     * One listener instance serves every NativeAd this adapter creates.
     */
    private AdListener listener = new AdListener() {
        @Override
        public void onAdError(NativeAdError nativeAdError) {
            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                log("onAdError: " + nativeAdError.getErrorCode() + " msg " + nativeAdError.getErrorMessage());
                notifyRequestAdFail(nativeAdError.getErrorMessage());
            }
        }

        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                log(" onAdLoaded");
                // A callback whose ad does not report itself loaded counts as a failed request
                // with an empty message.
                if (nativeAd != null && nativeAd.isAdLoaded()) {
                    ((Activity) ctx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initNativeBig(nativeAd);
                        }
                    });
                } else {
                    notifyRequestAdFail("");
                }
            }
        }

        @Override
        public void onAdClicked(NativeAd nativeAd) {
            // Clicks and impressions are forwarded even after a timeout, unlike the load
            // callbacks.
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onLoggingImpression(NativeAd nativeAd) {
            log("onLoggingImpression");
            notifyShowAd();
        }

    };

    /**
     * Takes the icon view, or null when there is none. Text comes from the nativeAd field, not
     * from the ad the listener received.
     */
    private void initNativeBigContainer(ImageView iconView) {
        RelativeLayout nativeLayout = new RelativeLayout(ctx);

        MediaView mediaView = new MediaView(ctx);
        mediaView.setNativeAd(nativeAd);

        TextView title = new TextView(ctx);
        title.setText(nativeAd.getAdTitle());

        // Stays null when the ad has no body text, and is passed to the builder as null.
        TextView descView = null;
        if (!TextUtils.isEmpty(nativeAd.getAdBody())) {
            descView = new TextView(ctx);
            descView.setText(nativeAd.getAdBody());
        }

        TextView action = new TextView(ctx);
        action.setText(nativeAd.getAdCallToAction());

        nativeBigContainer = new NativeBigContainer.Builder()
                .setNativeAdLayout(nativeLayout)
                .setImageView(mediaView)
                .setTitleView(title)
                .setDescView(descView)
                .setActionView(action)
                .build();

        // The icon is set on the built container's builder rather than on the chain above.
        if (iconView != null) {
            nativeBigContainer.builder.setIconView(iconView);
        }

        notifyRequestAdSuccess();
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    private void renderNativeBig(NativeBigContainer.LimitSize nativeBigLimitSize) {
        // Rendering uses the size limit from startShowAd and attaches the container to rootView.
        nativeBigContainer.render((Activity) ctx, nativeBigLimitSize, new NativeBigContainer.RenderListener() {
            @Override
            public void close() {
                log(" close ");
                // Resources are released before the close is reported.
                onFinishClearCache();
                notifyCloseAd();
            }

            @Override
            public void onRenderSuccess(NativeBigContainer.Builder builder) {
                log(" onRenderSuccess ");
                // Hands the rendered layout and its click view to the ad once rendering has
                // succeeded.
                nativeAd.registerViewForInteraction(builder.getNativeAdLayout(), builder.getClickView());
            }

            @Override
            public void onRenderFailure() {
                log(" onRenderFailure ");
            }
        }, rootView);
    }

    @Override
    public boolean isLoaded() {
        // Both the base state and the SDK ad must report loaded.
        if (super.isLoaded() && nativeAd != null && nativeAd.isAdLoaded()) {
            return true;
        }
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Cleanup is skipped once the activity is finishing.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Cancelling first keeps a late icon response from building a container
                        // after cleanup.
                        if (mMediaRequest != null) {
                            mMediaRequest.cancel();
                        }
                        if (nativeBigContainer != null) {
                            nativeBigContainer.destroy();
                        }
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            // Devices that are not MIUI never request.
            if (!ColumbusSdkManager.getInstance().isMiUIDevice()) {
                log("非小米机型不请求");
                return false;
            }
            // adIdVals: appKey,appSecret,pid
            String[] adIdVals = adPlatConfig.adIdVals.split(",");
            // Fewer than three parts fail the request; extra parts are ignored.
            if (adIdVals.length < 3) {
                log("参数配置错误");
                return false;
            }

            String appKey = adIdVals[0];
            String appSecret = adIdVals[1];
            final String pid = adIdVals[2];
            log("appKey : " + appKey);
            // The secret is logged only as a mask.
            log(" appSecret : " + (TextUtils.isEmpty(appSecret) ? "" : "***"));
            log(" pid : " + pid);

            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(pid)) {
                log("参数配置错误");
                return false;
            }

            // If the SDK is not yet initialised, init is started with the full config string and
            // false is returned; a later call can then request.
            if (ColumbusSdkManager.getInstance().isInit()) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeAd = new NativeAd(ctx, pid);
                        nativeAd.setAdEventListener(listener);
                        log(" 开始请求");
                        nativeAd.loadAd();
                    }
                });
            } else {
                ColumbusSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
                return false;
            }
            // True only means loading has been posted; the outcome arrives through the listener.
            return true;
        }
        return false;
    }

    @Override
    public void startShowAd(final NativeBigContainer.LimitSize nativeBigLimitSize) {
        // Any failing check, including an ad that is not loaded, is reported as a show error with
        // code 0.
        if (ctx != null && !((Activity) ctx).isFinishing() && isLoaded()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderNativeBig(nativeBigLimitSize);
                }
            });
        } else {
            notifyShowAdError(0, "ctx is null");
        }
    }
}
