/*
 * Schedules and paces audio ("native_over") ads under one of two control modes read from the
 * config's custom parameters. A caller's show posts showNativeOverAdsRunnable after N seconds. The
 * runnable drops the attempt when ads are removed, an ad is already on display, mode one's shared
 * display counter is below M, or the current game or mode is filtered out; otherwise it reports a
 * request and displays a loaded ad. In mode two each close reschedules the runnable after M
 * seconds, while mode one resets the counter on each display. isPostRunnable is checked before
 * every scheduling, and isNeedIgnoreDelayTime makes the next attempt immediate after one was
 * refused by the game filter or by stopNativeOverAds.
 */
package com.jh.controllers;

import app.stats.GameStatFilter;

import android.content.Context;
import android.text.TextUtils;

import com.jh.adapters.AdBaseAdapter;
import com.jh.adapters.NativeOverAdapter;
import com.utils.AdsBidType;

import config.AdListenerInterface;
import config.AdzConfig;
import config.NativeOverConfig;

import mapping.ApiIdMapper;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import listener.NativeOverCallback;
import listener.NativeOverListener;

import app.analytics2.ConfigReader;

import sdk.AdzSdkConfig;

import util.RemoveAdsUtil;

public class DAUNativeOverController extends NativeOverBase implements
        NativeOverListener {

    public Context ctx;
    public NativeOverCallback callbackListener;
    public String TAG = "DAUNativeOverController-Odeeo";
    /**
     * Mode and parameters start at the 1_5_3 default and are overwritten by setAdsControlMessage
     * in the constructor and in reSetConfig.
     */
    private AudioAdsControlMode currentAdsControlMode = AudioAdsControlMode.CONTROL_MODE_ONE;
    /**
     * Delay in seconds between a show call and the display attempt.
     */
    private int audioAdsParameterN = 5;
    /**
     * In mode one, the lowest value of the shared display counter that allows a display; in mode
     * two, the delay in seconds after a close before the next attempt.
     */
    private int audioAdsParameterM = 3;
    /**
     * True from scheduling until the runnable finishes; show and onCloseAd refuse to schedule
     * while it is set.
     */
    private volatile boolean isPostRunnable = false;
    /**
     * Set by stopNativeOverAds and cleared by playNativeOverAds; while true the runnable refuses
     * to display.
     */
    private volatile boolean stopNativeOverAds = false;
    /**
     * Set when an attempt was refused by the game filter or by stopNativeOverAds, so the next
     * scheduled attempt runs with no delay.
     */
    private volatile boolean isNeedIgnoreDelayTime = false;
    /**
     * When true, the listed names are where ads are blocked; when false, they are the only places
     * ads may play (see isGameHome).
     */
    private volatile boolean isAllGameShow = true;
    private volatile boolean isUseGameInterFace = true;//true 使用 游戏状态接口 false 使用 模式
    /**
     * Copy-on-write set; isGameHome reads it on each check while setAdsControlMessage replaces its
     * contents.
     */
    private Set<String> showGameName = new CopyOnWriteArraySet<>(ApiIdMapper.parseIds("GameHome"));
    private final Runnable showNativeOverAdsRunnable = new Runnable() {
        @Override
        public void run() {
            if (RemoveAdsUtil.isOpenRemoveAds()) {
                callbackListener.onShowAdError(" remove ads ");
                isPostRunnable = false;
                isNeedIgnoreDelayTime = false;
                return;
            }
            // mShowAdapter being non-null means an audio ad is already on display.
            if (config == null || mShowAdapter != null) {
                callbackListener.onShowAdError("正在展示音频广告中");
                isPostRunnable = false;
                isNeedIgnoreDelayTime = false;
                return;
            }
            // Example in mode one with M = 3: a counter of 2 refuses the attempt and a counter of
            // 3 lets it through; onShowAd sets the counter back to 0.
            if (isControlModeOne(getCurrentAdsControlMode())
                    && AdzSdkConfig.getInstance()
                    .getAudioAdsRecordShowInt() < getAudioAdsParameterM()) {
                callbackListener.onShowAdError("方式1 未到达应该展示的插屏数据 不展示");
                isPostRunnable = false;
                isNeedIgnoreDelayTime = false;
                return;
            }
            // Unlike the other refusals, this one sets isNeedIgnoreDelayTime, so playNativeOverAds
            // or the next show tries again without waiting N seconds.
            if (isGameHome() || stopNativeOverAds) {
                callbackListener.onShowAdError("当前处于主界面/正在展示其他广告（插屏视频热开），不展示广告");
                isPostRunnable = false;
                isNeedIgnoreDelayTime = true;
                return;
            }
            // A request is reported even when nothing turns out to be loaded.
            reportNativeOverRequest();
            if (isLoaded()) {
                show(new NativeOverBase.ShowCallback() {
                    @Override
                    public void onAdFailedToShow(String errorMessage) {
                        callbackListener.onShowAdError(errorMessage);
                    }

                    @Override
                    public void onAdSuccessShow() {
                        mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                    }
                });
            } else {
                callbackListener.onShowAdError("isLoaded false");
            }
            // isPostRunnable is cleared on every path out of the runnable, which re-enables
            // scheduling; isNeedIgnoreDelayTime stays set only after the game-filter or stop
            // refusal.
            isPostRunnable = false;
            isNeedIgnoreDelayTime = false;
        }
    };

    public DAUNativeOverController(NativeOverConfig config, Context ctx,
                                   NativeOverCallback callbackListener) {
        this.config = config;
        this.ctx = ctx;
        this.callbackListener = callbackListener;
        AdType = "native_over";
        config.AdType = AdType;
        adapters = (List) AdzSdkConfig.getInstance().getAdapterClass()
                .get(AdType);
        init(ctx);
        initBid(ctx);
        /** set ads control mode */
        setAdsControlMessage();
    }

    private void log(String log) {
    }

    /**
     * 是否时控制方式1
     */
    public boolean isControlModeOne(AudioAdsControlMode audioAdsControlMode) {
        return audioAdsControlMode == AudioAdsControlMode.CONTROL_MODE_ONE;
    }

    /**
     * 音频广告动态控制 当前控制模式
     */
    private AudioAdsControlMode getCurrentAdsControlMode() {
        return currentAdsControlMode;
    }

    private void setCurrentAdsControlMode(AudioAdsControlMode currentAdsControlMode) {
        this.currentAdsControlMode = currentAdsControlMode;
    }


    /**
     * 音频广告动态控制 参数N 单位秒
     */
    private int getAudioAdsParameterN() {
        return audioAdsParameterN;
    }

    private void setAudioAdsParameterN(int audioAdsParameterN) {
        this.audioAdsParameterN = audioAdsParameterN;
    }


    /**
     * 音频广告动态控制 参数M 单位秒
     */
    private int getAudioAdsParameterM() {
        return audioAdsParameterM;
    }

    private void setAudioAdsParameterM(int audioAdsParameterM) {
        this.audioAdsParameterM = audioAdsParameterM;
    }


    /**
     * 设置音频广告动态控制信息
     */
    private void setAdsControlMessage() {

        // newConfig, when set, takes precedence over config as the source of these settings.
        AdzConfig activeConfig = config;
        if (newConfig != null) {
            activeConfig = newConfig;
        }
        if (activeConfig == null) {
            return;
        }
        // Format MODE_N_M; for example 1_5_3 gives mode one, N = 5, M = 3, while 2_10_0 gives mode
        // two, N = 10 and M = 180 because 0 is below mode two's minimum of 1.
        String params = activeConfig.customParams.get("audio_ads_mode_control");
        if (TextUtils.isEmpty(params)) {
            setDefaultAdsControlMessage();
        } else {
            /**AudioAdsModeControl】
             1_0_0
             1对应控制模式类型 1是方式1 其他是方式2
             0对应参数N 单位：秒
             0对应参数M 单位 秒
             */
            String[] parms = params.split("_");
            // A value that does not split into exactly three parts falls back to the 1_5_3
            // defaults.
            if (parms.length == 3) {
                /** ito ads control mode*/
                int currentModeNumber = ConfigReader.parseInt(parms[0], 1);
                // Any mode number other than 1 selects mode two.
                if (currentModeNumber == 1) {
                    setCurrentAdsControlMode(AudioAdsControlMode.CONTROL_MODE_ONE);
                } else {
                    setCurrentAdsControlMode(AudioAdsControlMode.CONTROL_MODE_TWO);
                }
                /** into parameter N */
                setAudioAdsParameterN(ConfigReader.parseInt(parms[1], 5));
                // N must lie in 1..10000 seconds; anything outside resets it to 5.
                if (getAudioAdsParameterN() <= 0 || getAudioAdsParameterN() > 10000) {
                    setAudioAdsParameterN(5);
                }
                /** into parameter M */
                int defaultM;
                // Mode one accepts M from 0 with fallback 3; mode two accepts M from 1 with
                // fallback 180; both cap it at 10000.
                if (isControlModeOne(getCurrentAdsControlMode())) {
                    defaultM = 3;
                } else {
                    defaultM = 180;
                }
                int min;
                if (isControlModeOne(getCurrentAdsControlMode())) {
                    min = 0;
                } else {
                    min = 1;
                }
                setAudioAdsParameterM(ConfigReader.parseInt(parms[2], defaultM));
                if (getAudioAdsParameterM() < min
                        || getAudioAdsParameterM() > 10000) {
                    if (isControlModeOne(getCurrentAdsControlMode())) {
                        setAudioAdsParameterM(3);
                    } else {
                        setAudioAdsParameterM(180);
                    }
                }
            } else {
                setDefaultAdsControlMessage();
            }
        }
        // Format A;B;names, e.g. 1;0;Bubble,Candy sets isAllGameShow false, isUseGameInterFace
        // true and the name set to Bubble and Candy.
        String audioGameParameter = activeConfig.customParams.get("audio_ads_game_parameter");
        if (TextUtils.isEmpty(audioGameParameter)) {
            setDefaultAudioAdsGameParameter();
        } else {
            /**
             * 0;0;Game,Bubble,Candy//AudioAdsGameParameter
             1：可在指定的游戏中展示 0：可在所有游戏中展示
             1：指定游戏使用模式字段界定，0：指定游戏使用游戏状态接口和游戏名称界定
             指定游戏列表 多个以,拼接
             */
            String[] gameParms = audioGameParameter.split(";");
            if (gameParms.length == 3) {
                // Only an exact "1" flips a flag; any other value keeps the default meaning.
                isAllGameShow = !TextUtils.equals(ConfigReader.parseStringOrDefault(gameParms[0], "0"), "1");
                isUseGameInterFace = !TextUtils.equals(ConfigReader.parseStringOrDefault(gameParms[1], "0"), "1");
                String gameNameParams = ConfigReader.parseStringOrDefault(gameParms[2], "");
                // An empty name list, or one holding only empty entries, leaves GameHome as the
                // single name.
                if (TextUtils.isEmpty(gameNameParams)) {
                    showGameName.clear();
                    showGameName.add("GameHome");
                } else {
                    // Empty entries such as the gap in "a,,b" are skipped.
                    String[] gameNames = gameNameParams.split(",");
                    Set<String> saveGame = new HashSet<>();
                    for (String name : gameNames) {
                        if (!TextUtils.isEmpty(name)) {
                            saveGame.add(name);
                        }
                    }
                    if (saveGame.isEmpty()) {
                        showGameName.clear();
                        showGameName.add("GameHome");
                    } else {
                        showGameName.clear();
                        showGameName.addAll(saveGame);
                    }
                }
            } else {
                setDefaultAudioAdsGameParameter();
            }
        }


    }


    /**
     * Defaults block display only where the game-state name is GameHome.
     */
    private void setDefaultAudioAdsGameParameter() {
        isAllGameShow = true;
        isUseGameInterFace = true;
        showGameName.clear();
        showGameName.add("GameHome");
    }

    /**
     * 默认的音频广告动态控制用户分层参数控制信息
     * 方式1
     * 1_5_3
     */
    private void setDefaultAdsControlMessage() {
        setCurrentAdsControlMode(AudioAdsControlMode.CONTROL_MODE_ONE);
        setAudioAdsParameterN(5);
        setAudioAdsParameterM(3);
    }

    /**
     * Adapters need a public constructor taking these four types in order; any reflection failure
     * yields null.
     */
    @Override
    public AdBaseAdapter newDAUAdsdapter(Class<?> adapterClass,
                                         AdListenerInterface adListenerInterface) {
        NativeOverAdapter adapter = null;
        try {
            Constructor<?> cons = adapterClass
                    .getConstructor(Context.class, NativeOverConfig.class,
                            AdListenerInterface.class,
                            NativeOverListener.class);
            Object[] params = new Object[]{ctx, config, adListenerInterface,
                    this};
            adapter = (NativeOverAdapter) cons.newInstance(params);
        } catch (Exception e) {
            return null;
        }
        return adapter;
    }

    @Override
    public void onBidPrice(NativeOverAdapter adapter) {
        super.onAdBidPrice(adapter);
    }

    @Override
    public void onClickAd(NativeOverAdapter adapter) {
        callbackListener.onClickAd();
    }

    @Override
    public void onCloseAd(NativeOverAdapter adapter) {
        callbackListener.onCloseAd();
        super.onAdClosed(adapter);
        // Mode two restarts its timer on close: with M = 180 the next attempt is posted 180000 ms
        // later, unless one is already pending or the filter blocks the current game. A fresh load
        // is requested in both modes.
        if (!isControlModeOne(currentAdsControlMode) && !isPostRunnable && !isGameHome()) {//方式2 关闭后重新计时
            postShowNativeOverAdsRunnable((long) getAudioAdsParameterM() * 1000);
        }
        requestAdapters();
    }

    @Override
    public void onReceiveAdFailed(NativeOverAdapter adapter, String error) {
        super.onAdFailedToLoad(adapter, error);
    }

    @Override
    public void onReceiveAdSuccess(NativeOverAdapter adapter) {
        super.onAdLoaded(adapter);
        callbackListener.onReceiveAdSuccess();
    }

    @Override
    public void onShowAd(NativeOverAdapter adapter) {
        // Resetting the shared counter makes mode one wait until the counter reaches M again
        // before the next display.
        if (isControlModeOne(currentAdsControlMode)) {//方式1
            AdzSdkConfig.getInstance().setAudioAdsRecordShowInt(0);
        }
        if (mHandler != null) mHandler.removeCallbacks(TimeShowRunnable);
        reportNativeOverBack();
        callbackListener.onShowAd();
    }

    /**
     * Clears the stop flag and, if the last attempt was refused by the filter or the stop, tries
     * again with no delay when the filter now allows it.
     */
    public void playNativeOverAds() {
        resume();
        stopNativeOverAds = false;
        if (isNeedIgnoreDelayTime && !isGameHome()) {
            show();
        }
    }

    /**
     * Only sets the flag; a runnable already queued still runs and then refuses to display.
     */
    public void stopNativeOverAds() {
        pause();
        stopNativeOverAds = true;
    }

    @Override
    public void reSetConfig(AdzConfig config) {
        super.reSetConfig(config);
        //动态设置的 判断是否是由方式2切换到方式1
        AudioAdsControlMode preAdsControl = getCurrentAdsControlMode();
        // The mode is captured before reloading so it can be compared afterwards; resetting the
        // counter on a switch to mode one makes it count from zero.
        setAdsControlMessage();
        if (!isControlModeOne(preAdsControl) && isControlModeOne(currentAdsControlMode)) {
            AdzSdkConfig.getInstance().setAudioAdsRecordShowInt(0);
        }
    }

    /**
     * Empty override: the superclass pause is not called, and the same holds for resume below.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void close() {
        super.close();
    }

    public void show() {
        // Refused while a run is pending, an ad is on display, or the filter blocks the current
        // game; each refusal is reported through onShowAdError.
        if (config == null || isPostRunnable || mHandler == null || mShowAdapter != null || isGameHome()) {
            callbackListener.onShowAdError("已投放延时刷新任务 或 正在展示音频广告"
                    + " isPostRunnable " + isPostRunnable + " mShowAdapter " + mShowAdapter + " isGameHome " + isGameHome());
            return;
        } else {
            // With the default N = 5 the attempt is posted 5000 ms later, or immediately if
            // isNeedIgnoreDelayTime is set.
            postShowNativeOverAdsRunnable((long) getAudioAdsParameterN() * 1000);
        }
    }

    /**
     * 当前是否是主界面 根据当前游戏状态判断
     */
    private boolean isGameHome() {
        // The name comes from the game-state name when isUseGameInterFace is true, otherwise from
        // the mode name.
        String currentGame = isUseGameInterFace ?
                GameStatFilter.getInstance().getGameName() : GameStatFilter.getInstance().getModeName();
        // True means display is blocked. Example: with isAllGameShow true and names {GameHome},
        // GameHome gives true; with isAllGameShow false and names {Bubble}, Bubble gives false
        // (allowed) and Candy gives true.
        return isAllGameShow == showGameName.contains(currentGame);
    }

    /**
     * 投放runnable
     */
    private void postShowNativeOverAdsRunnable(long delayTime) {
        // The flag is set before posting so show and onCloseAd see the pending run at once.
        isPostRunnable = true;
        if (isNeedIgnoreDelayTime || delayTime < 0) delayTime = 0;
        mHandler.postDelayed(showNativeOverAdsRunnable, delayTime);
    }

    private void reportNativeOverBack() {
        if (config == null) {
            return;
        }
        super.reportPlatformBack();
    }

    private void reportNativeOverRequest() {
        super.reportPlatformRequest();
    }

    /**
     * CONTROL_MODE_ONE paces displays by the shared counter, CONTROL_MODE_TWO by a timer restarted
     * on each close.
     */
    private enum AudioAdsControlMode {
        CONTROL_MODE_ONE, //方式一
        CONTROL_MODE_TWO;//方式二

        public boolean equals(AdsBidType type) {
            return this.ordinal() == type.ordinal();
        }
    }
}
