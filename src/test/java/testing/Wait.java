/*
 * Polls a condition while driving Robolectric's main looper, for tests whose work runs on other
 * threads and posts its result back to the main thread.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, its clock moving 100 ms a turn, until the condition holds (20 s at most). */
public final class Wait {

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Each turn moves looper time 100 ms, then sleeps 20 ms of real time so that
            // background threads can run; the 20 s limit counts real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
