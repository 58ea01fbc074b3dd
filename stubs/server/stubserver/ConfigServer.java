package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.analytics2.RequestCrypto;

/**
 * Stand-in for the config server (https://remotecfg.example:8608) and the CDN that holds the full configs
 * (https://cdn.example:8610). A sync gets the A/B values picked for the device from the tests the run
 * gives, and, when the device's config version is not the current one, the CDN address of the
 * parameters; event reports are kept and answered "0000", or "5000" while {@link #failReports} is set.
 * While {@link #cdnDown} is set, the CDN answers 503.
 */
public class ConfigServer {
    public static final int PORT = 8608;
    public static final int CDN_PORT = 8610;

    public final Map<String, String> params = new ConcurrentHashMap<>();
    public final Map<String, List<String>> abTests = new ConcurrentHashMap<>();
    public final List<String> reports = new CopyOnWriteArrayList<>();
    public final AtomicInteger syncs = new AtomicInteger();
    public volatile boolean failReports;
    public volatile boolean cdnDown;

    private final Map<String, String> published = new ConcurrentHashMap<>();
    private HttpsServer server;
    private HttpsServer cdn;

    public ConfigServer start() throws IOException {
        server = StubHttps.start(PORT, "/", this::handle);
        cdn = StubHttps.start(CDN_PORT, "/config/", this::handleCdn);
        return this;
    }

    public void stop() {
        server.stop(0);
        cdn.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubHttps.params(exchange, false);
        String json;
        try {
            json = RequestCrypto.decrypt(query.get("ENCODE_DATA"));
        } catch (Exception e) {
            StubHttps.answer(exchange, 400, "bad ENCODE_DATA");
            return;
        }
        JsonObject answer = new JsonObject();
        if (!RequestCrypto.sign(json).equals(query.get("sign"))) {
            answer.addProperty("code", "1001");
        } else if (query.containsKey("scVer")) {
            answer = sync(JsonParser.parseString(json).getAsJsonObject());
        } else {
            reports.add(json);
            answer.addProperty("code", failReports ? "5000" : "0000");
        }
        StubHttps.answer(exchange, 200, RequestCrypto.encrypt(answer.toString()));
    }

    private JsonObject sync(JsonObject request) {
        syncs.incrementAndGet();
        String deviceId = request.get("deviceId").getAsString();
        JsonObject abValues = new JsonObject();
        for (Map.Entry<String, List<String>> test : new TreeMap<>(abTests).entrySet()) {
            List<String> variants = test.getValue();
            String value = variants.get(Math.floorMod((deviceId + test.getKey()).hashCode(), variants.size()));
            JsonObject event = new JsonObject();
            event.addProperty("test", test.getKey());
            event.addProperty("value", value);
            event.addProperty("deviceId", deviceId);
            JsonObject ab = new JsonObject();
            ab.addProperty("value", value);
            ab.addProperty("eventParams", event.toString());
            abValues.add(test.getKey(), ab);
        }
        String full = new Gson().toJson(new TreeMap<>(params));
        String hash = RequestCrypto.sign(full + abValues);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0000");
        answer.addProperty("unixTimeStamp", System.currentTimeMillis() / 1000);
        answer.addProperty("zoneTime", "UTC");
        answer.add("abValueMap", abValues);
        JsonObject paramValueMap = new JsonObject();
        if (hash.equals(request.get("configVersion").getAsString())) {
            paramValueMap.addProperty("resultCache", "same");
        } else {
            published.put(hash, full);
            answer.addProperty("ossUrl", "https://cdn.example:" + CDN_PORT + "/config/" + hash);
            answer.addProperty("resultHashCode", hash);
        }
        answer.add("paramValueMap", paramValueMap);
        return answer;
    }

    private void handleCdn(HttpExchange exchange) throws IOException {
        String hash = exchange.getRequestURI().getPath().substring("/config/".length());
        String full = published.get(hash);
        if (cdnDown) {
            StubHttps.answer(exchange, 503, "unavailable");
        } else if (full == null) {
            StubHttps.answer(exchange, 404, "not found");
        } else {
            StubHttps.answer(exchange, 200, full);
        }
    }
}
