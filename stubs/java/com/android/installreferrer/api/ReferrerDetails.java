package com.android.installreferrer.api;

/** Stand-in for the Google Play Install Referrer library's referrer details: the values the run hands in. */
public class ReferrerDetails {
    private final String installReferrer;
    private final long referrerClickSeconds;
    private final long installBeginSeconds;
    private final long referrerClickServerSeconds;
    private final long installBeginServerSeconds;
    private final String installVersion;
    private final boolean googlePlayInstant;

    /**
     * Built from the values handed in, unlike the library's details, which are read from the
     * Bundle the Play Store service returns.
     */
    public ReferrerDetails(String installReferrer, long referrerClickSeconds, long installBeginSeconds,
                           long referrerClickServerSeconds, long installBeginServerSeconds,
                           String installVersion, boolean googlePlayInstant) {
        this.installReferrer = installReferrer;
        this.referrerClickSeconds = referrerClickSeconds;
        this.installBeginSeconds = installBeginSeconds;
        this.referrerClickServerSeconds = referrerClickServerSeconds;
        this.installBeginServerSeconds = installBeginServerSeconds;
        this.installVersion = installVersion;
        this.googlePlayInstant = googlePlayInstant;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return referrerClickSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginSeconds;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return referrerClickServerSeconds;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installBeginServerSeconds;
    }

    public String getInstallVersion() {
        return installVersion;
    }

    public boolean getGooglePlayInstantParam() {
        return googlePlayInstant;
    }
}
