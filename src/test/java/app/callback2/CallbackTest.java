/*
 * Checks how CallbackHelper delivers game callbacks by app type. For a game app the helper is a
 * GlThreadCallbackBridge, which queues each callback and runs it when the main looper idles. For
 * an SDK app it is a PlatformCallbackBridge, which delivers on the calling thread. Each test
 * resets the CallbackHelper singleton after setting the app type so the new type is picked up, and
 * counts GameEngine.received() from a baseline rather than from zero.
 */
package app.callback2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.common.AppType;
import com.common.game.MainGameAct;
import com.common.route.UserGameHelperRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.helper.AppConfig;
import app.helper.UserAppHelper;
import engine.GameEngine;
import testing.Singletons;

@RunWith(RobolectricTestRunner.class)
public class CallbackTest {

    /**
     * The app type is set before the singleton reset and the build, so the next getInstance picks
     * the GL-queue bridge.
     */
    private ActivityController<MainGameAct> start() {
        AppConfig.appType = AppType.C_GAME_APP;
        Singletons.reset(CallbackHelper.class);
        return Robolectric.buildActivity(MainGameAct.class).setup();
    }

    @Test
    public void gameAppCallbacksReachTheEngineThroughTheGlQueue() {
        start();
        CallbackHelper helper = CallbackHelper.getInstance();
        assertTrue(helper instanceof GlThreadCallbackBridge);
        int before = GameEngine.received().size();

        helper.onInterstitialClosed();
        helper.onAdEcpm(2, 1.5);
        UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(1);
        // The three calls were only queued; nothing reaches the engine until the main looper is
        // idled.
        assertEquals("queued, not yet run", before, GameEngine.received().size());

        // Idling runs the queued tasks in order, which is why before, before+1 and before+2 hold
        // codes 65, 69 and 83.
        shadowOf(Looper.getMainLooper()).idle();
        List<GameEngine.Callback> got = GameEngine.received();
        assertEquals(before + 3, got.size());
        assertEquals("65", got.get(before).code);
        // An interstitial close carries no data: the map is empty.
        assertTrue(got.get(before).map.isEmpty());
        assertEquals("69", got.get(before + 1).code);
        assertEquals(2, got.get(before + 1).map.get("adzType"));
        // The ad type arrives as an int and the ecpm as a double, both unchanged.
        assertEquals(1.5, got.get(before + 1).map.get("ecpm"));
        assertEquals("83", got.get(before + 2).code);
        assertEquals(1, got.get(before + 2).map.get("code"));
    }

    @Test
    public void synchronousQueriesAnswerFromTheEngineAndFailSoftWithoutIt() {
        ActivityController<MainGameAct> controller = start();
        // With gold at 10, changeUserGold(5) returns the new total, 15, which getTotalUserGold
        // then reads back.
        GameEngine.gold = 10;
        GameEngine.installVersion = true;
        CallbackHelper helper = CallbackHelper.getInstance();
        assertEquals(15, helper.changeUserGold(5));
        assertEquals(15, helper.getTotalUserGold());
        assertTrue(helper.isInstallVersion());

        // Destroying the activity clears GameHostHolder; after that, gold changes return 0,
        // isInstallVersion is false, and queued callbacks are dropped instead of delivered.
        controller.pause().stop().destroy();
        assertEquals(0, helper.changeUserGold(5));
        assertFalse(helper.isInstallVersion());
        int before = GameEngine.received().size();
        helper.onInterstitialClosed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, GameEngine.received().size());
    }

    @Test
    public void platformBridgeDeliversOnTheCallingThread() {
        Robolectric.buildActivity(MainGameAct.class).setup();
        // Here the type is set after setup, and the reset that follows makes the helper the
        // platform bridge.
        UserAppHelper.setAppType(AppType.SDK);
        Singletons.reset(CallbackHelper.class);
        CallbackHelper helper = CallbackHelper.getInstance();
        assertTrue(helper instanceof PlatformCallbackBridge);
        int before = GameEngine.received().size();

        // No looper idle is needed: the callback is counted right after the call returns.
        helper.onAfterVideoFailed(3);
        List<GameEngine.Callback> got = GameEngine.received();
        assertEquals(before + 1, got.size());
        assertEquals("67", got.get(before).code);
        assertEquals(3, got.get(before).map.get("videoFlag"));
        // A failed video is delivered as result 1 next to the given videoFlag.
        assertEquals(1, got.get(before).map.get("result"));
        // The platform bridge answers 0 here, even with the activity alive.
        assertEquals(0, helper.changeUserGold(5));
    }
}
