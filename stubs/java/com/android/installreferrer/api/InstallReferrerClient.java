/*
 * The stub's client fakes a connection to the Play Store's referrer service.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

/**
 * Stand-in for the Google Play Install Referrer library (com.android.installreferrer:installreferrer,
 * members the code calls): the client answers the connection with the response code the run chooses
 * and gives back the referrer details the run hands in ({@link #setResponse}).
 */
public class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    // no store service answers until the run hands an answer in
    private static volatile int responseCode = InstallReferrerResponse.SERVICE_UNAVAILABLE;
    private static volatile ReferrerDetails details;

    /** The answer of the store service: its response code and the referrer details (null: the query fails). */
    public static void setResponse(int code, ReferrerDetails referrerDetails) {
        responseCode = code;
        details = referrerDetails;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Calls the listener at once on the calling thread with the chosen code, unlike the library,
     * which binds to the Play Store service and answers later.
     */
    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(responseCode);
    }

    public void endConnection() {
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (details == null) {
            throw new RemoteException("no referrer details");
        }
        return details;
    }
}
