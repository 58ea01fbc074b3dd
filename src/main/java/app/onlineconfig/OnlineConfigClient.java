/*
 * Sends the online-config sync request and the pending event reports through one Volley queue.
 * startSync wraps fetchConfig in a lazily created SyncTask whose listener forwards start, failure
 * and success to OnlineConfigStatus and ConfigStore. fetchConfig blocks on requestConfig and hands
 * the decoded reply to ConfigResultParser. Pending events held in ConfigStore are posted by
 * sendReport, and any non-"0000" reply, parse error or network error leads to scheduleRetry, which
 * re-posts the report on the main looper after 10 s until the stored retry count reaches 3.
 * fetchUrl is a separate blocking GET on the same queue.
 */
package app.onlineconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.analytics2.RequestCrypto;
import app.codec.ByteStringDecoder;
import app.log.DebugLog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueueConfig;
import com.android.volley.Response;
import com.android.volley.ThreadPriorityEnum;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.common.common.HostConstants;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigClient {

    private static final String reportPath = ByteStringDecoder.decode(new byte[] {}, new byte[] {});
    private static final String syncPath = ByteStringDecoder.decode(new byte[] {}, new byte[] {});
    private final ConfigStore store;
    private final OnlineConfigStatus status;
    private final ConfigResultParser resultParser;
    private final RequestQueue requestQueue;
    private ParamCollector paramCollector;
    private final Context context;
    /**
     * Created on the first startSync and reused by later calls, which execute the same task again.
     */
    private SyncTask syncTask;

    public OnlineConfigClient(Context context, ConfigStore store, OnlineConfigStatus status) {
        this.context = context;
        this.store = store;
        this.status = status;
        this.paramCollector = new ParamCollector();
        this.resultParser = new ConfigResultParser(this, store, status);
        RequestQueueConfig config = new RequestQueueConfig();
        config.setThreadPoolSize(1);
        this.requestQueue = Volley.newRequestQueue(context, config);
        this.requestQueue.setThreadPriority(ThreadPriorityEnum.SLIGHT_HIGH);
    }

    /**
     * Blocks the calling thread for up to 10 s; a timeout or request error is thrown to the
     * caller.
     */
    private ConfigResult fetchConfig() throws Exception {
        String result = requestConfig(requestQueue);
        return resultParser.parseResult(context, result);
    }

    private String requestConfig(RequestQueue requestQueue) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        // The collected parameters include the current config version; the same Gson JSON text is
        // both encrypted and signed, so the signature matches the encrypted payload.
        Map<String, Object> encryptMap = paramCollector.collect(context, store.getConfigVersion());
        String params = new Gson().toJson(encryptMap);
        ConfigLogger.debug("" + params);
        String encryptString = RequestCrypto.encrypt(params);
        String sign = RequestCrypto.sign(params);
        String query = String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s&scVer=%s", encryptString, sign, "1.1");
        StringRequest request = new StringRequest(Request.Method.POST, getFullUrl(syncPath + query), future, future) {
            @Override
            public String getBizName() {
                return HostConstants.REMOTECFG.getBizName();
            }

            @Override
            public boolean useFrameworkEncryption() {
                return true;
            }
        };
        // Set before the request is queued so status.reportOssEvent tags later events with this
        // request's UUID as relation_id.
        status.setRelationId(request.getRequestUUID());
        request.setTag("OnlineConfigNewThread");
        request.setShouldCache(false);
        // A 5000 ms timeout with zero retries gives one attempt; the future below waits at most
        // 10000 ms for it.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0f));
        requestQueue.add(request);
        String response = future.get(10000, TimeUnit.MILLISECONDS);
        response = ConfigLogger.decode(response);
        ConfigLogger.debug("" + response);
        return response;
    }

    /**
     * The argument is a path with its query, not a full URL; the fixed base host and port are
     * prefixed to it.
     */
    private String getFullUrl(String fullUrl) {
        String curBaseUrl = "https://remotecfg.example:8608" + fullUrl;
        ConfigLogger.debug("getFullUrl  curBaseUrl:" + curBaseUrl);
        return curBaseUrl;
    }

    /**
     * Unlike the sync request this GET is unencrypted, uses the CDN biz name and leaves caching as
     * it is; it also blocks up to 10 s on a single 5 s attempt.
     */
    public String fetchUrl(String url) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.GET, url, future, future) {

            @Override
            public String getBizName() {
                return HostConstants.CDN.getBizName();
            }

            @Override
            public boolean useFrameworkEncryption() {
                return false;
            }
        };
        request.setTag("OnlineConfigNewThread");
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0f));
        requestQueue.add(request);
        return future.get(10000, TimeUnit.MILLISECONDS);
    }

    /**
     * retryEvent sends an event at most once per pending map. The "<name>_RETRY_COUNT" key, set to
     * "0" before sending, marks the event as started, and later calls only log. For example
     * pending {"pay": params} gains "pay_RETRY_COUNT"="0" and is reported; a second call sees the
     * marker and sends nothing.
     */
    public void retryEvent(String eventName) {
        Map<String, String> pendingEvents = store.getPendingEvents();
        if (pendingEvents != null && pendingEvents.containsKey(eventName)) {
            ConfigLogger.debug("【callback】匹配到事件名称 = " + eventName);
            if (pendingEvents.containsKey(eventName + "_RETRY_COUNT")) {
                ConfigLogger.debug("匹配到事件名称 = " + eventName + " 当前重试次数 = " + pendingEvents.get(eventName + "_RETRY_COUNT"));
            } else {
                ConfigLogger.debug("【callback】上报事件名称 = " + eventName);
                pendingEvents.put(eventName + "_RETRY_COUNT", "0");
                sendReport(eventName, pendingEvents.get(eventName));
            }
        }
    }

    /**
     * Each stored name goes through retryEvent, so events already marked are skipped.
     */
    public void retryAllEvents() {
        List<String> events = store.getPendingEventNames();
        if (events != null) {
            for (String event : events) {
                retryEvent(event);
            }
        }
    }

    /**
     * The stored count goes 0→1, 1→2, 2→3, each step posting a resend 10 s later on the main
     * looper; when it reads 3 the event is finished as failed. That allows three resends after the
     * first attempt.
     */
    private void scheduleRetry(final String eventName, final String eventParams) {
        ConfigLogger.debug("【callback】" + eventName + " 10s 后重试上报。");
        int count = store.getRetryCount(eventName);
        if (count < 3) {
            count += 1;
            store.setRetryCount(eventName, String.valueOf(count));
            new Handler(Looper.getMainLooper()).postDelayed(() -> sendReport(eventName, eventParams), 10000);
        } else {
            store.finishEvent(eventName, false);
        }
    }

    private void sendReport(final String eventName, final String eventParams) {
        // A null parameter string sends nothing and schedules no retry.
        if (eventParams != null) {
            String fullUrl = getFullUrl(reportPath);
            String requestParams = RequestCrypto.encrypt(eventParams);
            String sign = null;
            try {
                // If signing throws, sign stays null and the query carries the text "null".
                sign = RequestCrypto.sign(eventParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fullUrl += String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s", requestParams, sign);
            ConfigLogger.debug("【callback】上报事件名称 = " + eventName + "" + eventParams + "" + fullUrl);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, fullUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    response = ConfigLogger.decode(response);
                    ConfigLogger.debug("【callback】json解密成功：" + response);
                    try {
                        // Only a decoded reply with code "0000" finishes the event as sent. A null
                        // reply, another code, or unparseable JSON (including a missing code)
                        // schedules a retry, as does a network error in the error listener below.
                        if (response != null) {
                            JSONObject jsonObject = new JSONObject(response);
                            String statusCode = jsonObject.getString("code");
                            if ("0000".equals(statusCode)) {
                                store.finishEvent(eventName, true);
                                ConfigLogger.debug("【callback】" + eventName + " 上报成功，移除缓存。");
                            } else {
                                scheduleRetry(eventName, eventParams);
                            }
                        } else {
                            scheduleRetry(eventName, eventParams);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        scheduleRetry(eventName, eventParams);
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    scheduleRetry(eventName, eventParams);
                }
            }) {
                @Override
                public String getBizName() {
                    return HostConstants.REMOTECFG.getBizName();
                }

                @Override
                public boolean useFrameworkEncryption() {
                    return true;
                }
            };
            stringRequest.setTag("OnlineConfigNewCallbackThread");
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Failure notifies state 0, which reaches the game callback but not the success listeners.
     * Success notifies 1 for new config or 2 for unchanged, reports the task's run count, and then
     * lets the store handle the success.
     */
    public void startSync() {
        DebugLog.logInfo(DebugLog.firstTag);
        if (syncTask == null) {
            syncTask = new SyncTask(() -> fetchConfig());
            syncTask.setListener(new SyncTask.SyncListener() {
                @Override
                public void onStart() {
                    ConfigLogger.debug("在线参数请求任务开始执行~");
                    status.reportStart();
                }

                @Override
                public void onFailed() {
                    ConfigLogger.debug("同步失败，重复" + syncTask.getRunCount() + "");
                    status.notifyLoadState(0);
                    status.reportFailure();
                }

                @Override
                public void onSuccess(ConfigResult result) {
                    final int count = syncTask.getRunCount();
                    ConfigLogger.debug("" + count + "");
                    status.reportSuccess(count);
                    // 2 when the server reports an unchanged config, else 1
                    status.notifyLoadState(result.upToDate ? 2 : 1);
                    DebugLog.logDebug(DebugLog.firstTag);
                    store.onSyncSuccess();
                }

                @Override
                public void onRetry(int runCount) {
                    ConfigLogger.debug("同步失败，重试runCount:" + runCount + "" + System.currentTimeMillis());
                }
            });
        }
        syncTask.execute();
    }
}
