/*
 * Times stages of a payment flow and sends each elapsed time as a payment performance event. A
 * begin method stores the current time for a scene key in a shared map, and the matching report
 * method builds result properties and calls reportDuration, which sends the event and removes the
 * start time, so one start yields at most one event. Several scenes also keep an order id, set at
 * begin time or by a successful create-order report. Their report is dropped unless the same id
 * comes back, and the id is then cleared. An online config flag read once at class load switches
 * timing on or off.
 */
package app.payment;

import android.text.TextUtils;

import com.common.common.AppStateChecker;
import com.common.pay.PayStatisticUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.analytics2.ConfigReader;

import util.ByteStringDecoder;

public class PayPerformanceTracker {
    public static String payResultScene = "pay_result";
    public static String afterPayScene = "after_pay";
    public static String sendPropertyScene = "send_property";
    public static String allScene = "all_scene";
    public static String createOrderScene = "create_order";
    public static String orderVerifyScene = "order_verify";
    public static String beforePayScene = "before_pay";
    public static String createOrderPreScene = "create_order_pre";
    public static String callPaySdkScene = "call_pay_sdk_api";
    /**
     * Start times in milliseconds keyed by scene name; a scene restarted before it is reported
     * simply has its start overwritten.
     */
    private static ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();
    /**
     * Fixed when the class loads, so later changes to the online parameter have no effect in the
     * running process.
     */
    private static boolean performanceEnabled;
    private static String performanceFlagKey = "enable_pay_performance";
    /**
     * Set only by a successful reportCreateOrder and consumed by reportAllScene, linking the
     * end-to-end timing to the order that was created.
     */
    private static String pendingOrderId = "";
    private static String payResultOrderId = "";
    private static String verifyOrderId = "";
    private static String sendPropertyOrderId = "";
    private static String afterPayOrderId = "";

    static {
        // Tracking is on only when the parameter converts to exactly 1; 1 is passed as the second
        // argument of toInt.
        performanceEnabled = ConfigReader.toInt(AppStateChecker.getOnlineConfigParams(
                performanceFlagKey), 1) == 1;
    }

    public static void reportPayResult(boolean isSuccess, String orderId) {
        // A report carrying a different or null id, such as a late callback for an earlier order,
        // is ignored, and clearing the id afterwards makes a second report for the same order a
        // no-op.
        if (orderId != null && TextUtils.equals(orderId, payResultOrderId)) {
            Map<String, Object> properties = new HashMap<>();
            if (isSuccess)
                properties.put("result", "success");
            else
                properties.put("result", "failed");

            properties.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderId);

            reportDuration(payResultScene, properties);
            payResultOrderId = "";
        }
    }

    public static void beginPayResult(String orderId) {
        payResultOrderId = orderId;
        markStart(payResultScene);
    }


    public static void reportAfterPay(boolean isSuccess, String orderId) {
        if (orderId != null && TextUtils.equals(orderId, afterPayOrderId)) {
            Map<String, Object> properties = new HashMap<>();
            if (isSuccess)
                properties.put("result", "success");
            else
                properties.put("result", "failed");

            properties.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderId);

            reportDuration(afterPayScene, properties);
            afterPayOrderId = "";
        }
    }

    public static void beginAfterPay(String orderId) {
        afterPayOrderId = orderId;
        markStart(afterPayScene);
    }

    public static void reportSendProperty(boolean isSuccess, String orderId) {
        if (orderId != null && TextUtils.equals(orderId, sendPropertyOrderId)) {
            Map<String, Object> properties = new HashMap<>();
            if (isSuccess)
                properties.put("result", "success");
            else
                properties.put("result", "failed");

            properties.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderId);

            reportDuration(sendPropertyScene, properties);
            sendPropertyOrderId = "";
        }
    }

    public static void beginSendProperty(String orderId) {
        sendPropertyOrderId = orderId;
        markStart(sendPropertyScene);
    }

    public static void reportAllScene(boolean isSuccess, String orderId, String failScene) {
        // There is no null guard here, and an empty orderId matches the initial or reset empty
        // pendingOrderId, so a failure before any order exists is still reported.
        if (TextUtils.equals(orderId, pendingOrderId)) {
            Map<String, Object> properties = new HashMap<>();
            if (isSuccess)
                properties.put("result", "success");
            else {
                properties.put("result", "failed");
                properties.put("fail_scene", failScene);
            }

            // Example: failing before order creation calls this with "" while pendingOrderId is
            // still "", so the event carries result and fail_scene but no order id property.
            if (!TextUtils.isEmpty(orderId))
                properties.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderId);

            reportDuration(allScene, properties);
            pendingOrderId = "";
        }
    }

    /**
     * Starts three timers together; allScene ends in reportAllScene, beforePayScene in
     * reportBeforePaySdkCall, and createOrderPreScene in beginCreateOrderPre.
     */
    public static void beginPreScenes() {
        markStart(allScene);
        markStart(beforePayScene);
        markStart(createOrderPreScene);
    }

    /**
     * Not gated by an order id: any call ends the beforePayScene timer, if one is running.
     */
    public static void reportBeforePaySdkCall(boolean isSuccess, String orderId, String failScene) {
        Map<String, Object> properties = new HashMap<>();
        if (isSuccess)
            properties.put("result", "success");
        else {
            properties.put("result", "failed");
            properties.put("fail_scene", failScene);
        }

        if (!TextUtils.isEmpty(orderId))
            properties.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderId);

        reportDuration(beforePayScene, properties);
    }

    /**
     * Ends the createOrderPreScene timer started by beginPreScenes and reports it with no extra
     * properties.
     */
    public static void beginCreateOrderPre() {
        Map<String, Object> properties = new HashMap<>();
        reportDuration(createOrderPreScene, properties);
    }

    public static void reportCreateOrder(boolean isSuccess, String orderId) {
        Map<String, Object> properties = new HashMap<>();
        if (isSuccess) {
            properties.put("result", "success");
            properties.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderId);
            // Recorded so that the later end-to-end report is accepted only for this order.
            pendingOrderId = orderId;
        } else
            properties.put("result", "failed");
        reportDuration(createOrderScene, properties);
    }

    public static void beginCreateOrder() {
        markStart(createOrderScene);
    }

    /**
     * Ends the callPaySdkScene timer started by beginCallPaySdk, without checking the order id.
     */
    public static void reportBeforePay(boolean isSuccess, String orderId) {
        Map<String, Object> properties = new HashMap<>();
        if (isSuccess)
            properties.put("result", "success");
        else
            properties.put("result", "failed");
        properties.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderId);
        reportDuration(callPaySdkScene, properties);
    }

    public static void beginCallPaySdk() {
        markStart(callPaySdkScene);
    }

    public static void beginOrderVerify(String orderId) {
        verifyOrderId = orderId;
        markStart(orderVerifyScene);
    }

    public static void reportOrderVerify(boolean isSuccess, String orderId) {
        if (orderId != null && TextUtils.equals(orderId, verifyOrderId)) {
            Map<String, Object> properties = new HashMap<>();
            if (isSuccess)
                properties.put("result", "success");
            else
                properties.put("result", "failed");
            properties.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), orderId);
            reportDuration(orderVerifyScene, properties);
            verifyOrderId = "";
        }
    }

    private static void markStart(String scene) {
        // When disabled no start is stored, so reportDuration would find nothing to report anyway.
        if (!performanceEnabled) {
            return;
        }
        startTimes.put(scene, System.currentTimeMillis());
    }

    private static void reportDuration(String scene, Map<String, Object> properties) {
        if (!performanceEnabled) {
            return;
        }
        // A scene with no recorded start, whether never begun or already reported, sends nothing.
        if (startTimes.containsKey(scene)) {
            long start = startTimes.get(scene);
            long duration = System.currentTimeMillis() - start;
            // Example: start 1000, now 1350, so 350 ms is sent; a zero or negative duration, from
            // the same millisecond or a clock moved backwards, is not sent.
            if (duration > 0) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("action", scene);
                params.put("_duration_ms", duration);
                params.putAll(properties);
                PayStatisticUtil.payPerformanceEvent(params);
            }
            // Removed even when nothing was sent, so a repeated report cannot reuse an old start
            // time.
            startTimes.remove(scene);
        }
    }
}
