/*
 * Forwards the same callback set straight to MainGameAct on whatever thread calls it, with no
 * GL-thread queuing. Purchase stages use their own event codes (23 for a new order, 24 for
 * success, 25 for failure) and are keyed by "orderId" rather than sharing one code with a type
 * field.
 */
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
    public boolean isInstallVersion() {
        // Queries never reach the host: this always reports true, and the int queries below always
        // return 0 whatever the arguments.
        return true;
    }

    @Override
    public int changeUserGold(int number) {
        return 0;
    }

    @Override
    public int getTotalUserGold() {
        return 0;
    }

    @Override
    public int launchMiniGame(int code, String msg) {
        return 0;
    }

    @Override
    public int getGameId() {
        return 0;
    }

    @Override
    public void onAfterVideoFailed(int videoFlag) {
        // Video failure is reported through onVideoPlayResult from CallbackHelper with the flag
        // and a result of 1, not as its own event.
        onVideoPlayResult(videoFlag, 1);
    }

    @Override
    public void onAfterComment() {
        logCallback("");
        // Comment completion goes out as event 84 with no parameters.
        dispatchMap("84", null);
    }

    @Override
    public void onPayFailed(String orderId, int errorCode, String msg) {
        logCallback("payFailedCallback(25), orderId:" + orderId + ",erroMsg:" + msg);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(4);
        hashMap.put("orderId", orderId);
        // As in the GL bridge, -1 means no error code and leaves the key out.
        if (errorCode != -1) {
            hashMap.put("errorCode", errorCode);
        }

        hashMap.put("msg", msg);
        dispatchMap("25", hashMap);
    }

    @Override
    public void dispatchMap(String eventCode, HashMap<String, Object> hashMap) {
        MainGameAct mainGameAct = (MainGameAct) GameHostHolder.getInstance().getActivity();
        // The host call runs synchronously here; a null activity drops the event.
        if (mainGameAct != null) {
            mainGameAct.commonCallbackByMap(eventCode, hashMap);
        }
    }

    @Override
    public void dispatchList(String eventCode, List<Map<String, String>> paramList) {
        MainGameAct mainGameAct = (MainGameAct) GameHostHolder.getInstance().getActivity();
        if (mainGameAct != null) {
            mainGameAct.commonCallbackByList(eventCode, paramList);
        }
    }

    @Override
    public void onPlatSucceed(String orderId, String json) {
        logCallback("platSucceedCallback(24), orderId:" + orderId + ",json:" + json);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(4);
        hashMap.put("orderId", orderId);
        hashMap.put("json", json);
        dispatchMap("24", hashMap);
    }

    @Override
    public void onStartNewOrder(String orderId) {
        logCallback("startNewOrderCallback(23), orderId:" + orderId);
        HashMap<String, Object> hashMap = new HashMap<String, Object>(2);
        hashMap.put("orderId", orderId);
        dispatchMap("23", hashMap);
    }
}
