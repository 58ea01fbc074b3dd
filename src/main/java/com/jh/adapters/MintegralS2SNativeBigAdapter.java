/*
 * Runs one bid-driven native "big" ad, whose main image is downloaded and laid out by this
 * adapter. preLoadBid reads "appId,placement,unitId" and starts the SDK on first use. Once it is
 * running, it returns a bid request carrying the buyer uid as token. onBidResult keeps the bid
 * payload, and startRequestAd builds a bid native handler on the UI thread and loads that payload.
 * onAdLoaded checks the first campaign and records its creative id. It then fetches the campaign
 * image with Volley and only on success builds a NativeBigContainer and reports the request as
 * done. startShowAd renders that container within a size limit, registers it with the handler, and
 * on close clears the handler.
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
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import config.AdEventListener;
import config.AdListenerInterface;
import config.AdConfig;
import bidding.BidRequest;
import bidding.BidResult;
import utils.LogUtil;
import ads.nativebig.NativeBigContainer;
import app.analytics2.ConfigReader;

import java.util.List;
import java.util.Map;

public class MintegralS2SNativeBigAdapter extends AdapterBase {

    public static final int ADPLAT_S2S_ID = 136;
    /**
     * Only a non-empty payload makes startRequestAd actually load.
     */
    private String mPayload;//bid返回的参数
    private String mAppid;
    /**
     * Taken from the third config entry by preLoadBid.
     */
    private String mUnitid;

    private VolleySingleton mSingleton;
    /**
     * Pending image download, cancelled by onFinishClearCache.
     */
    private ImageRequest mMediaRequest;
    private MBBidNativeHandler mMBNativeHandler;//mintegral广告处理类
    /**
     * First loaded campaign; with campaign and nativeBigContainer both set, startShowAd can
     * render.
     */
    private Campaign campaign = null;
    private NativeBigContainer nativeBigContainer = null;
    private BidResult resultBidder;

    public MintegralS2SNativeBigAdapter(RelativeLayout adContainer, Context context, AdEventListener listener, AdListenerInterface adListener, AdConfig adPlatConfig) {
        super(adContainer, context, listener, adListener, adPlatConfig);
    }

    private void log(String log) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Native Big " + log);
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        // The payload is what startRequestAd later hands to bidLoad; the price goes to the bidding
        // flow here.
        mPayload = this.resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (ctx != null) {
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
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        String idsString = adPlatConfig.adIdVals;
        // Three entries are needed: "a,p,u" gives app id "a" and unit "u", while "a,p," splits to
        // only ["a","p"] because split drops trailing empties, so no bid.
        String[] ids = idsString.split(",");
        if (ids.length < 3) return null;

        mAppid = ids[0];
        mUnitid = ids[2];

        if (TextUtils.isEmpty(mUnitid)) return null;

        if (ctx == null || ((Activity) ctx).isFinishing()) return null;

        // Init gets the whole config string; this call returns null and a later one builds the
        // bid.
        if (!MintegralInitManager.getInstance().isInit()) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // The buyer uid is sent as the request token.
        String buyerUid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerUid);
        return new BidRequest()
                .setAppId(mAppid)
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
    public void receiveBidResult(boolean win, double losePrice, String lossReason, Map<String, Object> mapExt) {
        // The base class is told first; the win or loss notice needs the stored bid result.
        super.receiveBidResult(win, losePrice, lossReason, mapExt);
        if (resultBidder == null) return;
        notifyDisplayWinner(win, resultBidder.getNurl(), resultBidder.getLurl(), losePrice, lossReason);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String idsString = adPlatConfig.adIdVals;
        String[] ids = idsString.split(",");
        // Ids are parsed again rather than taken from preLoadBid, so this works from the config
        // alone.
        if (ids.length < 3) return false;
        String appId = ids[0];
        String placement = ids[1];
        String unitid = ids[2];
        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitid)) return false;
        // A true return means the load was posted; its result arrives through mNativeAdListener.
        if (ctx == null || ((Activity) ctx).isFinishing()) return false;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> nativeProperties = MBBidNativeHandler.getNativeProperties("", unitid);
                // Asks for a single ad, so onAdLoaded only needs the first campaign.
                nativeProperties.put("ad_num", 1);
                nativeProperties.put("videoSupport", true); //是否支持视频

                mMBNativeHandler = new MBBidNativeHandler(nativeProperties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);

                if (mMBNativeHandler != null && !TextUtils.isEmpty(mPayload)) {
                    mMBNativeHandler.bidLoad(mPayload);
                }
            }
        });
        return true;
    }

    @Override
    public void startShowAd(NativeBigContainer.LimitSize limitSize) {
        log(" startShowAd ");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMBNativeHandler != null && campaign != null && nativeBigContainer != null) {
                        nativeBigContainer.render((Activity) ctx, limitSize, new NativeBigContainer.RenderListener() {
                            @Override
                            public void close() {
                                log(" close ");
                                // Closing clears the handler before the close is reported.
                                onFinishClearCache();
                                notifyCloseAd();
                            }

                            @Override
                            public void onRenderSuccess(NativeBigContainer.Builder builder) {
                                // 将合适的广告素材绑定到Native Ad
                                mMBNativeHandler.registerView(nativeBigContainer.builder.getNativeAdLayout(), campaign);
                            }

                            @Override
                            public void onRenderFailure() {
                                log(" onRenderFailure ");
                                // 渲染失败上报
                                notifyShowAdError(0, " onRenderFailure ");
                            }
                        }, rootView);
                    }
                }
            });
        }
    }

    // mintegral自渲染广告回调
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> campaigns, int adtype) {
            log("onAdLoaded");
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
            campaign = campaigns.get(0);
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
                return;
            }

            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail("url is null");
                return;
            }

            // 将合适的广告素材绑定到Native Ad
            String title = campaign.getAppName();
            String desc = campaign.getAppDesc();
            // The button text falls back to "look" when the campaign has no call to action.
            String cta = campaign.getAdCall() == null ? "look" : campaign.getAdCall();
            if (mMBNativeHandler != null) {
                // The creative id is recorded before any views are built, even if the activity has
                // gone.
                String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
            // Returns without a notify call when the activity is gone.
            if (ctx == null || ((Activity) ctx).isFinishing()) return;

            //标题，必填，可单独设置
            TextView titleView = new TextView(ctx);
            titleView.setText(title);

            //按钮，必填，可单独设置
            TextView ctaView = new TextView(ctx);
            ctaView.setText(cta);

            mSingleton = VolleySingleton.getInstance(UserApp.curApp());
            if (mSingleton != null) {
                // The image is decoded at its own size. RGB_565 keeps no alpha and uses two bytes
                // per pixel.
                mMediaRequest = new ImageRequest(campaign.getImageUrl(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                log(" onResponse " + bitmap);
                                // An image arriving after the timeout is reported as a failure,
                                // and no container is built.
                                if (isTimeOut) {
                                    notifyRequestAdFail(" error ");
                                    return;
                                }
                                // No container is built without a live activity, an image and a
                                // campaign.
                                if (ctx == null || ((Activity) ctx).isFinishing() || bitmap == null || campaign == null) {
                                    notifyRequestAdFail(" error ");
                                    return;
                                }
                                //主图，必填，可单独设置
                                ImageView imageView = new ImageView(ctx);
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageView.setImageBitmap(bitmap);

                                //广告信息，非必填
                                MBAdChoice adChoice = new MBAdChoice(ctx);
                                adChoice.setCampaign(campaign);

                                //描述，不是必填，可单独设置
                                TextView descView = null;
                                if (!TextUtils.isEmpty(desc)) {
                                    descView = new TextView(ctx);
                                    descView.setText(desc);
                                }
                                //必填，作为容器将title、cta等view添加，设置点击事件
                                RelativeLayout adContentView = new RelativeLayout(ctx);
                                nativeBigContainer = new NativeBigContainer.Builder()
                                        .setNativeAdLayout(adContentView)
                                        .setTitleView(titleView)
                                        .setImageView(imageView)
                                        .setDescView(descView)
                                        .setActionView(ctaView)
                                        .build();

                                // Success is reported only now, so startShowAd finds the container
                                // ready.
                                notifyRequestAdSuccess();
                            }
                        }, 0, 0, ImageView.ScaleType.FIT_XY,
                        Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed download fails the whole request.
                        log(" error " + error);
                        notifyRequestAdFail("onRenderFail");
                    }
                }) {
                    @Override
                    public String getBizName() {
                        return "";
                    }
                };
                mSingleton.addToRequestQueue(mMediaRequest);
            } else {
                // Without a Volley queue there is no way to fetch the image, so the request fails.
                notifyRequestAdFail("onRenderFail");
            }
        }

        @Override
        public void onLoggingImpression(int arg0) {
            log("onLoggingImpression");
            notifyShowAd();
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
        public void onAdLoadError(String err) {
            log("onAdLoadError: " + err);
            notifyRequestAdFail("onAdLoadError");
        }
    };

}
