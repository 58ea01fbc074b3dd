/*
 * Runs a Callable that yields a ConfigResult on the shared TaskScheduler pool and reports the
 * outcome on the main thread. execute starts a round: it resets the run count and calls onStart on
 * the calling thread. run then calls the task on a pool thread and posts finish to the main
 * Handler. finish either ends the round with onSuccess or onFailed, or calls onRetry and schedules
 * the next run. The running flag, guarded by the object's lock, keeps a second execute from
 * overlapping a round, and a listener must be set before execute.
 */
package app.onlineconfig;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import app.scheduler.TaskScheduler;

/**
 * Runs the config sync off the main thread, retries a failed run up to three runs in all, and tells its
 * listener on the main thread. A call while a sync is under way is ignored.
 */
public class SyncTask {

    public interface SyncListener {
        void onStart();

        void onFailed();

        void onSuccess(ConfigResult result);

        void onRetry(int runCount);
    }

    /**
     * A round has at most three runs in all: the first run and up to two retries.
     */
    private static final int MAX_RUNS = 3;
    /**
     * The base retry delay, multiplied by the number of runs so far: 2000 ms after run 1 and 4000
     * ms after run 2.
     */
    private static final long RETRY_DELAY_MS = 2000;
    private final Callable<ConfigResult> task;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SyncListener listener;
    /**
     * Incremented on the pool thread and read on the main thread in finish; execute resets it to 0
     * for each round.
     */
    private volatile int runCount;
    private boolean running;

    public SyncTask(Callable<ConfigResult> task) {
        this.task = task;
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    public int getRunCount() {
        return runCount;
    }

    public synchronized void execute() {
        if (running) {
            ConfigLogger.debug("sync already running");
            return;
        }
        running = true;
        runCount = 0;
        listener.onStart();
        run();
    }

    private void run() {
        TaskScheduler.getExecutor().execute(() -> {
            // The count rises before the task is called, so the first run logs and reports as run
            // 1.
            runCount++;
            ConfigResult result = null;
            try {
                result = task.call();
            } catch (Exception e) {
                ConfigLogger.debug("sync run " + runCount + " failed: " + e);
            }
            final ConfigResult done = result;
            // A thrown exception and a null return both reach finish as null, and finish treats
            // null as a failed run.
            handler.post(() -> finish(done));
        });
    }

    private void finish(ConfigResult result) {
        if (result != null && result.success) {
            // The running flag is cleared before the listener is called, so a listener may call
            // execute again from onSuccess or onFailed and start a new round.
            stop();
            listener.onSuccess(result);
        } else if (runCount < MAX_RUNS) {
            listener.onRetry(runCount);
            // Example: after failed run 2, onRetry(2) is called and run is posted to the main
            // Handler after 4000 ms; run then hands the task back to the pool.
            handler.postDelayed(this::run, RETRY_DELAY_MS * runCount);
        } else {
            stop();
            listener.onFailed();
        }
    }

    private synchronized void stop() {
        running = false;
    }
}
