/*
 * Turns the response text of a config sync into a ConfigResult and applies it to the ConfigStore.
 * parseResult reads the JSON and stores the server time fields. On code "0000" it either refreshes
 * only the AB values when paramValueMap.resultCache is "same", or runs ossUploader.loadFromOss and
 * then saves the result hash and the full config. Exceptions are logged and end as a failed
 * result.
 */
package app.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ConfigResultParser {

    private final ConfigStore store;
    private final OssUploader ossUploader;

    public ConfigResultParser(OnlineConfigClient client, ConfigStore store, OnlineConfigStatus status) {
        this.store = store;
        this.ossUploader = new OssUploader(client, status);
    }

    /**
     * Success is true only when code is "0000" and the store update completes. For example
     * {"code":"0000","paramValueMap":{"resultCache":"same"}} yields (true, true), while any thrown
     * exception yields (false, false).
     */
    public ConfigResult parseResult(Context context, String result) {
        boolean success = false;
        boolean isUpToDate = false;
        try {
            JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
            // The time fields are stored before the code is checked, so error responses still
            // update them.
            store.setServerTimestamp(jsonObject.get("unixTimeStamp"));
            store.setZoneTime(jsonObject.get("zoneTime"));

            JsonElement code = jsonObject.get("code");
            if (code.isJsonPrimitive()) {
                String statusCode = code.getAsJsonPrimitive().getAsString();
                ConfigLogger.debug("" + statusCode);
                if ("0000".equals(statusCode)) {
                    JsonObject abValueMapObj = null;
                    JsonElement abValueMap = jsonObject.get("abValueMap");
                    if (abValueMap != null) {
                        abValueMapObj = abValueMap.getAsJsonObject();
                    }
                    // The cast gives null when paramValueMap is absent; isCacheSame then throws
                    // and the catch turns the call into a failure.
                    JsonObject paramMapObj = (JsonObject) jsonObject.get("paramValueMap");
                    isUpToDate = isCacheSame(paramMapObj);
                    if (isUpToDate) {
                        store.updateAbValues(context, abValueMapObj);
                    } else {
                        // Returning here skips saving the hash and config, so the previously
                        // stored config stays in place.
                        boolean ossValid = ossUploader.loadFromOss(context, jsonObject);
                        if (!ossValid) {
                            ConfigLogger.debug("请求OSS过程出现异常，本次请求不生效。");
                            return new ConfigResult(false, false);
                        }
                        saveHashCode(jsonObject);
                        store.saveConfig(context, paramMapObj, abValueMapObj);
                    }
                    success = true;
                }
            }
        } catch (Exception e) {
            ConfigLogger.debug("" + e);
        }
        return new ConfigResult(success, isUpToDate);
    }

    /**
     * Only the string "same" counts as unchanged; a missing key or any other value means the
     * server sent new parameters.
     */
    private boolean isCacheSame(JsonObject paramsMap) {
        if (paramsMap.has("resultCache")) {
            JsonElement resultCache = paramsMap.get("resultCache");
            return "same".equals(resultCache.getAsString());
        }
        return false;
    }

    private void saveHashCode(JsonObject jsonObject) {
        if (jsonObject.has("resultHashCode")) {
            String hashCode = jsonObject.get("resultHashCode").getAsString();
            // An empty hash is not stored but is still logged below.
            if (!TextUtils.isEmpty(hashCode)) {
                store.setResultHashCode(hashCode);
            }
            ConfigLogger.debug("保存下发的参数配置，hash = " + hashCode);
        }
    }
}
