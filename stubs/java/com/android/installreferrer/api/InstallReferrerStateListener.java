package com.android.installreferrer.api;

/** Stand-in for the Google Play Install Referrer library's connection listener. */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
