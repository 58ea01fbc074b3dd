/*
 * Runs one interstitial ad through request, show and cleanup. startRequestAd parses the configured
 * app and placement ids, may wait for AdSdkManager to initialise, and then builds an
 * InterstitialAdView on the UI thread through loadAd. The view reports back through mAdvDelegate,
 * which turns load, display, click, close and failure events into the base class notify calls and
 * drops load results once isTimeOut is set. startShowAd attaches the view full-screen to the
 * activity content and shows it, and onFinishClearCache destroys it. The isloaded flag is set on a
 * successful load and cleared on each new request or cleanup, and it decides whether a close is
 * reported.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import callback.AdCallback;
import config.AdConfig;
import config.AdListenerInterface;
import listeners.AdViewListener;
import utils.LogUtil;
import adview.InterstitialAdView;

public class InterstitialAdapter extends BaseAdapter {
    private String TAG = "AdvApi Inters ";
    /**
     * Created anew by each loadAd and set to null by onFinishClearCache; isLoaded returns false
     * and startShowAd does nothing while it is null.
     */
    private InterstitialAdView interstitialView;
    /**
     * True only between a successful receive and the next request or cleanup; onClosedAd reports a
     * close only while it is true.
     */
    private boolean isloaded = false;
    /**
     * Request start time in milliseconds, used only to log how long the load took.
     */
    private long time;
    public static final int ADPLAT_ID = 0;

    public AdViewListener mAdvDelegate =
            new AdViewListener() {
                @Override
                public void onClicked(View view) {
                    log("点击  ");
                    notifyClickAd();
                }

                @Override
                public void onClosedAd(View view) {
                    log("onClosedAd isloaded : " + isloaded);
                    // A close is forwarded only for a live activity and an ad that actually
                    // loaded, so a close after a failed load is not reported.
                    if (null != ctx && !((Activity)ctx).isFinishing() && isloaded) {
                        log("关闭  ");
                        notifyCloseAd();
                    }
                }

                @Override
                public void onCompleted(View view) {
                }

                @Override
                public void onDisplayed(View view) {
                    log("展示成功  ");
                    notifyShowAd();

                }

                @Override
                public void onRecieveFailed(View view, final String msg) {
                    // Once the request has timed out, a late failure is ignored.
                    if(isTimeOut){
                        return;
                    }
                    if (null != ctx && !((Activity)ctx).isFinishing()) {
                        log("请求失败 " + msg);
                        // new Handler() binds to the calling thread's Looper, so this callback
                        // must arrive on a thread that has one; the failure is reported one second
                        // later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyRequestAdFail(msg);
                            }
                        }, 1 * 1000);
                    }

                }

                @Override
                public void onRecieveSuccess(View view, String id, boolean isOnlineInstall) {
                    if(isTimeOut){
                        return;
                    }
                    if (null != ctx && !((Activity)ctx).isFinishing()) {
                        log("请求成功  " + (System.currentTimeMillis()-time));
                        // The ad is marked loaded before success is notified, so a later close is
                        // reported; the online-install flag and creative id are stored on the base
                        // class.
                        isloaded = true;
                        setCanOnlineInstall(isOnlineInstall);
                        setCreativeId(id);
                        notifyRequestAdSuccess();
                    }
                }

                @Override
                public void onSpreadPrepareClosed() {
                    log("SpreadPrepareClosed");
                }
            };

    public InterstitialAdapter(Context context, AdConfig adz, AdListenerInterface adapterListener, AdCallback callBack) {
        super(context, adz, adapterListener, callBack);
    }

    @Override
    public boolean startRequestAd() {
        // Clears the creative id left by any earlier request.
        setCreativeId("");
        TAG = adPlatConfig.platId + "---Api Inters---";
        log("广告开始");
        time = System.currentTimeMillis();
        isloaded = false;
        int platId = adPlatConfig.platId;
        // Long platform ids are shortened by integer division, e.g. 52801 becomes 528, so the
        // checks below and ApiIdsHelper see the short id.
        if (platId > 10000) {
            platId = platId / 100;
        }
        String adidStr = adPlatConfig.adIdVals;
        // adIdVals is split as "appid,pid"; the checks below may replace or reject these parts
        // depending on the platform id.
        String[] ids = adidStr.split(",");
        if (521 == platId) {
            ids = new String[]{"1", "1"};
        }
        if (523 == platId) {
            return false;
        }
        // For these ids the first configured value becomes the pid and appid is fixed to "1", e.g.
        // "abc" gives appid "1" and pid "abc".
        if (528 == platId || 532 == platId) {
            ids = new String[]{"1", ids[0]};
        }
        // Fewer than two parts, such as a config with no comma, fails the request at once.
        if (ids.length < 2) return false;

        String appid = ids[0];
        String pid = ids[1];
        log("appid : " + appid);
        log("pid : " + pid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) return false;

        // ctx is cast to Activity here and in every callback, so the adapter needs an Activity
        // context.
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        } else {

            // The second entry of ApiIdsHelper's array is passed to InterstitialAdView; the value
            // 21 needs AdSdkManager to be initialised before loading.
            final int apiId = ApiIdsHelper.getApiIds(platId)[1];
            log("apiId : " + apiId);
            if(ctx == null || ((Activity)ctx).isFinishing()) return false;

            if (apiId == 21) {
                if (!AdSdkManager.getInstance().canRequestAds()) {
                    return false;
                }
                // The timeout event is set with 20000 before init and set again with 40000 on init
                // failure or 30000 on success; no load is started after a failed init.
                adsOnAdTimeOutShowNewEvent(20000);
                AdSdkManager.getInstance().initSDK(ctx, null, new AdInitManagerBase.SdkInitCallback() {
                    @Override
                    public void onInitFail(Object obj) {
                        adsOnAdTimeOutShowNewEvent(40000);
                        log(" onInitFail ");
                    }

                    @Override
                    public void onInitSucceed(Object obj) {
                        log(" onInitSucceed ");
                        adsOnAdTimeOutShowNewEvent(30000);
                        ((Activity) ctx).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadAd(apiId, pid, appid);
                            }
                        });
                    }
                });
            } else {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadAd(apiId, pid, appid);
                    }
                });
            }
            // true only means loading was scheduled; the result arrives later through
            // mAdvDelegate.
            return true;
        }
    }

    private void loadAd(final int apiId, final String pid, final String appid){
        interstitialView = new InterstitialAdView(ctx, apiId,
                appid, pid,
                mAdvDelegate);
        interstitialView.setRotate(false); // 设置不轮询
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        String clsbtnSize=adPlatConfig.clsbtnSize;
        int width = 0;
        log(" adPlatConfig.clsbtnPosition : "  + adPlatConfig.clsbtnPosition);
        // The close button is changed only when a position is configured and a size string exists;
        // its first comma-separated value is the width.
        if (adPlatConfig.clsbtnPosition!=0 && clsbtnSize!=null) {
            String[] split = clsbtnSize.split(",");
            try {
                // e.g. a width of 30 at density 2.75 gives (int)(82.5 + 0.5) = 83 pixels, while a
                // zero or unparsable width leaves 0.
                double widthvalue = Double.parseDouble(split[0]); //获取宽
                if(widthvalue!=0) {
                    width = (int) (widthvalue * density + 0.5); //根据像素密度计算实际像素
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                log(" parseDouble failed" + e);
            }
            log(" width : " + width + "  adPlatConfig.clsbtnPosition : " + adPlatConfig.clsbtnPosition);
            if(interstitialView!= null){
                interstitialView.setClsBtn(adPlatConfig.clsbtnPosition, width);
            }
        }
        if(interstitialView!= null){
            interstitialView.load();// 预加载插屏广告
        }
    }

    @Override
    public void startShowAd() {
        if(interstitialView != null){
            if (null != ctx && !((Activity)ctx).isFinishing()) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A view that already has a parent was attached by an earlier show, and
                        // the method returns without calling show again.
                        ViewGroup parent = (ViewGroup) interstitialView.getParent();
                        if (parent != null) {
                            return;
                        } else {
                            ((Activity) ctx).addContentView(interstitialView,
                                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                        interstitialView.show();
                    }
                });
            }
        }
    }

    @Override
    public boolean isLoaded() {
        if (null != interstitialView) {
            // Readiness comes from the view's own state, not from isloaded.
            return interstitialView.isLoadAds();
        } else {
            return false;
        }
    }

    private void log(String message) {
        LogUtil.LogDByDebug(TAG + message);
    }

    @Override
    public void onFinishClearCache() {
        isloaded = false;
        if (interstitialView != null) {
            // The view is destroyed and dropped so the next request builds a fresh one.
            interstitialView.onDestroy();
            interstitialView = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // A timeout ends the adapter through the base class finish().
        finish();
    }
}
