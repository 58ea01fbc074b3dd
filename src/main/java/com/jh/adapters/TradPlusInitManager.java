/*
 * Passes GDPR and child-directed settings to the TradPlus SDK and starts it through one shared
 * instance. initPlatforSDK sets the GDPR data-collection flag, registers a listener that forwards
 * init success to the base class, switches off global autoload, and then calls initSdk with
 * FIRSTID. getTpPlacementId turns the info of a TradPlus ad into an id string that depends on the
 * ad source. updatePrivacyStates pushes the current age restriction to the SDK.
 */
package com.jh.adapters;

import android.content.Context;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.network.TPSettingManager;
import com.tradplus.ads.base.network.response.ConfigResponse;
import com.tradplus.ads.open.TradPlusSdk;

import app.helper.UserAppHelper;
import utils.AgeRestrictionHelper;
import utils.GdprCustomManager;
import utils.GdprConsentHelper;

public class TradPlusInitManager extends AdInitManagerBase {

    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance, and the
     * second null check inside the lock stops two threads from each creating one.
     */
    private static volatile TradPlusInitManager instance;

    private TradPlusInitManager() {
        TAG = "TradPlusInitManager ";
    }

    public static TradPlusInitManager getInstance() {
        if (instance == null) {
            synchronized (TradPlusInitManager.class) {
                if (instance == null) {
                    instance = new TradPlusInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts from adSourceId and matches the lower-cased source name by substring, in order, so a
     * name containing both "applovin" and "mintegral" takes the first branch. For ironsource,
     * verve and applovin the index is appended as text: adSourceId "88" with index 3 gives "883".
     * Both info and adSourceName must be non-null.
     */
    public String getTpPlacementId(TPAdInfo info, int index) {
        String tpPlacementId = info.adSourceId;
        if (info.adSourceName.toLowerCase().contains("ironsource") || info.adSourceName.toLowerCase().contains("verve") || info.adSourceName.toLowerCase().contains("applovin")) {
            tpPlacementId = info.adSourceId + index;
        } else if (info.adSourceName.toLowerCase().contains("mintegral")) {
            ConfigResponse.WaterfallBean.ConfigBean configBean = info.configBean;
            if (configBean != null) {
                // The Mintegral unit id replaces adSourceId only when both the unit id and the
                // placement id are present.
                if (configBean.getUnitId() != null && configBean.getPlacementId() != null) {
                    tpPlacementId = configBean.getUnitId();
                }
            }
        } else if (info.adSourceName.toLowerCase().contains("mytarget")) {
            ConfigResponse.WaterfallBean.ConfigBean configBean = info.configBean;
            if (configBean != null) {
                // For mytarget the slot id is used when present; otherwise adSourceId is kept.
                if (configBean.getSlot_id() != null) {
                    tpPlacementId = configBean.getSlot_id();
                }
            }
        }
        return tpPlacementId;
    }

    @Override
    public void initPlatforSDK(Context context) {
        boolean hasUserConsent = false;
        // When isExecuteStableGDPR holds, only EEA users get a flag: 1 if personal ads are
        // refused, 0 if they are allowed. Outside the EEA no flag is set and hasUserConsent stays
        // false. In the other branch the flag is 0 and consent is true.
        if (isExecuteStableGDPR(context)) {
            boolean isLocationEea = GdprConsentHelper.getInstance().isLocationEea(context);
            boolean allowPersonalAds = GdprConsentHelper.getInstance().isAllowPersonalAds(context);

            if (isLocationEea) {//eu
                if (!allowPersonalAds) {//禁止个性化投放
                    TradPlusSdk.setGDPRDataCollection(context,1);
                } else { //允许个性化投放
                    TradPlusSdk.setGDPRDataCollection(context,0);
                    hasUserConsent = true;
                }
            }
        } else {
            TradPlusSdk.setGDPRDataCollection(context,0);
            hasUserConsent = true;
        }


        // hasUserConsent is only logged here; it is not passed to the SDK.
        log(" UmpDialogUtil " + "setHasUserConsent " + hasUserConsent + " getGDPRCustom " + GdprCustomManager.getInstance().getGDPRCustom() + " isLocationEea " + GdprConsentHelper.getInstance().isLocationEea(context));
        TradPlusSdk.setTradPlusInitListener(new TradPlusSdk.TradPlusInitListener() {
            @Override
            public void onInitSuccess() {
                OnInitSuccess("");
            }
        });

        // Global autoload is switched off before initSdk, so the setting is already in place when
        // the SDK starts.
        TPSettingManager.getInstance().setGlobalCloseAutoload(true);
        TradPlusSdk.initSdk(context, FIRSTID);
    }


    public void setChildDirected(boolean childDirected, Context ctx) {
        // A null context skips the COPPA call and leaves the SDK's setting as it was.
        if (ctx != null) {
            TradPlusSdk.setCOPPAIsAgeRestrictedUser(ctx, childDirected);
        }
    }

    @Override
    public void updatePrivacyStates() {
        boolean designateChild = AgeRestrictionHelper.isAgeRestrictedUser();
        setChildDirected(designateChild, UserAppHelper.getApplication());
    }
}
