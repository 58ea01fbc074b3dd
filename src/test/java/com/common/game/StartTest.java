/*
 * Checks that the program starts: building MainGameAct must create the UserApp application, make
 * the game view, load string resources and run the SDK's initialisation, which fixes the channel,
 * saves it in shared preferences, creates the push notification channel and sets the app type. The
 * state this relies on is reset before each test by testing.Singletons.
 */
package com.common.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;

import com.common.common.AppType;
import com.common.common.R;
import com.common.common.UserApp;
import com.common.common.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.helper.UserAppHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void programStartsAndInitRuns() {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        Application app = act.getApplication();
        assertTrue(app instanceof UserApp);
        assertEquals(app, UserApp.curApp());
        assertNotNull(act.getGameGLSurfaceView());
        assertEquals("Cancel", act.getString(R.string.cancel));

        assertTrue(UserAppHelper.isInitialized());
        // Initialisation is expected to keep the activity itself, not the application, as its app
        // context.
        assertEquals(act, UserAppHelper.getInstance().getAppContext());
        // the single meta channel "google" gets the region appended (none is configured)
        assertEquals("google-", UserAppHelper.getChannel());
        // The same channel text is expected saved under UMENG_CHANNEL, so later starts read what
        // getChannel returned.
        assertEquals("google-", SharedPreferencesUtil.getInstance().getString(app, "UMENG_CHANNEL", ""));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("push"));
        assertTrue(AppType.C_GAME_APP.equals(UserApp.getAppType()));
        assertFalse(AppType.SDK.equals(UserApp.getAppType()));
    }
}
