/*
 * Keeps the load-state and listener bookkeeping for config syncs and sends stats events about
 * them. notifyLoadState either forwards a state to the game route callback at once or, before
 * onInitialized, holds only the latest code and replays it when onInitialized runs. Nonzero states
 * also notify the registered listeners. The start, failure and success reports are gated on a
 * boolean read through PayConfigReader. reportOssEvent is gated on StatsManager enabling
 * "remotecfg" and tags each event with the relation id set for the current sync request.
 */
package app.onlineconfig;

import app.codec.ByteStringDecoder;
import app.helper.PayConfigReader;
import app.listener.ConfigLoadListener;
import app.stats.EventReporter2;
import app.stats.StatsManager;

import com.common.route.UserGameHelperRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnlineConfigStatus {

    private List<ConfigLoadListener> listeners;
    private boolean initialized = false;
    /**
     * -1 means no state is waiting for onInitialized; otherwise it holds the latest state sent
     * before initialization, with earlier ones overwritten.
     */
    private int pendingCode = -1;
    private String relationId = "";

    /**
     * Event reporting stays off unless the read flag is true.
     */
    public boolean isReportEnabled() {
        return PayConfigReader.readBoolean(ByteStringDecoder.decode(new byte[] {},
                new byte[] {}), false);
    }

    /**
     * The list is created lazily; add, remove and the copy in notifyLoadState all lock on this
     * object.
     */
    public synchronized void addConfigSuccessListener(ConfigLoadListener listener) {
        if (null == listener) {
            return;
        }
        if (null == listeners) {
            listeners = new ArrayList<>(2);
        }
        listeners.add(listener);
    }

    public synchronized void removeConfigSuccessListener(ConfigLoadListener listener) {
        if (null == listener || null == listeners) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * States come from OnlineConfigClient: 0 failure, 1 new config, 2 unchanged. Listeners run
     * only for nonzero states. They are called on a copy taken under the lock, so a listener may
     * add or remove listeners without disturbing the loop.
     */
    public void notifyLoadState(int state) {
        if (initialized) {
            ConfigLogger.info("游戏已初始化，直接上报事件，code = " + state);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(state);
        } else {
            ConfigLogger.info("游戏还未初始化，添加事件，code = " + state);
            pendingCode = state;
        }
        if (listeners != null && !listeners.isEmpty() && state != 0) {
            List<ConfigLoadListener> stateList;
            synchronized (this) {
                stateList = new ArrayList<>(listeners);
            }
            for (ConfigLoadListener listener : stateList) {
                listener.onConfigSuccess();
            }
        }
    }

    /**
     * pendingCode is not cleared, so a second call replays the same state again.
     */
    public void onInitialized() {
        initialized = true;
        if (pendingCode != -1) {
            ConfigLogger.info("" + pendingCode);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(pendingCode);
        }
    }

    public void reportStart() {
        if (!isReportEnabled()) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", "start");
        EventReporter2.onEvent(ByteStringDecoder.decode(
                new byte[] {},
                new byte[] {}), map, 1);
    }

    public void reportFailure() {
        if (!isReportEnabled()) {
            return;
        }
        ConfigLogger.info("在线参数拉取失败，上报打点OnlineConfig2");
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", "failed");
        EventReporter2.onEvent(ByteStringDecoder.decode(new byte[] {}, new byte[] {}), map, 1);
    }

    public void reportSuccess(int count) {
        if (!isReportEnabled()) {
            return;
        }
        ConfigLogger.info("在线参数拉取成功，上报打点OnlineConfig2");
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", "success");
        map.put("count", count);
        EventReporter2.onEvent(ByteStringDecoder.decode(new byte[] {}, new byte[] {}), map, 1);
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    /**
     * relation_id links the event to the latest sync request, as set by setRelationId.
     */
    public void reportOssEvent(boolean success, String host, String uuid, int count, int duration) {
        if (!StatsManager.getInstance().isEventEnabled("remotecfg")) {
            ConfigLogger.debug("OSS EVENT BLOCKED");
            return;
        }
        HashMap<String, Object> event = new HashMap<>();
        event.put("host", host);
        event.put("bizid", "remotecfg_oss");
        event.put("uuid", uuid);
        event.put("count", count);
        event.put("relation_id", relationId);
        event.put("request_status", success ? "success" : "fail");
        event.put("_duration_ms", duration);
        StatsManager.getInstance().track(event);
    }
}
