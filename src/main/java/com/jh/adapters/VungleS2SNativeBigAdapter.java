/*
 * Takes part in server-side bidding for a Vungle native ad and shows the won ad as a large native
 * view. preLoadBid builds the bid request from the app id, the placement id and a Vungle bidding
 * token. onBidResult stores the result, whose payload becomes the markup that startRequestAd
 * loads, and receiveBidResult reports the win or loss with that result's URLs. After
 * mNativeAdListener reports a load, startShowAd builds, renders and registers the views;
 * onFinishClearCache destroys the container and unregisters them.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

import java.util.Map;

import ads.nativebig.NativeBigContainer;
import app.analytics2.ConfigReader;
import app.helper.UserAppHelper;
import bidding.BidRequest;
import bidding.BidResult;
import callback.AdapterCallback;
import config.AdEventListener;
import config.AdListenerInterface;
import utils.LogUtil;

public class VungleS2SNativeBigAdapter extends AdapterBase {
    public static final int ADPLAT_S2S_ID = 195;//ADPLAT_ID_195
    private NativeAd mNativeAd;
    /**
     * Second comma-separated entry of adIdVals, set in preLoadBid and used by startRequestAd, so a
     * load relies on an earlier preLoadBid having got that far.
     */
    private String placementId = null;

    public VungleS2SNativeBigAdapter(RelativeLayout layout, Context context, AdEventListener adEventListener, AdListenerInterface adListener, AdapterCallback adapterDataCallBack) {
        super(layout, context, adEventListener, adListener, adapterDataCallBack);
    }

    private static final String TAG = "------Vungle S2S Native Big ";

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }


    private BidResult resultBidder;
    /**
     * Payload of the stored bid result, passed to NativeAd.load as the markup of the won ad.
     */
    private String adMarkup;

    private NativeBigContainer nativeBigContainer;

    /**
     * Builds fresh views on every call; nothing happens before startRequestAd has created a
     * NativeAd.
     */
    private void renderNativeBigView(NativeBigContainer.LimitSize nativeBigLimitSize) {
        if (mNativeAd == null) {
            return;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        FrameLayout nativeAdLayout = new FrameLayout(ctx);
        // The media view serves as the container's image view and is handed to
        // registerViewForInteraction.
        MediaView mediaView = new MediaView(ctx);
        TextView titleView = new TextView(ctx);
        titleView.setText(mNativeAd.getAdTitle());

        TextView descView = null;
        if (!TextUtils.isEmpty(mNativeAd.getAdBodyText())) {
            descView = new TextView(ctx);
            descView.setText(mNativeAd.getAdBodyText());
        }
        TextView actionView = new TextView(ctx);
        actionView.setText(mNativeAd.getAdCallToActionText());


        // The close button is placed at the parent's left, and the description view may be null
        // when the ad has no body text.
        nativeBigContainer = new NativeBigContainer.Builder()
                .setNativeAdLayout(nativeAdLayout)
                .setImageView(mediaView)
                .setCloseButtonLocation(RelativeLayout.ALIGN_PARENT_LEFT)
                .setTitleView(titleView)
                .setDescView(descView)
                .setActionView(actionView)
                .build();

        nativeBigContainer.render((Activity) ctx, nativeBigLimitSize, new NativeBigContainer.RenderListener() {
            @Override
            public void onRenderFailure() {
                // A render failure is only logged; no show error is reported.
                log(" onRenderFailure ");
            }

            @Override
            public void onRenderSuccess(NativeBigContainer.Builder builder) {
                // The views are registered only after a successful render, with the builder's
                // click view as the clickable area.
                mNativeAd.registerViewForInteraction(nativeAdLayout, mediaView, null, builder.getClickView());
            }

            @Override
            public void close() {
                onFinishClearCache();
                notifyCloseAd();
            }
        }, rootView);

    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;
        // The payload is kept for startRequestAd, and the bid price is reported as given, with no
        // scaling.
        adMarkup = resultBidder.getPayLoad();
        notifyBidPrice(bidResult.getPrice());

    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Cleanup is skipped when ctx is null and also when the Activity is finishing.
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
                    mNativeAd.unregisterView();
                }
            }
        });

    }


    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);

        String adIdVals = adPlatConfig.adIdVals;
        String[] adIdValList = adIdVals.split(",");
        // Needs at least two entries, the app id first and the placement id second: "app1,pl1"
        // gives placement "pl1".
        if (adIdValList.length < 2) {
            return null;
        }
        placementId = adIdValList[1];
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // Without initialisation, the SDK is started with the app id and null is returned, so this
        // round makes no bid.
        if (!VungleInitManager.getInstance().isInit()) {
            //初始化
            VungleInitManager.getInstance().initSDK(ctx, adIdValList[0], null);
            log(" vungle s2s not init");
            return null;
        }
        String biddingToken = VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext());
        // The token is taken from the application context. The plat id is a fixed value, the
        // adzone tag, code and type come from this adapter's config, and instl is 0.
        return new BidRequest()
                .setAppId(adIdValList[0])
                .setPlacementId(placementId)
                .setPlatId(ConfigReader.platIdToString(7))
                .setAdzTag(ConfigReader.platIdToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(biddingToken)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }


    @Override
    public void receiveBidResult(boolean isWin, double outPrice, String lossReason, Map<String, Object> winInfo) {
        super.receiveBidResult(isWin, outPrice, lossReason, winInfo);
        if (resultBidder == null) {
            return;
        }
        // The stored result supplies the win and loss URLs; without a bid result nothing is
        // reported.
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), outPrice, lossReason);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each request creates a new NativeAd from the stored placement id and markup, and
                // the listener is attached before load so that load callbacks reach it.
                mNativeAd = new NativeAd(ctx, placementId);
                mNativeAd.setAdListener(mNativeAdListener);
                mNativeAd.load(adMarkup);
            }
        });

        // True only means the load was posted to the UI thread; the result arrives through
        // mNativeAdListener.
        return true;
    }

    @Override
    public void startShowAd(NativeBigContainer.LimitSize nativeBigLimitSize) {
        log(" startShowAd nativeBigLimitSize "+nativeBigLimitSize);
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderNativeBigView(nativeBigLimitSize);
            }
        });

    }

    public NativeAdListener mNativeAdListener = new NativeAdListener() {

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            // After a timeout, or once the Activity is finishing, load failures are dropped
            // without being reported.
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            // Play failures pass the SDK's own error code and message on as a show error.
            notifyShowAdError(vungleError.getCode(),vungleError.getErrorMessage());
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            // The SDK's impression callback, not the render, reports the ad as shown.
            notifyShowAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            // Like failures, a load that arrives after the timeout or on a finishing Activity is
            // ignored.
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoaded ");

            // The creative id is recorded before success is reported.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
        }
    };
}
