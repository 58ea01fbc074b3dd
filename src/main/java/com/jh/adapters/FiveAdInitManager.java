/*
 * Builds one shared configuration for the Five ad SDK and starts that SDK. initPlatforSDK works
 * out a personalized-ads flag from the GDPR helpers and reads a child-directed flag from the age
 * helper. It passes both, with FIRSTID, to getAndNoCreateFiveAdConfig, hands the result to
 * FiveAd.initialize and then reports success. The config is created once and kept in a volatile
 * field, so every later call reuses it.
 */
package com.jh.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.NeedChildDirectedTreatment;
import com.five_corp.ad.NeedGdprNonPersonalizedAdsTreatment;

import utils.AgeRestrictionHelper;
import utils.GdprConsentHelper;
import utils.GdprCustomManager;

public class FiveAdInitManager extends AdInitManagerBase {

    volatile private FiveAdConfig fiveAdConfig;

    public static FiveAdInitManager instance;

    private FiveAdInitManager(){
        this.TAG = "LineInitManager ";
    }

    public static FiveAdInitManager getInstance(){
        if (instance == null){
            synchronized (FiveAdInitManager.class){
                if (instance == null){
                    instance = new FiveAdInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call builds the config; later calls return the cached one and ignore all
     * their arguments. An empty or null ycAppId falls back to FIRSTID.
     */
    public synchronized FiveAdConfig getAndNoCreateFiveAdConfig(String ycAppId,boolean isTest,boolean isDefaultSound,NeedGdprNonPersonalizedAdsTreatment gdpr,NeedChildDirectedTreatment privacyStates) {
        if (TextUtils.isEmpty(ycAppId)){
            ycAppId = FIRSTID;
        }
        if (fiveAdConfig == null){
            this.fiveAdConfig = new FiveAdConfig(ycAppId);
            this.fiveAdConfig.isTest = isTest;
            // Sound is enabled by default when isDefaultSound is false, so the call from
            // initPlatforSDK turns it on.
            this.fiveAdConfig.enableSoundByDefault(!isDefaultSound);
            if (gdpr!=null){
                this.fiveAdConfig.needGdprNonPersonalizedAdsTreatment = gdpr;
            }
            if (privacyStates!=null) {
                this.fiveAdConfig.needChildDirectedTreatment = privacyStates;
            }
        }
        return this.fiveAdConfig;
    }

    /**
     * Returns null when the age helper cannot give an age, which leaves the config's
     * child-directed setting at the SDK default.
     */
    public NeedChildDirectedTreatment getPrivacyStates() {
        if (AgeRestrictionHelper.canReturnAge()) {
            return  AgeRestrictionHelper.isAgeRestrictedUser() ?
                    NeedChildDirectedTreatment.TRUE : NeedChildDirectedTreatment.FALSE;
        }
        return null;
    }

    @Override
    public void initPlatforSDK(Context context) {

        NeedGdprNonPersonalizedAdsTreatment gdpr = null;
        boolean explicit = false;
        // Example: inside the EEA with personal ads refused, gdpr becomes TRUE; outside the EEA it
        // stays null and the SDK default is kept; when the stable GDPR path is not taken it is
        // FALSE. explicit only feeds the log.
        if (isExecuteStableGDPR(context)) {
            boolean isEea = GdprConsentHelper.getInstance().isLocationEea(context);
            boolean isAllowedPer = GdprConsentHelper.getInstance().isAllowPersonalAds(context);
            if (isEea) {
                gdpr = isAllowedPer ? NeedGdprNonPersonalizedAdsTreatment.FALSE
                        : NeedGdprNonPersonalizedAdsTreatment.TRUE;
                explicit = true;
            }
        } else {
            gdpr = NeedGdprNonPersonalizedAdsTreatment.FALSE;
            explicit = true;
        }
        log(" UmpDialogUtil setHasUserConsent "+explicit
                +" getGDPRCustom "+GdprCustomManager.getInstance().getGDPRCustom()
                +" isLocationEea "+GdprConsentHelper.getInstance().isLocationEea(context));

        FiveAd.initialize(context, getAndNoCreateFiveAdConfig(FIRSTID, false, false, gdpr,getPrivacyStates()));

        // Success is reported as soon as initialize returns, without waiting for any SDK callback.
        OnInitSuccess("");
    }

}
