/*
 * Adapts a server-to-server native big ad from the Columbus SDK to the AdapterBase flow:
 * preLoadBid builds a bid request with a token, onBidResult keeps the payload and price, and
 * startRequestAd loads a NativeAd carrying that payload. When the SDK listener reports a load, the
 * adapter fetches the icon through Volley, builds a NativeBigContainer from plain views and
 * reports success. startShowAd later renders that container into rootView and registers it for
 * interaction. State passes between these steps through the fields mPayload, mBidToken,
 * resultBidder, nativeAd and nativeBigContainer, so mPayload is set only if onBidResult ran before
 * startRequestAd. SDK and view work is posted with runOnUiThread, and callbacks that arrive after
 * a timeout or while the Activity is finishing are dropped.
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
import com.zeus.gmc.sdk.mobileads.columbus.ad.MediaView;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.AdListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

import app.analytics2.ConfigReader;
import app.analytics2.ScreenUtil;
import ads.nativebig.NativeBigContainer;
import bidding.BidRequest;
import bidding.BidResult;
import config.AdEventListener;
import config.AdListenerInterface;
import config.AdConfig;
import utils.LogUtil;

import java.util.Map;

// Native Big interface
public class ColumbusNativeBigAdapter extends AdapterBase {

    private static final String TAG = "------Columbus S2S Native Big ";

    public static final int ADPLAT_S2S_ID = 374;


    /**
     * Built in initNativeBigContainer once the ad and its icon step are done; startShowAd renders
     * it and onFinishClearCache destroys it.
     */
    private NativeBigContainer nativeBigContainer;

    /**
     * Payload from the last bid result; startRequestAd passes it, with mBidToken, to
     * getRequestPayload to form the bid string set on the NativeAd.
     */
    private String mPayload;

    /**
     * Kept so receiveBidResult can report the win and loss URLs; while it is null, no display
     * result is sent.
     */
    private BidResult resultBidder;

    /**
     * Created anew on the UI thread by each startRequestAd; isLoaded, the view builders and the
     * render callback all read this field.
     */
    private NativeAd nativeAd;
    /**
     * Token from preLoadBid, stored only when non-empty and reused by startRequestAd.
     */
    private String mBidToken;
    private VolleySingleton mSingleton;


    /**
     * Pending icon request, kept so onFinishClearCache can cancel it.
     */
    private ImageRequest mMediaRequest;


    private AdListener listener = new AdListener() {

        @Override
        public void onAdClicked(NativeAd nativeAd) {
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onAdError(NativeAdError nativeAdError) {
            // Errors that arrive after a timeout, or when the context is null or its Activity is
            // finishing, are dropped without notifying.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdError: " + nativeAdError.getErrorCode() + " msg " + nativeAdError.getErrorMessage());
            notifyRequestAdFail(nativeAdError.getErrorMessage());
        }


        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log( " onAdLoaded");
            // This check reads the callback's own argument, which shadows the field; initNativeBig
            // then works on the field set in startRequestAd.
            if (nativeAd != null && nativeAd.isAdLoaded()) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initNativeBig();
                    }
                });

            } else {
                // A loaded callback for an ad that is null or not loaded counts as a failed
                // request, with an empty message.
                notifyRequestAdFail("");
            }
        }


        @Override
        public void onLoggingImpression(NativeAd nativeAd) {
            // The SDK's impression callback, not rendering, is what reports the ad as shown.
            log("onLoggingImpression");
            notifyShowAd();
        }
    };


    /**
     * Logs the ad's fields, then fetches the icon before the container is built; success is
     * reported only from initNativeBigContainer, so it waits for the icon step.
     */
    private void initNativeBig() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        log(" renderBannerView");
        log("getAdTitle "+ nativeAd.getAdTitle());
        log("getAdBody "+ nativeAd.getAdBody());
        log("getAdBrand "+ nativeAd.getAdBrand());
        log("getAdCallToAction "+ nativeAd.getAdCallToAction());
        log("getSponsored "+ nativeAd.getSponsored());
        log("getAdIconUrl "+ nativeAd.getAdIconUrl());
        log("getAdCoverImageUrl "+ nativeAd.getAdCoverImageUrl());

        log("getImagePath "+ nativeAd.getImagePath());
        log("getIconPath "+ nativeAd.getIconPath());


        mSingleton = VolleySingleton.getInstance(UserApp.curApp());
        String imageUrl = nativeAd.getAdIconUrl();

        // With no icon URL or no Volley instance, the container is built at once without an icon.
        if(TextUtils.isEmpty(imageUrl) || mSingleton == null){
            initNativeBigContainer(null);
            return;
        }

        // The icon is decoded as a square 15% of the screen width, in RGB_565; a 1080 px wide
        // screen gives (int)(1080*0.15) = 162 px per side, and 1079 px gives 161.85, truncated to
        // 161.
        mMediaRequest = new ImageRequest(imageUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        log( " onResponse " + response);
                        // Same guard as the ad listener: after a timeout, or once the Activity is
                        // finishing, the icon is ignored.
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        if(response != null){
                            ImageView imageView = new ImageView(ctx);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageBitmap(response);
                            initNativeBigContainer(imageView);
                        }
                    }
                }, (int) (ScreenUtil.getScreenWidth(ctx) * 0.15) ,
                (int) (ScreenUtil.getScreenWidth(ctx) * 0.15), ImageView.ScaleType.FIT_XY,
                Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log( " error " + error);
                        // Without its icon the ad is built as when it has no icon URL.
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        initNativeBigContainer(null);
                    }
                }) {
            @Override
            public String getBizName() {
                return "";
            }
        };

        // The request runs on Volley's queue; its listeners, not this method, finish the load.
        mSingleton.addToRequestQueue(mMediaRequest);


    }

    /**
     * Builds the views from the ad's text and media, wraps them in a NativeBigContainer, then
     * reports the load as successful; it receives null when there is no icon.
     */
    private void initNativeBigContainer(ImageView imageView) {

        //--------布局实现-------
        RelativeLayout nativeLayout = new RelativeLayout(ctx);
        MediaView mediaView = new MediaView(ctx);
        mediaView.setNativeAd(nativeAd);
        TextView tvTitle = new TextView(ctx);
        tvTitle.setText(nativeAd.getAdTitle());
        TextView tvDesc = null;
        // The description view is made only for a non-empty body, so the builder gets null when
        // the ad has none.
        if(!TextUtils.isEmpty(nativeAd.getAdBody())){
            tvDesc = new TextView(ctx);
            tvDesc.setText(nativeAd.getAdBody());
        }
        TextView tvAction = new TextView(ctx);
        tvAction.setText(nativeAd.getAdCallToAction());
        //--------布局实现-------

        nativeBigContainer = new NativeBigContainer.Builder()
                .setNativeAdLayout(nativeLayout)
                .setImageView(mediaView)
                .setTitleView(tvTitle)
                .setDescView(tvDesc)
                .setActionView(tvAction)
                .build();
        // The icon is set on the container's builder field after build().
        if(imageView != null){
            nativeBigContainer.builder.setIconView(imageView);
        }
        notifyRequestAdSuccess();
    }


    private void log(String msg) {
        // Each line is prefixed with the platform id and TAG and goes through the debug logger.
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }


    public ColumbusNativeBigAdapter(RelativeLayout rootView, Context context,
                                    AdEventListener adsListener,
                                    AdListenerInterface adapterListener, AdConfig adPlatConfig) {
        super(rootView, context, adsListener, adapterListener, adPlatConfig);
    }


    @Override
    public boolean isLoaded() {
        // Loaded only when the base class agrees and the SDK ad exists and reports itself loaded;
        // startShowAd checks this before rendering.
        if (super.isLoaded()) {
            if (nativeAd != null && nativeAd.isAdLoaded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        this.resultBidder = bidResult;
        // Stores the result for receiveBidResult and the payload for startRequestAd, then passes
        // the bid price on.
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);

    }

    // 释放资源
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // When the context is null or the Activity is finishing, nothing is released.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels the icon request, then destroys the container and the ad; any exception
                // is swallowed inside the UI task.
                try {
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

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // Devices for which isMiUIDevice returns false get no bid request.
        if (!ColumbusSdkManager.getInstance().isMiUIDevice()) {
            log("非小米机型不请求");
            return null;
        }

        // adIdVals is comma-separated, with the app id at index 0 and the placement id at index 2;
        // String.split drops trailing empty fields, so "a,b," yields two parts and returns null
        // here.
        String idVals = adPlatConfig.adIdVals;
        String[] split = idVals.split(",");
        if (split.length < 3){
            return null;
        }

        // An uninitialised SDK is started here, but this round returns null; a later call can bid
        // once isInit is true.
        if (!ColumbusSdkManager.getInstance().isInit()) {
            ColumbusSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // The bid token is asked for with the placement id; an empty token means no bid.
        String biderToken = ColumbusSdkManager.getInstance().getBiderToken(ctx, split[2]);
        if (TextUtils.isEmpty(biderToken)) {
            return null;
        }
        mBidToken = biderToken;
        return new BidRequest()
                .setAppId(split[0])
                .setPlacementId(split[2])
                .setPlatId(ConfigReader.platIdToString(52))
                .setAdzTag(ConfigReader.platIdToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(biderToken)
                .setzKey(adzConfig.adzCode)
                .setIdVal(adPlatConfig.adIdVals)
                .setAdzType(adzConfig.adzType);
    }


    /**
     * 通知竞价结果
     */
    @Override
    public void receiveBidResult(boolean isWinner, double winnerPrice, String failType,
                                 Map<String, Object> extendMaps) {
        // The base class is told first; win or loss URLs go out only when a bid result was stored.
        super.receiveBidResult(isWinner, winnerPrice, failType, extendMaps);
        if (resultBidder == null) {
            return;
        }

        // winnerPrice is multiplied by 100 before it is passed on, so 1.25 becomes 125.0.
        notifyDisplayWinner(isWinner, resultBidder.getNurl(),
                resultBidder.getLurl(), winnerPrice * 100, failType);
    }


    @Override
    public boolean startRequestAd() {

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log(" 广告开始");
        String idVals = adPlatConfig.adIdVals;
        String[] split = idVals.split(",");
        // The first three fields must be present and non-empty: "a,,c" passes this length check
        // but fails the empty check below.
        if (split.length < 3){
            log("参数配置错误");
            return false;
        }

        String appID = split[0];
        String appSecret = split[1];
        String pid = split[2];

        log("appKey : " + appID);
        // The secret is never logged; only *** shows that it is present.
        log(" appSecret : " + (TextUtils.isEmpty(appSecret) ? "" : "***"));
        log(" pid : " + pid);

        if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(pid)){
            log("参数配置错误");
            return false;
        }

        // As in preLoadBid, an uninitialised SDK is started and this attempt returns false.
        if (!ColumbusSdkManager.getInstance().isInit()) {
            ColumbusSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh NativeAd is made per request, and the listener is attached before loadAd
                // so the load callbacks reach it.
                nativeAd = new NativeAd(ctx, pid);
                nativeAd.setAdEventListener(listener);
                String  requestPayload = ColumbusSdkManager.getInstance().getRequestPayload(mPayload, mBidToken);

                log(" 开始请求" + " requestPayload " + requestPayload);
                nativeAd.setBid(requestPayload);
                nativeAd.loadAd();
            }
        });
        // True means only that the load was posted; the outcome arrives through the listener.
        return true;
    }

    @Override
    public void startShowAd(final NativeBigContainer.LimitSize nativeBigLimitSize) {

        // Both a missing context and an ad that is not loaded report a show error with code 0.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            notifyShowAdError(0, "ctx is null");
            return;
        }

        if(isLoaded()){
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

    /**
     * Renders the container into rootView; on success, the rendered layout and click view are
     * registered with the ad for interaction.
     */
    private void renderNativeBig(final NativeBigContainer.LimitSize nativeBigLimitSize) {

        nativeBigContainer.render((Activity) ctx, nativeBigLimitSize, new NativeBigContainer.RenderListener() {
            @Override
            public void close() {
                log( " close ");
                // Closing releases the ad and its views before reporting the close.
                onFinishClearCache();
                notifyCloseAd();
            }

            @Override
            public void onRenderFailure() {
                // A render failure is only logged; no show error is reported.
                log( " onRenderFailure ");

            }

            @Override
            public void onRenderSuccess(NativeBigContainer.Builder nativeBigBuilder) {
                log( " onRenderSuccess ");

                nativeAd.registerViewForInteraction(nativeBigBuilder.getNativeAdLayout(), nativeBigBuilder.getClickView());
            }
        }, rootView);

    }


}
