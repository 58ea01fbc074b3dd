/*
 * Runs the whole app once inside Robolectric against a ConfigServer and a PayServer and prints
 * each step with a START: prefix. It starts both servers and seeds two online params, builds and
 * resumes MainGameAct, and waits for the online-config state callback. It then asks the given-gift
 * provider for a gift placed on the pay server for this device. Both servers are stopped in
 * finally, so a failed wait does not leave them running.
 */
package com.common.run;

import com.common.common.AppStateChecker;
import com.common.common.UserApp;
import com.common.game.MainGameAct;
import com.common.route.givengift.GivenGiftProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.helper.UserAppHelper;
import app.onlineconfig.OnlineConfigManager;
import app.service.ServiceLocator;
import engine.GameEngine;
import stubserver.ConfigServer;
import stubserver.PayServer;
import testing.Wait;

/**
 * Starts the program under Robolectric with the stand-in servers and prints what happened
 * (README: "Start the program").
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartProgram {

    @Test
    public void start() throws Exception {
        ConfigServer configServer = new ConfigServer().start();
        PayServer payServer = new PayServer().start();
        // Set before the activity is built, because the first sync begins during launch and later
        // puts could miss it.
        configServer.params.put("enable_announcement", "1");
        configServer.params.put("given_gift", "1");
        try {
            // setup() drives create, start, post-create, resume and visible, so onCreate and
            // onResume have both run.
            MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
            print("application " + UserApp.curApp().getClass().getName() + ", app type " + UserAppHelper.getAppType());
            print("activity " + act.getClass().getName() + " resumed, surface " + act.getGameGLSurfaceView().getClass().getName());
            print("channel " + UserAppHelper.getChannel());
            // The sync runs off the test thread, so this polls until the engine has received
            // callback 83, the load state.
            Wait.until(() -> !callbacks("83").isEmpty());
            print("online config load state to the game (83): " + callbacks("83"));
            print("online params " + OnlineConfigManager.getInstance().getAllConfig()
                    + ", enable_announcement=" + AppStateChecker.getOnlineConfigParams("enable_announcement"));

            // Fetches the implementation registered for the interface; the printed class name
            // shows which one was bound.
            GivenGiftProvider gifts = ServiceLocator.getInstance().getService(GivenGiftProvider.class);
            print("route providers: given gift " + gifts.getClass().getName());
            // Keyed by the device info the app itself reports, so the query below finds it:
            // order1, product a_gold4000, quantity 2.
            payServer.give(UserAppHelper.getDeviceInfo(false), "order1", "a_gold4000", 2);
            List<List<Map<String, String>>> answer = new ArrayList<>();
            // answer::add is the callback, so the list gains one entry, the whole gift list, when
            // the answer arrives.
            gifts.getQryGivenGift(answer::add);
            Wait.until(() -> !answer.isEmpty());
            print("given gifts from the pay server: " + answer.get(0));
        } finally {
            configServer.stop();
            payServer.stop();
        }
    }

    /**
     * Joins the map of every received callback with this code, or its list when the map is null;
     * an empty string means none has arrived yet.
     */
    private static String callbacks(String code) {
        StringBuilder out = new StringBuilder();
        for (GameEngine.Callback c : GameEngine.received()) {
            if (c.code.equals(code)) {
                out.append(c.map != null ? c.map : c.list);
            }
        }
        return out.toString();
    }

    private static void print(String line) {
        System.out.println("START: " + line);
    }
}
