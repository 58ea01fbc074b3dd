/*
 * Tests the online-config sync against a ConfigServer started before and stopped after each test.
 * It covers the load state reported to the game, sync failures, A/B value events and their
 * retries, the persistent store, and the ads A/B channel switch. Load states are read in order
 * from callback 83: 1 for the launch sync, 2 after a refresh and 0 on failure. Syncs run off the
 * test thread, so each test waits for the number of states it expects before asserting.
 */
package app.onlineconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.common.common.AppStateChecker;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.game.MainGameAct;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.analytics2.ChannelUtil;
import app.helper.UserAppHelper;

import engine.GameEngine;
import stubserver.ConfigServer;
import testing.Singletons;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OnlineConfigTest {
    private ConfigServer server;

    @Before
    public void startServer() throws Exception {
        server = new ConfigServer().start();
    }

    @After
    public void stopServer() {
        // Null when a test has already stopped the server itself.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void syncServesParamsAndReportsLoadStateToTheGame() {
        server.params.put("enable_announcement", "1");
        Robolectric.buildActivity(MainGameAct.class).setup();
        // Exactly one state: the sync started by the launch.
        Wait.until(() -> loadStates().size() == 1);
        assertEquals(Integer.valueOf(1), loadStates().get(0));
        assertEquals("1", AppStateChecker.getOnlineConfigParams("enable_announcement"));
        // The config facade reads the same value as AppStateChecker.
        assertEquals("1", config.ConfigStore.getString("enable_announcement"));

        // A refresh reports state 2, not 1, and the param survives it.
        OnlineConfigManager.getInstance().refreshConfig();
        Wait.until(() -> loadStates().size() == 2);
        assertEquals(Integer.valueOf(2), loadStates().get(1));
        assertEquals("1", AppStateChecker.getOnlineConfigParams("enable_announcement"));
    }

    @Test
    public void serverDownFailsTheSyncAfterItsRetries() {
        // Stopped before launch so every attempt fails; only the final state, 0, after the retries
        // is reported.
        server.stop();
        server = null;
        Robolectric.buildActivity(MainGameAct.class).setup();
        Wait.until(() -> loadStates().size() == 1);
        assertEquals(Integer.valueOf(0), loadStates().get(0));
        // With no successful sync, the key reads null.
        assertNull(AppStateChecker.getOnlineConfigParams("enable_announcement"));
    }

    @Test
    public void abValueEventIsReportedOnFirstReadAndGivenUpAfterThreeRetries() {
        // The server hands out one of the two values for this key, so either may come back.
        server.abTests.put("button_color", Arrays.asList("red", "blue"));
        // Every event report fails, which drives the retries.
        server.failReports = true;
        Robolectric.buildActivity(MainGameAct.class).setup();
        Wait.until(() -> loadStates().size() == 1);

        // Reading the A/B key is what sends its value event.
        String color = AppStateChecker.getOnlineConfigParams("button_color");
        assertTrue(color.equals("red") || color.equals("blue"));
        Wait.until(() -> server.reports.size() == 4);   // the first report and three retries, 10 s apart
        assertTrue(server.reports.get(0).contains("\"value\":\"" + color + "\""));
        // Idles another 60 s of looper time, well past the retry spacing, reads the key again and
        // idles again; the count stays at 4, so a given-up event is neither retried nor re-sent on
        // a later read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppStateChecker.getOnlineConfigParams("button_color");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("given up: not sent again", 4, server.reports.size());
    }

    @Test
    public void reportedEventIsNotSentAgainAfterANewSync() {
        server.abTests.put("level_order", Arrays.asList("easy_first", "hard_first"));
        Robolectric.buildActivity(MainGameAct.class).setup();
        Wait.until(() -> loadStates().size() == 1);
        AppStateChecker.getOnlineConfigParams("level_order");
        Wait.until(() -> server.reports.size() == 1);

        // After one successful report, a refresh and another read send nothing in the next 30 s:
        // the finished state outlives the new sync.
        OnlineConfigManager.getInstance().refreshConfig();
        Wait.until(() -> loadStates().size() == 2);
        AppStateChecker.getOnlineConfigParams("level_order");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, server.reports.size());
    }

    @Test
    public void failedCdnLoadFailsTheSync() {
        server.params.put("enable_announcement", "1");
        // With the CDN down, the sync server is contacted three times in all and the state is 0.
        server.cdnDown = true;
        Robolectric.buildActivity(MainGameAct.class).setup();
        Wait.until(() -> loadStates().size() == 1);
        assertEquals(Integer.valueOf(0), loadStates().get(0));
        assertEquals(3, server.syncs.get());
        assertNull(AppStateChecker.getOnlineConfigParams("enable_announcement"));
    }

    @Test
    public void storeKeepsConfigAcrossLaunchesAbValuesWinAndFinishedEventsStayFinished() {
        Robolectric.buildActivity(MainGameAct.class).setup();
        Wait.until(() -> loadStates().size() == 1);   // the app's own sync saves to the same store
        JsonObject params = JsonParser.parseString("{\"a\":\"1\",\"b\":\"2\"}").getAsJsonObject();
        // The A/B entry for b carries a value and event params; it overrides the plain param, so b
        // reads 3, not 2, and its event e-b is pending.
        JsonObject ab = JsonParser.parseString("{\"b\":{\"value\":\"3\",\"eventParams\":\"e-b\"}}").getAsJsonObject();
        ConfigStore store = new ConfigStore();
        store.init();
        store.saveConfig(null, params, ab);
        assertEquals("3", store.getConfig("b"));
        assertEquals("e-b", store.getPendingEvents().get("b"));

        // A second instance that only runs init sees what the first saved, standing for a new
        // launch.
        ConfigStore relaunched = new ConfigStore();
        relaunched.init();
        assertTrue(relaunched.isConfigReady());
        assertEquals("1", relaunched.getConfig("a"));
        assertEquals("3", relaunched.getAllConfig().get("b"));
        // b is still pending after the relaunch, because its event was never finished.
        assertEquals(Arrays.asList("b"), relaunched.getPendingEventNames());

        // Retry counts are stored as strings and read as ints: "2" gives 2.
        relaunched.setRetryCount("b", "2");
        assertEquals(2, relaunched.getRetryCount("b"));
        // After b is finished, applying the same A/B values again does not make it pending again.
        relaunched.finishEvent("b", false);
        relaunched.updateAbValues(null, ab);
        assertTrue(relaunched.getPendingEventNames().isEmpty());
    }

    @Test
    public void adsAbTestTurnsTheChannelsLastDigitIntoNine() {
        // ads_ab_test turned on makes channel resolution draw an ads group at random.
        server.params.put("ads_ab_test", "1");
        Robolectric.buildActivity(MainGameAct.class).setup();
        Wait.until(() -> loadStates().size() == 1);
        Application app = UserAppHelper.getApplication();
        // The channel meta-data is set after the sync, so the test controls it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "tencent1");
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 100 && seen.size() < 2; i++) {   // a coin flip picks the ads group
            // Each round clears the saved channel and the ChannelUtil singleton so a fresh draw is
            // made; rounds stop at 100 or once both outcomes have appeared.
            SharedPreferencesUtil.getInstance().setString(app, "UMENG_CHANNEL", "");
            Singletons.reset(ChannelUtil.class);
            ChannelUtil.getInstance().init(app);
            String channel = ChannelUtil.getInstance().resolveChannel();
            int adIndex = SharedPreferencesUtil.getInstance().getInt(app, "UMENG_CHANNEL_AD_ID", -9);
            // Ads index 1 turns a channel ending in 1 into the same name ending in 9; any other
            // index leaves it as it is.
            assertEquals(adIndex == 1 ? "tencent9" : "tencent1", channel);
            seen.add(channel);
        }
        // Both outcomes must show up, proving the group is drawn and not fixed.
        assertEquals(2, seen.size());
    }

    private static List<Integer> loadStates() {
        List<Integer> states = new ArrayList<>();
        for (GameEngine.Callback c : GameEngine.received()) {
            if (c.code.equals("83")) {
                // Keeps arrival order; the code entry is an int in the callback map, so the cast
                // holds.
                states.add((Integer) c.map.get("code"));
            }
        }
        return states;
    }
}
