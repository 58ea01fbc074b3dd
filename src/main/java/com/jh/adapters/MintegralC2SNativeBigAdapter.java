/*
 * Runs a client-side Mintegral bid and, if this adapter is chosen, loads the ad and shows it as a
 * large native view. preLoadBid starts the bid, and the listener stores the returned BidResponsed.
 * receiveBidResult sends the win or loss notice on that same object, and startRequestAd loads the
 * ad with its token. mNativeAdListener keeps the first Campaign and downloads its main image;
 * nativeBigContainer is built and success reported only when that image arrives. startShowAd needs
 * both campaign and nativeBigContainer, while onFinishClearCache cancels the image download and
 * releases the handler.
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
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import ads.nativebig.NativeBigContainer;
import bidding.BidRequest;
import callback.AdapterCallback;
import config.AdEventListener;
import config.AdListenerInterface;
import utils.LogUtil;

public class MintegralC2SNativeBigAdapter extends AdapterBase {
    /**
     * Third comma-separated entry of adPlatConfig.adIdVals, set by preLoadBid; startRequestAd
     * reads the same entry again on its own.
     */
    public String mUnitid;
    public static final int ADPLAT_C2S_ID = 327;//ADPLAT_ID_327

    /**
     * First campaign from the latest onAdLoaded; startShowAd does nothing while it is null, and
     * registerView and the image callback both use it.
     */
    private Campaign campaign = null;
    /**
     * Built only in the image response callback, so it stays null until the main image has
     * downloaded, and startShowAd renders nothing before then.
     */
    private NativeBigContainer nativeBigContainer = null;

    public MintegralC2SNativeBigAdapter(RelativeLayout layout, Context context, AdEventListener adEventListener, AdListenerInterface adListener, AdapterCallback adapterDataCallBack)
    {
        super(layout, context, adEventListener, adListener, adapterDataCallBack);
    }

    @Override
    public boolean isPreLoadBid() {
        return true;
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mintegral C2S Native Big ";
        LogUtil.LogDByDebug(tag + msg);
    }

    /**
     * Created afresh by each startRequestAd on the UI thread; onFinishClearCache releases its bid
     * and detaches the listener there too.
     */
    private MBBidNativeHandler mMBNativeHandler;

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (ctx == null) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMediaRequest != null) {
                    mMediaRequest.cancel();
                }

                if (mMBNativeHandler != null) {
                    mMBNativeHandler.bidRelease();
                    mMBNativeHandler.setAdListener(null);
                }
            }
        });
    }

    /**
     * Bid response kept by onSuccessed; its token drives bidLoad in startRequestAd and its win or
     * loss notice is sent by receiveBidResult.
     */
    private BidResponsed responsed;

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        String adIdVals = adPlatConfig.adIdVals;
        // Needs at least three entries, and only the third, the unit id, is used here: "a,b,u1"
        // gives unit id "u1", while "a,b" returns null and makes no bid.
        String[] adIdValList = adIdVals.split(",");
        if (adIdValList.length < 3) {
            return null;
        }
        mUnitid = adIdValList[2];
        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // When the SDK is not initialised, the call only starts initialisation and returns null,
        // so no bid is made this round.
        if (!MintegralInitManager.getInstance().isInit()) {
            //初始化
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }


        BidManager bidManager = new BidManager("", mUnitid);

        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {
                log("onFailed msg " + msg);
                // A failed bid is reported as a price of 0 rather than as an error.
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponse) {
                log("onSuccessed bidResponsed " + bidResponse);
                // A response without a token or a price counts as no bid, because bidLoad needs
                // the token and the price has to be parsed.
                if (bidResponse == null || TextUtils.isEmpty(bidResponse.getBidToken()) || TextUtils.isEmpty(bidResponse.getPrice())) {
                    notifyBidPrice(0);
                } else {
                    // The price string is divided by 1000, so "2500" becomes 2.5. The response is
                    // stored before the price is reported, so it is ready when the win notice or
                    // the load follows.
                    double price = Double.parseDouble(bidResponse.getPrice()) / 1000;
                    responsed = bidResponse;
                    notifyBidPrice(price);
                }
            }
        });

        bidManager.bid();

        // An empty BidRequest is returned because the bid goes to Mintegral through BidManager,
        // and its result arrives later through notifyBidPrice.
        return new BidRequest();
    }


    @Override
    public void receiveBidResult(boolean isWin, double outPrice, String lossReason, Map<String, Object> winInfo ) {
        super.receiveBidResult(isWin, outPrice, lossReason, winInfo);
        // Nothing is sent to Mintegral when no successful bid response was stored.
        if (responsed == null) {
            return;
        }
        if (isWin) {
            // Every loss is reported to Mintegral as bidPriceNotHighest, whatever lossReason
            // holds.
            responsed.sendWinNotice(ctx);
        } else {
            //出价失败通知
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adIdVal = adPlatConfig.adIdVals;
        String[] adIdValList = adIdVal.split(",");
        // Needs at least three entries, and the first and third must be non-empty; otherwise the
        // call returns false before anything is scheduled.
        if (adIdValList.length < 3) {
            return false;
        }
        String sId = adIdValList[0];
        String sKey = adIdValList[1];
        String unitId = adIdValList[2];

        log(" unitid: " + unitId);

        if (TextUtils.isEmpty(sId) || TextUtils.isEmpty(unitId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Properties are built for the unit id with an empty placement id, then set to ask
                // for one ad with video allowed.
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitId);

                properties.put("ad_num", 1);
                properties.put("videoSupport", true);

                mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                // The listener is attached before bidLoad, so every load callback reaches
                // mNativeAdListener.
                mMBNativeHandler.setAdListener(mNativeAdListener);

                if (mMBNativeHandler != null && responsed != null) {
                    // Loading with the stored bid token ties this load to the earlier bid.
                    mMBNativeHandler.bidLoad(responsed.getBidToken());
                }

            }
        });
        // True only means the load was posted to the UI thread; the outcome arrives through
        // mNativeAdListener.
        return true;
    }

    @Override
    public void startShowAd(NativeBigContainer.LimitSize nativeBigLimitSize) {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing before a campaign has loaded does nothing.
                if (mMBNativeHandler == null || campaign == null) {
                    return;
                }

                if (nativeBigContainer != null) {
                    nativeBigContainer.render((Activity) ctx, nativeBigLimitSize, new NativeBigContainer.RenderListener() {
                        @Override
                        public void onRenderFailure() {
                            log(" onRenderFailure ");
                            notifyShowAdError(0, " onRenderFailure ");
                        }

                        @Override
                        public void onRenderSuccess(NativeBigContainer.Builder builder) {
                            // The rendered layout is registered with the campaign only after a
                            // successful render.
                            mMBNativeHandler.registerView(nativeBigContainer.builder.getNativeAdLayout(), campaign);
                        }

                        @Override
                        public void close() {
                            log(" close ");
                            // Closing clears the cache before the close is reported, cancelling
                            // any pending image and releasing the handler.
                            onFinishClearCache();
                            notifyCloseAd();
                        }
                    }, rootView);

                }
            }
        });
    }


    /**
     * onAdLoaded does not report success itself; it starts the image download, and only a good
     * image response reports success.
     */
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        public void onAdLoaded(List<Campaign> campaigns, int template) {
            log("onAdLoaded");
            // An empty list, a timed-out request, a null campaign or a campaign without an app
            // name all fail the request with the same message.
            if (campaigns == null || campaigns.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
                return;
            }

            if (isTimeOut) {
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
                return;
            }

            // Only the first campaign is used, which matches the ad_num of 1 requested in
            // startRequestAd.
            campaign = campaigns.get(0);
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
                return;
            }
            //判断url是否为空
            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail("url is null");
                return;
            }

            String imageUrl = campaign.getImageUrl();
            String title = campaign.getAppName();
            String desc = campaign.getAppDesc();
            // A missing call-to-action text falls back to "look".
            String action = campaign.getAdCall()==null?"look":campaign.getAdCall();

            if (mMBNativeHandler != null) {
                String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                log("creativeId:"+creativeId);
                // The creative id is recorded before the image is fetched, so it is set even if
                // the download later fails.
                setCreativeId(creativeId);
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // The title and action views are made before the download and captured by the response
            // callback.
            TextView titleView = new TextView(ctx);
            titleView.setText(title);
            TextView actionView = new TextView(ctx);
            actionView.setText(action);

            // The main image is decoded at its own size, as RGB_565 with two bytes per pixel.
            mSingleton = VolleySingleton.getInstance(UserApp.curApp());
            if(mSingleton == null){
                notifyRequestAdFail("onRenderFail");
                return;
            }
            //主图
            mMediaRequest = new ImageRequest(
                    imageUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            log(" onResponse " + response);
                            // An image that arrives after the timeout fails the request instead of
                            // building the view.
                            if (isTimeOut) {
                                notifyRequestAdFail(" error ");
                                return;
                            }

                            if (ctx == null || ((Activity) ctx).isFinishing() || response == null || campaign == null) {
                                notifyRequestAdFail(" error ");
                                return;
                            }

                            ImageView imageView = new ImageView(ctx);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageBitmap(response);

                            MBAdChoice adLogoView = new MBAdChoice(ctx);
                            adLogoView.setCampaign(campaign);

                            TextView descView = null;
                            // The description view stays null when the campaign has no
                            // description, and that null goes to the builder as it is.
                            if (!TextUtils.isEmpty(desc)) {
                                descView = new TextView(ctx);
                                descView.setText(desc);
                            }

                            RelativeLayout nativeAdLayout = new RelativeLayout(ctx);
                            // This assignment is what later lets startShowAd render; success is
                            // reported only after the container exists.
                            nativeBigContainer = new NativeBigContainer.Builder()
                                    .setNativeAdLayout(nativeAdLayout)
                                    .setTitleView(titleView)
                                    .setImageView(imageView)
                                    .setDescView(descView)
                                    .setActionView(actionView)
                                    .build();

                            notifyRequestAdSuccess();
                        }
                    },
                    0,
                    0,
                    ImageView.ScaleType.FIT_XY,
                    Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            log(" error " + error);
                            // A failed image download fails the whole request, even though the
                            // campaign itself loaded.
                            notifyRequestAdFail("onRenderFail");
                        }
                    }) {
                @Override
                public String getBizName() {
                    return "";
                }
            };//end request
            mSingleton.addToRequestQueue(mMediaRequest);
        }

        @Override
        public void onAdLoadError(String message) {
            // Loading Ad Resource Errors
            log("onAdLoadError: " + message);
            // Every SDK load error is reported with a fixed message; the SDK's own text is only
            // logged.
            notifyRequestAdFail("onAdLoadError");
        }

        @Override
        public void onAdClick(Campaign campaign) {
            // Advertising Clicks
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int i) {
            // Advertising Show
            log("onLoggingImpression");
            // The SDK's impression callback, not the render, reports the ad as shown.
            notifyShowAd();
        }

    };
    /**
     * Kept so that onFinishClearCache can cancel an image download that is still in flight.
     */
    private ImageRequest mMediaRequest;
    private VolleySingleton mSingleton;
}
