package app.callback2;

import host.GameHostHolder;

import com.common.game.MainGameAct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台回调桥接实现。
 * 事件在调用线程上直接转发给 MainGameAct，同步查询均返回固定值。
 */
public class PlatformCallbackBridge extends CallbackHelper {

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getCode(int number) {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int queryCode(int code, String msg) {
        return 0;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public void notifyState(int flag) {
        onVideoPlayResult(flag, 1);
    }

    @Override
    public void release() {
        String pamCDID = "84";
        logCallback("");
        dispatchMap(pamCDID, null);
    }

    @Override
    public void sendEvent(String orderId, int subErrCode, String msg) {
        String pamCDID = "25";
        logCallback("payFailedCallback(25), orderId:" + orderId + ",erroMsg:" + msg);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(4);
        hashMap.put("orderId", orderId);
        if (subErrCode != -1) {
            hashMap.put("errorCode", subErrCode);
        }

        hashMap.put("msg", msg);
        dispatchMap(pamCDID, hashMap);
    }

    @Override
    public void dispatchMap(String pamCDID, HashMap<String, Object> hashMap) {
        MainGameAct mainGameAct = (MainGameAct) GameHostHolder.getInstance().getActivity();
        if (mainGameAct != null) {
            mainGameAct.commonCallbackByMap(pamCDID, hashMap);
        }
    }

    @Override
    public void dispatchList(String pamCDID, List<Map<String, String>> paramList) {
        MainGameAct mainGameAct = (MainGameAct) GameHostHolder.getInstance().getActivity();
        if (mainGameAct != null) {
            mainGameAct.commonCallbackByList(pamCDID, paramList);
        }
    }

    @Override
    public void sendResult(String orderId, String json) {
        String pamCDID = "24";
        logCallback("platSucceedCallback(24), orderId:" + orderId + ",json:" + json);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(4);
        hashMap.put("orderId", orderId);
        hashMap.put("json", json);
        dispatchMap(pamCDID, hashMap);
    }

    @Override
    public void reportError(String orderId) {
        String pamCDID = "23";
        logCallback("startNewOrderCallback(23), orderId:" + orderId);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(2);
        hashMap.put("orderId", orderId);
        dispatchMap(pamCDID, hashMap);
    }
}
