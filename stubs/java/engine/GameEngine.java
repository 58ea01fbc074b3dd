package engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game engine (native code, not here): it keeps every callback it receives and answers
 * the synchronous queries from game state that a run sets.
 */
public class GameEngine {

    public static final class Callback {
        public final String code;
        public final Map<String, Object> map;
        public final List<Map<String, String>> list;

        Callback(String code, Map<String, Object> map, List<Map<String, String>> list) {
            this.code = code;
            this.map = map;
            this.list = list;
        }
    }

    /** Game state the queries answer from. */
    public static volatile int gold;
    public static volatile int gameId;
    public static volatile boolean installVersion;
    public static volatile boolean miniGameAvailable;

    private static final List<Callback> received = new ArrayList<>();

    public static String onCallback(String code, HashMap<String, Object> params) {
        synchronized (received) {
            received.add(new Callback(code, params, null));
        }
        Log.i("GameEngine", "callback " + code + " " + params);
        switch (code) {
            case "101": // install version?
                return installVersion ? "1" : "0";
            case "103": // total gold
                return String.valueOf(gold);
            case "104": // change gold by "number", answer the new total
                gold += (Integer) params.get("number");
                return String.valueOf(gold);
            case "105": // game id
                return String.valueOf(gameId);
            case "99": // launch a mini game: 1 when one can be launched
                return miniGameAvailable ? "1" : "0";
            default:
                return "";
        }
    }

    public static void onCallbackList(String code, List<Map<String, String>> list) {
        synchronized (received) {
            received.add(new Callback(code, null, list));
        }
        Log.i("GameEngine", "callback " + code + " " + list);
    }

    public static List<Callback> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }
}
