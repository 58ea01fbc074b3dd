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
    private String callHostByMap(String pamCDID, HashMap<String, Object> params) {
        MainGameAct mainGameAct = (MainGameAct) GameHostHolder.getInstance().getActivity();
        if (mainGameAct != null) {
            return mainGameAct.commonCallbackByMap(pamCDID, params);
        }
        return "";
    }

    /**
     * 解析 boolean 同步查询结果。
     */
    private boolean parseBooleanResult(String rawResult) {
        logCallback("getBooleanResult---before:" + rawResult);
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
                                      String pamCDID, HashMap<String, Object> hashMap) {
        mainGameAct.commonCallbackByMap(pamCDID, hashMap);
    }

    /**
     * 在 GL 线程上把 list 交给 MainGameAct。
     */
    private static void sendListToHost(MainGameAct mainGameAct,
                                        String pamCDID, List listHashMap) {
        mainGameAct.commonCallbackByList(pamCDID, listHashMap);
    }

    @Override
    public boolean isReady() {
        logCallback("isInstallVersion(101)");
        String rslt = callHostByMap("101", null);
        boolean result = parseBooleanResult(rslt);
        logCallback("isInstallVersion(101)---result:" + result);
        return result;
    }

    @Override
    public int getCode(int number) {
        logCallback("changeUserGold(104)---number:" + number);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(2);
        hashMap.put("number", number);
        String rslt = callHostByMap("104", hashMap);
        int result = parseIntResult(rslt);
        logCallback("changeUserGold(104)---result:" + result);
        return result;
    }

    @Override
    public int getLevel() {
        logCallback("getTotalUserGold(103)");
        String rslt = callHostByMap("103", null);
        int result = parseIntResult(rslt);
        logCallback("getTotalUserGold(103)---result:" + result);
        return result;
    }

    @Override
    public int queryCode(int code, String msg) {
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
    public int getVersion() {
        logCallback("getGameID(105)");
        String rslt = callHostByMap("105", null);
        int result = parseIntResult(rslt);
        logCallback("getGameID(105)---result:" + result);
        return result;
    }

    @Override
    public void notifyState(int flag) {
        String pamCDID = "75";
        logCallback("afterVideoFailed(75)---videoFlag:" + flag);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(2);
        hashMap.put("videoFlag", flag);
        dispatchMap(pamCDID, hashMap);
    }

    @Override
    public void release() {
        String pamCDID = "85";
        logCallback("afterComment(85)");
        dispatchMap(pamCDID, null);
    }

    @Override
    public void sendEvent(String orderId, int subErrCode, String msg) {
        String pamCDID = "32";
        logCallback("payFailedCallback(buyProductCallBack 32)---orderId:" + orderId + ",errorMsg:" + msg);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(4);
        hashMap.put("type", 4);
        hashMap.put("orderID", orderId);
        if (subErrCode != -1) {
            hashMap.put("errorCode", subErrCode);
        }

        hashMap.put("errorMsg", msg);
        dispatchMap(pamCDID, hashMap);
    }

    @Override
    public void dispatchMap(String pamCDID, HashMap<String, Object> hashMap) {
        final MainGameAct mainGameAct = (MainGameAct) GameHostHolder.getInstance().getActivity();
        if (mainGameAct != null && mainGameAct.getGameGLSurfaceView() != null) {
            mainGameAct.getGameGLSurfaceView().queueEvent(() ->
                    sendMapToHost(mainGameAct, pamCDID, hashMap));
        }
    }

    @Override
    public void dispatchList(String pamCDID, List<Map<String, String>> listHashMap) {
        final MainGameAct mainGameAct = (MainGameAct) GameHostHolder.getInstance().getActivity();
        if (mainGameAct != null && mainGameAct.getGameGLSurfaceView() != null) {
            mainGameAct.getGameGLSurfaceView().queueEvent(() ->
                    sendListToHost(mainGameAct, pamCDID, listHashMap));
        }
    }

    @Override
    public void sendResult(String orderId, String json) {
        String pamCDID = "32";
        logCallback("platSucceedCallback(buyProductCallBack 32)---orderId:" + orderId + ",json:" + json);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(4);
        hashMap.put("type", 3);
        hashMap.put("orderID", orderId);
        hashMap.put("errorMsg", json);
        dispatchMap(pamCDID, hashMap);
    }

    @Override
    public void reportError(String orderId) {
        String pamCDID = "32";
        logCallback("startNewOrderCallback(buyProductCallBack 32), orderId:" + orderId);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(4);
        hashMap.put("type", 2);
        hashMap.put("orderID", orderId);
        hashMap.put("errorMsg", "");
        dispatchMap(pamCDID, hashMap);
    }
}
