/*
 * Singleton that sets Unity Ads GDPR consent metadata, starts the SDK and keeps the error from a
 * failed start. When the stable GDPR path applies, consent is written only for users in the EEA,
 * and its value follows their personal-ads consent. Outside that path, consent is always written
 * as true. The result then goes to the base class through OnInitSuccess or OnInitFaile.
 * updatePrivacyStates separately writes the child-directed flag from the age-restriction check.
 */
package com.jh.adapters;

import android.content.Context;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import app.helper.UserAppHelper;

import utils.AgeRestrictionHelper;
import utils.GdprConsentHelper;
import utils.GdprCustomManager;

public class UnityInitManager extends AdInitManagerBase{
    /**
     * volatile together with the double check in getInstance means at most one instance is
     * created, even under concurrent first calls.
     */
    public static volatile UnityInitManager instance;
    private String mMessage;
    // Enable COPPA compliance for this session
    private static final String CHILD_DIRECTED_DATA_KEY = "user.nonbehavioral";
    /**
     * Stays null until a failed initialization; it is set together with mMessage in the failure
     * callback.
     */
    private UnityAds.UnityAdsInitializationError mError = null;
    private UnityInitManager(){
        TAG = "UnityInitManager ";
    }
    public static UnityInitManager getInstance(){
        if (instance==null){
            synchronized (UnityInitManager.class){
                if (instance ==null){
                    instance = new UnityInitManager();
                }
            }
        }
        return instance;
    }
    public UnityAds.UnityAdsInitializationError getError() {
        return mError;
    }

    public String getMessage() {
        return mMessage;
    }
    @Override
    public void initPlatforSDK(Context context) {
        boolean isStableGdpr = isExecuteStableGDPR(context);
        boolean bConsent = false;
        if (isStableGdpr){
            boolean isLocationEea = GdprConsentHelper.getInstance().isLocationEea(context);
            boolean isConsent = GdprConsentHelper.getInstance().isAllowPersonalAds(context);
            // Users outside the EEA on the stable GDPR path get no consent metadata at all, and
            // bConsent stays false in the log below.
            if (isLocationEea){
                MetaData metaData = new MetaData(context);
                if (isConsent){
                    metaData.set("gdpr.consent", true);
                    bConsent = true;
                }else {
                    metaData.set("gdpr.consent", false);
                    bConsent = false;
                }
                metaData.commit();
            }
        }else {
            // When stable GDPR does not apply, consent is written as granted unconditionally.
            MetaData metaData = new MetaData(context);
            metaData.set("gdpr.consent", true);
            bConsent = true;
            metaData.commit();
        }
        log(" UmpDialogUtil setHasUserConsent "+bConsent+" getGDPRCustom "+ GdprCustomManager.getInstance().getGDPRCustom()+" isLocationEea "+GdprConsentHelper.getInstance().isLocationEea(context));
        // The consent metadata is committed before initialize is called, so the SDK starts with it
        // already in place.
        UnityAds.initialize(context, FIRSTID, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                OnInitSuccess("");
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                // The failure message is stored both in the base-class field and here, so callers
                // can read it from either place.
                initErrorMsg = message;
                mError = error;
                mMessage = message;
                OnInitFaile(message);
            }
        });
    }

    @Override
    public void updatePrivacyStates() {
        // Uses the application context, so this works without an Activity.
        setChildDirected(AgeRestrictionHelper.isAgeRestrictedUser(),UserAppHelper.getApplication());
    }
    public void setChildDirected(boolean isYouth,Context context){
        // A null context silently skips the write.
        if (context!=null){
            MetaData childMetaData = new MetaData(context);
            // Set this value to true if you want to enable COPPA compliance for this play session.
            // Otherwise, set it to false.
            childMetaData.set(CHILD_DIRECTED_DATA_KEY, isYouth);
            childMetaData.commit();
        }
    }
}
