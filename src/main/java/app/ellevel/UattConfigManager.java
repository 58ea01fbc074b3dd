/*
 * Fetches a config JSON from a remote endpoint by polling, caches it in shared preferences and
 * hands it to registered callbacks. init checks the cache and the app version and, after a
 * 15-second main-thread delay, loadOrRequest starts a fixed-delay scheduler whose PollTask calls
 * sendRequest. Volley's listeners route each reply to decryptAndParse or onError. A successful,
 * non-empty response is saved, delivered once and stops polling. Failures go through retryRequest,
 * which counts attempts against maxRequestCount, and per-version attempt totals persist across
 * launches.
 */
package app.ellevel;

import config.ConfigStore;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.common.common.HostConstants;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.UserGameHelperRoute;

import task.AsyncTask;
import task.TaskScheduler;

import app.helper.PayConfigReader;
import app.helper.UserAppHelper;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import util.AppVersionHelper;
import app.analytics2.CipherUtils;
import app.analytics2.ChannelManager;
import app.analytics2.ConfigReader;
import app.analytics2.Logger2;
import app.analytics2.RequestCrypto;

import codec.ByteStringDecoder;

public class UattConfigManager {

    /**
     * Key under which the channel is put into the request params; decoded once when the class
     * loads.
     */
    private static final String configKey = ByteStringDecoder.decode(
            new byte[]{},
            new byte[]{}
    );
    private static final String reservedValue = ByteStringDecoder.decode(
            new byte[]{},
            new byte[]{}
    );
    /**
     * Callbacks waiting for the next saved config; a Vector, so registration and the snapshot
     * taken in saveConfig lock the same list.
     */
    private final Vector<ConfigCallback> callbacks = new Vector<>(2);
    /**
     * Non-null only while polling is active: schedulePoll creates it and stopScheduler shuts it
     * down and clears it.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Poll period in seconds. loadIntervalConfig replaces it with the uatt_interval value, parsed
     * with a default of 10.
     */
    private int intervalSeconds = 10;
    private PollTask pollTask;
    /**
     * Upper bound for requestCount, refreshed from uatt_count on each retry, with a default of 15.
     */
    private int maxRequestCount = 15;
    /**
     * Attempts made in this launch, starting at 1 for the first request. With the default limit of
     * 15, the fifteenth failure raises it to 16 and stops polling.
     */
    private int requestCount = 1;
    /**
     * Attempts recorded by earlier launches of the same app version; loaded in loadOrRequest and
     * added to requestCount.
     */
    private int totalCount = 0;

    /**
     * Becomes true on the background task once a valid config is saved. It is volatile because
     * replies read it on another thread.
     */
    private volatile boolean requesting = false;
    /**
     * Read only when loadOrRequest runs, so it must be set before init's delay ends.
     */
    private boolean supportUatt;
    /**
     * Records whether a config existed in preferences at init; when false, saveConfig also
     * notifies UserGameHelperRoute.
     */
    private boolean hasCachedConfig;
    /**
     * Either this flag or supportUatt enables fetching.
     */
    private final boolean gameUattEnabled = PayConfigReader.readBoolean("GAME_UATT_ENABLE", false);
    private final String currentVersion = AppVersionHelper.getInstance().getVersion(UserAppHelper.getApplication());
    /**
     * Both versions are fixed when the singleton is built. A stored version that differs makes
     * init fetch again even when a config is cached.
     */
    private final String cachedVersion = SharedPreferencesUtil.getInstance().getString("uatt_req_version", "");
    private final boolean versionChanged = !cachedVersion.equals(currentVersion);

    /**
     * Builds plaintext params holding the channel, device id, first-open time and the cumulative
     * attempt number. It sends them as encodeData plus a sign computed over the plaintext. Any
     * JSON or crypto exception propagates to sendRequest, which counts it as a failed attempt.
     */
    private String buildRequestBody(int totalRequestNum) throws Exception {
        JSONObject params = new JSONObject();
        params.put(configKey, UserAppHelper.getChannel());
        params.put("_dev_id", DevicesUtils.getDeviceId());
        params.put("_fst_open_time", ChannelManager.getInstance().getFirstOpenTime(UserAppHelper.getApplication()));
        params.put("total_request_num", totalRequestNum);
        String paramsStr = params.toString();
        Logger2.log("UattConfigAgent", "request params: " + paramsStr);
        String encodedData = RequestCrypto.encode(paramsStr);
        String sign = RequestCrypto.sign(paramsStr);
        JSONObject body = new JSONObject();
        body.put("encodeData", encodedData);
        body.put("sign", sign);
        return body.toString();
    }

    /**
     * Each run only queues a request and returns, so the next poll can fire before the previous
     * reply arrives.
     */
    private class PollTask implements Runnable {
        @Override
        public void run() {
            sendRequest();
        }
    }

    /**
     * Persists the config together with the current version, clears the stored attempt counter,
     * then notifies. Delivery iterates over a snapshot, and the list is cleared afterwards, so
     * each registration fires at most once.
     */
    private void saveConfig(JSONObject configData) {
        String jsonStr = configData.toString();
        SharedPreferencesUtil.getInstance().setString("UATT_CONFIG", jsonStr);
        SharedPreferencesUtil.getInstance().setString("uatt_req_version", currentVersion);
        // Removes the counter of the version stored before this run; when the version has not
        // changed, this is the current version's key.
        SharedPreferencesUtil.getInstance().removeSharePrefParam("uatt_total_count" + cachedVersion);

        if (!hasCachedConfig) {
            UserGameHelperRoute.getInstance().uattCallback(jsonStr);
        }
        ArrayList<ConfigCallback> callbackList = new ArrayList<>(callbacks);
        Logger2.log("UattConfigAgent", "");
        for (ConfigCallback configCallback : callbackList) {
            configCallback.result(jsonStr);
        }
        callbacks.clear();
    }

    /**
     * The instance is created by class initialization on the first getInstance call, which the JVM
     * runs exactly once.
     */
    private static class InstanceHolder {
        private static final UattConfigManager instance = new UattConfigManager();

        public static UattConfigManager get() {
            return InstanceHolder.instance;
        }
    }

    public static UattConfigManager getInstance() {
        return InstanceHolder.get();
    }

    private UattConfigManager() {}

    /**
     * When no config has been accepted yet, decryption and parsing run on a background task. Any
     * outcome other than an accepted config, including an exception, is counted as a failed
     * attempt.
     */
    private void decryptAndParse(final String encryptedData) {
        // a config was already received, polling is no longer needed
        if (requesting) {
            stopScheduler();
            return;
        }
        TaskScheduler.execute(new AsyncTask("uatt_config_result") {
            @Override
            public void execute() {
                try {
                    String plainText = CipherUtils.decrypt(encryptedData,
                            ByteStringDecoder.decode(new byte[]{}, new byte[]{}), "0000000000000000");
                    Logger2.log("UattConfigAgent", "解析前数据： " + plainText);
                    JSONObject json = new JSONObject(plainText);
                    // A config is accepted only when code is "0000" and data is a non-empty
                    // object.
                    if ("0000".equals(json.optString("code"))) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null && data.length() > 0) {
                            // Set before saving so later replies from overlapping polls take the
                            // early exit.
                            UattConfigManager.this.requesting = true;
                            UattConfigManager.this.saveConfig(data);
                            UattConfigManager.this.stopScheduler();
                            return;
                        }
                    }
                    UattConfigManager.this.retryRequest();
                } catch (Exception e) {
                    Logger2.log("UattConfigAgent", "");
                    UattConfigManager.this.retryRequest();
                }
            }
        });
    }

    /**
     * Synchronized with stopScheduler and schedulePoll so counting and restarting don't
     * interleave. The fixed-delay scheduler keeps polling by itself, so a failure within the limit
     * normally only raises the count.
     */
    private synchronized void retryRequest() {
        requestCount++;
        if (requestCount <= maxRequestCount) {
            // reschedule only when the configured interval has changed
            if (loadIntervalConfig()) {
                stopScheduler();
                schedulePoll(true);
            }
        } else {
            stopScheduler();
        }
    }

    /**
     * Reloads both limits from ConfigStore on every call. It returns true only when the interval
     * differs from the current one; for example, a stored "30" replaces 10 and returns true.
     */
    private boolean loadIntervalConfig() {
        String intervalStr = ConfigStore.getValue("uatt_interval");
        int newInterval = ConfigReader.parseInt(intervalStr, 10);

        String countStr = ConfigStore.getValue("uatt_count");
        maxRequestCount = ConfigReader.parseInt(countStr, 15);

        Logger2.log("UattConfigAgent", "" + newInterval + ", 请求最大次数：" + maxRequestCount);

        if (newInterval != intervalSeconds) {
            intervalSeconds = newInterval;
            return true;
        }
        return false;
    }

    /**
     * Shuts down without waiting and can be called repeatedly. A request already queued in Volley
     * can still reply, and decryptAndParse then handles it.
     */
    private synchronized void stopScheduler() {
        Logger2.log("UattConfigAgent", "");
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        pollTask = null;
    }

    /**
     * Numbers the request as the stored total plus this launch's attempt count; for example, 4
     * earlier attempts plus attempt 2 gives 6. It then queues a POST and stores that number so the
     * next launch continues from it. Setup exceptions are logged and counted as a failed attempt.
     */
    private void sendRequest() {
        try {
            int obtainTotalCount = totalCount + requestCount;
            Logger2.log("UattConfigAgent", "" + requestCount + " ,请求总次数为：" + obtainTotalCount);

            VolleySingleton volleySingleton = VolleySingleton.getInstance(UserAppHelper.getApplication());

            // Method references send success to onResponse and failures to onError.
            Response.Listener<String> listener = this::onResponse;
            Response.ErrorListener errorListener = this::onError;

            String requestBody = buildRequestBody(obtainTotalCount);

            volleySingleton
                    .addToRequestQueue(new JsonRequest<String>(
                            Request.Method.POST,
                            "https://api.example:8638/UattServ/getUatt",
                            requestBody,
                            listener,
                            errorListener) {

                        @Override
                        public String getBizName() {
                            return HostConstants.ATTRIBUTION.getBizName();
                        }

                        @Override
                        public Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
                            String jsonString;
                            try {
                                jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            } catch (Exception e) {
                                return Response.error(new ParseError(e));
                            }
                            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(networkResponse));
                        }

                        @Override
                        public boolean useFrameworkEncryption() {
                            return true;
                        }

                    });

            // Written right after queuing, before any reply, so the value counts requests sent
            // rather than requests answered.
            SharedPreferencesUtil.getInstance().setInt("uatt_total_count" + currentVersion, obtainTotalCount);

        } catch (Exception e) {
            Logger2.log("UattConfigAgent", "requestService error: " + e.getMessage());
            retryRequest();
        }
    }

    /**
     * Runs on the main looper after init's delay. When either enable flag is set, it starts
     * polling with an immediate first request.
     */
    private void loadOrRequest() {
        if (gameUattEnabled || supportUatt) {
            totalCount = SharedPreferencesUtil.getInstance().getInt("uatt_total_count" + currentVersion, 0);
            schedulePoll(false);
        } else {
            Logger2.log("UattConfigAgent", "not support uatt, stop!");
        }
    }

    /**
     * Callers here either call it once at start or call stopScheduler first. With false and a
     * 10-second interval, the first run is at once and each later run starts 10 s after the
     * previous one ends.
     */
    private synchronized void schedulePoll(boolean immediate) {
        // when true, the first run waits one full interval
        int initialDelay = immediate ? intervalSeconds : 0;
        pollTask = new PollTask();
        scheduler = TaskScheduler.newScheduledExecutor("");
        scheduler.scheduleWithFixedDelay(pollTask, initialDelay, intervalSeconds, TimeUnit.SECONDS);
    }

    /**
     * Covers network errors and the ParseError from parseNetworkResponse; each counts as one
     * failed attempt.
     */
    private void onError(VolleyError error) {
        Logger2.log("UattConfigAgent", "" + error);
        retryRequest();
    }

    /**
     * An HTTP reply alone is not success; decryptAndParse decides whether it holds a config.
     */
    private void onResponse(String response) {
        Logger2.log("UattConfigAgent", "配置请求成功");
        decryptAndParse(response);
    }

    public void setSupportUatt(boolean supported) {
        Logger2.log("UattConfigAgent", "setSupportUatt :" + supported);
        supportUatt = supported;
    }

    /**
     * A null callback is ignored, and a callback already in the list is not added twice.
     */
    public void registerCallback(ConfigCallback configCallback) {
        Logger2.log("UattConfigAgent", "registerCallback :" + configCallback);
        if (configCallback == null) {
            return;
        }
        if (!callbacks.contains(configCallback)) {
            callbacks.add(configCallback);
        }
    }

    /**
     * Returns the cached JSON, or the empty default when nothing has been saved.
     */
    public String getUattConfig() {
        String str =  SharedPreferencesUtil.getInstance().getString("UATT_CONFIG", "");
        Logger2.log("UattConfigAgent", "getUattConfig :" + str);
        return str;
    }

    /**
     * Fetching is skipped only when a config is cached and the app version is unchanged. Otherwise
     * loadOrRequest is posted after 15 seconds, which is the window for setSupportUatt and
     * registerCallback.
     */
    public void init() {
        String cachedConfig = SharedPreferencesUtil.getInstance().getString("UATT_CONFIG", "");
        hasCachedConfig = !TextUtils.isEmpty(cachedConfig);

        if (!hasCachedConfig || versionChanged) {
            new Handler(Looper.getMainLooper()).postDelayed(
                    this::loadOrRequest,
                    15000L
            );
            return;
        }

        Logger2.log("UattConfigAgent", "is same version ,has uatt config:" + cachedConfig);
    }
}
