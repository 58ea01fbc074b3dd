/*
 * Routes game-side callbacks to the host MainGameAct, which is looked up from GameHostHolder on
 * every call, so the bridge keeps no state of its own. Query methods build an optional parameter
 * map, call the host synchronously through callHostByMap and parse its string reply; event methods
 * build a map and hand it to dispatchMap, which runs the host call later on the GL thread. The
 * three purchase events share event code 32 and are told apart by the "type" entry.
 */
package app.callback2;

import host.GameHostHolder;

import com.common.game.MainGameAct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GL 线程回调桥接实现。
 * 事件回调通过 GLSurfaceView.queueEvent 投递到 GL 线程执行；
 * 同步查询直接调用 MainGameAct，并把返回的字符串解析为 boolean 或 int。
 */
public class GlThreadCallbackBridge extends CallbackHelper {

    /**
     * 直接调用 MainGameAct 并返回其结果字符串；没有 Activity 时返回空串。
     */
    private String callHostByMap(String eventCode, HashMap<String, Object> params) {
        // The cast assumes the registered activity is a MainGameAct; any other activity type
        // throws ClassCastException here.
        MainGameAct mainGameAct = (MainGameAct) GameHostHolder.getInstance().getActivity();
        if (mainGameAct != null) {
            return mainGameAct.commonCallbackByMap(eventCode, params);
        }
        // An empty reply falls through the parsers to false or 0, so a missing host looks the same
        // as a negative or zero answer.
        return "";
    }

    /**
     * 解析 boolean 同步查询结果。
     */
    private boolean parseBooleanResult(String rawResult) {
        logCallback("getBooleanResult---before:" + rawResult);
        // Only the exact string "1" counts as true; "true", "01", " 1", empty or null all give
        // false.
        boolean result = "1".equals(rawResult);
        logCallback("getBooleanResult---result:" + result);
        return result;
    }

    /**
     * 解析 int 同步查询结果。
     */
    private int parseIntResult(String rawResult) {
        int result = 0;
        try {
            // Integer.parseInt throws NumberFormatException on null, empty or non-numeric text, so
            // "12" gives 12 while "" or "abc" prints a stack trace and gives 0.
            result = Integer.parseInt(rawResult);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 在 GL 线程上把 map 交给 MainGameAct。
     */
    private static void sendMapToHost(MainGameAct mainGameAct,
                                      String eventCode, HashMap<String, Object> hashMap) {
        // The host's reply is dropped because this runs asynchronously on the GL thread and no
        // caller waits for it.
        mainGameAct.commonCallbackByMap(eventCode, hashMap);
    }

    /**
     * 在 GL 线程上把 list 交给 MainGameAct。
     */
    private static void sendListToHost(MainGameAct mainGameAct,
                                        String eventCode, List<Map<String, String>> listHashMap) {
        mainGameAct.commonCallbackByList(eventCode, listHashMap);
    }

    @Override
    public boolean isInstallVersion() {
        logCallback("isInstallVersion(101)");
        String rslt = callHostByMap("101", null);
        boolean result = parseBooleanResult(rslt);
        logCallback("isInstallVersion(101)---result:" + result);
        return result;
    }

    @Override
    public int changeUserGold(int number) {
        logCallback("changeUserGold(104)---number:" + number);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(2);
        hashMap.put("number", number);
        String rslt = callHostByMap("104", hashMap);
        int result = parseIntResult(rslt);
        logCallback("changeUserGold(104)---result:" + result);
        return result;
    }

    @Override
    public int getTotalUserGold() {
        logCallback("getTotalUserGold(103)");
        String rslt = callHostByMap("103", null);
        int result = parseIntResult(rslt);
        logCallback("getTotalUserGold(103)---result:" + result);
        return result;
    }

    @Override
    public int launchMiniGame(int code, String msg) {
        logCallback("launcherMiniGameCallback(99)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(4);
        hashMap.put("code", code);
        hashMap.put("msg", msg);
        String rslt = callHostByMap("99", hashMap);
        int result = parseIntResult(rslt);
        logCallback("launcherMiniGameCallback(99)---result:" + result);
        return result;
    }

    @Override
    public int getGameId() {
        logCallback("getGameID(105)");
        String rslt = callHostByMap("105", null);
        int result = parseIntResult(rslt);
        logCallback("getGameID(105)---result:" + result);
        return result;
    }

    @Override
    public void onAfterVideoFailed(int videoFlag) {
        logCallback("afterVideoFailed(75)---videoFlag:" + videoFlag);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(2);
        hashMap.put("videoFlag", videoFlag);
        // Fire-and-forget: if either the activity or its GLSurfaceView is null, the event is
        // silently lost.
        dispatchMap("75", hashMap);
    }

    @Override
    public void onAfterComment() {
        logCallback("afterComment(85)");
        dispatchMap("85", null);
    }

    @Override
    public void onPayFailed(String orderId, int errorCode, String msg) {
        logCallback("payFailedCallback(buyProductCallBack 32)---orderId:" + orderId + ",errorMsg:" + msg);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(4);
        // Type 4 marks a failed payment; onPlatSucceed uses 3 and onStartNewOrder uses 2 on the
        // same code.
        hashMap.put("type", 4);
        hashMap.put("orderID", orderId);
        // -1 means no error code, so the "errorCode" key is left out rather than sent as -1.
        if (errorCode != -1) {
            hashMap.put("errorCode", errorCode);
        }

        hashMap.put("errorMsg", msg);
        dispatchMap("32", hashMap);
    }

    @Override
    public void dispatchMap(String eventCode, HashMap<String, Object> hashMap) {
        final MainGameAct mainGameAct = (MainGameAct) GameHostHolder.getInstance().getActivity();
        if (mainGameAct != null && mainGameAct.getGameGLSurfaceView() != null) {
            // The map is captured by reference and read only when the GL thread runs the event, so
            // callers must not change it after dispatch.
            mainGameAct.getGameGLSurfaceView().queueEvent(() ->
                    sendMapToHost(mainGameAct, eventCode, hashMap));
        }
    }

    @Override
    public void dispatchList(String eventCode, List<Map<String, String>> listHashMap) {
        final MainGameAct mainGameAct = (MainGameAct) GameHostHolder.getInstance().getActivity();
        if (mainGameAct != null && mainGameAct.getGameGLSurfaceView() != null) {
            mainGameAct.getGameGLSurfaceView().queueEvent(() ->
                    sendListToHost(mainGameAct, eventCode, listHashMap));
        }
    }

    @Override
    public void onPlatSucceed(String orderId, String json) {
        logCallback("platSucceedCallback(buyProductCallBack 32)---orderId:" + orderId + ",json:" + json);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(4);
        hashMap.put("type", 3);
        hashMap.put("orderID", orderId);
        // The success JSON travels under the "errorMsg" key, the same key the other purchase
        // events use for their text.
        hashMap.put("errorMsg", json);
        dispatchMap("32", hashMap);
    }

    @Override
    public void onStartNewOrder(String orderId) {
        logCallback("startNewOrderCallback(buyProductCallBack 32), orderId:" + orderId);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(4);
        hashMap.put("type", 2);
        hashMap.put("orderID", orderId);
        // An empty "errorMsg" keeps the key set the same across all three purchase types.
        hashMap.put("errorMsg", "");
        dispatchMap("32", hashMap);
    }
}
