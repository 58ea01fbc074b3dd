/*
 * Merges a CDN-hosted parameter set into a sync answer. When the answer names an ossUrl, the
 * client downloads it and every top-level field is copied into the answer's paramValueMap. The
 * status object then gets one report with the outcome, the host, a fresh random id and the time
 * taken.
 */
package app.onlineconfig;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;

/**
 * Loads the full parameters from the CDN address that a sync answer names ("ossUrl") into the answer's
 * paramValueMap, and reports the load.
 */
public class OssUploader {
    private final OnlineConfigClient client;
    private final OnlineConfigStatus status;

    public OssUploader(OnlineConfigClient client, OnlineConfigStatus status) {
        this.client = client;
        this.status = status;
    }

    /** False when the load failed; true when it worked or the answer names no address. */
    public boolean loadFromOss(Context context, JsonObject response) {
        JsonElement url = response.get("ossUrl");
        if (url == null || url.getAsString().isEmpty()) {
            return true;
        }
        String uuid = UUID.randomUUID().toString();
        String host = Uri.parse(url.getAsString()).getHost();
        long start = System.currentTimeMillis();
        try {
            JsonObject full = JsonParser.parseString(client.fetchUrl(url.getAsString())).getAsJsonObject();
            JsonObject params = response.getAsJsonObject("paramValueMap");
            for (Map.Entry<String, JsonElement> e : full.entrySet()) {
                // add replaces an existing key, so on a clash the downloaded value wins over the
                // one in the answer.
                params.add(e.getKey(), e.getValue());
            }
            status.reportOssEvent(true, host, uuid, 1, (int) (System.currentTimeMillis() - start));
            return true;
        } catch (Exception e) {
            ConfigLogger.debug("OSS load failed: " + e);
            status.reportOssEvent(false, host, uuid, 1, (int) (System.currentTimeMillis() - start));
            return false;
        }
    }
}
