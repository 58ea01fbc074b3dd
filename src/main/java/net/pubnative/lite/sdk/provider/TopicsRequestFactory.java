/*
 * Each call returns a new, unconfigured GetTopicsRequest.Builder from Android's ad services topics
 * API.
 */
package net.pubnative.lite.sdk.provider;

import android.adservices.topics.GetTopicsRequest;

/**
 * Creates builders for topics requests.
 */
public final class TopicsRequestFactory {

    public static GetTopicsRequest.Builder newBuilder() {
        return new GetTopicsRequest.Builder();
    }
}
