package app.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.sampling.SamplingListener;
import app.sampling.SamplingManager;

/**
 * The SDK's background work: the shared thread pool and the thread sampling.
 */
public class TaskScheduler {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void startSampling(boolean debug, String samplingRate, SamplingListener listener) {
        SamplingManager.init(debug, samplingRate, listener);
    }

    public static ExecutorService getExecutor() {
        return executor;
    }
}
