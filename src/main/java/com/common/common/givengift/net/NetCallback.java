/*
 * Callback for a pay-server request: either the typed answer or a failure code and message.
 */
package com.common.common.givengift.net;

/**
 * The answer to a pay-server request: the typed answer, or a code and message of the failure.
 */
public interface NetCallback<T> {

    void onSuccess(T response);

    void onFailed(String code, String msg);
}
