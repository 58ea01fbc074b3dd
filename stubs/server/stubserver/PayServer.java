package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.analytics2.CipherUtils;

/**
 * Stand-in for the pay server (https://pay.example:8609, and https://payverify.example:8640 when online
 * "enable_remove_new_order" is 1), its given-gift part. A query answers the gift orders the run gave it for
 * the request's device, but for those delivered; an acknowledgement marks the device's listed orders
 * delivered. Requests carry ENCODE_DATA (the com.common.UserAppEnv encryption, then ConfigReader.encode);
 * answers are encrypted as NetHelper decrypts them. The protocol's key is hidden: blank.
 */
public class PayServer {
    public static final int PORT = 8609;
    public static final int VERIFY_PORT = 8640;
    private static final String KEY = "";
    private static final String IV = "0000000000000000";

    /** Order numbers acknowledged as delivered. */
    public final Set<String> delivered = ConcurrentHashMap.newKeySet();

    private final Map<String, List<JsonObject>> gifts = new ConcurrentHashMap<>();
    private HttpsServer server;
    private HttpsServer verifyServer;

    public PayServer start() throws IOException {
        server = StubHttps.start(PORT, "/PayServer/givenGift/", this::handle);
        verifyServer = StubHttps.start(VERIFY_PORT, "/PayServer/givenGift/", this::handle);
        return this;
    }

    public void stop() {
        server.stop(0);
        verifyServer.stop(0);
    }

    /** Holds a gift order for the device. */
    public void give(String deviceId, String orderNo, String prodId, int quantity) {
        JsonObject gift = new JsonObject();
        gift.addProperty("id", orderNo);
        gift.addProperty("prodId", prodId);
        gift.addProperty("prodNum", quantity);
        gifts.computeIfAbsent(deviceId, d -> new CopyOnWriteArrayList<>()).add(gift);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject request;
        try {
            String data = URLDecoder.decode(StubHttps.params(exchange, true).get("ENCODE_DATA"), "UTF-8");
            request = JsonParser.parseString(CipherUtils.decrypt(data, KEY, IV)).getAsJsonObject();
        } catch (Exception e) {
            StubHttps.answer(exchange, 400, "bad ENCODE_DATA");
            return;
        }
        List<JsonObject> held = gifts.getOrDefault(request.get("deviceId").getAsString(), List.of());
        String path = exchange.getRequestURI().getPath();
        JsonObject answer = new JsonObject();
        if (path.endsWith("/qryGivenGift")) {
            JsonArray list = new JsonArray();
            for (JsonObject gift : held) {
                if (!delivered.contains(gift.get("id").getAsString())) {
                    list.add(gift);
                }
            }
            JsonObject data = new JsonObject();
            data.add("giftList", list);
            answer.add("data", data);
        } else if (path.endsWith("/upSendGivenGiftResult")) {
            for (JsonElement result : request.getAsJsonArray("upSendGiftResList")) {
                String id = result.getAsJsonObject().get("id").getAsString();
                if (held.stream().anyMatch(gift -> gift.get("id").getAsString().equals(id))) {
                    delivered.add(id);
                }
            }
        } else {
            StubHttps.answer(exchange, 404, "not found");
            return;
        }
        answer.addProperty("code", "0000");
        answer.addProperty("msg", "success");
        try {
            StubHttps.answer(exchange, 200, CipherUtils.encrypt(answer.toString(), KEY, IV));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
