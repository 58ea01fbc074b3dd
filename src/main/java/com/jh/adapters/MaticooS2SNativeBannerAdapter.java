/*
 * Runs one bid-driven native banner from bid to display. preLoadBid reads "appId,placementId" from
 * the config and starts the SDK if it is not yet running. Once it is running, preLoadBid returns a
 * bid request carrying a bidding token. onBidResult keeps the result and its bid id, and
 * startRequestAd loads a native ad tied to that id. The listener hands a loaded ad to
 * renderBannerView, which builds a NativeBannerView, registers its clickable views and caches it.
 * startShowAd later attaches the cached view on the UI thread, and onFinishClearCache detaches the
 * view and destroys the ad.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.maticoo.sdk.ad.nativead.AdLoader;
import com.maticoo.sdk.ad.nativead.NativeAd;
import com.maticoo.sdk.ad.nativead.NativeAdListener;
import com.maticoo.sdk.ad.nativead.NativeAdOptions;
import com.maticoo.sdk.ad.nativead.view.MediaView;
import com.maticoo.sdk.ad.nativead.view.NativeAdView;
import com.maticoo.sdk.ad.utils.AdSize;
import com.maticoo.sdk.ad.video.VideoOptions;
import com.maticoo.sdk.core.MaticooAds;

import config.AdEventCallback;
import config.AdListenerInterface;
import config.AdSettingsConfig;
import bidding.BidRequest;
import bidding.BidResult;
import utils.LogUtil;
import ads.nativebig.NativeBannerView;
import app.analytics2.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaticooS2SNativeBannerAdapter extends BannerAdapterBase {

    public static final int ADPLAT_S2S_ID = 257;
    private static final String TAG = "------ZMaticoo S2S NativeBanner ";

    /**
     * Set in onAdLoadSuccess and destroyed in onFinishClearCache.
     */
    private NativeAd mNativeAd;
    private NativeBannerView mNativeBannerView;
    /**
     * Rendered view waiting to be shown; only set once rendering succeeds, so startShowAd adds
     * nothing before that.
     */
    private NativeBannerView cacheNativeBannerView;
    /**
     * Kept so receiveBidResult can pass the win and loss URLs of this bid.
     */
    private BidResult resultBidder;
    /**
     * Second config id, set by preLoadBid and used by startRequestAd for the load.
     */
    private String placementId;
    /**
     * Bid id from onBidResult; startRequestAd refuses to load while it is empty.
     */
    private String requestId;
    /**
     * Makes a display failure reach notifyShowAdError at most once for this adapter instance;
     * nothing here resets it.
     */
    private boolean isReportShowError = false;

    public MaticooS2SNativeBannerAdapter(ViewGroup adContainer, Context context, AdEventCallback reporter, AdListenerInterface adListener, AdSettingsConfig adPlatConfig) {
        super(adContainer, context, reporter, adListener, adPlatConfig);
        cacheNativeBannerView = null;
    }

    private void log(String log) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + log);
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        requestId = this.resultBidder.getBidId();
        notifyBidPrice(this.resultBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        if (rootView != null && mNativeBannerView != null) {
            rootView.removeView(mNativeBannerView);
            mNativeBannerView = null;
        }
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
        // Dropping the cached view stops startShowAd from re-adding a banner from an ad that is
        // already destroyed.
        if(cacheNativeBannerView != null){
            cacheNativeBannerView = null;
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String ids = adPlatConfig.adIdVals;
        // For "a,b", id becomes ["a","b"], giving app id "a" and placement "b"; "a" alone yields
        // length 1 and no bid.
        String[] id = ids.split(",");
        if (id.length < 2) return null;

        // The first call only starts SDK init and returns null, so a bid is built on a later call
        // once init has finished.
        if (!MaticooInitManager.getInstance().isInit()) {
            MaticooInitManager.getInstance().initSDK(ctx, id[0], null);
            return null;
        }
        placementId = id[1];
        // The same timestamp goes into the token and the request, so both describe one moment.
        long timestamp = System.currentTimeMillis();
        String token = MaticooAds.getBiddingToken(placementId, timestamp);

        return new BidRequest()
                .setAppId(id[0])
                .setPlacementId(placementId)
                .setPlatId("163")
                .setAdzTag(adPlatConfig.platId + "")
                .setToken(token)
                .setTimestamp(timestamp)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean win, double losePrice, String lossReason, Map<String, Object> mapExt) {
        super.receiveBidResult(win, losePrice, lossReason, mapExt);
        if (resultBidder == null) return;
        notifyDisplayWinner(win, resultBidder.getNurl(), resultBidder.getLurl(), losePrice, lossReason);
    }

    @Override
    public boolean startRequestAd() {
        // ctx must be an Activity, because of the cast; the load's outcome arrives later through
        // mNativeAdListener.
        if (ctx == null || ((Activity) ctx).isFinishing()) return false;
        if (TextUtils.isEmpty(requestId)) return false;
        log("startRequestAd ");
        loadBanner(placementId);
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(cacheNativeBannerView != null){
                        addAdView(cacheNativeBannerView);
                    }
                }
            });
        }
    }

    /**
     * The request id binds this load to the won bid, and the 100x56 size matches the media size
     * that renderBannerView sets.
     */
    private void loadBanner(String placementId){

        //广告请求参数
        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                .setRequestId(requestId) //设置bidresponse中id参数
                .setAdSize(new AdSize(100, 56))
                .setRequiredElements(MaticooInitManager.getInstance().getElementList())
                .setLoadListener(mNativeAdListener)//广台回调接口
                .build();

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        //加载广告
        new AdLoader.Builder(ctx, placementId)
                .setNativeAdOptions(nativeAdOptions)
                .setVideoOptions(videoOptions)
                .build()
                .loadAd();

    }

    /**
     * Maps SDK callbacks onto the adapter's notify calls; onAdClosed reports nothing.
     */
    private NativeAdListener mNativeAdListener = new NativeAdListener() {
        @Override
        public void onAdLoadSuccess(String placementId, NativeAd nativeAd) {
            // A success callback with no ad is reported as a request failure.
            if(nativeAd != null){
                log("onAdLoadSuccess ");
                mNativeAd = nativeAd;
                renderBannerView(nativeAd);
            }else{
                log("onAdLoadFailed ");
                notifyRequestAdFail("");
            }
        }

        @Override
        public void onAdLoadFailed(String s, com.maticoo.sdk.ad.utils.error.Error error) {
            // The message stays empty when the SDK gives no error object.
            String message = "";
            if(error != null){
                message = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdLoadFailed " + message);
            notifyRequestAdFail(message);
        }

        @Override
        public void onAdClicked(String placementId) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(String placementId) {
        }

        @Override
        public void onAdDisplayFailed(String s, com.maticoo.sdk.ad.utils.error.Error error) {
            log("onAdDisplayFailed ");
            // Later display failures are dropped after the first report.
            if(isReportShowError){
                return;
            }
            isReportShowError = true;
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdDisplayed(String placementId) {
            log("onAdDisplayed ");
            notifyShowAd();
        }
    };

    /**
     * Returns without any notify call when the activity is gone, so no success or failure is
     * reported for that load.
     */
    private void renderBannerView(final NativeAd nativeAd) {
        if (ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }

        NativeAdView nativeAdView = new NativeAdView(ctx);//必填，容器
        nativeAdView.setNativeAd(nativeAd);

        //素材
        MediaView mediaView = new MediaView(ctx);//必填，主素材容器
        mediaView.setMediaContent(nativeAd.getMediaContent());

        //标题
        TextView titleTextView = new TextView(ctx);//必填，标题
        //描述
        TextView descTextView = new TextView(ctx);//非必填，描述
        //行为
        TextView ctaTextView = new TextView(ctx);//必填，按钮

        NativeBannerView.NativeBannerViewBuilder builder = new NativeBannerView.NativeBannerViewBuilder();
        //广告使用容器
        builder.setRenderType(1);
        builder.setNativeAdLayout(nativeAdView);
        builder.setMediaView(mediaView);
        //标题
        builder.setTitle(nativeAd.getHeadline());//广告标题，必填
        builder.setTitleView(titleTextView);//标题view，必填
        //描述
        builder.setDesc(nativeAd.getBody());//广告描述，不是必填
        builder.setDescView(descTextView);//描述，不是必填
        //行为
        builder.setCtaText(nativeAd.getCallToAction());//按钮，必填
        builder.setActionView(ctaTextView);//广告行为View，必填

        //素材
        builder.setMediaLayoutType(1);//广告素材类型
        // 56x100 dp converted to pixels, matching the 100x56 size requested in loadBanner.
        builder.setMediaH(ScreenUtil.dip2px(ctx, 56.0F)); //图片高
        builder.setMediaW(ScreenUtil.dip2px(ctx, 100.0F)); //图片宽

        // Rendering finishes in a callback; request success is reported only from onRenderSuccess,
        // after the views are registered.
        builder.build(ctx).render(new NativeBannerView.NativeBannerRenderListener() {
            @Override
            public void onRenderFail(String msg) {
                // A render failure counts as a failed request, not as a show error.
                notifyRequestAdFail(msg);
                log("onRenderFail " + msg);
            }

            @Override
            public void onRenderSuccess(NativeBannerView nativeBannerView) {
                log("onRenderSuccess ");
                cacheNativeBannerView = nativeBannerView;
                List<View> clickableViewList = new ArrayList<>();//必填，设置可点击的view
                // Title, description and button are the clickable views; the media view is passed
                // to the SDK separately.
                clickableViewList.add(titleTextView);
                clickableViewList.add(descTextView);
                clickableViewList.add(ctaTextView);

                //注册view与ad的监听
                nativeAd.registerViewForInteraction(cacheNativeBannerView, mediaView, clickableViewList);

                notifyRequestAdSuccess();
            }
        });
    }
}
