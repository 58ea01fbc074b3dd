/*
 * Tracks one LevelPlay interstitial or rewarded ad while it loads and afterwards, for an entry
 * that IronSourceAdsManager keeps under adsKey. Each constructor attaches the matching listener
 * and posts a 50-second deadline on a main-thread handler. A load success or info change cancels
 * the deadline, stores the ad info and sets isLoadAds. A load failure, a null info or the deadline
 * firing calls removeIronSourceAds for the key, and the deadline also clears the ad reference.
 * After the deadline has fired, load callbacks are ignored.
 */
package com.jh.adapters;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import utils.LogUtil;

public class LevelPlayAdCache {

    /**
     * Set only by the deadline runnable and never cleared, so once it fires every later load,
     * failure or info-change callback returns before touching the cache state.
     */
    private boolean isDeadLine;

    private final String TAG = "IronSourceAds ";
    /**
     * Milliseconds handed to postDelayed: 50 * 1000 = 50000 ms, so the entry is dropped 50 seconds
     * after construction unless a load result cancels the deadline first.
     */
    private final int DEADLINE_TIMEOUT = 50 * 1000;
    private LevelPlayInterstitialAd levelPlayInterstitialAd;

    private String adsKey = "";

    private LevelPlayRewardedAd levelPlayRewardedAd;

    private LevelPlayAdInfo levelPlayAdInfo;

    /**
     * Bound to the main looper, so the deadline runnable runs on the UI thread whichever thread
     * built this object.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean isLoadAds = false;

    /**
     * Starts at construction time in epoch milliseconds, stored as a double;
     * setStartRotaRequestTime can overwrite it.
     */
    private double startRotaRequestTime = System.currentTimeMillis();

    private Runnable deadLineTimeOutRunnable;

    /**
     * 插页的广告加载回调
     */
    public LevelPlayInterstitialAdListener levelPlayInterstitialAdListener = new LevelPlayInterstitialAdListener() {
        @Override
        public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) { //广告请求成功
            log(" Inter onAdLoaded adInfo " + adInfo);
            if (isDeadLine) {
                return;
            }
            onAdCache(adInfo);
        }

        @Override
        public void onAdLoadFailed(@NonNull LevelPlayAdError error) { //广告请求失败
            log(" onAdLoadFailed " + error.toString());
            if (isDeadLine) {
                return;
            }
            onAdCacheFail();
        }

        @Override
        public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {  //广告被展示
            log("onAdDisplayed");
        }

        // Treated like a fresh load: the new info replaces the stored one and the deadline is
        // cancelled again, which does nothing if it was already removed.
        @Override
        public void onAdInfoChanged(@NonNull LevelPlayAdInfo adInfo) { //原来加载完成的广告的信息有变化
            log(" Inter onAdInfoChanged adInfo " + adInfo);
            if (isDeadLine) {
                return;
            }
            onAdCache(adInfo);
        }

    };

    /**
     * 激励视频的广告加载回调
     */
    public LevelPlayRewardedAdListener levelPlayRewardedAdListener = new LevelPlayRewardedAdListener() {
        @Override
        public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) { //广告请求成功
            log(" Video onAdLoaded adInfo " + adInfo);
            if (isDeadLine) {
                return;
            }
            onAdCache(adInfo);
        }

        @Override
        public void onAdLoadFailed(@NonNull LevelPlayAdError adError) {  //广告请求失败
            log(" onAdLoadFailed " + adError.toString());
            if (isDeadLine) {
                return;
            }
            onAdCacheFail();
        }


        @Override
        public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {  //广告被展示
            log("onAdDisplayed");
        }

        @Override
        public void onAdInfoChanged(@NonNull LevelPlayAdInfo adInfo) { //原来加载完成的广告的信息有变化
            log(" Video onAdInfoChanged adInfo " + adInfo);
            if (isDeadLine) {
                return;
            }
            onAdCache(adInfo);
        }

        // Empty body, so rewards are not recorded in this cache.
        @Override
        public void onAdRewarded(@NonNull LevelPlayReward reward, @NonNull LevelPlayAdInfo adInfo) { //激励视频的奖励回调

        }
    };

    public LevelPlayAdCache(@NonNull String adsKey, LevelPlayInterstitialAd levelPlayInterstitialAd) {
        // drops this cache entry if no load result arrives before the deadline
        deadLineTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                log("deanLineTimeOutRunnable");
                isDeadLine = true;
                removeCacheInstance();
                finishAds();
            }
        };
        log(" create Inter timeOut " + TAG + " adsKey " + adsKey + " LevelPlayInterstitialAd：" + levelPlayInterstitialAd);
        // Posted before the fields are assigned; the runnable only runs after the delay, by which
        // time adsKey has been set.
        putDeadLineTimeOutRunnable();
        this.adsKey = adsKey;
        this.levelPlayInterstitialAd = levelPlayInterstitialAd;
        levelPlayInterstitialAd.setListener(levelPlayInterstitialAdListener);
    }

    public LevelPlayAdCache(@NonNull String adsKey, LevelPlayRewardedAd levelPlayRewardedAd) {
        // drops this cache entry if no load result arrives before the deadline
        deadLineTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                log("deanLineTimeOutRunnable");
                isDeadLine = true;
                removeCacheInstance();
                finishAds();
            }
        };
        log(" create Video timeOut " + TAG + " adsKey " + adsKey + " levelPlayRewardedAd：" + levelPlayRewardedAd);
        putDeadLineTimeOutRunnable();
        this.adsKey = adsKey;
        this.levelPlayRewardedAd = levelPlayRewardedAd;
        levelPlayRewardedAd.setListener(levelPlayRewardedAdListener);
    }

    /**
     * Each constructor sets just one of the two references; clearing them makes getInterstitialAd
     * and getVideoAd return null after the deadline.
     */
    private void finishAds() {
        log("finishAds");
        if (levelPlayInterstitialAd != null) {
            levelPlayInterstitialAd = null;
        }
        if (levelPlayRewardedAd != null) {
            levelPlayRewardedAd = null;
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }

    /**
     * Cancelling the deadline first keeps the runnable from later removing an entry that has
     * already loaded. A null info removes the entry like a failure but leaves isLoadAds unchanged.
     */
    private void onAdCache(LevelPlayAdInfo levelPlayAdInfo) {
        log("onAdCache adInfo " + levelPlayAdInfo);
        removeDeadLineTimeOutRunnable();
        if (levelPlayAdInfo == null) {
            removeCacheInstance();
        } else {
            this.levelPlayAdInfo = levelPlayAdInfo;
            isLoadAds = true;
        }
    }

    private void onAdCacheFail() {
        log("onAdCacheFail");
        removeDeadLineTimeOutRunnable();
        // Resetting the flag makes an entry whose earlier load succeeded report as not loaded
        // after a later failure.
        isLoadAds = false;
        removeCacheInstance();
    }

    private void putDeadLineTimeOutRunnable() {
        handler.postDelayed(deadLineTimeOutRunnable, DEADLINE_TIMEOUT);
    }

    private void removeCacheInstance() {
        log(" removeCacheInstance ");
        IronSourceAdsManager.removeIronSourceAds(adsKey);
    }

    private void removeDeadLineTimeOutRunnable() {
        log("removeDeadLineTimeOutRunnable");
        // removeCallbacks does nothing if the runnable already ran or was already removed, so
        // repeated calls from info-change callbacks are harmless.
        handler.removeCallbacks(deadLineTimeOutRunnable);
    }

    public LevelPlayAdInfo getAdInfo() {
        return levelPlayAdInfo;
    }

    public LevelPlayInterstitialAd getInterstitialAd() {
        return this.levelPlayInterstitialAd;
    }

    public double getStartRotaRequestTime() {
        return startRotaRequestTime;
    }

    public LevelPlayRewardedAd getVideoAd() {
        return this.levelPlayRewardedAd;
    }

    public boolean isLoadAds() {
        return isLoadAds;
    }

    public void setStartRotaRequestTime(double startRotaRequestTime) {
        this.startRotaRequestTime = startRotaRequestTime;
    }
}
