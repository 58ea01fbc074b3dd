/*
 * Builds requests for a pay server's v3 order endpoints and reports each outcome to the caller's
 * callback. Every request map is posted through PayHttpClient, RetryRequestHelper or
 * OrderVerifier. The static flag enableRemoveNewOrder picks one of two flows. Mode 2 creates
 * orders locally and verifies them through the purchaseOrder endpoint, while mode 1 calls preOrder
 * and verifyOrder. Each method that takes a flow records its choice with
 * PayServerConfig.setOrderMode. Shared helpers turn common, user, game and store-credential data
 * into JSON strings that go into the maps as single values. All shipping updates go through one
 * private method, with different status codes.
 */
package app.payment;

import app.stats.GameStatFilter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.RequestStatusRecord;
import com.android.volley.toolbox.Volley;
import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.AppStateChecker;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.pay.ErrorCode;
import com.common.pay.NetResultBean;
import com.common.pay.OrderVerifier;
import com.common.pay.PayManagerCom;
import com.common.pay.PayNewOrderOut;
import com.common.pay.PayQryFixOrderOut;
import com.common.pay.PayVerifyOrderNoResponse;
import com.common.pay.bean.PayNewOrderOutV3;
import com.common.pay.bean.PayOrderInfoListOutV3;
import com.common.pay.bean.PayQryPendingOrderOutV3;
import com.common.pay.response.PayQryRefundProductOut;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.paynet.PayCallback;
import app.paynet.PayHttpClient;
import app.paynet.PayLog;
import app.paynet.PayServerConfig;
import app.paynet.RetryRequestHelper;
import app.paynet.VerifyCallback;

import app.payapi.PayApi;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import app.helper.UserAppHelper;
import app.helper.PayConfigReader;

import app.analytics2.ConfigReader;
import app.analytics2.AttributionUtil;
import app.analytics2.ScreenUtil;
import app.analytics2.ChannelUtil;
import app.analytics2.GaidUtil;

import app.clock.ConfigStore;

import app.bidding.BidRequestConfig;

import app.codec.ByteStringDecoder;

public class OrderPayModule implements PayApi {
    /**
     * The key of the stored integer used as a fallback when the online parameter gives none.
     */
    private static String removeNewOrderKey = "enableRemoveNewOrder";
    /**
     * This is computed once, when the class is first initialized. The online value is parsed as an
     * int, with the stored value (default 0) passed as the fallback, and only a result of exactly
     * 1 turns the flag on. The field is not final, so other code may still assign it.
     */
    public static boolean enableRemoveNewOrder = ConfigReader.parseInt(AppStateChecker.getOnlineConfigParams("enable_remove_new_order"), PayConfigReader.readInt(removeNewOrderKey, 0)) == 1;

    /**
     * Posts the device id, order number and ship status to the updateShipStatus endpoint, and the
     * server's NetResultBean goes to the listener. Callers choose the status: upSendStatus and
     * upSendResult pass 10, and upRefundProductResult passes 12.
     */
    private void updateShipStatus(final String orderNo, final int shipStatus, final PayCallback<NetResultBean> listener) {
        PayLog.log("PayModule-PayManagerCom", "COMPayUtil---updateShipStatus");
        HashMap<String, Object> params = new HashMap<>();
        // In SDK builds the id comes from AttributionUtil's SDK app id, otherwise from the host
        // app id. Every request builder in this class repeats this same choice.
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), AttributionUtil.getSdkAppId(UserAppHelper.getContext()));
        } else {
            params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getAppId());
        }
        params.put("deviceId", DevicesUtils.getDeviceId(false));
        params.put("orderNo", orderNo);
        params.put("shipStatus", shipStatus);

        PayLog.log("PayModule-PayManagerCom", "updateShipStatus params = " + params);
        PayHttpClient.post(params, PayServerConfig.getHost(), "/PayServer/api/v3/order/updateShipStatus", new TypeToken<NetResultBean>() {
        }.getType(), "3.0", "", listener);
    }

    /**
     * Converts the client's status string into the server's numeric code. "1" becomes 20, "2"
     * becomes 10, and "0", any other string or null become 0. TextUtils.equals accepts null, so
     * null input does not throw. For example, "2" gives 10.
     */
    private static int mapPayStatus(String payStatus) {
        if (TextUtils.equals("0", payStatus)) {
            return 0;
        } else if (TextUtils.equals("1", payStatus)) {
            return 20;
        } else if (TextUtils.equals("2", payStatus)) {
            return 10;
        }
        return 0;
    }

    /**
     * Builds the extra-info JSON for a mode-2 verify. It reads whatever was stored for this order
     * through loadExtInfo and turns missing or empty values into "". It then adds the platform key
     * and a nested JSON string of the current game state.
     */
    private String buildVerifyExtra(String orderNo) {
        Map<String, String> extInfo = loadExtInfo(orderNo);
        String businessInfo = extInfo.get("");
        String latencyMs = extInfo.get("businessInfo");
        if (TextUtils.isEmpty(businessInfo)) {
            businessInfo = "";
        }
        if (TextUtils.isEmpty(latencyMs)) {
            latencyMs = "";
        }

        Map<String, Object> payExtInfo = new HashMap<>();
        payExtInfo.put("", PayManagerCom.getPlatKeyStatic());
        payExtInfo.put("", businessInfo);

        Map<String, Object> gameInfo = new HashMap<>();
        // Each name falls back to "" when empty so that Gson writes a string rather than leaving
        // the field out. modelLevel is sent exactly as GameStatFilter reports it.
        gameInfo.put("mainGameName", TextUtils.isEmpty(GameStatFilter.getInstance().getMainGameName()) ? "" : GameStatFilter.getInstance().getMainGameName());
        gameInfo.put("gameName", TextUtils.isEmpty(GameStatFilter.getInstance().getGameName()) ? "" : GameStatFilter.getInstance().getGameName());
        gameInfo.put("modelName", TextUtils.isEmpty(GameStatFilter.getInstance().getModeName()) ? "" : GameStatFilter.getInstance().getModeName());
        gameInfo.put("modelLevel", GameStatFilter.getInstance().getLevel());
        payExtInfo.put("", new Gson().toJson(gameInfo));

        payExtInfo.put("", latencyMs);

        return new Gson().toJson(payExtInfo);
    }

    /**
     * Serializes the app and channel context shared by preOrder, purchaseOrder and payResult: game
     * id, versions, channel name, country, id and version, attribution ids and app tag. A new map
     * is built on every call, so each request carries the current values.
     */
    private static String buildCommonParams() {
        Map<String, Object> payCommonInfo = new HashMap<>();
        payCommonInfo.put("gameId", PayServerConfig.getGameId());
        payCommonInfo.put("", UserAppHelper.getAppVersion(UserAppHelper.getContext()));
        payCommonInfo.put("", AppStateChecker.getInstallVersion(UserAppHelper.getContext()));
        payCommonInfo.put("", ChannelUtil.getInstance().getChannelName());
        payCommonInfo.put("chnlCountry", ChannelUtil.getInstance().getChannelCountry());
        payCommonInfo.put("", ChannelUtil.getInstance().getChannelId());
        payCommonInfo.put("", ChannelUtil.getInstance().getChannelVersion());
        payCommonInfo.put("afid", AttributionUtil.getAfid(UserAppHelper.getContext()));
        payCommonInfo.put("adid", ScreenUtil.getAdid());
        payCommonInfo.put("", UserAppHelper.getAppTag());
        return new Gson().toJson(payCommonInfo);
    }

    /**
     * Returns the ext info for an order from one of two sources. The first is a per-order JSON map
     * stored under the tag "pay_module_ext_info" with the order number as key. When the order
     * number is empty, nothing is stored, or parsing throws, the method falls back to a one-entry
     * map. That map holds the global "pay_module_strong_net_biz_info" string under "businessInfo".
     */
    private Map<String, String> loadExtInfo(String orderNo) {
        String businessInfo = "";
        if (!TextUtils.isEmpty(orderNo)) {
            businessInfo = SharedPreferencesUtil.getInstance().getStringWithTag("pay_module_ext_info", orderNo, "");
            if (!TextUtils.isEmpty(businessInfo)) {
                try {
                    // A parse failure is printed and swallowed, so a corrupt entry leads to the
                    // fallback map instead of an exception.
                    return new Gson().fromJson(businessInfo, Map.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String latencyMs = SharedPreferencesUtil.getInstance().getString("pay_module_strong_net_biz_info", "");
        HashMap<String, String> payModuleExtInfo = new HashMap<>();
        payModuleExtInfo.put("businessInfo", latencyMs);
        return payModuleExtInfo;
    }

    /**
     * Builds the ext JSON for preOrder from values passed in, not from storage. It includes the
     * platform key, the extField text and a nested game-state JSON string. The businessInfo value
     * is URL-encoded as UTF-8 before it goes in.
     */
    private static String buildNewOrderExt(String extField, String businessInfo) {

        Map<String, Object> payExtInfo = new HashMap<>();
        payExtInfo.put("", PayManagerCom.getPlatKeyStatic());
        payExtInfo.put("", extField);

        Map<String, Object> gameInfo = new HashMap<>();
        gameInfo.put("mainGameName", TextUtils.isEmpty(GameStatFilter.getInstance().getMainGameName()) ? "" : GameStatFilter.getInstance().getMainGameName());
        gameInfo.put("gameName", TextUtils.isEmpty(GameStatFilter.getInstance().getGameName()) ? "" : GameStatFilter.getInstance().getGameName());
        gameInfo.put("modelName", TextUtils.isEmpty(GameStatFilter.getInstance().getModeName()) ? "" : GameStatFilter.getInstance().getModeName());
        gameInfo.put("modelLevel", GameStatFilter.getInstance().getLevel());

        payExtInfo.put("", new Gson().toJson(gameInfo));

        try {
            // Encoding turns "a b&c" into "a+b%26c". A null value makes encode throw; the catch
            // then drops only this entry, and the rest of the map is still returned.
            payExtInfo.put("", URLEncoder.encode(businessInfo, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Gson().toJson(payExtInfo);
    }

    /**
     * Serializes device and locale details for the request's userInfo field. idfa is always sent
     * as an empty string. The SDK level goes as a decimal string, for example "33".
     */
    private static String buildUserInfo() {
        Map<String, Object> payUserInfo = new HashMap<>();
        payUserInfo.put("model", UserAppHelper.getModel());
        payUserInfo.put("", "1");
        payUserInfo.put("androidId", UserAppHelper.getAndroidId());
        payUserInfo.put("idfa", "");
        payUserInfo.put("", String.valueOf(Build.VERSION.SDK_INT));
        payUserInfo.put("lang", LocaleUtils.getInstance().getLanguage(UserAppHelper.getContext()));
        payUserInfo.put("gaid", GaidUtil.getInstance().getGaid());
        payUserInfo.put("oaid", DevicesUtils.getOaid());
        return new Gson().toJson(payUserInfo);
    }

    /**
     * Chooses the store credentials by the pay channel set up for the product. Google sends the
     * signature as credentials plus the bidding group. Amazon sends storeRegion as userId and the
     * signature as receiptId. Huawei sends credentials and an app id read from pay config. Any
     * other channel leaves the map empty, and Gson writes it as "{}".
     */
    private static String buildThirdInfo(String productId, String credentialSignature, String storeRegion) {

        Map<String, Object> payThirdInfoMap = new HashMap<>();

        String channel = PayManagerCom.getInstance().getPayChannel(productId);
        if (TextUtils.equals(Channel.GOOGLE.getChannel(), channel)) {
            payThirdInfoMap.put("credentials", credentialSignature);
            payThirdInfoMap.put("group", BidRequestConfig.getInstance().getGroup());
        } else if (TextUtils.equals(Channel.AMAZON.getChannel(), channel)) {
            payThirdInfoMap.put("userId", storeRegion);
            payThirdInfoMap.put("receiptId", credentialSignature);
        } else if (TextUtils.equals(Channel.HUAWEI.getChannel(), channel)) {
            payThirdInfoMap.put("credentials", credentialSignature);
            payThirdInfoMap.put("appId", PayConfigReader.readPayString("", "", ""));
        }

        return new Gson().toJson(payThirdInfoMap);
    }

    /**
     * Hashes the string's bytes in the platform default charset through HexDigestUtil.hexDigest. A
     * null text throws NullPointerException.
     */
    public static String digestHex(String text) {
        return HexDigestUtil.hexDigest(text.getBytes());
    }

    /**
     * Makes an order number on the device for the mode-2 flow, so no preOrder call is needed. It
     * uses the date and time down to milliseconds plus two random numbers, each from 0 to 9999.
     * All of these are passed to String.format.
     */
    public static String generateOrderNo() {
        Calendar calendar = Calendar.getInstance();


        // A server time of 0 means none is known yet, so the calendar keeps the device clock. Any
        // other value replaces it, so devices with wrong clocks still build numbers from server
        // time.
        long serverTime = ConfigStore.getServerTime();
        if (serverTime != 0) {
            calendar.setTimeInMillis(serverTime);
        }

        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so March reads as 2 and is stored as 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);

        // 生成随机的 randomOrderNo
        Random random = new Random();
        Random secondRandom = new Random();
        int randomOrderNo = random.nextInt(10000);
        int secondRandomNo = secondRandom.nextInt(10000);


        return String.format(Locale.ENGLISH,"",year, month, day, hour, minute, second, millisecond, randomOrderNo, secondRandomNo);
    }

    /**
     * Asks the server for the state of one or more orders given as a comma-separated string. An
     * empty string fails at once with PARAM_ERR and sends nothing. A positive retryCount sends the
     * query through RetryRequestHelper with that many retries; zero or less sends a single
     * PayHttpClient.query.
     */
    @Override
    public void queryPayStatus(String orderNos, int retryCount, final PayCallback listener) {
        PayLog.log("PayModule-PayManagerCom", "COMPayUtil---qryPayStatus");
        if (TextUtils.isEmpty(orderNos)) {
            listener.onFailed(ErrorCode.PARAM_ERR.code, ErrorCode.PARAM_ERR.msg);
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), AttributionUtil.getSdkAppId(UserAppHelper.getContext()));
        } else {
            params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getAppId());
        }
        params.put("", PayManagerCom.getInstance().getPayChannel(""));
        params.put("pkg", UserAppHelper.getContext().getPackageName());
        // Splitting on commas turns "A1,B2" into ["A1","B2"]; the server receives the array, not
        // the raw string.
        params.put("orderNos", TextUtils.isEmpty(orderNos) ? new String[]{} : orderNos.split(","));

        PayLog.log("PayModule-PayManagerCom", "qryPayStatus params = " + params + "," + "retryCount " + retryCount);
        if (retryCount > 0) {
            RetryRequestHelper.getInstance()
                    .queryWithRetry(params, PayServerConfig.getHost(),
                            "/PayServer/api/v3/order/list/queryOrderInfoListByOrderNos",
                            new TypeToken<PayOrderInfoListOutV3>() {
                            }.getType(), "3.0", "apiver", retryCount, listener);
        } else {
            PayHttpClient.query(params, PayServerConfig.getHost(),
                    "/PayServer/api/v3/order/list/queryOrderInfoListByOrderNos",
                    new TypeToken<PayOrderInfoListOutV3>() {
                    }.getType(), listener);
        }
    }

    @Override
    public void queryFixOrder(Context context, PayCallback<PayQryFixOrderOut> listener) {

    }

    /**
     * Creates an order in one of two ways. When the last Volley request succeeded and
     * enableRemoveNewOrder is set, it uses mode 2. It builds the order number and its digest sign
     * locally and calls listener.onSuccess at once on the caller's thread. Otherwise it uses mode
     * 1 and posts to preOrder, so the listener is called later by PayHttpClient.
     */
    @Override
    public void newOrder(Context context, String productId, String productName, String productDesc, float amount, String extField, String businessInfo, String latencyMs, final PayCallback listener) {
        RequestStatusRecord.RecentStatus recentRequestInfo = Volley.getRecentRequestInfo();
        // With no recent request info, the network counts as unproven, so for example a process
        // that has made no Volley request yet always takes the preOrder path.
        boolean isRecentRequestSuccess = (recentRequestInfo != null && recentRequestInfo.getRequestSuccess());

        if (isRecentRequestSuccess && enableRemoveNewOrder) {
            PayLog.log("PayModule-IPayExperience", "最近一次请求的网络质量状态良好_在线参数配置:" + enableRemoveNewOrder + "命中验单轻量化");
            PayServerConfig.setOrderMode(2);
            PayNewOrderOut payNewOrderOut = new PayNewOrderOut();
            String orderNo = generateOrderNo();
            // The sign is the hex digest of the order number itself, so anyone holding the number
            // can recompute it.
            String orderSign = digestHex(orderNo);
            payNewOrderOut.setOrderNo(orderNo);
            payNewOrderOut.setOrderSign(orderSign);
            // The listener is null-checked only on this local path; the preOrder path hands it
            // straight to PayHttpClient.
            if (listener != null) {
                listener.onSuccess(payNewOrderOut);
            }
        } else {
            PayLog.log("PayModule-IPayExperience", "最近一次请求的网络质量状态不佳_在线参数配置:" + enableRemoveNewOrder + "");
            PayServerConfig.setOrderMode(1);
            Map<String, Object> params = new HashMap<String, Object>();
            // The amount is sent as the caller's float, and the product count is fixed at the
            // string "1".
            params.put("amount", amount);
            params.put("", "3.0");
            params.put("", buildCommonParams());
            params.put("currency", "");

            if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), AttributionUtil.getSdkAppId(UserAppHelper.getContext()));
            } else {
                params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getAppId());
            }
            params.put("deviceId", UserAppHelper.getDeviceId(false));

            // The arguments are taken by position: businessInfo fills buildNewOrderExt's extField
            // parameter, and latencyMs is the value that gets URL-encoded.
            params.put("", buildNewOrderExt(businessInfo, latencyMs));
            params.put("", extField);

            params.put("pkg", UserAppHelper.getContext().getPackageName());
            params.put("prodId", productId);
            params.put("prodName", productName);
            params.put("prodNum", "1");
            params.put("regionCode", DevicesUtils.getRegionCode(UserAppHelper.getContext()));
            // The user id is resolved with the context the caller passed in, not the helper's
            // stored context.
            params.put("userId", PayServerConfig.getUserId(context));
            params.put("userInfo", buildUserInfo());

            PayLog.log("PayModule-PayManagerCom", "newOrder params : " + params);
            PayHttpClient.post(params, PayServerConfig.getHost(), "/PayServer/api/v3/order/preOrder", new TypeToken<PayNewOrderOutV3>() {
            }.getType(), "3.0", "", listener);
        }
    }

    /**
     * Verifies a store purchase with the server. Unlike newOrder, the branch depends only on
     * enableRemoveNewOrder, not on network state. In both branches linkedOrderNo is sent as
     * orderNo and as linkedOrderNo, and the store's own order number goes as thirdOrderNo. Each
     * branch wraps the listener so that both outcomes are logged, then passed on only when a
     * listener was given.
     */
    @Override
    public void verifyOrder(String publicKey, String linkedOrderNo, String orderNo, String productId, int purchaseState, String signature, int quantity, String storeRegion, final VerifyCallback<PayVerifyOrderNoResponse> listener) {
        if (enableRemoveNewOrder) {
            PayServerConfig.setOrderMode(2);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("", "3.0");
            params.put("prodId", productId);
            params.put("currency", "");
            params.put("prodNum", quantity);
            params.put("prodType", mapProdType(purchaseState)); // 将purchaseState映射到自定义的prodType值
            // The mode-2 purchaseOrder request always reports payStatus 20, whatever purchaseState
            // is.
            params.put("payStatus", 20);
            params.put("orderNo", linkedOrderNo);
            params.put("linkedOrderNo", linkedOrderNo);
            params.put("thirdOrderNo", orderNo);
            params.put("pkg", UserAppHelper.getContext().getPackageName());
            params.put("deviceId", UserAppHelper.getDeviceId(false));
            params.put("userId", PayServerConfig.getUserId(UserAppHelper.getContext()));
            // The price, channel and product name come from PayManagerCom's product data, not from
            // the caller.
            params.put("amount", PayManagerCom.getInstance().getProductPrice(productId));
            params.put("", PayManagerCom.getInstance().getPayChannel(productId));
            params.put("prodName", PayManagerCom.getInstance().getProductName(productId));
            if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), AttributionUtil.getSdkAppId(UserAppHelper.getContext()));
            } else {
                params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getAppId());
            }

            params.put("", buildCommonParams());
            params.put("userInfo", buildUserInfo());

            // Extra info is looked up by linkedOrderNo, so it matches only what was stored under
            // that number.
            params.put("", buildVerifyExtra(linkedOrderNo));
            params.put("thirdInfo", buildThirdInfo(productId, signature, storeRegion));

            PayLog.log("PayModule-IPayExperience", "verifyOrder params = " + params);
            new OrderVerifier().verify(PayServerConfig.getHost(), "/PayServer/api/v3/order/purchaseOrder", params, new VerifyCallback<PayVerifyOrderNoResponse>() {
                @Override
                public void onOrderFailed(String errorCode, String errorMsg) {
                    PayLog.log("PayModule-IPayExperience", "verifyOrder onOrderFailed--- code = " + errorCode + ", errorMsg = " + errorMsg);
                    if (listener != null) {
                        listener.onOrderFailed(errorCode, errorMsg);
                    }
                }

                @Override
                public void onOrderSuccess(PayVerifyOrderNoResponse data) {
                    PayLog.log("PayModule-IPayExperience", "verifyOrder onOrderSuccess--- code = " + data.getCode() + ", msg = " + data.getMsg());
                    if (listener != null) {
                        listener.onOrderSuccess(data);
                    }
                }
            });

        } else {
            // The mode-1 verifyOrder body is smaller: it leaves out the common, user, extra and
            // device fields, and sends productId where mode 2 sends prodId.
            PayServerConfig.setOrderMode(1);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("amount", PayManagerCom.getInstance().getProductPrice(productId));
            params.put("", "3.0");
            params.put("currency", "");
            if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), AttributionUtil.getSdkAppId(UserAppHelper.getContext()));
            } else {
                params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getAppId());
            }
            params.put("linkedOrderNo", linkedOrderNo);
            params.put("orderNo", linkedOrderNo);
            params.put("", PayManagerCom.getInstance().getPayChannel(productId));
            params.put("pkg", UserAppHelper.getContext().getPackageName());
            params.put("prodNum", quantity);
            params.put("prodType", mapProdType(purchaseState));
            params.put("productId", productId);
            params.put("thirdInfo", buildThirdInfo(productId, signature, storeRegion));
            params.put("thirdOrderNo", orderNo);

            PayLog.log("PayModule-PayManagerCom", "verifyOrder params = " + params);
            new OrderVerifier().verify(PayServerConfig.getHost(), "/PayServer/api/v3/order/verifyOrder", params, new VerifyCallback<PayVerifyOrderNoResponse>() {
                @Override
                public void onOrderFailed(String errorCode, String errorMsg) {
                    PayLog.log("PayModule-PayManagerCom", "verifyOrder onOrderFailed--- code = " + errorCode + ", errorMsg = " + errorMsg);
                    if (listener != null) {
                        listener.onOrderFailed(errorCode, errorMsg);
                    }
                }

                @Override
                public void onOrderSuccess(PayVerifyOrderNoResponse data) {
                    PayLog.log("PayModule-PayManagerCom", "verifyOrder onOrderSuccess--- code = " + data.getCode() + ", msg = " + data.getMsg());
                    if (listener != null) {
                        listener.onOrderSuccess(data);
                    }
                }
            });
        }
    }


    /**
     * Only orderNo is used; the order is marked shipped with status 10, and the sign, user and
     * token arguments are ignored.
     */
    @Override
    public void upSendStatus(String orderNo, String linkedOrderNo, String orderSign, String userId, String saltToken, final PayCallback<NetResultBean> listener) {
        PayLog.log("PayModule-PayManagerCom", "COMPayUtil---upSendStatus");
        updateShipStatus(orderNo, 10, listener);
    }

    @Override
    public void queryRefundProduct(Context context, final PayCallback<PayQryRefundProductOut> listener) {

    }

    /**
     * Reports a payment result to the payResult endpoint with up to 10 retries. The status string
     * is converted by mapPayStatus. The product type comes from the product type that
     * PayManagerCom returns for the publicKey argument.
     */
    @Override
    public void upResendResult(final String orderNo, final String publicKey, String payStatusCode, final String signature, int failCode, final String failResult, final String saltToken, final float amount, final String currency, final String orderSign, final int quantity, final PayCallback<NetResultBean> listener) {
        PayLog.log("PayModule-PayManagerCom", "COMPayUtil---upResendResult");
        // The map is final because the Runnable below captures it; it must not be changed after
        // the post is scheduled.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("amount", amount);
        params.put("", "3.0");
        params.put("currency", currency);
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), AttributionUtil.getSdkAppId(UserAppHelper.getContext()));
        } else {
            params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getAppId());
        }
        params.put("orderNo", orderNo);
        params.put("payStatus", mapPayStatus(payStatusCode));
        params.put("prodNum", 1);
        params.put("prodType", mapProdType(PayManagerCom.getInstance().getProductType(publicKey)));
        params.put("", buildCommonParams());
        params.put("userInfo", buildUserInfo());

        // -1 means there is no failure code, so the field is left out. failResult is always added,
        // even when it is null.
        if (failCode != -1) {
            params.put("failCode", failCode);
        }
        params.put("failResult", failResult);

        PayLog.log("PayModule-PayManagerCom", "upSendStatus params = " + params);
        // The request is sent from the UI thread
        Activity activity = (Activity) UserAppHelper.getInstance().getCurrentActivity();
        // runOnUiThread runs the post at once when called on the UI thread; otherwise it queues it
        // on that thread's message queue, so the request starts later.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RetryRequestHelper.getInstance()
                        .postWithRetry(params, PayServerConfig.getHost(),
                                "/PayServer/api/v3/order/payResult", new TypeToken<NetResultBean>() {
                                }.getType(), "3.0", "", 10, listener);
            }
        });
    }

    /**
     * Converts a purchase state into the server's product type: 1 becomes 20, 2 becomes 10 and 3
     * becomes 30. Any other value, for example 0, also becomes 20.
     */
    private static int mapProdType(int purchaseState) {
        if (purchaseState == 1) {
            return 20;
        } else if (purchaseState == 2) {
            return 10;
        } else if (purchaseState == 3) {
            return 30;
        }
        return 20; // 默认值
    }

    /**
     * Asks for the user's pending orders, sending the app id, device id and user id; the result is
     * parsed as PayQryPendingOrderOutV3 and passed to the listener.
     */
    @Override
    public void queryPendingOrder(Context context, final PayCallback<PayQryPendingOrderOutV3> listener) {
        PayLog.log("PayModule-PayManagerCom", "COMPayUtil---queryPendingOrder");
        Map<String, Object> params = new HashMap<String, Object>();
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), AttributionUtil.getSdkAppId(UserAppHelper.getContext()));
        } else {
            params.put(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), UserAppHelper.getAppId());
        }
        params.put("deviceId", DevicesUtils.getDeviceId(false));
        params.put("userId", PayServerConfig.getUserId(context));
        PayLog.log("PayModule-PayManagerCom", "queryPendingOrder params = " + params);
        PayHttpClient.post(params, PayServerConfig.getHost(), "/PayServer/api/v3/order/list/pending", new TypeToken<PayQryPendingOrderOutV3>() {
        }.getType(), "3.0", "", listener);
    }

    /**
     * Marks a refunded product's order with ship status 12 through the shared updateShipStatus
     * request.
     */
    @Override
    public void upRefundProductResult(String orderNo, final PayCallback<NetResultBean> listener) {
        PayLog.log("PayModule-PayManagerCom", "COMPayUtil---upyRefundProductResult");
        updateShipStatus(orderNo, 12, listener);
    }

    /**
     * Sends ship status 10 whatever the shipStatus string says; the userId and shipStatus
     * arguments are not used.
     */
    @Override
    public void upSendResult(final String orderNo, String userId, String shipStatus, final PayCallback<NetResultBean> listener) {
        updateShipStatus(orderNo, 10, listener);
    }
}
