/*
 * Turns platform and SDK events into numbered callback messages. Each concrete on* method writes a
 * log line through logCallback and packs its arguments into a HashMap under fixed string keys. It
 * then hands that map, with a numeric event code held as a string, to the abstract dispatchMap;
 * list results go to dispatchList instead. getInstance builds one shared subclass on first use:
 * GlThreadCallbackBridge when UserApp reports C_GAME_APP, PlatformCallbackBridge otherwise.
 * Subclasses decide how dispatched messages reach the receiver and implement the payment, gold,
 * game-id and mini-game hooks. The static appType is refreshed on every getInstance call and
 * prefixes every log line.
 */
package app.callback2;

import com.common.common.AppType;
import com.common.common.UserApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics2.Logger2;

/**
 * 平台回调消息分发器
 */
public abstract class CallbackHelper {
    /**
     * The shared bridge. It is volatile so that a thread taking the unsynchronized fast path in
     * getInstance sees a fully constructed object, not a reference published before its
     * constructor finished. Because it is public and non-final, code that assigns it directly
     * skips the app-type choice made in getInstance.
     */
    public static volatile CallbackHelper instance;
    /**
     * Tag passed to Logger2.log by logCallback for every callback line, so all dispatch logs can
     * be filtered under one tag.
     */
    private static String logTag = "COM-GameCallbackHelper";
    /**
     * App type used only as a log prefix. It reads "Undefined" until getInstance has run once, and
     * it changes whenever a later getInstance call sees a different value from UserApp.
     */
    private static String appType = "Undefined";

    /**
     * The app type is re-read on every call, before the null check. Log prefixes therefore follow
     * the latest UserApp value. The bridge subclass, however, is chosen only on the first call, so
     * a later change of app type does not swap bridges.
     */
    public static CallbackHelper getInstance() {
        appType = UserApp.getAppType();
        // Double-checked locking. The outer check keeps later calls off the lock once the bridge
        // exists. The inner check stops a second thread, which also saw null before the first one
        // finished, from building another instance.
        if (instance == null) {
            synchronized (CallbackHelper.class) {
                if (instance == null) {
                    // The constant is on the left of equals. An app type that is not C_GAME_APP,
                    // for any reason, selects PlatformCallbackBridge.
                    if (AppType.C_GAME_APP.equals(appType)) {
                        instance = new GlThreadCallbackBridge();
                    } else {
                        instance = new PlatformCallbackBridge();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * The abstract hooks from here down are left entirely to the subclass. No concrete method in
     * this class calls them, and none of them log or build a dispatch map here.
     */
    public abstract void onPayFailed(String orderId, int errorCode, String msg);

    public abstract void onPlatSucceed(String orderId, String json);

    public abstract void onAfterComment();
    public abstract boolean isInstallVersion();
    /**
     * The int result comes straight from the subclass. This class neither checks nor stores it.
     */
    public abstract int changeUserGold(int number);
    public abstract int getTotalUserGold();
    public abstract int getGameId();
    public abstract int launchMiniGame(int code, String msg);

    /**
     * Every concrete callback below follows the same three steps: log with the event number in
     * parentheses, fill a map, dispatch under that number. Here code and userInfo go out as event
     * "11". The initial capacity of 4 only sizes the table; it does not limit the entries.
     */
    public void onGameLogin(int code, String userInfo) {
        logCallback("loginCallback(11) 游戏登入回调, code:" + code
                + ",userInfo:" + userInfo);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("userInfo", userInfo);
        dispatchMap("11", map);
    }

    /**
     * Same payload shape as the login callback (code plus userInfo), but sent as event "38". The
     * receiver tells the two apart only by the event code.
     */
    public void onGameServiceUserInfo(int code, String userInfo) {
        logCallback("gameServiceGetUserInfoCallback(38)---code:" + code + ",userInfo:" + userInfo);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("userInfo", userInfo);
        dispatchMap("38", map);
    }

    /**
     * Event "49". The data argument travels under the key "key", not "data", so a receiver must
     * read "key".
     */
    public void onUploadFenriRex(int code, String msg, String data) {
        logCallback("uploadFenriRexCallback(49)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        map.put("key", data);
        dispatchMap("49", map);
    }

    /**
     * Event "16" carries three values. The code and status ints are autoboxed to Integer in the
     * map.
     */
    public void onCancelAccount(int code, int status, String result) {
        logCallback("cancelAccountCallback(16)---code:" + code
                + ",status:" + status + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("status", status);
        map.put("result", result);
        dispatchMap("16", map);
    }

    /**
     * Event "17" has a single entry. Any value the caller passes, null included, is stored as is,
     * since HashMap accepts null values.
     */
    public void onLoginUserInfo(String userInfo) {
        logCallback("loginGetUserInfoCallback(17)---userInfo:" + userInfo);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("userInfo", userInfo);
        dispatchMap("17", map);
    }

    public void onThirdSensitiveInfoChecked(String result) {
        logCallback("checkThirdSensitiveInfoCallback(60)---result:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        dispatchMap("60", map);
    }

    /**
     * Event "12" has the same key set as events "11" and "38".
     */
    public void onLoginAppServer(int code, String userInfo) {
        logCallback("loginAppServerCallback(12), code:" + code + ",userInfo:" + userInfo);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("userInfo", userInfo);
        dispatchMap("12", map);
    }

    public void onUserRankList(int code, String result) {
        logCallback("ranklistQueryUserRankListCallback(36), code:" + code + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", result);
        dispatchMap("36", map);
    }

    /**
     * Event "13" stores data under "key". The log text also labels it key, so log lines and map
     * keys match.
     */
    public void onLoginUploadUserData(int code, String data) {
        logCallback("loginUploadUserDataCallback(13), code:" + code + ",key:" + data);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("key", data);
        dispatchMap("13", map);
    }

    /**
     * Event "92" forwards the tag string unchanged.
     */
    public void onFeedbackOver(String tag) {
        logCallback("feedbackOverCallback(92) tag:" + tag);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("tag", tag);
        dispatchMap("92", map);
    }

    /**
     * The log text and the dispatched event code differ here. Receivers are keyed by the code
     * passed to dispatchMap, which is "117".
     */
    public void onExternalPurchaseSuccess(String orderID, String errorMsg) {
        logCallback("onExternalPurchaseSuccessCallBack(118)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("orderID", orderID);
        // errorMsg is sent alongside orderID on this success path. Both keys are always present,
        // though either value may be null.
        map.put("errorMsg", errorMsg);
        dispatchMap("117", map);
    }


    public void onAppEnterForeground() {
        /**
         * App从后台回到前台的回调 (87)
         * **/
        logCallback("onAppEnterForeground(87)");
        // Passes null rather than an empty map. A dispatchMap implementation must accept a null
        // map for events "87", "88", "93" and "102".
        dispatchMap("87", null);
    }

    public void onAppEnterBackground() {
        logCallback("onAppEnterBackground(88)");
        // Event "88" has no payload, same as the foreground event.
        dispatchMap("88", null);
    }

    /**
     * The threadId argument is sent under "mark" and message under "info". A receiver matching an
     * unzip request to its result must use "mark".
     */
    public void onUnzipPathToPath(int code, String message, String threadId) {
        logCallback("unZipPathToPathCallback(90), mark: " + threadId);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("info", message);
        map.put("mark", threadId);
        dispatchMap("90", map);
    }

    /**
     * The boolean is autoboxed to Boolean under "result". Other callbacks put an Integer or a
     * String under that same key, so its type depends on the event.
     */
    public void onEeaLocationRequested(boolean state) {
        logCallback("isRequestLocationInEeaOrUnknownCallback(91)，result：" + state);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", state);
        dispatchMap("91", map);
    }

    public void onGameLogUploadSuccess() {
        /**
         * 游戏日志回调发送 (93)
         * **/
        logCallback("gameLogUploadSusCallback(93)");
        // No payload: event "93" reports completion only.
        dispatchMap("93", null);
    }

    /**
     * Event "96" carries three values. requestType and code are both Integer.
     */
    public void onShowGdprInApp(int requestType, int code, String msg) {
        logCallback("showGDPRInAppCallback(96)---requestType:" + requestType + ",code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("requestType", requestType);
        map.put("code", code);
        map.put("msg", msg);
        dispatchMap("96", map);
    }

    /**
     * Still dispatches event "20" exactly like the non-deprecated certification callbacks. Marking
     * it deprecated changes only compile-time warnings.
     */
    @Deprecated
    public void onNeedCertification(int result) {
        logCallback("needCertificationCallback(20)---result:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        dispatchMap("20", map);
    }

    public void onCertificationChecked(int result) {
        logCallback("checkCertificationedCallback(22)---result:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        dispatchMap("22", map);
    }

    /**
     * Event "21". Note that the number order differs from the method order above: checked is 22,
     * result is 21.
     */
    public void onCertificationResult(int result) {
        logCallback("certificationCallback(21)---result:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        dispatchMap("21", map);
    }

    /**
     * Event "40" sends status as an Integer.
     */
    public void onCopyToDcim(int status) {
        logCallback("copy2SystemDCIMCallback(40)---status:" + status);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("status", status);
        dispatchMap("40", map);
    }

    /**
     * The caller's list is forwarded as the same reference, with no logging of its contents.
     * Changes the receiver makes to it are visible to the caller.
     */
    public void onStartRestoreStatic(List<Map<String, String>> products) {
        logCallback("startRestoreStaticCallback(26)");
        dispatchList("26", products);
    }

    public void onRefundProducts(List<Map<String, String>> products) {
        logCallback("getRefundProductCallback(30)");
        dispatchList("30", products);
    }

    /**
     * Event "39" sends two Integers, type and result.
     */
    public void onAlbumPhotoResult(int type, int result) {
        logCallback("图片相册和拍照获取成功的回调(39), type:" + type + "result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("type", type);
        map.put("result", result);
        dispatchMap("39", map);
    }

    /**
     * Event "97" forwards adsCode unchanged.
     */
    public void onOfferWallClosed(String adsCode) {
        logCallback("closedOfferWallAdsPageCallback(97)---adsCode:" + adsCode);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("adsCode", adsCode);
        dispatchMap("97", map);
    }

    /**
     * The status parameter goes out under "type" and result under "serverCode". Receivers see the
     * map keys, not the parameter names.
     */
    public void onServerLoginResult(int status, String result) {
        logCallback("serverLoginResultCallBack(1)---type:" + status + " serverCode:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("type", status);
        map.put("serverCode", result);
        dispatchMap("1", map);
    }

    /**
     * The key parameter is sent as "state". This is the no-UI counterpart of event "1".
     */
    public void onServerNoUiLogin(String key, String result) {
        logCallback("serverNoUiLoginCallBack(2) -- state:" + key + " serverCode:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("state", key);
        map.put("serverCode", result);
        dispatchMap("2", map);
    }

    /**
     * Event "84". The int is stored under "platType".
     */
    public void onAfterShareApp(int state) {
        logCallback("afterShareApp(84)，platType：" + state);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("platType", state);
        dispatchMap("84", map);
    }

    /**
     * totalSize and downloadSize are long, so they box to Long. A receiver must not cast them to
     * Integer.
     */
    public void onGoogleAssetDownloadProgress(String moduleName, long totalSize, long downloadSize) {
        logCallback("downloadGoogleAssetScheduleCallBack(76)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("moduleName", moduleName);
        map.put("totalSize", totalSize);
        map.put("downloadSize", downloadSize);
        dispatchMap("76", map);
    }

    /**
     * The packAsset argument is stored under "moduleName", matching the progress event "76", so
     * all three asset events share one module key.
     */
    public void onGoogleAssetDownloaded(String packAsset, String absolutePath) {
        logCallback("downloadGoogleAssetSuccessCallBack(77)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("moduleName", packAsset);
        map.put("assetPath", absolutePath);
        dispatchMap("77", map);
    }

    public void onGoogleAssetDownloadFailed(String packAsset, int errorCode) {
        logCallback("downloadGoogleAssetFailCallBack(78)");
        // Default initial capacity. The map holds moduleName and an Integer errorCode for event
        // "78".
        HashMap<String, Object> map = new HashMap<>();
        map.put("moduleName", packAsset);
        map.put("errorCode", errorCode);
        dispatchMap("78", map);
    }

    /**
     * Code is a String here, not an int. Receivers of events "53" to "58" get a String under
     * "code".
     */
    public void onRedeemOffCode(String code, String result) {
        logCallback("redeemOffCodeCallback(58)---code:" + code + ",msg:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", result);
        dispatchMap("58", map);
    }

    /**
     * Event "57" uses the same code and msg shape as the other redeem events.
     */
    public void onRedeemVerifyCode(String code, String result) {
        logCallback("redeemVerifyCodeCallback(57)---code:" + code + ",msg:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", result);
        dispatchMap("57", map);
    }

    /**
     * Event "56" uses the same shape as "57" and "58".
     */
    public void onRedeemGetCode(String code, String result) {
        logCallback("redeemGetCodeCallback(56)---code:" + code + ",msg:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", result);
        dispatchMap("56", map);
    }

    /**
     * Event "55" uses the same shape as the other redeem events.
     */
    public void onRedeemGetAllInfo(String code, String result) {
        logCallback("redeemGetAllInfoCallback(55)---code:" + code + ",msg:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", result);
        dispatchMap("55", map);
    }

    /**
     * Event "54" uses the same two-key shape.
     */
    public void onExchangeCodeConfirmed(String code, String result) {
        logCallback("exchangeCodeConfirmCallback(54)---code:" + code + ",msg:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", result);
        dispatchMap("54", map);
    }

    /**
     * Event "53" is the verify step of the exchange-code pair.
     */
    public void onExchangeCodeVerified(String code, String result) {
        logCallback("exchangeCodeVerifyCallback(53)---code:" + code + ",msg:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", result);
        dispatchMap("53", map);
    }

    /**
     * Capacity 8 gives a resize threshold of 8 × 0.75 = 6, so the four entries fit without the
     * table growing.
     */
    public void onLoginUserDataWithId(int code, String userId, String key, String info) {
        logCallback("loginGetUserDataCallback(52), code:" + code + ",userId:" + userId + ",key:" + key + ",info:" + info);
        HashMap<String, Object> map = new HashMap<>(8);
        map.put("code", code);
        map.put("userId", userId);
        map.put("key", key);
        map.put("info", info);
        dispatchMap("52", map);
    }

    /**
     * Event "14" is the same as event "52" minus userId.
     */
    public void onLoginUserData(int code, String key, String info) {
        logCallback("loginGetUserDataCallback(14), code:" + code + ",key:" + key + ",info:" + info);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("key", key);
        map.put("info", info);
        dispatchMap("14", map);
    }

    /**
     * The log line carries no argument values, unlike most callbacks, so only the map carries msg,
     * key and value.
     */
    public void onPullFenriRex(int code, String msg, String key, String value) {
        logCallback("pullFenriRexCallback(50)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        map.put("key", key);
        map.put("value", value);
        dispatchMap("50", map);
    }

    /**
     * The value argument goes out under the plural key "keys".
     */
    public void onDeleteFenriRex(int code, String msg, String value) {
        logCallback("deleteFenriRexCallback(51)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        map.put("keys", value);
        dispatchMap("51", map);
    }

    /**
     * Event "44" sends a Boolean under "permission".
     */
    public void onGalleryPermission(boolean result) {
        logCallback("图片相册和拍照获取成功的回调(44), permission:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("permission", result);
        dispatchMap("44", map);
    }

    /**
     * Event "43" forwards the photo path.
     */
    public void onGalleryPhotoPath(String path) {
        logCallback("图片相册和拍照获取成功的回调(43), path:" + path);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("path", path);
        dispatchMap("43", map);
    }

    /**
     * Event "42" uses the same single "path" key as event "43".
     */
    public void onQrCodePath(String path) {
        logCallback("获取二维码的回调(42), path:" + path);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("path", path);
        dispatchMap("42", map);
    }

    /**
     * Dispatches an empty map, not null. A receiver of "65" gets a map with no entries.
     */
    public void onInterstitialClosed() {
        logCallback("插屏广告关闭回调 showInterstitialCloseCallback(65)");
        HashMap<String, Object> map = new HashMap<>(2);
        dispatchMap("65", map);
    }

    /**
     * Event "66" sends the int under "status".
     */
    public void onRewardVideoButtonState(int result) {
        logCallback("设置激励视频按钮状态(66), status:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("status", result);
        dispatchMap("66", map);
    }

    /**
     * Event "67" without "actionTime". The timed variant below uses the same event code, so a
     * receiver of "67" must treat actionTime as optional.
     */
    public void onVideoPlayResult(int status, int errorCode) {
        logCallback("视频播放回调(67), videoFlag:" + status + ",result:" + errorCode);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("videoFlag", status);
        map.put("result", errorCode);
        dispatchMap("67", map);
    }

    /**
     * Reports a play action with errorCode fixed at 0. For example, onVideoPlayAction(1, 1500)
     * dispatches {videoFlag=1, result=0, actionTime=1500L} as event "67".
     */
    public void onVideoPlayAction(int status, long playTime) {
        onVideoPlayTimed(status,0,playTime);
    }

    /**
     * playTime is boxed to Long under "actionTime", while videoFlag and result are Integer.
     */
    public void onVideoPlayTimed(int status, int errorCode, long playTime) {
        logCallback("视频播放回调(67), videoFlag:" + status + ",result:" + errorCode);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("videoFlag", status);
        map.put("result", errorCode);
        map.put("actionTime", playTime);
        dispatchMap("67", map);
    }


    /**
     * The keys "pProductID", "iStatue" and "expiresDate" are the strings the receiver reads.
     * Renaming them here would break that lookup.
     */
    public void onSubscriptionResult(String result, int status, String data) {
        logCallback("getSubscriptionResultCallBack(29), pProductID:" + result + ",iStatue:" + status + ",expiresDate:" + data);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("pProductID", result);
        map.put("iStatue", status);
        map.put("expiresDate", data);
        dispatchMap("29", map);
    }

    /**
     * Keys such as "ordrID" and "ordrStatus" are spelled exactly as the receiver expects and must
     * stay as written. finishDate is boxed to Long.
     */
    public void onTrackPlatPayResult(String orderId, String orderStatus, String resMsg, String platOrderId,
            long finishDate, String receipt) {
        logCallback("trackPlatPayResultToServer(33)---ordrID:" + orderId + ",orderStatus:" + orderStatus + ",resMsg:" + resMsg + ",platOrderID:"
                + platOrderId + ",finishDate:" + finishDate + ",receipt:" + receipt);
        HashMap<String, Object> map = new HashMap<>(8);
        map.put("ordrID", orderId);
        map.put("ordrStatus", orderStatus);
        map.put("resMsg", resMsg);
        map.put("platOrderID", platOrderId);
        map.put("finishDate", finishDate);
        map.put("receipt", receipt);
        dispatchMap("33", map);
    }

    /**
     * Event "63". lat and lng box to Double, and errCode goes out under "code".
     */
    public void onLocationResult(int errCode, String country, String state, String city,
            String subLocality, double lat, double lng) {
        logCallback("locationCallback(63), code:" + errCode + ",country:" + country + ",state:" + state + ",city:" + city + ",subLocality:" + subLocality + ",lat:" + lat + ",lng:" + lng);
        // Capacity 16 gives a threshold of 12, so the seven entries fit without a resize.
        HashMap<String, Object> map = new HashMap<>(16);
        map.put("code", errCode);
        map.put("country", country);
        map.put("state", state);
        map.put("city", city);
        map.put("subLocality", subLocality);
        map.put("lat", lat);
        map.put("lng", lng);
        dispatchMap("63", map);
    }

    /**
     * The params map is nested as a single value under "gameParam", not merged into the outer map.
     * The receiver gets a map inside a map.
     */
    public void onAdRevenue(String key, double value, HashMap<String, Object> params) {
        logCallback("adValueCallBack(68), adzCode:" + key + " revenue:" + value + " gameParam:" + params);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("adzCode", key);
        map.put("revenue", value);
        map.put("gameParam", params);
        dispatchMap("68", map);
    }

    /**
     * Event "69". The ecpm value boxes to Double and adType to Integer.
     */
    public void onAdEcpm(int adType, double value) {
        logCallback("adECPMCallBack(69), adzType:" + adType + " ecpm:" + value);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("adzType", adType);
        map.put("ecpm", value);
        dispatchMap("69", map);
    }

    /**
     * Event "70" sends the int under "result".
     */
    public void onGameOverBigAdsRequested(int state) {
        logCallback("requestGameOverBigAdsCallback(70),result:" + state);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", state);
        dispatchMap("70", map);
    }

    /**
     * Failed orders are forwarded as the caller's list, like the other list callbacks.
     */
    public void onFailedOrdersByPlat(List<Map<String, String>> data) {
        logCallback("getFailedOrdersByPlatCallback(27)");
        dispatchList("27", data);
    }

    /**
     * Event "28" passes the list straight through.
     */
    public void onFixOrdersByPlat(List<Map<String, String>> data) {
        logCallback("getFixOrdersByPlatCallback(28)");
        dispatchList("28", data);
    }

    /**
     * Event "31" passes the list straight through.
     */
    public void onQryGivenGiftResult(List<Map<String, String>> data) {
        logCallback("getQryGivenGiftCallback(31)");
        dispatchList("31", data);
    }

    /**
     * Event "35" has the code and result shape shared by the rank-list callbacks.
     */
    public void onRanklistAddRankData(int code, String data) {
        logCallback("ranklistAddRankDataCallback(35), code:" + code + ",result:" + data);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", data);
        dispatchMap("35", map);
    }

    /**
     * Event "34" is the same shape as "35".
     */
    public void onRanklistQueryRank(int code, String data) {
        logCallback("ranklistQueryRankCallback(34), code:" + code + ",result:" + data);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", data);
        dispatchMap("34", map);
    }

    /**
     * Event "37" is the same shape as "35".
     */
    public void onRanklistQueryRankList(int code, String data) {
        logCallback("ranklistQueryRankListCallback(37), code:" + code + ",result:" + data);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", data);
        dispatchMap("37", map);
    }

    /**
     * Event "71" sends the ad type under "adzType".
     */
    public void onAdsClicked(int adType) {
        logCallback("onAdsClick(71)---adzType: " + adType);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("adzType", adType);
        dispatchMap("71", map);
    }

    /**
     * The caller's map is dispatched as is, with no copy and no added keys. Whatever the receiver
     * does to it is visible to the caller.
     */
    public void onGameAdsConfig(HashMap<String, Object> map) {
        logCallback(" setGameAdsConfig(72) gameAdsConfig " + map);
        dispatchMap("72", map);
    }

    public void onInterstitialShown(int result) {
        logCallback("插屏广告展示回调 showInterstitialResultCallback(64)---result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("result", result);
        // The timestamp is taken when this callback runs, in milliseconds since the epoch, not
        // when the interstitial was actually shown.
        map.put("actionTime", System.currentTimeMillis());
        dispatchMap("64", map);
    }

    /**
     * isoCode is sent under "code" and countryCode under "msg".
     */
    public void onLocationByIp(String isoCode, String countryCode) {
        logCallback("locationByIpCallback(62)---code:" + isoCode + ",msg:" + countryCode);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", isoCode);
        map.put("msg", countryCode);
        dispatchMap("62", map);
    }

    /**
     * Event "61" sends the iso code string under "result".
     */
    public void onOnlineIsoCountryCode(String isoCode) {
        logCallback("OnlineIsoCountryCodeCallback(61)---result:" + isoCode);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", isoCode);
        dispatchMap("61", map);
    }

    /**
     * Same three keys as the cancel-account event "16", sent as "15".
     */
    public void onCancelAccountStatus(int code, int status, String result) {
        logCallback("getCancelAccountStatusCallback(15)---code:" + code + ",status:"
                + status + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("status", status);
        map.put("result", result);
        dispatchMap("15", map);
    }

    /**
     * Event "98" sends reward as an Integer.
     */
    public void onOfferWallReward(String adCode, int reward) {
        logCallback("offerWallAdsRewardCallback(98)---adsCode:" + adCode + ",reward:" + reward);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("adsCode", adCode);
        map.put("reward", reward);
        dispatchMap("98", map);
    }

    /**
     * Event "95" sends a Boolean under "result".
     */
    public void onWallpaperSet(boolean state) {
        logCallback("setWallpaperForResult(95)---result:" + state);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", state);
        dispatchMap("95", map);
    }

    /**
     * "code" is always 1 whatever result holds, so the receiver learns outcome details only from
     * "value".
     */
    public void onUattResult(String result) {
        logCallback("uattCallBack(106)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", 1);
        map.put("value", result);
        dispatchMap("106", map);
    }

    // 手表对接
    public void onInitWatchConnect(int result) {
        // Event "107" sends the connect result under "state".
        logCallback("initWatchConnect(107)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("state", result);
        dispatchMap("107", map);
    }

    /**
     * Event "108" forwards the watch message under "msg".
     */
    public void onReceiveMessageFromWatch(String message) {
        logCallback("receiveMessageFromWatchCallBack(108)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("msg", message);
        dispatchMap("108", map);
    }

    /**
     * Event "109" forwards the received file path under "filePath".
     */
    public void onReceiveFileFromWatch(String path) {
        logCallback("receiveFileFromWatchCallBack(109)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("filePath", path);
        dispatchMap("109", map);
    }

    /**
     * Event "110" uses the same "state" key as event "107".
     */
    public void onReceiveMessageConnectState(int result) {
        logCallback("receiveMessageConnectStateCallBack(110)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("state", result);
        dispatchMap("110", map);
    }

    /**
     * Event "111" sends the send result under "code".
     */
    public void onSendMessageToWatchResult(int result) {
        logCallback("sendMessageToWatchSendResultCallBack(111)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("code", result);
        dispatchMap("111", map);
    }

    /**
     * Event "112". The parameter is named key, but its value is sent under "code".
     */
    public void onSendFileToWatchResult(int key) {
        logCallback("sendFileToWatchSendResultCallBack(112)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("code", key);
        dispatchMap("112", map);
    }

    /**
     * Progress is a long, boxed to Long.
     */
    public void onSendFileToWatchProgress(long result) {
        logCallback("querySendFileToWatchProgress(113)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("progress", result);
        dispatchMap("113", map);
    }

    /**
     * Event "114" sends the cancel result under "code".
     */
    public void onCancelFileToWatch(int result) {
        logCallback("cancelFileToWatchCancelResultCallBack(114)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("code", result);
        dispatchMap("114", map);
    }

    /**
     * Event "102" dispatches null, like the foreground and background events.
     */
    public void onBackKeyBoard() {
        logCallback("backKeyBoard(102)");
        dispatchMap("102", null);
    }

    /**
     * Event "86" sends width and height as two Integers.
     */
    public void onScreenSizeChanged(int width, int height) {
        logCallback("notifyScreenSizeChanged(86)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("width", width);
        map.put("height", height);
        dispatchMap("86", map);
    }

    /**
     * Event "83" sends the load state under "code".
     */
    public void onOnlineParamLoadState(int state) {
        logCallback("onlineParamLoadStateCallBack(83)，code：" + state);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("code", state);
        dispatchMap("83", map);
    }

    /**
     * Event "81" sends the selected file under "path".
     */
    public void onServerFileSelected(String result) {
        logCallback("serverFileSelectorCallBack(81)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("path", result);
        dispatchMap("81", map);
    }

    /**
     * Every callback line gets the static appType and a space in front. For example, before any
     * app type is read, a background event logs "Undefined onAppEnterBackground(88)" under logTag.
     */
    public void logCallback(String msg) {
        Logger2.log(logTag, appType + " " + msg);
    }

    /**
     * Called by no concrete method here; only subclasses or outside callers trigger it.
     */
    public abstract void onStartNewOrder(String orderId);

    /**
     * 按回调编号分发一个 Map 形式的回调参数
     */
    public abstract void dispatchMap(String eventCode, HashMap<String, Object> map);

    /**
     * 按回调编号分发一个 Map 列表形式的回调参数
     */
    public abstract void dispatchList(String eventCode, List<Map<String, String>> data);

    /**
     * Left to the subclass. No map is built or dispatched for it in this class.
     */
    public abstract void onAfterVideoFailed(int videoFlag);
}
