/*
 * Receives GooglePayHelper's events: setup success or failure, signature-verified purchases, and
 * each consume or acknowledge result, which is delivered on the main thread.
 */
package payment.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseFlowCallback {
    /**
     * 初始化成功
     */
    void onSetupSuccess();

    /**
     * 初始化google失败
     */
    void onSetupFailed();

    /**
     * 已验证购买的结果
     */
    void onPurchasesQueried(List<Purchase> purchaseList);

    /**
     * token 消耗或确认的回调
     */
    void onTokenHandled(String purchaseToken, BillingResult billingResult);

}
