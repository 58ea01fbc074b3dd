/*
 * Starts the Maticoo ad SDK with the FIRSTID app key and reports the outcome through the base
 * class callbacks. initPlatforSDK builds the init configuration, finds a live Activity, sets GDPR
 * consent from the consent helpers and then calls MaticooAds.init, whose callback reports success
 * or failure. Local extras are included only if setLocalParam runs before initPlatforSDK.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;

import com.maticoo.sdk.InitConfiguration;
import com.maticoo.sdk.ad.nativead.NativeAdOptions;
import com.maticoo.sdk.core.InitCallback;
import com.maticoo.sdk.core.MaticooAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.helper.UserAppHelper;
import utils.GdprConsentHelper;
import utils.GdprCustomManager;

public class MaticooInitManager extends AdInitManagerBase {

    private static MaticooInitManager instance;
    private Map<String, Object> localParams;

    private MaticooInitManager(){
        this.TAG = "ZMaticooInitManager ";
    }

    public static MaticooInitManager getInstance(){
        if (instance == null){
            synchronized (MaticooInitManager.class){
                if (instance == null){
                    instance = new MaticooInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context ctx) {
        InitConfiguration.Builder builder = new InitConfiguration.Builder()
                .appKey(FIRSTID)
                .logEnable(false);
        if (localParams != null) {
            builder.localExtra(localParams);
        }
        InitConfiguration configuration = builder.build();


        // The SDK is started with an Activity: the given context when it is one, otherwise the app
        // context from UserAppHelper cast to Activity.
        Activity mActivity = null;

        if (ctx instanceof Activity){
            mActivity = (Activity)ctx;
        }else {
            mActivity = (Activity) UserAppHelper.getInstance().getAppContext();
        }
        // Init fails here, before any consent is set, when no Activity is found or it is
        // finishing.
        if (mActivity == null || mActivity.isFinishing()) {
            OnInitFaile("");
            return;
        }

        boolean explicit = false;
        // Consent outcomes: EEA with personal ads allowed gives true, EEA without gives false,
        // non-EEA under the stable path sets nothing, and skipping the stable path gives true.
        // explicit only feeds the log below.
        if (isExecuteStableGDPR(ctx)) {
            boolean isEea = GdprConsentHelper.getInstance().isLocationEea(ctx);
            boolean isAllowedPer = GdprConsentHelper.getInstance().isAllowPersonalAds(ctx);

            if (isEea) {
                if (isAllowedPer){
                    explicit = true;
                    MaticooAds.setGDPRConsent(true);
                }else {
                    MaticooAds.setGDPRConsent(false);
                }

            }
        } else {
            explicit = true;
            MaticooAds.setGDPRConsent(true);
        }
        log(" UmpDialogUtil setHasUserConsent "+explicit
                +" getGDPRCustom "+ GdprCustomManager.getInstance().getGDPRCustom()
                +" isLocationEea "+GdprConsentHelper.getInstance().isLocationEea(ctx));
        MaticooAds.init(mActivity, configuration, new InitCallback() {
            @Override
            public void onSuccess() {
                 OnInitSuccess("");
            }

            @Override
            public void onError(com.maticoo.sdk.utils.error.InternalError internalError) {
                OnInitFaile(internalError);
            }
        });
    }

    public void setLocalParam(Map<String, Object> localParams) {
        this.localParams = localParams;
    }

    /**
     * Builds a new list on each call naming the native elements to request: title, call to action
     * and description, in that order.
     */
    public List<NativeAdOptions.AdElement> getElementList() {
        List<NativeAdOptions.AdElement> elementList = new ArrayList<>();
        elementList.add(NativeAdOptions.AdElement.TITLE);

        elementList.add(NativeAdOptions.AdElement.CALL_TO_ACTION);
        elementList.add(NativeAdOptions.AdElement.DESCRIBE);

        return elementList;
    }
}
