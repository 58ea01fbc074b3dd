/*
 * Robolectric tests that drive the announcement provider against a stub config server and a stub
 * announcement server, both started fresh before each test and stopped after it. Each test
 * registers one announcement with announce, starts MainGameAct and waits for the online config,
 * then calls initInGameFirstSceneLoadEnd as the game does. The ask helper waits for the
 * announcement server's request counter to reach an exact value, then lets a second pass so a
 * dialog can appear. Dialogs are counted through ShadowDialog, so the frequency and failure rules
 * show up as how many dialogs have been shown.
 */
package app.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.common.R;
import com.common.game.MainGameAct;
import com.common.route.announcement.AnnouncementProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

import app.onlineconfig.OnlineConfigManager;
import app.service.ServiceLocator;
import engine.GameEngine;
import notice.PictureAnnouncementDialog;
import notice.TextAnnouncementDialog;
import stubserver.AnnouncementServer;
import stubserver.ConfigServer;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnnouncementTest {
    /**
     * Its params map is what the app receives as online config on the next sync.
     */
    private ConfigServer configServer;
    /**
     * Holds the announcements served by package key and counts the requests it gets.
     */
    private AnnouncementServer server;

    @Before
    public void startServers() throws Exception {
        configServer = new ConfigServer().start();
        // Every test starts with announcements enabled; the disabled test overwrites this before
        // the activity starts.
        configServer.params.put("enable_announcement", "1");
        server = new AnnouncementServer().start();
    }

    @After
    public void stopServers() {
        configServer.stop();
        server.stop();
    }

    @Test
    public void textAnnouncementShowsAfterTheConfigSyncAndFrequencyTwoOnlyOnce() {
        // Type 1 with no picture is shown as a TextAnnouncementDialog; frequency 2 limits it to a
        // single showing.
        announce(1, 2, null);
        configServer.cdnDown = true;   // the first sync fails: the provider waits for one that succeeds
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // Callback 83 reaches the game even though the sync failed, so the provider is asked while
        // no config has arrived yet.
        Wait.until(() -> GameEngine.received().stream().anyMatch(c -> c.code.equals("83")));
        AnnouncementProvider provider = ServiceLocator.getInstance().getService(AnnouncementProvider.class);
        provider.initInGameFirstSceneLoadEnd(act);
        configServer.cdnDown = false;
        // This sync succeeds, and the provider shows the dialog without being asked again.
        OnlineConfigManager.getInstance().refreshConfig();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TextAnnouncementDialog && dialog.isShowing());
        assertEquals("Maintenance", ((TextView) dialog.findViewById(R.id.announcement_title)).getText().toString());
        assertEquals("Servers restart at 02:00.", ((TextView) dialog.findViewById(R.id.announcement_content)).getText().toString());
        dialog.dismiss();

        // The second request reaches the server, but frequency 2 keeps the shown-dialog count at
        // one.
        ask(provider, act, 2);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pictureAnnouncementShowsTheDownloadedPictureAndReLaysOutOnRotation() throws Exception {
        // Type 2 carries a picture, which the provider downloads before it shows a
        // PictureAnnouncementDialog.
        announce(2, 1, picture());
        MainGameAct act = startAndSync();
        AnnouncementProvider provider = ServiceLocator.getInstance().getService(AnnouncementProvider.class);
        provider.initInGameFirstSceneLoadEnd(act);
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PictureAnnouncementDialog && dialog.isShowing());
        ImageView image = dialog.findViewById(R.id.announcement_picture);
        // The bitmap height shows that the downloaded bytes were decoded into the image view.
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

        RuntimeEnvironment.setQualifiers("land");   // 470 px wide instead of 320
        provider.onConfigChanged();
        // On rotation the dialog width is recomputed as four fifths of the screen width, for
        // example 470 * 4 / 5 = 376 px in landscape.
        assertEquals(act.getResources().getDisplayMetrics().widthPixels * 4 / 5, dialog.getWindow().getAttributes().width);
    }

    @Test
    public void frequencyThreeShowsAgainOnlyOnAnotherDay() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());   // the framework's clock (DateUtils) at the app's
        announce(1, 3, null);
        MainGameAct act = startAndSync();
        AnnouncementProvider provider = ServiceLocator.getInstance().getService(AnnouncementProvider.class);
        // The first two requests reach the server on the same day, yet only one dialog appears.
        ask(provider, act, 1);
        ask(provider, act, 2);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Moving the framework clock a day ahead lets frequency 3 show the announcement once more.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
        ask(provider, act, 3);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void disabledAsksNothingAndFailuresShowNothingNorCountAsShown() throws Exception {
        configServer.params.put("enable_announcement", "0");
        AnnouncementServer.Announcement a = announce(2, 2, null);   // no picture: its download fails
        MainGameAct act = startAndSync();
        AnnouncementProvider provider = ServiceLocator.getInstance().getService(AnnouncementProvider.class);
        // While the config says 0, the provider never contacts the server, so the counter stays at
        // 0.
        ask(provider, act, 0);

        configServer.params.put("enable_announcement", "1");
        OnlineConfigManager.getInstance().refreshConfig();
        // Waiting for the stored value keeps the next ask from seeing the old "0".
        Wait.until(() -> "1".equals(config.ConfigStore.getString("enable_announcement")));
        server.stop();   // the request fails
        // The counter stays at 0 because the stopped server cannot count the request.
        ask(provider, act, 0);
        server.start();
        // The request now succeeds, but the type 2 announcement has no picture, so no dialog is
        // shown.
        ask(provider, act, 1);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        a.verticalPicture = picture();   // the failed download did not count as shown
        // The same announcement is served again and shown, which proves the failed attempt left no
        // shown record.
        ask(provider, act, 2);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Id, title and content are fixed; the object is returned so that a test can change it while
     * it is still being served.
     */
    private AnnouncementServer.Announcement announce(int type, int frequency, byte[] picture) {
        AnnouncementServer.Announcement a = new AnnouncementServer.Announcement();
        a.id = 7;
        a.type = type;
        a.frequency = frequency;
        a.title = "Maintenance";
        a.content = "Servers restart at 02:00.";
        a.verticalPicture = picture;
        server.announcements.put("com.common.common", a);
        return a;
    }

    private static MainGameAct startAndSync() {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // Returns only once the config store holds a synced config, so announcements are asked
        // with the config in place.
        Wait.until(config.ConfigStore::hasConfig);
        return act;
    }

    /** Asks as the game does and runs the main looper a second after the server has been asked. */
    private void ask(AnnouncementProvider provider, MainGameAct act, int requests) {
        provider.initInGameFirstSceneLoadEnd(act);
        // The count must match exactly; a request the test does not expect keeps this wait from
        // ending.
        Wait.until(() -> server.requests.get() == requests);
        // The second is measured on the wall clock from the moment the expected request was
        // counted.
        long end = System.currentTimeMillis() + 1000;
        Wait.until(() -> System.currentTimeMillis() > end);
    }

    private static byte[] picture() throws Exception {
        // The picture is read from the test resources on each call; a missing resource makes the
        // stream null and fails here.
        try (InputStream in = AnnouncementTest.class.getResourceAsStream("/announcement/picture.png")) {
            return in.readAllBytes();
        }
    }
}
