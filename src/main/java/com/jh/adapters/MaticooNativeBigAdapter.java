/*
 * Adapts a Maticoo native ad to a server-to-server bidding flow and shows it in a
 * NativeBigContainer. preLoadBid builds a BidRequest from an app id and a placement id,
 * onBidResult keeps the returned bid and its id, and receiveBidResult reports the win or loss
 * URLs. startRequestAd then loads the ad with that bid id on the UI thread, and a successful load
 * builds the container views and reports success. startShowAd renders the container into rootView
 * and registers its views for clicks, and onFinishClearCache destroys both container and ad. Every
 * path casts ctx to Activity, so the context must be an Activity.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.maticoo.sdk.ad.nativead.AdLoader;
import com.maticoo.sdk.ad.nativead.NativeAd;
import com.maticoo.sdk.ad.nativead.NativeAdListener;
import com.maticoo.sdk.ad.nativead.NativeAdOptions;
import com.maticoo.sdk.ad.nativead.view.MediaView;
import com.maticoo.sdk.ad.nativead.view.NativeAdView;
import com.maticoo.sdk.ad.utils.error.Error;
import com.maticoo.sdk.ad.video.VideoOptions;
import com.maticoo.sdk.core.MaticooAds;

import java.util.Map;

import bidding.BidRequest;
import bidding.BidResult;
import config.AdzConfig;
import config.AdEventListener;
import config.AdListenerInterface;
import ads.nativebig.NativeBigContainer;
import utils.LogUtil;

public class MaticooNativeBigAdapter extends AdapterBase {
    public static final int ADPLAT_S2S_ID = 257;
    private static final String TAG = "------ZMaticoo S2S Native Big ";
    private BidResult resultBidder;
    /**
     * Guards onAdDisplayFailed so that only the first display failure for this adapter is
     * reported; it is never reset.
     */
    private boolean isReportShowError = false;
    private NativeBigContainer nativeBigContainer;
    /**
     * Bid id from onBidResult; startRequestAd refuses to load while it is empty, and loadNativeBig
     * passes it into the native ad options.
     */
    private String requestId;
    private NativeAd mNativeAd;
    /**
     * Set by preLoadBid from the second config value and later used by startRequestAd as the unit
     * id to load.
     */
    private String placementId;

    private NativeAdListener mNativeAdListener = new NativeAdListener() {
        @Override
        public void onAdLoadSuccess(@NonNull String s, NativeAd nativeAd) {
            // isTimeOut comes from the base class; a success that arrives after it is set is
            // dropped without notifying anything.
            if (isTimeOut) {
                return;
            }

            if (nativeAd != null) {
                mNativeAd = nativeAd;
                log(" onAdLoadSuccess ");
                renderNativeBig(nativeAd);
            } else {
                log(" onAdLoadFailed ");
                // A success callback with no ad object is reported as a load failure with an empty
                // message.
                notifyRequestAdFail("");
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull String s, Error error) {
            // When error is null the failure is still reported, only with an empty description.
            String errorDesc = "";
            if (error != null){
                errorDesc = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdLoadFailed " + errorDesc);
            notifyRequestAdFail(errorDesc);
        }

        @Override
        public void onAdDisplayed(@NonNull String adUuid) {
            log("onAdDisplayed ");
        }

        @Override
        public void onAdDisplayFailed(@NonNull String adUuid, Error error) {
            log("onAdDisplayFailed ");
            if (isReportShowError) {
                return;
            }
            isReportShowError = true;
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdClicked(@NonNull String adUuid) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(@NonNull String adUuid) {
            notifyCloseAd();
        }
    };

    public MaticooNativeBigAdapter(RelativeLayout relativeLayout, Context context, AdEventListener adEventListener, AdListenerInterface adListeners, AdzConfig adzConfig) {
        super(relativeLayout, context, adEventListener, adListeners, adzConfig);

    }

    private void loadNativeBig(String unitId) {
        // Ties the load to the winning bid through requestId and takes the required element list
        // from MaticooInitManager; video starts muted.
        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                .setRequestId(requestId)
                .setRequiredElements(MaticooInitManager.getInstance().getElementList())
                .setLoadListener(mNativeAdListener)
                .build();
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        AdLoader mAdLoader = new AdLoader.Builder(ctx, unitId)
                .setNativeAdOptions(nativeAdOptions)
                .setVideoOptions(videoOptions)
                .build();
        mAdLoader.loadAd();
    }

    private void log(String content) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + content);
    }

    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        resultBidder = result;
        // Storing the bid id is what lets startRequestAd proceed; without a bid result requestId
        // stays null and no load is attempted.
        requestId = result.getBidId();
        notifyBidPrice(result.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destruction runs on the UI thread; if the activity is finishing it is skipped and both
        // references are kept.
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
    public BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        // adIdVals is read as "appId,placementId": for "A,B" the app id is A and the placement is
        // B, while a single value such as "A" gives length 1 and returns null.
        String[] cfgid = adPlatConfig.adIdVals.split(",");
        if (cfgid.length < 2) {
            return null;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // A bidding token is fetched only when the SDK reports itself initialised, and the token
        // and the request share one timestamp.
        if (MaticooInitManager.getInstance().isInit()) {
            placementId = cfgid[1];
            long currentTimeMillis = System.currentTimeMillis();
            String token = MaticooAds.getBiddingToken(placementId, currentTimeMillis);
            BidRequest bidder = new BidRequest();
            bidder.setAppId(cfgid[0]).
                    setPlacementId(placementId).
                    setPlatId("163").
                    setAdzTag("" + adPlatConfig.platId).
                    setToken(token).
                    setTimestamp(currentTimeMillis).
                    setzKey(adzConfig.adzCode).
                    setAdzType(adzConfig.adzType);

            return bidder;
        }

        // Not yet initialised: start init with the app id and return no bid this time; a later
        // call bids only once isInit reports true.
        MaticooInitManager.getInstance().initSDK(ctx, cfgid[0], null);

        return null;
    }

    @Override
    public void receiveBidResult(boolean isWin, double losePrice, String type, Map<String, Object> extra) {
        // The base class handles its part first; win or loss URLs are sent only if onBidResult
        // stored a bid.
        super.receiveBidResult(isWin, losePrice, type, extra);

        if (resultBidder == null) {
            return;
        }

        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), losePrice, type);
    }

    @Override
    public boolean startRequestAd() {
        // Returns false without loading unless a bid id is present, so a load only ever follows a
        // received bid.
        if (ctx == null || ((Activity) ctx).isFinishing() || TextUtils.isEmpty(requestId)) {
            return false;
        }

        log("startRequestAd ");

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadNativeBig(placementId);
            }
        });
        return true;
    }

    @Override
    public void startShowAd(NativeBigContainer.LimitSize limitSize) {
        log(" startShowAd ");

        // Needs both the container and the ad from a successful load; otherwise it returns
        // silently without reporting a show error.
        if (this.ctx == null || ((Activity) this.ctx).isFinishing()
                || limitSize == null || nativeBigContainer == null || mNativeAd == null)
            return;

        ((Activity) this.ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeBigContainer.render((Activity) ctx, limitSize, new NativeBigContainer.RenderListener() {
                    @Override
                    public void close() {
                        // Closing the rendered ad destroys the container and native ad through
                        // onFinishClearCache.
                        onFinishClearCache();
                    }

                    @Override
                    public void onRenderFailure() {
                        log(" onRenderFailure ");
                    }

                    @Override
                    public void onRenderSuccess(NativeBigContainer.Builder builder) {
                        log(" onRenderSuccess ");

                        // The image view can be cast to MediaView because renderNativeBig put a
                        // MediaView in that slot; notifyShowAd fires only after the views are
                        // registered.
                        mNativeAd.registerViewForInteraction(builder.getNativeAdLayout(), (MediaView) builder.getImageView(), builder.getClickView());
                        notifyShowAd();
                    }
                }, rootView);
            }
        });
    }

    private void renderNativeBig(NativeAd nativeAd) {
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;
        NativeAdView nativeAdLayout = new NativeAdView(ctx);
        nativeAdLayout.setNativeAd(nativeAd);

        MediaView mediaView = new MediaView(ctx);
        mediaView.setMediaContent(nativeAd.getMediaContent());

        TextView titleView = new TextView(ctx);
        titleView.setText(nativeAd.getHeadline());

        TextView descView = new TextView(ctx);
        descView.setText(nativeAd.getBody());

        TextView actionView = new TextView(ctx);
        // Falls back to "sure" when the ad has no call-to-action text, so the action view is never
        // blank.
        String actionText = TextUtils.isEmpty(nativeAd.getCallToAction()) ? "sure" : nativeAd.getCallToAction();
        actionView.setText(actionText);

        NativeBigContainer.Builder builder = new NativeBigContainer.Builder()
                .setNativeAdLayout(nativeAdLayout)
                .setImageView(mediaView)
                .setImageAspectRatio(0.5f)
                .setFixedHeight(true)
                .setTitleView(titleView)
                .setDescView(descView)
                .setActionView(actionView);

        nativeBigContainer = builder.build();
        // The icon is optional: it is added to the built container only when the ad supplies a
        // drawable, set as the view background and stretched with FIT_XY.
        if (nativeAd.getIcon() != null && nativeAd.getIcon().getDrawable() != null) {
            ImageView iconView = new ImageView(ctx);
            iconView.setBackground(nativeAd.getIcon().getDrawable());
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            nativeBigContainer.builder.setIconView(iconView);
        }

        // Success is reported once the container exists, which is what startShowAd later checks
        // for.
        notifyRequestAdSuccess();
    }
}
