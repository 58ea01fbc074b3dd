/*
 * Robolectric tests of the app's device helpers: how a launch intent is sorted into push, widget,
 * deep link or other and recorded, how the brightness percent is read and clamped, the gesture
 * exclusion rectangle of the game view, the low-memory check and size formatting, item lookup in
 * the engine's SQLite store, and the digest helper. Each test builds MainGameAct so the
 * application and its helpers start as they do in the app. Intent parsing keeps static state
 * between calls, such as the oneSignalPushPending flag, so the order of the calls in the first
 * test matters.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Debug;
import android.provider.Settings;
import android.view.View;

import com.common.game.MainGameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.List;
import java.util.Map;

import app.analytics2.BrightnessUtil;
import app.analytics2.IntentSourceParser;
import app.analytics2.MemoryUtil;
import app.helper.UserAppHelper;
import app.payment.HexDigestUtil;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    @Test
    public void launchIntentSourceIsRecordedAtTheStart() {
        // An intent carrying google.message_id is expected to count as a push, and the map under
        // open_source_info must already be filled once setup() has run the activity's start,
        // before any other call.
        Robolectric.buildActivity(MainGameAct.class, new Intent().putExtra("google.message_id", "m1")).setup();
        assertEquals(Map.of("open_source", "push", "open_uri", "firebase_push"),
                UserAppHelper.getInfoMap("open_source_info"));

        // The CM_TYPE extra picks the kind of push: UM_PUSH_REMOTE and LOCAL_PUSH give different
        // open_uri values under the same parse.
        assertEquals("umeng_push", source(new Intent().putExtra("CM_TYPE", "UM_PUSH_REMOTE")).get("open_uri"));
        assertEquals("local_push", source(new Intent().putExtra("CM_TYPE", "LOCAL_PUSH")).get("open_uri"));
        // An intent with no extras and no data depends only on this static flag: while it is set
        // the result is a push entry, and the next call, finding it cleared, gives null.
        IntentSourceParser.oneSignalPushPending = true;
        assertEquals("onesignal_push", source(new Intent()).get("open_uri"));
        assertNull(source(new Intent()));   // the flag is used once
        // ACTION_VIEW intents are sorted by scheme: widget_open and https keep the whole URI as
        // open_uri, while a scheme matching neither, such as game, gives other_protocal as the
        // source.
        assertEquals(Map.of("open_source", "widget_open", "open_uri", "widget_open://w/1"), source(view("widget_open://w/1")));
        assertEquals(Map.of("open_source", "deep_link", "open_uri", "https://x.example/a"), source(view("https://x.example/a")));
        assertEquals("other_protocal", source(view("game://level/5")).get("open_source"));

        // An https link whose path is /invite/u42 is expected to store the segment after invite,
        // here u42, as the opening user's info.
        IntentSourceParser.parseIntentData(view("https://x.example/invite/u42"));
        assertEquals("u42", IntentSourceParser.getOpenAppUserInfo());
    }

    @Test
    public void brightnessIsReadFromTheSystemUntilSetAndClampedWhenSet() {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // Before any set, the percent comes from the system setting: 102 / 255 = 0.4, which is
        // reported as 40.
        Settings.System.putInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        assertEquals(40, BrightnessUtil.getBrightnessPercent(act));   // 102 of 255
        // Once set, the percent is expected to come back as set (55) rather than from the system
        // value, which is still 102.
        BrightnessUtil.setBrightnessPercent(act, 55);
        assertEquals(55, BrightnessUtil.getBrightnessPercent(act));
        // Out-of-range percents are clamped in the window attributes: 150 gives the full value
        // 1.0, and 0 is raised to 0.01 rather than kept at 0.
        BrightnessUtil.setBrightnessPercent(act, 150);
        assertEquals(1f, act.getWindow().getAttributes().screenBrightness, 0f);
        BrightnessUtil.setBrightnessPercent(act, 0);
        assertEquals(0.01f, act.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void gestureExclusionCoversTheScreenButItsBottomStrip() {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        View view = act.getGameGLSurfaceView();
        // The expected rectangle is the whole screen without a 16 px strip at the bottom: 470 - 16
        // = 454.
        GestureExclusionUtils.setGestureExclusion(act, view, true);
        assertEquals(List.of(new Rect(0, 0, 320, 470 - 16)), view.getSystemGestureExclusionRects());   // mdpi 320x470
        // Switching off is expected to leave a list holding one empty Rect, not an empty list.
        GestureExclusionUtils.setGestureExclusion(act, view, false);
        assertEquals(List.of(new Rect()), view.getSystemGestureExclusionRects());
        // Once the activity is finishing, a request to switch on is expected to be ignored, so the
        // empty Rect from the previous call stays.
        act.finish();
        GestureExclusionUtils.setGestureExclusion(act, view, true);
        assertEquals(List.of(new Rect()), view.getSystemGestureExclusionRects());
    }

    /** The host's activity manager gives no per-process figures; a device gives one entry per pid. */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        /**
         * Gives one default MemoryInfo whatever pids are asked for, so code reading the first
         * entry finds one on the host.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            return new Debug.MemoryInfo[]{new Debug.MemoryInfo()};
        }
    }

    /**
     * The shadow replaces the activity manager's per-process call for this test only.
     */
    @Test
    @Config(shadows = ProcessMemoryShadow.class)
    public void memoryIsReportedLowAsTheSystemSaysAndSizesHaveTwoDecimalsWithoutUnits() {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Only the lowMemory flag is set, and isLowMemory is expected to pass on the system's
        // answer as it is.
        info.lowMemory = true;
        shadowOf(act.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        assertTrue(MemoryUtil.isLowMemory(act));

        // Below 1024 the value keeps one decimal and the Byte suffix; from KB up it has two
        // decimals and no suffix: 1536 / 1024 = 1.50, 2048 KB is 2.00 MB, 3.25 GiB is 3.25, and
        // 2048 TiB stays 2048.00 because no unit above TB is used.
        assertEquals("512.0Byte", MemoryUtil.formatBytes(512));
        assertEquals("1.50", MemoryUtil.formatBytes(1536));          // KB; the unit texts are blank
        assertEquals("2.00", MemoryUtil.formatKilobytes(2048));      // MB
        assertEquals("3.25", MemoryUtil.formatBytes(3.25 * (1L << 30)));
        assertEquals("2048.00", MemoryUtil.formatBytes(2048.0 * (1L << 40)));
    }

    @Test
    public void itemValueIsReadFromTheEnginesDatabase() {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        // The test makes the engine's store itself, jsb.sqlite with table data(key, value), and
        // getItemValue is expected to find it by that name through the context.
        SQLiteDatabase db = act.openOrCreateDatabase("jsb.sqlite", 0, null);
        db.execSQL("CREATE TABLE data(key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("INSERT INTO data(key, value) VALUES (?, ?)", new Object[]{"best_score", "120"});
        db.close();
        assertEquals("120", SqliteUtil.getItemValue(act, "best_score"));
        // A key with no row and an empty key both give null rather than throwing.
        assertNull(SqliteUtil.getItemValue(act, "coins"));
        assertNull(SqliteUtil.getItemValue(act, ""));
    }

    @Test
    public void hexDigestThrowsForItsBlankAlgorithmName() {
        assertThrows(IllegalStateException.class, () -> HexDigestUtil.hexDigest(new byte[]{1, 2}));
    }

    /**
     * Gives null when the intent matches no source, as the call after the flag is cleared shows.
     */
    private static Map<String, String> source(Intent intent) {
        return IntentSourceParser.getOpenSourceInfo(intent);
    }

    /**
     * An ACTION_VIEW intent with the URI as its data, the form in which links and widgets open the
     * app.
     */
    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }
}
