/*
 * Loads a native ad through the Bigo ads SDK, wraps its text and media in a NativeBigContainer,
 * and later renders that container and hands its views back to the ad. startRequestAd reads the
 * app and slot ids from the config and, once the SDK reports it is initialised, starts a load on
 * the UI thread whose result arrives in listener. A successful load stores mNativeAd, builds the
 * container in renderNativeBigView and reports success, with a price in bidding mode. startShowAd
 * needs both mNativeAd and nativeBigContainer from that path, receiveBidResult reports the auction
 * outcome to the same ad's bid, and onFinishClearCache destroys both objects.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import adcallback.AdConfigCallback;
import config.AdEventListener;
import config.AdListenerInterface;
import utils.LogUtil;
import ads.nativebig.NativeBigContainer;

import java.util.Map;

import sg.bigo.ads.api.AdBid;
import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.MediaView;
import sg.bigo.ads.api.NativeAd;
import sg.bigo.ads.api.NativeAdLoader;
import sg.bigo.ads.api.NativeAdRequest;
import sg.bigo.ads.api.VideoController;

public class BigoNativeBigAdapter extends AdapterBase {

    public static final int ADPLAT_ID = 238;
    public static final int ADPLAT_C2S_ID = 239;

    /**
     * Built on the UI thread after a load and read by startShowAd and onFinishClearCache; null
     * until the first successful load.
     */
    private NativeBigContainer nativeBigContainer;
    /**
     * Latest loaded ad, replaced on each load and used by rendering, isLoaded and bid reporting.
     */
    private NativeAd mNativeAd;
    /**
     * Set only when a loaded ad reports an icon.
     */
    private ImageView iconView = null;


    public BigoNativeBigAdapter(RelativeLayout viewGroup, Context ctx, AdEventListener adPlatEventCallback, AdListenerInterface adRootListener, AdConfigCallback adapterCallback) {
        super(viewGroup, ctx, adPlatEventCallback, adRootListener, adapterCallback);
    }

    /**
     * Receives the result of every load started in startRequestAd.
     */
    public AdLoadListener<NativeAd> listener = new AdLoadListener<NativeAd>() {
        @Override
        public void onError(@NonNull AdError adError) {

            log(" onError：" + adError.getMessage());
            notifyRequestAdFail(" onError ");

        }

        @Override
        public void onAdLoaded(@NonNull NativeAd nativeAd) {
            // A fill that arrives after the request timed out is dropped, with neither success nor
            // failure reported.
            if (isTimeOut) {
                log(" 超时填充丢弃 isTimeOut " + isTimeOut);
                return;
            }

            if (nativeAd == null) {
                notifyRequestAdFail(" nativeAd null ");
                return;
            }

            mNativeAd = nativeAd;

            String creativeId = mNativeAd.getCreativeId();
            log(" onAdLoaded creativeId：" + creativeId);
            setCreativeId(creativeId);

            // Bidding mode needs a positive bid price, which is divided by 1000 before being
            // reported: a bid of 1500 becomes 1.5. A missing or zero bid fails the request even
            // though an ad was loaded.
            if (isBidding()) {
                if (mNativeAd.getBid() != null && mNativeAd.getBid().getPrice() > 0) {
                    double price = mNativeAd.getBid().getPrice() / 1000d;
                    renderNativeBigView(true, price);
                } else {
                    notifyRequestAdFail(" bidding price null ");
                }

            } else {
                // Without bidding, success is reported with no price.
                renderNativeBigView(false, 0);

            }


        }
    };


    /**
     * Builds the views the container needs and only then reports request success. ctx must be an
     * Activity, and nothing happens, not even a failure report, if it is null or finishing.
     */
    private void renderNativeBigView(boolean isC2s, double price) {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Impressions and clicks are forwarded as show and click events; close, error and
                // open are only logged.
                mNativeAd.setAdInteractionListener(new AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        log("onAdClicked ");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdClosed() {
                        log("onAdClosed ");

                    }

                    @Override
                    public void onAdError(@NonNull AdError adError) {
                        log("onAdError " + adError.getMessage());

                    }

                    @Override
                    public void onAdImpression() {
                        log("onAdImpression ");
                        notifyShowAd();

                    }

                    @Override
                    public void onAdOpened() {
                        log("onAdOpened ");

                    }
                });

                // The layout and MediaView start empty and are filled at render time, while the
                // title, description and call-to-action views are filled from the ad and tagged
                // before being handed to the container.
                RelativeLayout layout = new RelativeLayout(ctx);
                MediaView mediaView = new MediaView(ctx);

                // 注册 TitleView
                TextView titleView = new TextView(ctx);
                titleView.setText(mNativeAd.getTitle());
                titleView.setTag(2);
                TextView descView = new TextView(ctx);
                descView.setText(mNativeAd.getDescription());
                descView.setTag(6);

                TextView actionView = new TextView(ctx);
                actionView.setText(mNativeAd.getCallToAction());
                actionView.setTag(7);

                log("getCreativeType " + mNativeAd.getCreativeType());
                log("getTitle " + mNativeAd.getTitle());
                log("getDescription " + mNativeAd.getDescription());
                log("getCallToAction " + mNativeAd.getCallToAction());
                log("getAdvertiser " + mNativeAd.getAdvertiser());
                log("getWarning " + mNativeAd.getWarning());
                log("hasIcon " + mNativeAd.hasIcon());

                nativeBigContainer = new NativeBigContainer.Builder()
                        .setNativeAdLayout(layout)
                        .setImageView(mediaView)
                        .setTitleView(titleView)
                        .setDescView(descView)
                        .setActionView(actionView)
                        .build();

                // The icon view is added to the builder after build(), and only when the ad has an
                // icon, so startShowAd may find no icon view.
                if (mNativeAd.hasIcon()) {
                    iconView = new ImageView(ctx);
                    nativeBigContainer.builder.setIconView(iconView);
                }

                if (isC2s){
                    notifyRequestAdSuccess(price);
                } else {
                    notifyRequestAdSuccess();
                }

            }
        });
    }

    /**
     * adIdVals must hold at least two comma-separated values, app id then slot id: "a,b" gives
     * appid a and pid b, and extra entries are ignored. Returns false for a short or empty config,
     * a missing or finishing activity, or an SDK that is not initialised.
     */
    @Override
    public boolean startRequestAd() {

        log(" startRequestAd 广告开始");
        String[] adids = adPlatConfig.adIdVals.split(",");
        if (adids.length < 2) {
            return false;
        }
        String appid = adids[0];
        String pid = adids[1];

        log(" appid：" + appid + " pid : " + pid);

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // When the SDK is not initialised, initialisation starts with the app id and this request
        // fails; a later request goes ahead once isInit reports true.
        boolean initSuccess = BigoInitManager.getInstance().isInit();
        if (!initSuccess) {
            log(" BigoInitManager isInit failure ");
            BigoInitManager.getInstance().initSDK(ctx, appid, null);
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                NativeAdRequest request = new NativeAdRequest.Builder()
                        .withSlotId(pid)
                        .build();

                NativeAdLoader nativeAdLoader = new NativeAdLoader.Builder()
                        .withAdLoadListener(listener)
                        .build();

                nativeAdLoader.loadAd(request);


            }
        });

        return true;
    }


    /**
     * Needs the base class check to pass and a stored ad that the SDK does not report as expired.
     */
    @Override
    public boolean isLoaded() {

        if (super.isLoaded() && mNativeAd != null && !mNativeAd.isExpired()) {
            return true;
        }

        return false;
    }

    /**
     * Destroys the container and the ad on the UI thread; nothing is destroyed if ctx is null or
     * the activity is finishing.
     */
    @Override
    public void onFinishClearCache() {

        log(" onFinishClearCache ");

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


    /**
     * Renders the container into rootView within the given size limit. Nothing is shown and no
     * error is reported when the container or ad is missing or the ad has expired.
     */
    @Override
    public void startShowAd(NativeBigContainer.LimitSize nativeBigLimitSize) {
        log(" startShowAd nativeBigLimitSize " + nativeBigLimitSize);
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {

                if (nativeBigContainer == null || mNativeAd == null || mNativeAd.isExpired()) {
                    return;
                }

                nativeBigContainer.render((Activity) ctx, nativeBigLimitSize, new NativeBigContainer.RenderListener() {
                    @Override
                    public void onRenderSuccess(NativeBigContainer.Builder builder) {
                        log(" onRenderSuccess ");

                        ImageView iconClick = null;

                        // The icon is passed only when the rendered container has an icon view;
                        // otherwise null.
                        if (builder.getIconView() != null) {
                            iconClick = (ImageView) builder.getIconView();
                        }

                        //视频
                        VideoController videoController = mNativeAd.getVideoController();
                        // Video creatives start muted.
                        if (videoController != null) {
                            videoController.mute(true);
                        }

                        // Hands the rendered layout, media view, optional icon and the container's
                        // click view to the ad; the fourth argument is null.
                        mNativeAd.registerViewForInteraction(builder.getNativeAdLayout(),
                                (MediaView) builder.getImageView(),
                                iconClick,
                                null,
                                builder.getClickView());


                    }

                    @Override
                    public void onRenderFailure() {
                        log(" onRenderFailure ");
                        notifyShowAdError(0, " onRenderFailure ");
                    }

                    // A close reports the event and then frees the container and ad through
                    // onFinishClearCache.
                    @Override
                    public void close() {
                        log(" close ");
                        notifyCloseAd();

                        onFinishClearCache();
                    }

                }, rootView);
            }
        });


    }

    /**
     * After the base handling, reports win or loss to the ad's bid, but only in bidding mode with
     * a stored bid. The loss price is multiplied by 1000, the reverse of the division in
     * onAdLoaded: 1.5 becomes 1500.
     */
    @Override
    public void receiveBidResult(boolean isWin, double losePrice, String adnId, Map<String, Object> extrasMap) {
        super.receiveBidResult(isWin, losePrice, adnId, extrasMap);
        if (isBidding() && mNativeAd != null && mNativeAd.getBid() != null){

            AdBid adBid = mNativeAd.getBid();

            if (isWin){
                adBid.notifyWin(0,"");
            } else {
                adBid.notifyLoss(losePrice * 1000, "", 101);
            }

        }
    }

    /**
     * Prefixes each message with platId and a label that depends on bidding mode.
     */
    private void log(String msg) {
        msg = isBidding() ? adPlatConfig.platId+"------Bigo C2S Native Big " + msg :  adPlatConfig.platId+"------Bigo Native Big " + msg;
        LogUtil.LogDByDebug(msg);
    }
}
