/*
 * Gives the platform ids in PLAT_IDS an SDK start-up hook: initAdsSdk starts MintegralInitManager
 * unless specialDelayInit with the delay key returns true, and updatePrivacyStates forwards only
 * once the manager reports initialized.
 */
package com.jh.adapters;

import android.app.Application;

public class MintegralAdapter extends AdsAdapterBase {

    public static final int[] PLAT_IDS = {661, 804, 789, 821, 136, 240, 241, 326, 327};

    private static final String MTG_DELAY_INIT_KEY = "mtg_initsdk_delay";

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application app, String appKey) {
        if(specialDelayInit(MTG_DELAY_INIT_KEY)){
            return;
        }
        MintegralInitManager.getInstance().initSDK(app,appKey, null);
    }

    @Override
    public void updatePrivacyStates() {
        if(MintegralInitManager.getInstance().isInit()){
            MintegralInitManager.getInstance().updatePrivacyStates();
        }
    }
}
