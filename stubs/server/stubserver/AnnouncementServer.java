package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the announcement server (https://announce.example:8620, address assumed: the code does not
 * give it). POST /announcement/getInfo answers the announcement the run gives for the asking app's package
 * ("pkg"), or none; GET /announcement/picture/{id}/{vertical|horizontal} serves its pictures (404 when the
 * run gave none).
 */
public class AnnouncementServer {
    public static final int PORT = 8620;

    public static class Announcement {
        public int id;
        public int type;
        public int frequency;
        public String title;
        public String content;
        public byte[] verticalPicture;
        public byte[] horizontalPicture;
    }

    public final Map<String, Announcement> announcements = new ConcurrentHashMap<>();
    public final AtomicInteger requests = new AtomicInteger();
    private HttpsServer server;

    public AnnouncementServer start() throws IOException {
        server = StubHttps.start(PORT, "/announcement/", this::handle);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/announcement/getInfo")) {
            requests.incrementAndGet();
            Announcement a = announcements.get(StubHttps.params(exchange, true).get("pkg"));
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "0000");
            answer.addProperty("msg", a == null ? "no announcement" : "success");
            if (a != null) {
                answer.add("data", data(a));
            }
            StubHttps.answer(exchange, 200, answer.toString());
        } else if (path.startsWith("/announcement/picture/")) {
            String[] parts = path.substring("/announcement/picture/".length()).split("/");
            Announcement a = null;
            for (Announcement each : announcements.values()) {
                if (String.valueOf(each.id).equals(parts[0])) {
                    a = each;
                }
            }
            byte[] picture = a == null ? null : "vertical".equals(parts[1]) ? a.verticalPicture : a.horizontalPicture;
            if (picture == null) {
                StubHttps.answer(exchange, 404, "not found");
                return;
            }
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
        } else {
            StubHttps.answer(exchange, 404, "not found");
        }
    }

    private static JsonObject data(Announcement a) {
        String pictures = "https://announce.example:" + PORT + "/announcement/picture/" + a.id + "/";
        JsonObject img = new JsonObject();
        img.addProperty("verticalScreenPicture", pictures + "vertical");
        img.addProperty("horizontalScreenPicture", pictures + "horizontal");
        JsonObject info = new JsonObject();
        info.addProperty("id", a.id);
        info.addProperty("announcementType", a.type);
        info.addProperty("announcementFrequencyType", a.frequency);
        info.addProperty("title", a.title);
        info.addProperty("content", a.content);
        info.add("announcementImgDTO", img);
        JsonObject data = new JsonObject();
        data.add("announcementInfoDTO", info);
        return data;
    }
}
