/*
 * Robolectric tests checking that the game reaches the log-record, logcat and install-referrer
 * providers through ServiceLocator, and how each behaves. Each test resets the LogRecorder
 * singleton, notes how many analytics events already exist and starts MainGameAct. Referrer tests
 * set the answer of InstallReferrerClient, run initInstallReferrer and wait on the TaskScheduler
 * pool's completed-task count, since the work runs off the test thread. referrerEvents looks only
 * at events recorded after the noted index, so events from earlier tests cannot affect the counts.
 */
package app.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.ReferrerDetails;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.game.MainGameAct;
import com.common.route.installreferrer.InstallReferrerProvider;
import com.common.route.log.LogRecordProvider;
import com.common.route.logcat.LogcatProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import analytics.AnalyticsService;
import app.analytics2.Logger2;
import app.referrer.InstallReferrerManager;
import app.scheduler.TaskScheduler;
import app.service.ServiceLocator;
import logrecord.LogRecorder;
import testing.Singletons;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    /**
     * Gives source abc, medium cpc and source package pkg, which are expected back as "abc|pkg"
     * and as separate event params.
     */
    private static final String REFERRER = "utm_source=abc&utm_medium=cpc&utm_source_package=pkg";

    private Application app;
    /**
     * Index into AnalyticsService.received() at test start.
     */
    private int seenEvents;

    @Before
    public void start() {
        // Without the reset, a recorder from an earlier test would still be set up.
        Singletons.reset(LogRecorder.class);
        seenEvents = AnalyticsService.received().size();
        app = Robolectric.buildActivity(MainGameAct.class).setup().get().getApplication();
    }

    @Test
    public void gameFindsTheRegisteredProviders() {
        assertTrue(ServiceLocator.getInstance().getService(LogRecordProvider.class) instanceof LogRecordProviderImp);
        assertTrue(ServiceLocator.getInstance().getService(LogcatProvider.class) instanceof LogcatProviderImp);
        assertTrue(ServiceLocator.getInstance().getService(InstallReferrerProvider.class) instanceof InstallReferrerManager);
    }

    @Test
    public void startRecordWritesTheLogToTheRecordFile() throws Exception {
        // Logged before the recording starts, so it must not appear in the file.
        Logger2.log("COM-Game", "before the record");
        ServiceLocator.getInstance().getService(LogRecordProvider.class).startRecord(app);
        Logger2.debug("COM-Game", "level 3 done");

        String record = read(new File(app.getFilesDir(), "logrecord/app.log"));
        // A line holds the level letter, the tag and the message, so this debug call writes "
        // D/COM-Game: level 3 done".
        assertTrue(record, record.contains(" D/COM-Game: level 3 done\n"));
        assertFalse(record.contains("before the record"));
    }

    @Test
    public void recordStopsWhenItsFileCannotBeWritten() {
        assertTrue(new File(app.getFilesDir(), "logrecord/app.log").mkdirs());   // a folder where the file goes
        ServiceLocator.getInstance().getService(LogRecordProvider.class).startRecord(app);
        Logger2.log("COM-Game", "next line");

        // The failed write stops the recording and is logged exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("COM-LogRecorder").stream()
                .filter(l -> l.msg.startsWith("recording stopped")).count());
    }

    @Test
    public void logcatViewShowsAndHides() {
        LogcatProvider logcat = ServiceLocator.getInstance().getService(LogcatProvider.class);
        logcat.showLogcatView();
        logcat.hideLogcatView();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("COM-LogcatProvider")) {
            lines.add(item.msg);
        }
        // The provider logs each call's name under its own tag, in call order.
        assertEquals(List.of("showLogcatView", "hideLogcatView"), lines);
    }

    @Test
    public void installReferrerIsReportedOnce() throws Exception {
        InstallReferrerClient.setResponse(InstallReferrerResponse.OK, details(REFERRER));
        InstallReferrerProvider referrer = ServiceLocator.getInstance().getService(InstallReferrerProvider.class);
        initAndWait(referrer);

        // The source and the source package are joined with "|" and also stored under
        // ADS_MEDIA_SOURCE_ID.
        assertEquals("abc|pkg", referrer.getAdsUtmSource());
        assertEquals("abc|pkg", SharedPreferencesUtil.getInstance().getString(app, "ADS_MEDIA_SOURCE_ID", ""));
        assertEquals("abc", SharedPreferencesUtil.getInstance().getString("google_utm_source", ""));
        List<AnalyticsService.Event> events = referrerEvents();
        assertEquals(1, events.size());
        AnalyticsService.Event event = events.get(0);
        assertEquals("abc", event.params.get("google_utm_source"));
        assertEquals("cpc", event.params.get("google_utm_medium"));
        assertEquals("pkg", event.params.get("google_utm_source_package"));
        assertEquals(REFERRER, event.params.get("google_referrer_url"));
        // The event carries the 200L and "1.0" that were passed to details.
        assertEquals(200L, event.params.get("google_app_install_time"));
        assertEquals("1.0", event.params.get("google_install_version"));
        // The referrer event is sent at level 1 only.
        assertArrayEquals(new int[]{1}, event.levels);

        // the next launch does not ask again
        initAndWait(referrer);
        // A stored answer keeps the second call from sending another event.
        assertEquals(1, referrerEvents().size());
    }

    @Test
    public void referrerWithoutAnAnswerIsAskedAgainNextLaunch() throws Exception {
        InstallReferrerProvider referrer = ServiceLocator.getInstance().getService(InstallReferrerProvider.class);
        // An unsupported client stores nothing, so a later launch asks again.
        InstallReferrerClient.setResponse(InstallReferrerResponse.FEATURE_NOT_SUPPORTED, details(REFERRER));
        initAndWait(referrer);
        assertEquals(0, referrerEvents().size());

        // connected, but the query fails
        InstallReferrerClient.setResponse(InstallReferrerResponse.OK, null);
        initAndWait(referrer);
        assertEquals(0, referrerEvents().size());

        InstallReferrerClient.setResponse(InstallReferrerResponse.OK, details(REFERRER));
        initAndWait(referrer);
        assertEquals(1, referrerEvents().size());
    }

    @Test
    public void updatedAppDoesNotAskForTheReferrer() throws Exception {
        // A last update time later than the install time marks the app as updated, so the referrer
        // is not asked.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime += 1000;
        InstallReferrerClient.setResponse(InstallReferrerResponse.OK, details(REFERRER));
        initAndWait(ServiceLocator.getInstance().getService(InstallReferrerProvider.class));
        assertEquals(0, referrerEvents().size());
    }

    private static ReferrerDetails details(String referrer) {
        return new ReferrerDetails(referrer, 100L, 200L, 101L, 201L, "1.0", false);
    }

    /** Starts the referrer task and waits until the scheduler's pool has run it. */
    private static void initAndWait(InstallReferrerProvider referrer) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) TaskScheduler.getExecutor();
        // The baseline lets the wait detect the next task finishing; any other task completing on
        // the pool first would end it early.
        long done = pool.getCompletedTaskCount();
        referrer.initInstallReferrer();
        long deadline = System.currentTimeMillis() + 10_000;
        while (pool.getCompletedTaskCount() == done) {
            // The assertion fails the test once 10 seconds pass without a finished task.
            assertTrue("referrer task did not finish", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
    }

    /** The referrer events of this test. */
    private List<AnalyticsService.Event> referrerEvents() {
        List<AnalyticsService.Event> received = AnalyticsService.received();
        List<AnalyticsService.Event> events = new ArrayList<>();
        // Only events recorded after this test started are looked at.
        for (AnalyticsService.Event e : received.subList(seenEvents, received.size())) {
            if (e.name.equals("google_install_referrer")) {
                events.add(e);
            }
        }
        return events;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
