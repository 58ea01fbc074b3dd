/*
 * Wraps a Google Play BillingClient to connect, query products and owned purchases, launch
 * purchases, and consume or acknowledge tokens. Every billing request goes through
 * executeServiceRequest, which runs it at once when ready, queues it in pendingRunnables while a
 * connection is in progress, or otherwise starts a connection that runs it after an OK setup.
 * Purchase updates, whether from the client or from queryPurchases, are moved to the main thread
 * and signature-checked against the static publicKey. The surviving purchases are handed to the
 * PurchaseFlowCallback, and failures of the current purchase go to the PayCallback with codes
 * 30001 or 30003. initialize must be called first, since it sets context, listener and
 * billingClient.
 */
package payment.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.common.ad.PayManager;
import com.common.ad.ProductInfo;
import com.common.pay.PayData;
import com.common.pay.PaySqliteHelper;
import com.common.pay.PayStatisticUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.payment.PayPerformanceTracker;
import paylog.PayLog;
import payservice.BillingService;
import payservice.BillingServiceImpl;
import payquery.ProductDetailsListener;
import payquery.ProductQueryCallback;
import payquery.PurchaseQueryCallback;

/**
 * 支付工具类
 */
public class GooglePayHelper implements PurchasesUpdatedListener {
    /**
     * Static, so every instance shares the key last passed to initialize; isPurchaseValid checks
     * each purchase signature against it.
     */
    private static String publicKey = "";
    /**
     * Holds the verified purchases from the latest update only; it is cleared at the start of each
     * doOnPurchasesUpdated, and this same list object is what onPurchasesQueried receives.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Product details keyed by product id, filled from each successful detail query; a
     * ConcurrentHashMap rejects null keys and values, which putProductDetails filters out first.
     */
    private final Map<String, Object> productDetailsMap = new ConcurrentHashMap<>();
    private Context context;
    private PurchaseFlowCallback listener;
    private PayCallback callback;
    private BillingClient billingClient;
    /**
     * Tokens already sent for consume or acknowledge; created on first use and emptied only
     * through clearPendingToken, so a token is processed at most once until it is cleared.
     */
    private Set<String> pendingTokens;
    /**
     * Requests made while a connection is in progress; they are run in order and cleared only
     * after a setup that returns OK.
     */
    private List<Runnable> pendingRunnables = new ArrayList<>();
    private BillingService service;
    /**
     * ready and connecting together give executeServiceRequest three states: connected,
     * connecting, or idle; volatile so writes made in billing callbacks are seen by callers on
     * other threads.
     */
    private volatile boolean ready;
    private volatile boolean connecting;
    /**
     * -1 until setup finishes and again after a disconnect; otherwise the last setup response
     * code, which onResume checks for OK.
     */
    private int responseCode = -1;
    /**
     * Product id of the purchase started by initiatePurchaseFlow; while it is empty, failed
     * updates report nothing to the tracker or the callback.
     */
    private String currentSku = "";
    /**
     * Maps a currency code to an API type; read lazily from the google-currency.json asset on the
     * first lookup.
     */
    private Map<String, String> countryApiTypes;

    public GooglePayHelper() {
    }

    /**
     * Delivers onFail on the main thread: it is called directly when already on it, and otherwise
     * posted to a main-looper Handler. A null callback makes this a no-op.
     */
    public static void notifyFail(final String sku, final int errorCode, final String errorInfo,
            final String errorExInfo, final PayCallback callback) {
        if (callback != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onFail(sku, errorCode, errorInfo, errorExInfo);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        callback.onFail(sku, errorCode, errorInfo, errorExInfo);
                    }
                });
            }
        }
    }

    /**
     * Generic failure with the fixed code 30001; user cancellation uses 30003 instead.
     */
    public static void notifyPayFailed(String skuId, String prompt, String subPrompt, PayCallback callback) {
        notifyFail(skuId, 30001, prompt, subPrompt, callback);
    }

    /**
     * An IOException during verification counts as an invalid signature, so the purchase is
     * dropped instead of the error propagating.
     */
    private boolean isPurchaseValid(String base64Data, String sign) {
        try {
            return SignatureVerifier.verifyPurchase(publicKey, base64Data, sign);
        } catch (IOException e) {
            Log.e("PayModule-PayManagerGoogle-GooglePayHelper",
                    "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Maps one billing result to callbacks. OK with a list verifies each purchase and passes the
     * survivors to the listener. OK with a null list, USER_CANCELED, and any other code all count
     * as a failed purchase for currentSku, giving 30001, 30003, and 30001 with the raw code in
     * errorExInfo. For example, code 6 with currentSku "vip" gives onFail("vip", 30001,
     * PAY_FAILED_TIPS, "unknown resultCode:6").
     */
    private void doOnPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchaseArrayList) {
        logBilling("doOnPurchasesUpdated---billingResult:" + billingResult.getResponseCode());
        // Clearing first keeps purchases limited to this update, even when the update fails.
        purchases.clear();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchaseArrayList == null) {
                if (!currentSku.equals("")) {
                    PayPerformanceTracker.reportPayResult(false, currentSku);
                    PayPerformanceTracker.reportAllScene(false, currentSku, PayPerformanceTracker.payResultScene);
                    notifyPayFailed(currentSku, PayManager.PAY_FAILED_TIPS, PayManager.PAY_FAILED_TIPS, callback);
                }
            } else {
                for (Purchase purchase : purchaseArrayList) {
                    verifyAndAddPurchase(purchase);
                }
                // Called even when every purchase failed verification, in which case the list is
                // empty.
                listener.onPurchasesQueried(purchases);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            PayLog.error("PayModule-PayManagerGoogle-GooglePayHelper",
                    "支付失败:用户取消支付 onPurchasesUpdated() - user cancelled ");
            if (!currentSku.equals("")) {
                PayPerformanceTracker.reportPayResult(false, currentSku);
                PayPerformanceTracker.reportAllScene(false, currentSku, PayPerformanceTracker.payResultScene);
                notifyFail(currentSku, 30003, PayManager.USER_CANCELED_TIPS,
                        PayManager.USER_CANCELED_TIPS, callback);
            }
        } else {
            PayLog.error("PayModule-PayManagerGoogle-GooglePayHelper",
                    "支付失败:具体原因参照 google error code " + billingResult.getResponseCode());
            if (!currentSku.equals("")) {
                // Unlike in the other failure branches, the callback is notified here before the
                // tracker reports.
                notifyPayFailed(currentSku, PayManager.PAY_FAILED_TIPS,
                        "unknown resultCode:" + billingResult.getResponseCode(), callback);
                PayPerformanceTracker.reportPayResult(false, currentSku);
                PayPerformanceTracker.reportAllScene(false, currentSku, PayPerformanceTracker.payResultScene);
            }
        }
    }

    public void putProductDetails(String skuId, Object skuDetails) {
        // An empty id or null details are logged and ignored.
        if (TextUtils.isEmpty(skuId) || skuDetails == null) {
            logBilling("putProductDetails fail, sku or productDetails is invalid.");
            return;
        }
        productDetailsMap.put(skuId, skuDetails);
    }

    /**
     * 异步查询商品详情
     */
    public void queryProductDetails(String productType, List<String> skuList,
            final ProductQueryCallback listener) {
        // The callback fires only for an OK, non-empty result; for any other result listener is
        // never called, so callers get no failure signal from this method.
        queryProductDetailsAsync(productType, skuList, new ProductDetailsListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                    @NonNull List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && productDetailsList != null && !productDetailsList.isEmpty()) {
                    PayLog.debug("PayModule-PayManagerGoogle-GooglePayHelper",
                            "加载查询商品详情成功 ：" + " queryProductDetails onProductDetailsResponse ");

                    List<ProductInfo> payInfoList = new ArrayList<>();
                    for (ProductDetails productDetails : productDetailsList) {
                        // Caches the raw ProductDetails under its id so getProductDetailsMap can
                        // return it.
                        putProductDetails(productDetails.getProductId(), productDetails);

                        // Both stay empty for a product that is neither INAPP with a one-time
                        // offer nor SUBS with subscription offers.
                        String priceNum = "";
                        String priceCountryCode = "";
                        if (BillingClient.ProductType.INAPP.equals(productDetails
                                .getProductType())
                                && productDetails.getOneTimePurchaseOfferDetails() != null) {
                            priceNum = productDetails.getOneTimePurchaseOfferDetails()
                                    .getFormattedPrice();
                            priceCountryCode = productDetails.getOneTimePurchaseOfferDetails()
                                    .getPriceCurrencyCode();
                        } else if (BillingClient.ProductType.SUBS.equals(productDetails
                                .getProductType())
                                && productDetails.getSubscriptionOfferDetails() != null) {
                            // Only the first subscription offer is examined. Its phases are
                            // scanned for the highest micros price, and because of <= a later
                            // phase wins a tie. Phases of 0, 990000 and 4990000 micros yield the
                            // third phase's formatted price.
                            long priceAmountMicros = 0L;
                            ProductDetails.PricingPhases pricingPhases = productDetails
                                    .getSubscriptionOfferDetails().get(0).getPricingPhases();
                            List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases
                                    .getPricingPhaseList();
                            // 取价格最高的阶段作为展示价格
                            for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                                if (priceAmountMicros <= pricingPhase.getPriceAmountMicros()) {
                                    priceNum = pricingPhase.getFormattedPrice();
                                    priceAmountMicros = pricingPhase.getPriceAmountMicros();
                                }
                            }
                            String billingPeriod = pricingPhaseList.get(0).getBillingPeriod();
                            logBilling("订阅商品ID ： " + productDetails.getProductId()
                                    + ",订阅周期： " + (TextUtils.isEmpty(billingPeriod) ? "未知订阅周期"
                                    : BillingPeriodFormatter.format(billingPeriod)));
                            // Falls back to the first phase's formatted price if the chosen one is
                            // empty.
                            if (TextUtils.isEmpty(priceNum)) {
                                priceNum = pricingPhaseList.get(0).getFormattedPrice();
                            }
                            // In this branch the currency always comes from the first phase, not
                            // from the phase chosen for the price.
                            priceCountryCode = pricingPhaseList.get(0).getPriceCurrencyCode();
                        }
                        logBilling("onProductDetailsResponse---priceNum :" + priceNum
                                + ", priceCountryCode : " + priceCountryCode);
                        // Keeps the span from the first digit to the last, dropping currency
                        // symbols and surrounding text: "US$1,234.99" becomes "1,234.99". The
                        // pattern needs two digits, so "$5" does not match, and any non-matching
                        // string is kept unchanged.
                        Pattern pattern = Pattern.compile("(\\d.*\\d)");
                        Matcher matcher = pattern.matcher(priceNum);
                        if (matcher.find()) {
                            priceNum = matcher.group(1);
                        }
                        ProductInfo productInfo = new ProductInfo();
                        productInfo.setSku(productDetails.getProductId());
                        productInfo.setTitle(productDetails.getTitle());
                        productInfo.setDescription(productDetails.getDescription());
                        productInfo.setPrice(priceNum);
                        productInfo.setPriceCountryCode(priceCountryCode);
                        // The currency code is stored as both the country code and the API code,
                        // and the API type is looked up from it.
                        productInfo.setPriceCountryApiCode(priceCountryCode);
                        productInfo.setPriceCountryApiType(
                                queryCountryApiTypeByCode(priceCountryCode));
                        payInfoList.add(productInfo);
                    }
                    // The list holds one ProductInfo per returned product, in the order of
                    // productDetailsList.
                    if (listener != null) {
                        listener.onQueryResult(payInfoList);
                    }
                }
            }
        });
    }

    /**
     * Needs the context from initialize to open the asset. The map is built only on the first
     * lookup, by joining the file's lines and parsing them as a JSON object of strings to strings.
     * An unknown code returns an empty string.
     */
    private String queryCountryApiTypeByCode(String priceCountryApiCode) {
        PayLog.debug("PayModule-PayManagerGoogle-GooglePayHelper",
                "queryCountryApiTypeByCode priceCountryApiCode = " + priceCountryApiCode);
        if (countryApiTypes == null) {
            StringBuilder result = new StringBuilder();
            try {
                InputStream inputStream = context.getResources().getAssets()
                        .open("google-currency.json");
                InputStreamReader iStreamReader = new InputStreamReader(inputStream);
                BufferedReader bReader = new BufferedReader(iStreamReader);
                String oneLine;
                while ((oneLine = bReader.readLine()) != null) {
                    result.append(oneLine);
                }
                bReader.close();
                iStreamReader.close();
                inputStream.close();
            } catch (Exception e) {
                // A read failure is only logged; parsing then runs on whatever text was read
                // before it.
                e.printStackTrace();
                PayLog.debug("PayModule-PayManagerGoogle-GooglePayHelper",
                        "queryCountryApiTypeByCode read google-currency.json exception");
            }
            String jsonStr = result.toString();
            Gson gson = new Gson();
            countryApiTypes = gson.fromJson(jsonStr, new TypeToken<Map<String, String>>() {
            }.getType());
        }
        if (countryApiTypes.containsKey(priceCountryApiCode)) {
            return countryApiTypes.get(priceCountryApiCode);
        }
        return "";
    }

    public void onResume() {
        logBilling("onResume the manager.");
        // Re-queries owned purchases only if a client exists and its last setup returned OK.
        if (billingClient != null && getResponseCode() == BillingClient.BillingResponseCode.OK) {
            queryPurchases();
        }
    }

    public void showInAppMessages() {
        // Casts context to Activity, which holds because initialize stores an Activity there;
        // billingClient must already exist. Only transactional messages are requested. When one
        // reports an updated subscription status, a statistic event is sent and owned purchases
        // are re-queried.
        logBilling("开始展示内购信息 showInAppMessages.");
        InAppMessageParams inAppMessageParams = InAppMessageParams.newBuilder()
                .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
                .build();
        billingClient.showInAppMessages((Activity) context, inAppMessageParams,
                new InAppMessageResponseListener() {
                    @Override
                    public void onInAppMessageResponse(@NonNull InAppMessageResult inAppMessageResult) {
                        int responseCode = inAppMessageResult.getResponseCode();
                        logBilling("onInAppMessageResponse---inAppMessageResult.getResponseCode():" + responseCode);
                        if (responseCode == InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED) {
                            PayStatisticUtil.getInstance().inAppMessagingSubsEvent(responseCode);
                            queryPurchases();
                        }
                    }
                });
    }

    /**
     * Must run before the other instance methods, since they use the client, context and listener
     * set here. Pending purchases are enabled for one-time products, the client reconnects
     * automatically, and setListener(this) routes purchase updates to onPurchasesUpdated.
     */
    public void initialize(Activity activity, String base64Key, PurchaseFlowCallback purchaseFlowCallback) {
        context = activity;
        publicKey = base64Key;
        listener = purchaseFlowCallback;

        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts()
                        .build())
                .enableAutoServiceReconnection().setListener(this).build();
        // onSetupSuccess runs once, after the first OK setup of this connection.
        startConnection(new Runnable() {
            public void run() {
                logBilling("Setup successful. Querying inventory.");
                listener.onSetupSuccess();
            }
        });
    }

    public void initiatePurchaseFlow(Activity activity, String accountId, Object skuDetails, PayCallback callback) {
        if (skuDetails == null) {
            logBilling("initiatePurchaseFlow()根据产品详情想谷歌发起购买失败，参数skuDetails为空");
            return;
        }

        this.callback = callback;
        this.currentSku = accountId;
        List<PayData> payList = PaySqliteHelper.getInstance(activity).queryBySku(accountId);
        String obfuscatedAccountId = payList.size() > 0 ? payList.get(0).orderSign : "";
        logBilling("initiatePurchaseFlow---accountId:" + obfuscatedAccountId);
        executeServiceRequest(new Runnable() {
            public void run() {
                service.launchBillingFlow(billingClient, activity, accountId, skuDetails, obfuscatedAccountId);
            }
        });
    }

    /**
     * connecting is set before the call so requests made in the meantime are queued. The
     * listener's alreadyRun flag makes onConnected run at most once per call, even if setup
     * finishes again, but responseCode is updated on every finish.
     */
    public void startConnection(final Runnable onConnected) {
        this.connecting = true;
        this.billingClient.startConnection(new BillingClientStateListener() {
            public boolean alreadyRun = false;

            public void onBillingServiceDisconnected() {
                logBilling("onBillingServiceDisconnected");
                // Resetting both flags makes the next executeServiceRequest start a fresh
                // connection instead of queuing.
                responseCode = -1;
                ready = false;
                connecting = false;
            }

            public void onBillingSetupFinished(BillingResult billingResult) {
                logBilling("Setup finished. Response code: " + billingResult.getResponseCode());
                responseCode = billingResult.getResponseCode();
                if (alreadyRun) {
                    logBilling("onBillingSetupFinished. alReadyRun, return.");
                    return;
                }

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) { // google play 连接服务
                    // A new BillingServiceImpl is created on each OK setup that passes the
                    // alreadyRun check.
                    service = new BillingServiceImpl();
                    ready = true;
                    connecting = false;
                    if (onConnected != null) {
                        onConnected.run();
                        // alreadyRun is set only when there was a callback to run, so with a null
                        // onConnected a later OK setup repeats this branch.
                        alreadyRun = true;
                    }
                    // Queued requests run after onConnected, in the order they were queued.
                    if (!pendingRunnables.isEmpty()) {
                        logBilling(" run cache runnable  ");
                        for (Runnable runnable : pendingRunnables) {
                            runnable.run();
                        }
                        pendingRunnables.clear();
                    }
                } else {
                    // On failure the listener is told, and queued requests remain in
                    // pendingRunnables.
                    ready = false;
                    connecting = false;
                    if (listener != null) {
                        listener.onSetupFailed();
                    }
                }
            }
        });
    }

    public void queryProductDetailsAsync(String productType, List<String> skuList,
            ProductDetailsListener listener) {
        // Runs the raw query through the BillingService once connected; queryProductDetails wraps
        // it with the ProductInfo conversion.
        executeServiceRequest(new Runnable() {
            public void run() {
                service.queryProductDetails(billingClient, productType, skuList, listener);
            }
        });
    }

    /**
     * Skips a token already in pendingTokens, so a repeated call for the same token is ignored
     * until clearPendingToken removes it. The token is recorded even before a connection exists,
     * and the result goes to listener.onTokenHandled on the main thread.
     */
    public void acknowledgePurchase(final String purchaseToken) {
        logBilling("开始通知此非消耗商品 acknowledgePurchase---purchaseToken:" + purchaseToken);
        if (pendingTokens == null) {
            pendingTokens = new HashSet<>();
        } else if (pendingTokens.contains(purchaseToken)) {
            logBilling("Token was already scheduled to be consumed - skipping...");
            return;
        }
        pendingTokens.add(purchaseToken);

        final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                logBilling("onAcknowledgePurchaseResponse---billingResult.getResponseCode():" + billingResult.getResponseCode());
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    listener.onTokenHandled(purchaseToken, billingResult);
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onTokenHandled(purchaseToken, billingResult);
                        }
                    });
                }
            }
        };
        executeServiceRequest(new Runnable() {
            public void run() {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                        .newBuilder().setPurchaseToken(purchaseToken).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        acknowledgePurchaseResponseListener);
            }
        });
    }

    public Map<String, Object> getProductDetailsMap() {
        // Returns a read-only view over the live map, so later puts show through but callers
        // cannot modify it.
        return Collections.unmodifiableMap(productDetailsMap);
    }

    /**
     * BillingClient calls this for each purchase update because initialize registered this object,
     * and onQueryPurchasesResult also calls it with a synthetic OK result. Handling is moved to
     * the main thread.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult,
            @Nullable final List<Purchase> purchaseArrayList) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doOnPurchasesUpdated(billingResult, purchaseArrayList);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    doOnPurchasesUpdated(billingResult, purchaseArrayList);
                }
            });
        }
    }

    /**
     * Removes a token so consumePurchase or acknowledgePurchase will process it again; an unknown
     * token or a null set is ignored.
     */
    public void clearPendingToken(String token) {
        if (pendingTokens != null && pendingTokens.contains(token)) {
            pendingTokens.remove(token);
        }
    }

    /**
     * A purchase with a bad signature is logged and dropped, and the listener never sees it.
     */
    private void verifyAndAddPurchase(Purchase purchase) {
        if (!isPurchaseValid(purchase.getOriginalJson(), purchase.getSignature())) {
            PayLog.error("PayModule-PayManagerGoogle-GooglePayHelper",
                    "支付失败: 支付商品验签失败 ，请检查项目中Base64EncodedPublicKey值是否正确");
            logBilling("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        logBilling("Got a verified purchase: " + purchase);
        this.purchases.add(purchase);
    }

    private void logBilling(String msg) {
        PayLog.debug("PayModule-PayManagerGoogle-GooglePayHelper", msg);
    }

    /**
     * Goes through executeServiceRequest, so it may start or wait for a connection. The result
     * returns via onQueryPurchasesResult, and the service can ask whether subscriptions are
     * supported.
     */
    public void queryPurchases() {
        logBilling("queryPurchases");
        executeServiceRequest(new Runnable() {
            public void run() {
                service.queryPurchases(billingClient,
                        new PurchaseQueryCallback() {
                            @Override
                            public void onPurchasesResult(BillingResult billingResult,
                                    List<Purchase> purchaseList) {
                                GooglePayHelper.this.onQueryPurchasesResult(billingResult, purchaseList);
                            }

                            @Override
                            public boolean isSubscriptionsSupported() {
                                return areSubscriptionsSupported();
                            }
                        });
            }
        });
    }

    /**
     * A null client or a non-OK result ends the query with only a log. On success the list is
     * passed through onPurchasesUpdated with a fresh OK result, so owned purchases are verified
     * and delivered the same way as new ones.
     */
    private void onQueryPurchasesResult(BillingResult billingResult, List<Purchase> list) {
        PayLog.debug("PayModule-PayManagerGoogle-GooglePayHelper",
                "已拥有商品查询结束 queryPurchases ");
        if (billingClient == null
                || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            logBilling("Billing client was null or result code (" + billingResult.getResponseCode()
                    + ") was bad - quitting");
            return;
        }
        logBilling("Query inventory was successful.");
        purchases.clear();
        onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), list);
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * There are three cases. When ready, the request runs now on the caller's thread. When
     * connecting, the request is queued. Otherwise a reconnect statistic is sent and a new
     * connection is started with this request as its onConnected. For example, two calls made
     * during a connection are both queued and run in order after an OK setup.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (ready) {
            runnable.run();
        } else if (connecting) {
            logBilling("executeServiceRequest is service connecting");
            pendingRunnables.add(runnable);
        } else {
            PayStatisticUtil.getInstance().reconnectBillingServiceEvent();
            //connecting billing
            startConnection(runnable);
        }
    }

    /**
     * Uses the same dedupe and main-thread delivery as acknowledgePurchase, but the token is
     * consumed through consumeAsync.
     */
    public void consumePurchase(final String purchaseToken) {
        logBilling("开始消耗此一次性商品 consumeAsync---purchaseToken:" + purchaseToken);
        if (pendingTokens == null) {
            pendingTokens = new HashSet<>();
        } else if (pendingTokens.contains(purchaseToken)) {
            logBilling("当前商品已被消耗 Token was already scheduled to be consumed - skipping...");
            return;
        }
        pendingTokens.add(purchaseToken);
        final ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            // This parameter shadows the outer purchaseToken, so onTokenHandled gets the token the
            // library returns.
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    listener.onTokenHandled(purchaseToken, billingResult);
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onTokenHandled(purchaseToken, billingResult);
                        }
                    });
                }
            }
        };
        executeServiceRequest(new Runnable() {
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken).build();
                billingClient.consumeAsync(consumeParams, consumeResponseListener);
            }
        });
    }

    /**
     * A synchronous feature check on billingClient, so it needs initialize first; queryPurchases
     * hands it to the service through PurchaseQueryCallback.
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingResult = billingClient
                .isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        // Any code but OK is logged and returns false.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            logBilling("areSubscriptionsSupported() got an error response: " + billingResult);
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }
}
