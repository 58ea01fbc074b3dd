/*
 * Shows a Mintegral native ad as a banner, using server-to-server bidding. preLoadBid parses the
 * configured ids, makes sure the SDK is initialized and builds a bid request, using the buyer UID
 * as the token. onBidResult keeps the payload and reports the price. startRequestAd then creates
 * the bid handler on the UI thread and loads that payload. The listener takes the first campaign,
 * checks it and renders it into a NativeBannerView, and a successful render marks the adapter
 * loaded. startShowAd registers the view and adds it to the container. A logged impression sets
 * the flag that onFinishClearCache needs before it releases the handler and reports the close.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import ads.nativebig.NativeBannerView;

import app.analytics2.ConfigReader;

import bidding.BidRequest;
import bidding.BidResult;

import callback.AdCallbackConfig;

import config.AdEventCallback;
import config.AdListenerInterface;

import utils.LogUtil;

import java.util.List;
import java.util.Map;

public class MintegralS2SNativeBannerAdapter extends BannerAdapterBase {
    /**
     * Kept so that receiveBidResult can report the win or loss URLs; it stays null when no bid
     * result has arrived.
     */
    private BidResult resultBidder;
    private String mAppid;
    private String mUnitid;
    private Campaign campaign;
    public static final int ADPLAT_S2S_ID =136;
    /**
     * isloaded is set only on render success; isShowed is set only on logged impressions, and it
     * gates cleanup.
     */
    private boolean isloaded = false;
    private boolean isShowed = false;
    private NativeBannerView mNativeBannerView;
    /**
     * The bid payload from the server; startRequestAd loads an ad only when this is non-empty.
     */
    private String mPayload;
    private MBBidNativeHandler mMBNativeHandler;
    private  NativeListener.NativeAdListener  mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> campaigns, int i) {
            log("onAdLoaded");
            // Drops results that arrive after the request timed out or after the hosting Activity
            // started finishing; ctx is cast to Activity throughout this class.
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){
                return;
            }
            if (campaigns!=null&&!campaigns.isEmpty()){
                // Only the first campaign is used, which matches the ad_num of 1 requested in
                // startRequestAd.
                campaign = campaigns.get(0);
                // A campaign with no app name is treated as a failed load, because the title is
                // built from it.
                if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                    log("素材加载错误");
                    notifyRequestAdFail("素材加载错误");
                    return;
                }

                if (TextUtils.isEmpty(campaign.getImageUrl())) {
                    notifyRequestAdFail("url is null");
                    return;
                }
                String title = campaign.getAppName();
                String viewDescStr = campaign.getAppDesc();
                // Falls back to a fixed English call-to-action when the campaign supplies none.
                String ctaStr = campaign.getAdCall()==null?"look over now":campaign.getAdCall();

                // ADChoice icon

                MBAdChoice mbAdChoice = new MBAdChoice(ctx);
                mbAdChoice.setCampaign(campaign);
                // Checks again after building the AdChoice view so no banner view is created for a
                // request that has already timed out.
                if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){
                    return;
                }
                NativeBannerView.NativeBannerViewBuilder nativeBannerViewBuilder = new NativeBannerView.NativeBannerViewBuilder();
                // Render type 0 with the campaign image as media; the banner type comes from the
                // placement callback, which must be an AdEventCallback.
                mNativeBannerView = nativeBannerViewBuilder
                        .setRenderType(0)
                        .setNativeAdLayout(new RelativeLayout(ctx))
                        .setTitle(title)
                        .setMediaUrl(campaign.getImageUrl())
                        .setDesc(viewDescStr)
                        .setCtaText(ctaStr)
                        .setAdOptionsView(mbAdChoice).setBannerType(((AdEventCallback)adzConfig).bannerType).build(ctx);
                mNativeBannerView.render(new NativeBannerView.NativeBannerRenderListener() {
                    @Override
                    public void onRenderFail(String type) {
                        log("onRenderFail: "+type);
                        notifyRequestAdFail("onRenderFail");
                    }

                    @Override
                    public void onRenderSuccess(NativeBannerView nativeBannerView) {
                        log("onRenderSuccess");
                        notifyRequestAdSuccess();
                        isloaded = true;
                    }
                });
            }else {
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
                return;
            }

        }

        // Load errors are reported only while the request is still live, using the same timeout
        // and Activity checks as onAdLoaded.
        @Override
        public void onAdLoadError(String errorMsg) {
            log("onAdLoadError: "+errorMsg);
            if (!isTimeOut&&ctx!=null&&!((Activity)ctx).isFinishing()) {
                notifyRequestAdFail("onAdLoadError");
            }

        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            // Recording the show here is what lets onFinishClearCache later release the handler
            // and notify close.
            notifyShowAd();
            isShowed = true;
        }
    };
    public MintegralS2SNativeBannerAdapter(ViewGroup viewGroup, Context context, AdEventCallback adEventCallback, AdListenerInterface adListenerInterface, AdCallbackConfig adCallbackConfig) {
        super(viewGroup, context, adEventCallback, adListenerInterface, adCallbackConfig);
    }
    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId+"------Mintegral S2S Native Banner "+msg);
    }
    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        // Keep the whole result, not just the payload, because the win/loss URLs are read from it
        // later.
        this.resultBidder = bidResult;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload "+mPayload);
    }

    @Override
    public void onFinishClearCache() {
        // The handler is released and close is reported only after an impression was logged.
        if (mMBNativeHandler!=null&&isShowed){
        mMBNativeHandler.bidRelease();
        mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
            isShowed = false;
            // Close is reported only once per shown ad, because isShowed is cleared just above.
            notifyCloseAd();
        }

    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // Each bid round starts unloaded and unshown, so flags left over from a previous ad do not
        // leak into this one.
        isloaded = false;
        isShowed = false;
        String adIdVal = adPlatConfig.adIdVals;
        // adIdVals is expected as "appId,appKey,unitId"; for example "a,b,c" gives appId "a" and
        // unit "c", and fewer than three parts produces no bid.
        String[] adIdVals = adIdVal.split(",");
        if (adIdVals.length < 3) {
            return null;
        }
        mAppid = adIdVals[0];
        mUnitid = adIdVals[2];
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        boolean sdkInited = MintegralInitManager.getInstance().isInit();
        if (!sdkInited) {
            // Starts SDK initialization and skips this bid round; a later preLoadBid call can bid
            // once isInit reports true.
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        String buyerUid = BidManager.getBuyerUid(ctx);

        log(" preLoadBid buyerid "+buyerUid);
        return new BidRequest().setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(ConfigReader.platIdToString(15))
                .setAdzTag(ConfigReader.platIdToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerUid)
                .setSdkVer("MAL_16.9.91")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

    }

    @Override
    public void receiveBidResult(boolean win, double price, String lossReason, Map<String, Object> extra) {
        super.receiveBidResult(win, price, lossReason, extra);
        // Without a stored bid result there are no notice URLs, so only the base class handles the
        // outcome.
        if (resultBidder==null) return;
        notifyDisplayWinner(win,resultBidder.getNurl(),resultBidder.getLurl(),price,lossReason);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        if (mNativeBannerView != null) {
            // Tells an already-built banner view that the request timed out; before the load
            // callback no view exists, and the listener's own isTimeOut checks cover that case.
            mNativeBannerView.setTimeOut();
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adIdVal = adPlatConfig.adIdVals;
        final String[] adIdVals = adIdVal.split(",");
        if (adIdVals.length < 3) {
            return false;
        }
        String appId = adIdVals[0];
        String appKey = adIdVals[1];
         final  String unitId = adIdVals[2];
        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitId);
                // set ad count.
                properties.put("ad_num",1);
                properties.put("videoSupport", true);
                mMBNativeHandler = new MBBidNativeHandler(properties,ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                // With no payload (no bid result yet) the handler is created and wired to the
                // listener, but nothing is loaded.
                if (mMBNativeHandler!=null&&!TextUtils.isEmpty(mPayload)){
                    mMBNativeHandler.bidLoad(mPayload);
                }
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        // Shows the ad only after a load has produced a handler, a rendered view and a campaign;
        // otherwise the call does nothing.
        if (mMBNativeHandler != null&&mNativeBannerView!=null&&campaign!=null) {
            mMBNativeHandler.registerView(mNativeBannerView,campaign);
            // Full width, wrapped height, centred in the banner container.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            addAdView(mNativeBannerView, layoutParams);
        }

    }
}
