/*
 * Keeps one lazily created manager that initialises the MBridge SDK on the main thread.
 * initPlatforSDK moves to the main looper when needed, then initMtgSDK sets consent and
 * private-info flags from the GDPR state before calling init, whose callbacks pass the result to
 * the base class through OnInitSuccess or OnInitFaile. updatePrivacyStates separately passes the
 * age-restriction flag to the SDK as its COPPA status.
 */
package com.jh.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.Map;

import utils.AgeRestrictionHelper;
import utils.GdprCustomManager;
import utils.GdprConsentHelper;
import app.helper.UserAppHelper;

public class MintegralInitManager extends AdInitManagerBase {

    /**
     * Created once by getInstance under a class lock.
     */
    private static MintegralInitManager instance = null;
    private MBridgeSDK mBridgeSDK;

    private MintegralInitManager() {
        TAG = "MintegralInitManager ";
        mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK();
    }

    public static MintegralInitManager getInstance() {
        if (null == instance) {
            synchronized (MintegralInitManager.class) {
                if (null == instance) {
                    instance = new MintegralInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void updatePrivacyStates() {
        boolean isRiskUser = AgeRestrictionHelper.isAgeRestrictedUser();
        setChildDirected(isRiskUser, UserAppHelper.getApplication());
    }

    @Override
    public void initPlatforSDK(final Context ctx) {
        // Init always runs on the main thread: directly when already there, otherwise posted to
        // the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initMtgSDK(ctx);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initMtgSDK(ctx);
                }
            });
        }
    }

    private void initMtgSDK(final Context ctx) {
        boolean isCanRequestAds = false;
        // With stable GDPR handling, consent is set only for EEA users, as 1 when personalised ads
        // are allowed and 0 otherwise, and non-EEA users get no call; without it, consent is
        // granted as 1.
        if(isExecuteStableGDPR(ctx)){
            boolean isLocationEea = GdprConsentHelper.getInstance().isLocationEea(ctx);
            boolean isAllowPersonalized = GdprConsentHelper.getInstance().isAllowPersonalAds(ctx);
            if (isLocationEea){
                if (isAllowPersonalized){
                    isCanRequestAds = true;
                    mBridgeSDK.setUserPrivateInfoType(ctx,"authority_all_info",1);
                    mBridgeSDK.setConsentStatus(ctx, 1);
                } else {
                    isCanRequestAds = false;
                    mBridgeSDK.setUserPrivateInfoType(ctx,"authority_all_info",0);
                    mBridgeSDK.setConsentStatus(ctx, 0);
                }
            }
        }else {
            isCanRequestAds = true;
            mBridgeSDK.setUserPrivateInfoType(ctx,"authority_all_info",1);
            mBridgeSDK.setConsentStatus(ctx, 1);
        }
        log(" UmpDialogUtil setHasUserConsent " + isCanRequestAds + " getGDPRCustom " + GdprCustomManager.getInstance().getGDPRCustom()+ " isLocationEea " + GdprConsentHelper.getInstance().isLocationEea(ctx));

        // FIRSTID and SECONDID come from the base class and build the SDK configuration map.
        Map<String, String> sdkMap = mBridgeSDK.getMBConfigurationMap(FIRSTID, SECONDID);
        mBridgeSDK.init(sdkMap, UserAppHelper.getApplication(), new SDKInitStatusListener() {
            @Override
            public void onInitFail(String initErrorMsg) {
                // The error text is stored on the manager before OnInitFaile is notified.
                MintegralInitManager.this.initErrorMsg = initErrorMsg;
                OnInitFaile(initErrorMsg);
            }

            @Override
            public void onInitSuccess() {
                OnInitSuccess("");
            }
        });
    }

    /**
     * Replaces the SDK instance used by initMtgSDK; setChildDirected still fetches its own from
     * the factory.
     */
    public void setBridgeSDK(MBridgeSDK bridgeSDK) {
        mBridgeSDK = bridgeSDK;
    }

    /**
     * 告诉SDK是否 对儿童做特殊处理
     * false: 不是
     * true: 是
     *
     * @param isChildDirected
     * @param context
     */
    public void setChildDirected(boolean isChildDirected, Context context) {
        // A null context is skipped without setting the COPPA status.
        if (null != context) {
            MBridgeSDKFactory.getMBridgeSDK().setCoppaStatus(context, isChildDirected);
        }
    }
}
