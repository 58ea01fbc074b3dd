/*
 * Holds the SDK's single static thread pool, through which submit and the direct getExecutor users
 * run their work. It also passes the sampling settings on to SamplingManager.
 */
package app.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.analytics2.Logger2;
import app.sampling.SamplingListener;
import app.sampling.SamplingManager;
import task.AsyncTask;

/**
 * The SDK's background work: the shared thread pool and the thread sampling.
 */
public class TaskScheduler {
    /**
     * A cached pool reuses idle threads and makes a new thread whenever all are busy, so the
     * number of threads has no fixed limit.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void startSampling(boolean debug, String samplingRate, SamplingListener listener) {
        SamplingManager.init(debug, samplingRate, listener);
    }

    /** Runs the task on the shared thread pool. */
    public static void submit(final AsyncTask task) {
        // The task's name is logged when it is queued, not when it starts.
        Logger2.debug("COM-TaskScheduler", "submit " + task.getName());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }

    /**
     * Callers such as SyncTask run work on this same pool directly, bypassing the log in submit.
     */
    public static ExecutorService getExecutor() {
        return executor;
    }
}
