/*
 * Loads one Mintegral big native ad, downloads its main image and assembles a NativeBigContainer,
 * then renders that container into rootView when asked to show. startRequestAd checks the
 * configured ids and SDK init before loadNativeBig creates an MBNativeHandler on the UI thread.
 * The handler's listener fills campaign, starts the image request and builds the container on
 * success. The fields campaign, mMBNativeHandler, nativeBigContainer and mMediaRequest carry state
 * from loading to showing and are torn down by onFinishClearCache. SDK callbacks are mapped to the
 * base class notify methods for success, failure, click, impression and close.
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
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import config.PlatformConfig;
import config.AdEventListener;
import config.AdListenerInterface;
import utils.LogUtil;
import ads.nativebig.NativeBigContainer;

public class MintegralNativeBigAdapter extends AdapterBase {
    public static final int ADPLAT_ID = 821;
    private static final String TAG = "------Mintegral Native Big ";
    /**
     * Positions inside the comma-separated adIdVals string; for "a,b,c" the app id is a, the app
     * key b and the unit id c, and fewer than ONLINE_CONFIG_SIZE parts rejects the request.
     */
    private static final int ONLINE_CONFIG_APPID = 0;
    private static final int ONLINE_CONFIG_APPKEY = 1;
    private static final int ONLINE_CONFIG_UNITID = 2;
    private static final int ONLINE_CONFIG_SIZE = 3;
    private NativeBigContainer nativeBigContainer = null;
    private MBNativeHandler mMBNativeHandler;
    private Campaign campaign;
    private VolleySingleton mSingleton;
    private ImageRequest mMediaRequest;
    /**
     * Receives the load, click and impression events of every handler created in loadNativeBig.
     */
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // Only the first campaign is used; it must have an app name and an image URL,
            // otherwise the request fails.
            if (list == null || list.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
                return;
            }
            campaign = list.get(0);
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
            String des = campaign.getAppDesc();
            // A null call-to-action text falls back to "look"; a null description is kept and
            // handled when the views are built.
            String btnStr = campaign.getAdCall() == null ? "look" : campaign.getAdCall();

            if(mMBNativeHandler!=null){
                String creativeIdWithUnitId = mMBNativeHandler.getCreativeIdWithUnitId();
                log("creativeId:"+creativeIdWithUnitId);
                setCreativeId(creativeIdWithUnitId);
            }

            // With no context or a finishing Activity the method returns without reporting success
            // or failure.
            if (ctx == null) {
                return;
            }
            if (((Activity) ctx).isFinishing()) {
                return;
            }
            final TextView tvTitle = new TextView(ctx);
            tvTitle.setText(title);

            final TextView tvAction = new TextView(ctx);
            tvAction.setText(btnStr);

            // The image is fetched through the shared Volley queue; without that queue the request
            // fails as a render failure.
            mSingleton = VolleySingleton.getInstance(UserApp.curApp());
            if (mSingleton == null) {
                notifyRequestAdFail("onRenderFail");
                return;
            }
            // The bitmap is decoded at its own size, as RGB_565, which uses 2 bytes per pixel and
            // has no alpha.
            mMediaRequest = new ImageRequest(campaign.getImageUrl(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    log(" onResponse " + response);
                    // A response that arrives after the base class timed out the request is
                    // reported as a failure instead of being shown.
                    if (isTimeOut) {
                        notifyRequestAdFail(" error ");
                        return;
                    }
                    if (ctx == null) {
                        notifyRequestAdFail(" error ");
                        return;
                    }
                    if (((Activity) ctx).isFinishing()) {
                        notifyRequestAdFail(" error ");
                        return;
                    }
                    if(response==null){
                        notifyRequestAdFail(" error ");
                        return;
                    }
                    if (campaign == null) {
                        notifyRequestAdFail(" error ");
                        return;
                    }
                    // The image view fills its bounds with FIT_XY, matching the scale type given
                    // to the request.
                    ImageView ivMedia = new ImageView(ctx);
                    ivMedia.setScaleType(ImageView.ScaleType.FIT_XY);
                    ivMedia.setImageBitmap(response);

                    MBAdChoice mbAdChoice = new MBAdChoice(ctx);
                    mbAdChoice.setCampaign(campaign);

                    // The description view stays null when there is no description text, and the
                    // builder receives that null.
                    TextView tvdes = null;
                    if (!TextUtils.isEmpty(des)) {
                        tvdes = new TextView(ctx);
                        tvdes.setText(des);
                    }

                    RelativeLayout nativeAdLayout = new RelativeLayout(ctx);
                    nativeBigContainer = new NativeBigContainer.Builder()
                            .setNativeAdLayout(nativeAdLayout)
                            .setTitleView(tvTitle)
                            .setImageView(ivMedia)
                            .setDescView(tvdes)
                            .setActionView(tvAction)
                            .build();
                    // Success is reported only after the container exists, so startShowAd can
                    // render it.
                    notifyRequestAdSuccess();
                }
            }, 0, 0,
                    ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    log(" error " + error);
                    // A failed image download fails the request with onRenderFail.
                    notifyRequestAdFail("onRenderFail");
                }
            }) {
                @Override
                public String getBizName() {
                    return "";
                }
            };

            mSingleton.addToRequestQueue(mMediaRequest);
        }

        @Override
        public void onAdLoadError(String errorinfo) {
            log("onAdLoadError: " + errorinfo);
            notifyRequestAdFail("onAdLoadError");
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
            // An ad show is counted when the SDK logs an impression, not when the container is
            // rendered.
            notifyShowAd();
        }
    };

    public MintegralNativeBigAdapter(RelativeLayout rootView, Context ctx, AdEventListener adEventListener, AdListenerInterface listener, PlatformConfig platformConfig) {
        super(rootView, ctx, adEventListener, listener, platformConfig);
    }

    /**
     * Teardown runs on the UI thread: it destroys the built container and cancels a pending image
     * request; the fields themselves keep their references.
     */
    @Override
    public void onFinishClearCache() {
        if (ctx == null) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nativeBigContainer != null) {
                    nativeBigContainer.destroy();
                }
                if (mMediaRequest != null) {
                    mMediaRequest.cancel();
                }
            }
        });
    }

    /**
     * Returns false without loading when ids are missing, the Activity is gone, or the SDK is not
     * yet initialized.
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始 ");
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < ONLINE_CONFIG_SIZE) {
            return false;
        }

        String appid = ids[ONLINE_CONFIG_APPID];
        String appKey = ids[ONLINE_CONFIG_APPKEY];
        String unitid = ids[ONLINE_CONFIG_UNITID];
        log(" unitid: " + unitid);

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid)) {
            return false;
        }

        if (ctx == null) {
            return false;
        }
        if (((Activity) ctx).isFinishing()) {
            return false;
        }

        // When the SDK is not initialized, this request starts its init with the same id string
        // and fails; a later request can then load.
        boolean isInitSuc = MintegralInitManager.getInstance().isInit();
        if (!isInitSuc) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        }
        loadNativeBig(unitid);
        return true;
    }

    private void loadNativeBig(final String unitid) {
        log("loadNativeBig");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Asks for one ad with video allowed; the handler is created on the UI thread with
                // the Activity context, and the listener is set before load.
                Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitid);
                properties.put("ad_num", 1);
                properties.put("videoSupport", Boolean.TRUE);
                mMBNativeHandler = new MBNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();
            }
        });
    }

    @Override
    public void startShowAd(NativeBigContainer.LimitSize limitSize) {
        log(" startShowAd ");
        if (ctx == null) {
            return;
        }
        if (((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown unless a handler, a campaign and a built container all exist,
                // that is, after a successful load.
                if (mMBNativeHandler != null && campaign != null && nativeBigContainer != null) {
                    nativeBigContainer.render((Activity) ctx, limitSize, new NativeBigContainer.RenderListener() {
                        @Override
                        public void onRenderSuccess(NativeBigContainer.Builder builder) {
                            // Registering the rendered layout with the campaign lets the SDK
                            // report clicks and impressions to mNativeAdListener.
                            mMBNativeHandler.registerView(nativeBigContainer.builder.getNativeAdLayout(), campaign);
                        }

                        @Override
                        public void onRenderFailure() {
                            log(" onRenderFailure ");
                            notifyShowAdError(0, " onRenderFailure ");
                        }

                        @Override
                        public void close() {
                            log(" close ");
                            onFinishClearCache();
                            notifyCloseAd();
                        }
                    }, rootView);
                }
            }
        });
    }

    /**
     * Debug log lines are prefixed with the platform id and the adapter tag.
     */
    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
