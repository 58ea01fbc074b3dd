/*
 * Robolectric tests for the given-gift provider against a stub config server and a stub pay
 * server. startApp launches MainGameAct, waits for the first load-state callback and returns the
 * device id, which the tests use to give gifts on the pay server. query calls getQryGivenGift and
 * blocks until its callback delivers a list. Pending order ids are kept in shared preferences
 * under given_gift_orders until upSendGivenGiftResult acknowledges them, and the tests check both
 * the stored list and what the pay server records as delivered.
 */
package app.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.common.common.AppStateChecker;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.game.MainGameAct;
import com.common.route.givengift.GivenGiftProvider;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.helper.UserAppHelper;
import app.onlineconfig.OnlineConfigManager;
import app.service.ServiceLocator;
import engine.GameEngine;
import stubserver.ConfigServer;
import stubserver.PayServer;
import stubserver.StubHttps;
import testing.Singletons;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GivenGiftTest {
    private ConfigServer configServer;
    /**
     * Set to null by the test that stops it mid-way, so that stopServers skips it.
     */
    private PayServer payServer;

    @Before
    public void startServers() throws Exception {
        configServer = new ConfigServer().start();
        payServer = new PayServer().start();
    }

    @After
    public void stopServers() {
        configServer.stop();
        if (payServer != null) {
            payServer.stop();
        }
    }

    @Test
    public void heldGiftsReachTheGameOnceAndAcknowledgedOnesAreNotServedAgain() {
        configServer.params.put("given_gift", "1");
        String device = startApp();
        payServer.give(device, "id1", "coins_100", 2);
        payServer.give(device, "id2", "gems_5", 1);
        // A gift for another device must never be returned for this device.
        payServer.give("another-device", "id3", "coins_100", 1);

        List<Map<String, String>> gifts = query();
        assertEquals(2, gifts.size());
        // Each gift comes as a map of strings, quantity included, in the order the gifts were
        // given.
        assertEquals(Map.of("orderNo", "id1", "prodId", "coins_100", "quantity", "2"), gifts.get(0));
        assertEquals(Map.of("orderNo", "id2", "prodId", "gems_5", "quantity", "1"), gifts.get(1));
        assertTrue("asked once a process", query().isEmpty());
        // The returned order ids stay stored until they are acknowledged.
        assertTrue(SharedPreferencesUtil.getInstance().getString("given_gift_orders", "").contains("id2"));

        // Acknowledging comma-separated ids clears the stored list to "[]" and reports both orders
        // to the pay server.
        ServiceLocator.getInstance().getService(GivenGiftProvider.class).upSendGivenGiftResult("id1,id2");
        assertEquals("[]", SharedPreferencesUtil.getInstance().getString("given_gift_orders", ""));
        Wait.until(() -> payServer.delivered.size() == 2);
        Singletons.reset(ServiceLocator.class);   // a new process: a fresh provider
        ServiceLocator.init();
        // A fresh provider may ask the server again, but the acknowledged orders are no longer
        // served.
        assertTrue(query().isEmpty());
    }

    @Test
    public void disabledOrUnreachableGiftsGiveAnEmptyListAndAnEmptyAckIsRefused() throws Exception {
        configServer.params.put("given_gift", "0");
        payServer.give(startApp(), "id1", "coins_100", 2);
        // With given_gift at 0 the callback still fires, with an empty list.
        assertTrue(query().isEmpty());

        configServer.params.put("given_gift", "1");
        OnlineConfigManager.getInstance().refreshConfig();
        // A second callback 83 means the refresh has finished and the new value is in place.
        Wait.until(() -> loadStates() == 2);
        assertEquals("1", AppStateChecker.getOnlineConfigParams("given_gift"));
        payServer.stop();
        payServer = null;
        // An unreachable server still ends the query with an empty list rather than leaving the
        // callback unanswered.
        assertTrue(query().isEmpty());
        // an answer that does not decrypt ends the query too
        HttpsServer plain = StubHttps.start(PayServer.PORT, "/PayServer/givenGift/", e -> StubHttps.answer(e, 200, "not encrypted"));
        try {
            assertTrue(query().isEmpty());
        } finally {
            // Stopping in finally frees the port even if the assertion fails.
            plain.stop(0);
        }

        ServiceLocator.getInstance().getService(GivenGiftProvider.class).upSendGivenGiftResult("");
        // An empty id list is refused and an error mentioning "empty orderNo" is logged.
        assertTrue(ShadowLog.getLogsForTag("GivenGiftProviderImp").stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.contains("empty orderNo")));
    }

    /** Starts the app, waits for the online config; the device id. */
    private static String startApp() {
        Robolectric.buildActivity(MainGameAct.class).setup();
        Wait.until(() -> loadStates() == 1);
        return UserAppHelper.getDeviceInfo(false);
    }

    private static List<Map<String, String>> query() {
        // The callback may fire on another thread; only its first answer is returned.
        List<List<Map<String, String>>> answers = new ArrayList<>();
        ServiceLocator.getInstance().getService(GivenGiftProvider.class).getQryGivenGift(answers::add);
        Wait.until(() -> !answers.isEmpty());
        return answers.get(0);
    }

    private static long loadStates() {
        // Counts every load-state callback (code 83) the game has received so far in this process.
        return GameEngine.received().stream().filter(c -> c.code.equals("83")).count();
    }
}
