/*
 * Serves a server-to-server OpenRTB native banner. preLoadBid builds the bid request, and
 * onBidResult stores the bid, unescapes its adm markup into nativeJson and reports a price
 * adjusted by sharePercent. startRequestAd needs that markup: it parses it into an OrtbNativeAd
 * and loads it. On load, renderBannerView builds a NativeBannerView, registers click views, caches
 * it and reports success. startShowAd then adds the cached view. Display events report the show
 * and fire the bid's burl, and receiveBidResult sends win or loss notices, so the bid result must
 * arrive before request and show.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bidding.BidRequest;
import bidding.BidResult;
import app.analytics2.ConfigReader;
import config.AdListenerInterface;
import config.AdSettingsConfig;
import config.AdEventCallback;
import ads.nativebig.NativeBannerView;
import ortb.OrtbNativeAd;
import ortb.OrtbNativeAdListener;
import ortb.OrtbNativeLoadListener;
import utils.LogUtil;
import utils.MaxPriceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrtbNativeBannerAdapter extends BannerAdapterBase {

    private static final String TAG = "------Ortb S2S native banner ";

    public static final int ADPLAT_S2S_ID = 2;
    /**
     * Null until onBidResult; receiveBidResult and receiveBidShow do nothing while it is null.
     */
    private BidResult resultBidder;
    private String nativeJson;
    private OrtbNativeAd mOrtbNative;
    private NativeBannerView mNativeBannerView;
    /**
     * Set only by a successful render and cleared by onFinishClearCache; startShowAd adds nothing
     * while it is null.
     */
    private NativeBannerView cacheNativeBannerView = null;

    public OrtbNativeBannerAdapter(
            ViewGroup viewGroup,
            Context context,
            AdSettingsConfig adSettingsConfig,
            AdListenerInterface adListenerInterface,
            AdEventCallback adEventCallback
    ) {
        super(viewGroup, context, adSettingsConfig, adListenerInterface, adEventCallback);
    }

    @Override
    public BidRequest preLoadBid() {
        log(" prLoadBid");
        // The platform type and adzone fields come from config, and adIdVals is passed unchanged
        // as the id value.
        return new BidRequest().setPlatId(adPlatConfig.platType + "").setAdzTag(ConfigReader.platIdToString(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType).setzKey(adzConfig.adzCode)
                .setOpenRtb(1).setMaterialType(2)
                .setIdVal(adPlatConfig.adIdVals);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log("onBidResult ");
        this.resultBidder = bidResult;
        nativeJson = bidResult.getAdm();
        // Escaped quotes become plain quotes, e.g. {\"title\":\"A\"} becomes {"title":"A"}, before
        // OrtbNativeAd reads the markup.
        nativeJson = nativeJson.replace("\\\"", "\"");
        // The price reported for the auction is the bid price run through getAdRealPrice with
        // sharePercent, not the raw bid price.
        double price = MaxPriceHelper.getInstance().getAdRealPrice(bidResult.getPrice(), adPlatConfig.sharePercent);
        notifyBidPrice(price);
    }

    @Override
    public void receiveBidResult(boolean isWin, double outPrice, String lossReason, Map<String, Object> winInfo) {
        // The base handling always runs; win or loss URLs are sent only when a bid was stored.
        super.receiveBidResult(isWin, outPrice, lossReason, winInfo);
        if (this.resultBidder == null) {
            return;
        }
        // Both nurl and lurl are passed with the win flag; the price comes from getReceiveBidPrice
        // applied to the raw bid price and sharePercent.
        notifyDisplayWinner(isWin, this.resultBidder.getNurl(), this.resultBidder.getLurl(),
                MaxPriceHelper.getInstance().getReceiveBidPrice(this.resultBidder.getPrice(), adPlatConfig.sharePercent), lossReason);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        // Only the cached view reference is dropped; mOrtbNative and mNativeBannerView keep their
        // values.
        if (cacheNativeBannerView != null) {
            cacheNativeBannerView = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // With no adm from an earlier bid there is nothing to load, so the request is refused.
        if (TextUtils.isEmpty(nativeJson)) {
            return false;
        }
        mOrtbNative = new OrtbNativeAd(nativeJson, ctx);
        // The interaction listener is attached before loading, so display and click events from
        // this ad reach the adapter.
        mOrtbNative.setInteractionListener(new OrtbNativeAdListener() {
            @Override
            public void onClick() {
                log("click");
                notifyClickAd();
            }

            @Override
            public void onDisplay() {
                log("onDisplay");
                // A display reports the show and then fires the bid's burl.
                notifyShowAd();
                receiveBidShow();
            }
        });
        mOrtbNative.loadAd(new OrtbNativeLoadListener() {
            @Override
            public void onAdFail() {
                log("onAdFail ");
                notifyRequestAdFail("");
            }

            @Override
            public void onAdLoad() {
                log("onAdLoad ");
                // Loading alone does not report success; success comes only after the view
                // renders.
                renderBannerView();
            }
        });
        return true;
    }

    private void receiveBidShow() {
        if(resultBidder != null){
            // burl is sent with the raw bid price, not the share-adjusted one.
            notifyAdDisplay(resultBidder.getBurl(),resultBidder.getPrice());
        }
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
                // A show before a successful render adds nothing.
                if (cacheNativeBannerView != null) {
                    addAdView(cacheNativeBannerView);
                }
            }
        });
    }

    private void renderBannerView() {
        if (mOrtbNative == null) {
            notifyRequestAdFail("");
            return;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Fresh views are built on each render; the title, description and action views also
        // become click targets.
        RelativeLayout mainView = new RelativeLayout(ctx);
        TextView titleView = new TextView(ctx);
        TextView descView = new TextView(ctx);
        TextView actionView = new TextView(ctx);

        NativeBannerView.NativeBannerViewBuilder builder = new NativeBannerView.NativeBannerViewBuilder();

        mNativeBannerView = builder.setRenderType(0)
                .setNativeAdLayout(mainView)
                .setTitleView(titleView).setTitle(mOrtbNative.getTitle())
                .setDescView(descView).setDesc(mOrtbNative.getDesc())
                .setActionView(actionView).setCtaText(mOrtbNative.getCtaText())
                .setMediaUrl(mOrtbNative.getMediaUrl())
                .build(ctx);

        mNativeBannerView.render(new NativeBannerView.NativeBannerRenderListener() {
            @Override
            public void onRenderFail(String info) {
                log("onRenderFail " + info);
                notifyRequestAdFail("onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeBannerView bannerView) {
                log("onRenderSuccess");
                if(mOrtbNative == null || builder == null){
                    return;
                }
                // The view is cached and made clickable before success is reported, so a show that
                // follows success finds it ready.
                cacheNativeBannerView = bannerView;
                List<View> clickViews = new ArrayList<>();
                clickViews.add(titleView);
                clickViews.add(descView);
                clickViews.add(actionView);
                // The media view is taken from the builder because the builder creates it from the
                // media URL.
                clickViews.add(builder.getMediaView());
                mOrtbNative.registerViewForInteraction(clickViews, cacheNativeBannerView);
                notifyRequestAdSuccess();
            }
        });
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

}
