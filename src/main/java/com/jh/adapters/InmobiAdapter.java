/*
 * Gives the platform ids in PLAT_IDS an SDK start-up hook: initAdsSdk starts InmobiInitManager
 * unless specialDelayInit with the delay key returns true, and updatePrivacyStates forwards to the
 * manager only once it reports initialized.
 */
package com.jh.adapters;

import android.app.Application;

/**
 * inmobi聚合
 */
public class InmobiAdapter extends AdsAdapterBase {

    public static String AD_NAME = "inmobi";
    public static final int[] PLAT_IDS = {106,850,107,867,331,332};

    private static final String INMOBI_DELAY_INIT_KEY = "inmobi_initsdk_delay";

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application app, String appKey) {
        if(specialDelayInit(INMOBI_DELAY_INIT_KEY)){
            return;
        }
        InmobiInitManager.getInstance().initSDK(app,appKey,null);
    }

    @Override
    public void updatePrivacyStates() {
        if(InmobiInitManager.getInstance().isInit()){
            InmobiInitManager.getInstance().updatePrivacyStates();
        }
    }
}
