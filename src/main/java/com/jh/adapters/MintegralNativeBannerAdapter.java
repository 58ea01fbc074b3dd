/*
 * Loads a Mintegral native ad and renders it as a banner through NativeBannerView. startRequestAd
 * takes app id, app key and unit id from the comma-separated config and, if the SDK is not yet
 * initialized, starts initialization and reports this request as not started. Otherwise
 * loadBannerAd builds an MBNativeHandler on the UI thread. The listener checks the first returned
 * campaign, builds a NativeBannerView from its fields, and marks the adapter loaded only when
 * rendering succeeds. startShowAd registers that view with the campaign and adds it to the banner
 * container. The impression callback sets isShowed, and onFinishClearCache needs that flag before
 * it releases the handler.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import ads.nativebig.NativeBannerView;
import config.AdEventCallback;
import config.AdListenerInterface;
import callback.AdCallbackConfig;
import utils.LogUtil;

public class MintegralNativeBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_ID = 821;
    private static final String TAG = "------Mintegral Native Banner ";
    /**
     * Positions of each value in the comma-separated adIdVals string; ONLINE_CONFIG_SIZE is the
     * minimum number of parts required.
     */
    private static final int ONLINE_CONFIG_APPID = 0;
    private static final int ONLINE_CONFIG_APPKEY = 1;
    private static final int ONLINE_CONFIG_UNITID = 2;
    private static final int ONLINE_CONFIG_SIZE = 3;
    private MBNativeHandler mMBNativeHandler;
    private Campaign campaign;
    /**
     * Set true only in the render success callback and reset at every request start.
     */
    private boolean isloaded = false;
    /**
     * Set by the impression callback; onFinishClearCache releases the handler and reports a close
     * only when this is true.
     */
    private boolean isShowed = false;
    private NativeBannerView mNativeBannerView;

    public MintegralNativeBannerAdapter(ViewGroup rootView, Context context, AdEventCallback adzConfig, AdListenerInterface adListenerInterface, AdCallbackConfig adapCallbackConfig) {
        super(rootView, context, adzConfig, adListenerInterface, adapCallbackConfig);
    }


    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onFinishClearCache() {
        // A handler whose ad was never shown is left in place by this method.
        if (mMBNativeHandler != null && isShowed) {
            mMBNativeHandler.release();
            // The listener is cleared after release so callbacks from the old handler no longer
            // reach this adapter.
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
            isShowed = false;
            notifyCloseAd();
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        // The view exists only after a load has built it, so a timeout before that only logs.
        if (mNativeBannerView != null) {
            mNativeBannerView.setTimeOut();
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        isloaded = false;
        isShowed = false;
        // For example "app,key,unit" splits into three parts at indexes 0, 1 and 2; fewer than
        // three parts ends the request.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < ONLINE_CONFIG_SIZE) {
            return false;
        }
        String appId = adIdVals[ONLINE_CONFIG_APPID];
        String appkey = adIdVals[ONLINE_CONFIG_APPKEY];
        String unitId = adIdVals[ONLINE_CONFIG_UNITID];
        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        boolean isInit = MintegralInitManager.getInstance().isInit();
        // Without init, the whole adIdVals string goes to the init manager with no callback, and
        // false is returned, so this request does not load even if init then succeeds.
        if (!isInit) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        }
        loadBannerAd(unitId);
        return true;
    }

    @Override
    public void startShowAd() {
        // All three are set only by a successful onAdLoaded, so calling show before that does
        // nothing.
        if (mMBNativeHandler != null && mNativeBannerView != null && campaign != null) {
            // The view is registered with the campaign before it is added to the layout.
            mMBNativeHandler.registerView(mNativeBannerView,campaign);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addAdView(mNativeBannerView, layoutParams);
        }
    }

    private void loadBannerAd(String unitId) {
        log("loadBannerAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitId);
                // One ad is requested, and onAdLoaded uses only the first element of the list.
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);

                mMBNativeHandler = new MBNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();
            }
        });
    }


    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        //load成功
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            if (isTimeOut) {
                return;
            }
            // The listener stays attached to the handler, so these guards stop stale or late loads
            // from reporting.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            if (list == null || list.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
                return;
            }
            // Stored in the field because startShowAd later registers the view against this same
            // campaign.
            campaign = list.get(0);
            // A campaign with no app name counts as a failed load, because that name becomes the
            // banner title.
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
                return;
            }
            final String url = campaign.getImageUrl();
            if (TextUtils.isEmpty(url)) {
                notifyRequestAdFail("url is null");
                return;
            }
            String title = campaign.getAppName();
            String descriptionText = campaign.getAppDesc();
            String callToActionText;
            // Only a null call-to-action falls back to the default text; an empty string is passed
            // through unchanged.
            if (campaign.getAdCall() == null) {
                callToActionText = "look over now";
            } else {
                callToActionText = campaign.getAdCall();
            }

            MBAdChoice mbAdChoice = new MBAdChoice(ctx);
            mbAdChoice.setCampaign(campaign);


            NativeBannerView.NativeBannerViewBuilder builder = new NativeBannerView.NativeBannerViewBuilder();
            // The timeout and activity state are checked again just before the view is built, and
            // the view field is assigned only if both checks pass.
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            mNativeBannerView = builder.setRenderType(0)
                    .setNativeAdLayout(new RelativeLayout(ctx))
                    .setTitle(title)
                    .setMediaUrl(campaign.getImageUrl())
                    .setDesc(descriptionText)
                    .setCtaText(callToActionText)
                    .setAdOptionsView(mbAdChoice)
                    .setBannerType(((AdEventCallback) adzConfig).bannerType)
                    .build(ctx);
            // The request succeeds or fails on the render result, not on the load result alone.
            mNativeBannerView.render(new NativeBannerView.NativeBannerRenderListener() {
                @Override
                public void onRenderFail(String errorMsg) {
                    log("onRenderFail: " + errorMsg);
                    notifyRequestAdFail("onRenderFail");

                }

                @Override
                public void onRenderSuccess(NativeBannerView nativeBannerView) {
                    log("onRenderSuccess");
                    notifyRequestAdSuccess();
                    // After this, isLoaded reports true and startShowAd can attach the view.
                    isloaded = true;
                }
            });

        }

        //加载失败(广告请求失败，sdk返回请求失败错误信息)
        @Override
        public void onAdLoadError(String errInfo) {
            log("onAdLoadError: " + errInfo);
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            notifyRequestAdFail("onAdLoadError");
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        //当广告曝光时进行回调
        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            notifyShowAd();
            // Enables onFinishClearCache to release this handler.
            isShowed = true;
        }

        //当广告点击时进行回调
        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
            // collapse the banner once it has been clicked
            if (mNativeBannerView != null) {
                // After a click, the banner view collapses if one has been built.
                mNativeBannerView.collasp();
            }

        }
    };

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    private void log(String msg) {
        // Each line is prefixed with the platform id and TAG.
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
