/*
 * Robolectric tests for GameStatFilter, AdEventFilter and cold-launch timing, run against a stub
 * config server that a JUnit rule starts before each test and stops after it. Online ratios, and
 * the last-event filter list, come from the server's params and are checked once callback 83 has
 * counted the expected number of syncs. GameStatFilter is reset through Singletons to stand in for
 * a new launch, which shows what is kept in shared preferences and what is reloaded. Sent
 * analytics events are read back from AnalyticsService.received() through events.
 */
package app.stats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.common.utils.SharedPreferencesUtil;
import com.common.game.MainGameAct;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import analytics.AnalyticsService;
import app.analytics.AdEventFilter;
import app.helper.UserAppHelper;
import app.onlineconfig.OnlineConfigManager;
import engine.GameEngine;
import stubserver.ConfigServer;
import testing.Singletons;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnalyticsHelpersTest {
    /**
     * One server per test instance; the rule's after() stops it even when the test fails.
     */
    private final ConfigServer server = new ConfigServer();

    @Rule
    public final ExternalResource serverRunning = new ExternalResource() {
        @Override
        protected void before() throws Exception {
            server.start();
        }

        @Override
        protected void after() {
            server.stop();
        }
    };

    @Test
    public void userBucketIsKeptAcrossLaunchesAndFiltersCompareItWithOnlineRatios() {
        // An event is tracked when the user's bucket is at most its group's ratio.
        server.params.put("GameBehaviorRatio", "40");
        server.params.put("UIAndElementRatio", "39");
        server.params.put("AdReportRatio", "0");
        startAndSync();
        int bucket = GameStatFilter.getInstance().getUserBucket();
        // The bucket always lies between 1 and 100.
        assertTrue(bucket >= 1 && bucket <= 100);
        Singletons.reset(GameStatFilter.class);   // the next launch
        // The bucket is stored, so a new filter instance reads the same value.
        assertEquals(bucket, GameStatFilter.getInstance().getUserBucket());

        // Forces bucket 40 so the ratio comparisons below have known results.
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "app_user_ratio", 40);
        Singletons.reset(GameStatFilter.class);
        GameStatFilter filter = GameStatFilter.getInstance();
        assertTrue(filter.trackEvent("game_behavior", new HashMap<>()));   // 40 <= 40
        assertFalse(filter.trackEvent("ui_open", new HashMap<>()));        // 40 > 39
        assertFalse(filter.filterAdReport());                              // ratio 0 samples nobody
        assertTrue(filter.filterBuglyLoadAll());                           // no ratio online: 100
    }

    @Test
    public void trackEventCountsStartsPerGameModeAndLevelAndKeepsTheCurrentOnes() {
        Robolectric.buildActivity(MainGameAct.class).setup();
        GameStatFilter filter = GameStatFilter.getInstance();
        // The total_count of start is counted per game, so a second start of g1 gives 2.
        assertEquals(1, track("start", "game_name", "g1"));
        assertEquals(2, track("start", "game_name", "g1"));
        // A gaming event reports the current start count without raising it.
        assertEquals(2, track("gaming", "game_name", "g1"));
        assertEquals(1, track("mode_start", "game_name", "g1", "mode_name", "m1"));
        assertEquals(1, track("mode_gaming", "game_name", "g1", "mode_name", "m1"));
        // Mode events count per game and mode, and level events per game, mode and level.
        assertEquals(1, track("game_start", "game_name", "g1", "mode_name", "m1", "mode_level", 3));
        assertEquals(1, track("level_gaming", "game_name", "g1", "mode_name", "m1", "mode_level", 3));
        // The game info holds the names from the last tracked event.
        assertEquals(args("game_name", "g1", "mode_name", "m1", "mode_level", 3), filter.getGameInfo());

        Singletons.reset(GameStatFilter.class);   // counts are kept across launches
        // The counts are kept, so the third start of g1 gives 3.
        assertEquals(3, track("start", "game_name", "g1"));
        assertEquals(2, track("game_start", "game_name", "g1", "mode_name", "m1", "mode_level", 3));
        assertEquals(1, track("start", "game_name", "g2"));   // another game drops mode and level
        // Missing names fall back to "undefine" and a missing level to 0.
        assertEquals(args("game_name", "g2", "mode_name", "undefine", "mode_level", 0),
                GameStatFilter.getInstance().getGameInfo());
        // absent names stay out of the counter key and the game info
        assertEquals(1, track("game_start", "mode_level", 2));
        assertEquals(args("game_name", "undefine", "mode_name", "undefine", "mode_level", 2),
                GameStatFilter.getInstance().getGameInfo());
    }

    @Test
    public void lastEventSkipsBuiltInAndOnlineFilteredEventsAndTheListIsReloadedOnAppRun() {
        // The list is comma-separated, and the space after the comma does not keep tip_use from
        // matching.
        server.params.put("last_event_filter", "shop_open, tip_use");
        startAndSync();
        GameStatFilter filter = GameStatFilter.getInstance();
        HashMap<String, Object> win = args("stars", 3);
        filter.trackEvent("lvl_win", win);
        // pay_show is filtered out by the built-in list and tip_use by the online one, so neither
        // replaces the last event.
        filter.trackEvent("pay_show", new HashMap<>());
        filter.trackEvent("tip_use", new HashMap<>());
        filter.trackEvent("boss_fight", new HashMap<>(), 0);   // not a level-1 event
        assertEquals("lvl_win", filter.getLastEvent());
        // The params map is kept as the same object, not a copy.
        assertSame(win, filter.getLastEventParams());

        server.params.put("last_event_filter", "lvl_win");
        OnlineConfigManager.getInstance().refreshConfig();
        Wait.until(() -> syncs() == 2);
        filter.trackEvent("tip_use", new HashMap<>());
        assertEquals("lvl_win", filter.getLastEvent());   // the old list until app_run
        // app_run reloads the list, so lvl_win is now skipped and tip_use counts again.
        filter.trackEvent("app_run", new HashMap<>());
        filter.trackEvent("tip_use", new HashMap<>());
        filter.trackEvent("lvl_win", new HashMap<>());
        assertEquals("tip_use", filter.getLastEvent());
    }

    @Test
    public void adEventFilterSwallowsCachesAndConvertsWithItsBlankIdsAndKeys() {
        Robolectric.buildActivity(MainGameAct.class).setup();
        // api_ad is swallowed even when its params are null.
        assertTrue(AdEventFilter.handleEvent("api_ad", null));
        assertFalse(AdEventFilter.handleEvent("level_up", args()));
        // the video-params event id is blank: an event named "" is cached as the video parameters
        assertTrue(AdEventFilter.handleEvent("", args("scene", "shop", "mode_level", 5)));
        // The video_play params are cached rather than sent.
        assertTrue(AdEventFilter.handleEvent("video_play", args("video_name", "v1")));

        HashMap<String, Object> success = args();
        assertEquals("video_success", AdEventFilter.convertEvent("video_success", success));
        // Only scene is copied from the cached params into the success event; mode_level is left
        // out.
        assertEquals(args("scene", "shop"), success);
        // the play parameters were not used yet: the source event ("", value 4 under the blank key) is re-sent
        List<AnalyticsService.Event> resent = events("");
        assertEquals(1, resent.size());
        // The re-sent event carries only the blank key with its value.
        assertEquals(args("", 4), resent.get(0).params);

        HashMap<String, Object> source = args("", 4, "pos", "main");
        assertEquals("video_play", AdEventFilter.convertEvent("", source));
        // The blank key is removed and the cached video_play params are merged in.
        assertEquals(args("pos", "main", "video_name", "v1"), source);
        HashMap<String, Object> success2 = args();
        AdEventFilter.convertEvent("video_success", success2);
        assertEquals(args("pos", "main"), success2);   // no video parameters: the cached ad parameters
        // Nothing is re-sent this time, since the play params were already used.
        assertEquals(1, events("").size());
        // With a value of 3 under the blank key, the event keeps its blank name.
        assertEquals("", AdEventFilter.convertEvent("", args("", 3)));
    }

    @Test
    public void coldLaunchIsTimedFromTheAppStartAndReportedOnce() {
        RuntimeEnvironment.getApplication();   // UserApp.onCreate starts the timer
        // Advances the main looper 1500 ms, which becomes the reported duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // A pause and resume and a second activity send no further app_launch events.
        Robolectric.buildActivity(MainGameAct.class).setup().pause().resume();
        Robolectric.buildActivity(MainGameAct.class).setup();
        List<AnalyticsService.Event> launches = events("app_launch");
        assertEquals(1, launches.size());
        assertEquals(args("type", "cold_launch", "_duration_ms", 1500L), launches.get(0).params);
        // The app_launch event is sent at level 1 only.
        assertArrayEquals(new int[]{1}, launches.get(0).levels);
    }

    private static void startAndSync() {
        Robolectric.buildActivity(MainGameAct.class).setup();
        // Returns once the first sync has reached the game.
        Wait.until(() -> syncs() == 1);
    }

    /** Syncs finished: the load state is handed to the game (callback 83). */
    private static int syncs() {
        int n = 0;
        for (GameEngine.Callback c : GameEngine.received()) {
            n += c.code.equals("83") ? 1 : 0;
        }
        return n;
    }

    private static int track(String event, Object... keyValues) {
        HashMap<String, Object> args = args(keyValues);
        // trackEvent writes total_count into the same map; it fails here when nothing was written.
        assertTrue(GameStatFilter.getInstance().trackEvent(event, args));
        return (Integer) args.get("total_count");
    }

    private static HashMap<String, Object> args(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        // Reads pairs of key and value; an odd count of arguments throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static List<AnalyticsService.Event> events(String name) {
        List<AnalyticsService.Event> found = new ArrayList<>();
        // Searches every event received in the process, not only those of this test.
        for (AnalyticsService.Event e : AnalyticsService.received()) {
            if (e.name.equals(name)) {
                found.add(e);
            }
        }
        return found;
    }
}
