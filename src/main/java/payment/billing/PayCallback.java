/*
 * Receives payment outcomes; within this package GooglePayHelper calls only onFail, always on the
 * main thread, with codes 30001 or 30003.
 */
package payment.billing;

import java.util.Map;

public interface PayCallback {
    void doEvent(Map<String, String> eventInfo);

    void onFail(String sku, int errorCode, String errorInfo, String errorExInfo);

    void doServerResult(boolean isSuccess, Map<String, String> param, Runnable failRetryTask);
}
