/*
 * Exercises the SDK's core helpers inside a running MainGameAct: once-only analytics events, the
 * reporting switch, the confirm dialog and toasts, weighted channel choice, and the start-sampling
 * rate. Events are counted from AnalyticsService.received(), which gathers what reaches the
 * analytics service. Where events of the same name may already exist, the count is taken from a
 * baseline. Each test builds a fresh activity and turns reporting on, since one test switches it
 * off.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.common.common.utils.SharedPreferencesUtil;
import com.common.game.MainGameAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import analytics.AnalyticsService;
import app.analytics2.AnalyticsEvents;
import app.analytics2.ChannelUtil;
import app.analytics2.MessageDialogs;
import app.analytics2.ToastUtils;
import app.helper.UserAppHelper;
import app.sampling.SamplingListener;
import app.sampling.SamplingManager;
import app.scheduler.TaskScheduler;
import app.stats.EventReporter2;
import testing.Singletons;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private MainGameAct act;
    private Application app;

    @Before
    public void start() {
        act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        app = UserAppHelper.getApplication();
        // Re-enabled before each test because disabledReportingDropsEvents turns it off.
        EventReporter2.setEnabled(true);
    }

    @Test
    public void onceOnlyEventsFireOnce() {
        // Counts from a baseline in case level_up was already logged in this process.
        int before = count("level_up");
        AnalyticsEvents.logOnceEvent("level_up");
        AnalyticsEvents.logOnceEvent("level_up");
        // Two calls give one event: the second is skipped.
        assertEquals(before + 1, count("level_up"));

        // the new-user label flag is kept per category: another action of it does not fire
        AnalyticsEvents.logNewUserLabelEvent("tutorial", "step1");
        AnalyticsEvents.logNewUserLabelEvent("tutorial", "step2");
        assertEquals(1, count("tutorial"));
    }

    @Test
    public void disabledReportingDropsEvents() {
        EventReporter2.setEnabled(false);
        AnalyticsEvents.logEventSimple("dropped_event");
        assertEquals(0, count("dropped_event"));
        // shouldReport still answers by its arguments with reporting off: true for (1) and (1, 0,
        // 1), false for (1, 0).
        assertTrue(EventReporter2.shouldReport(1));
        assertTrue(EventReporter2.shouldReport(1, 0, 1));
        assertFalse(EventReporter2.shouldReport(1, 0));
    }

    @Test
    public void dialogAndToastsShow() {
        MessageDialogs.getInstance().showConfirmDialog(act, "Title", "Message", "OK",
                (d, w) -> { }, (d, w) -> { });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Cancel sits on the neutral button, not the negative one, next to the caller's label on
        // the positive one; the dialog cannot be dismissed by back.
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        ToastUtils.getInstance().showToast(app, "short", false);
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        ToastUtils.getInstance().showToastLongDefault("long");
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        // A null context shows nothing, so the latest toast is still "long"; showToastLongDefault
        // needed no context.
        ToastUtils.getInstance().showToast(null, "none", false);
        assertEquals("long", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weightedChannelsSkipZeroWeightsAndRejectAllZero() {
        // Entries are split by | with weights after colons: alpha weighs 0 and is never drawn, so
        // beta wins, and its list index 1 is saved under the channel-id key.
        setChannelMeta("alpha:0|beta:5");
        assertEquals("beta", ChannelUtil.getInstance().resolveChannel());
        assertEquals(1, SharedPreferencesUtil.getInstance().getInt(app, "UMENG_CHANNEL_ID", -9));

        // When every weight is 0 nothing can be drawn, and the result is the empty string.
        setChannelMeta("alpha:0|beta:0");
        assertEquals("", ChannelUtil.getInstance().resolveChannel());
    }

    @Test
    public void samplingRateIsRoundedUpAndBadRatesSampleNothing() {
        assertTrue(sampled("0.4"));   // ceil -> 1: every start is sampled
        assertTrue(sampled("1"));
        // A rate of 0 samples nothing, and non-numeric and null rates are treated the same way.
        assertFalse(sampled("0"));
        assertFalse(sampled("abc"));
        assertFalse(sampled(null));
    }

    private boolean sampled(String rate) {
        // The listener does nothing; the outcome is read from SamplingManager.sampled once
        // startSampling returns, so the choice is made before the call ends.
        TaskScheduler.startSampling(false, rate, new SamplingListener() {
            @Override
            public void log(String tag, String msg) {
            }

            @Override
            public void report(java.util.HashMap<String, Object> data) {
            }
        });
        return SamplingManager.sampled;
    }

    private void setChannelMeta(String meta) {
        // Edits the meta-data held by Robolectric's package manager, then clears the saved channel
        // and resets ChannelUtil, so init reads the new meta-data instead of an earlier choice.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", meta);
        SharedPreferencesUtil.getInstance().setString(app, "UMENG_CHANNEL", "");
        Singletons.reset(ChannelUtil.class);
        ChannelUtil.getInstance().init(app);
    }

    /**
     * Counts every received event with this exact name.
     */
    private static int count(String name) {
        int n = 0;
        for (AnalyticsService.Event e : AnalyticsService.received()) {
            if (e.name.equals(name)) {
                n++;
            }
        }
        return n;
    }
}
